/*
 * Stores six device information strings as a serializable holder: manufacturer, model, serial
 * number, and hardware, firmware and software revisions. Each starts empty. Values are set and
 * read one at a time with no checks, and clearDeviceInfo resets all six to empty.
 */
package com.evnolin.ble.midi;

import java.io.Serializable;

public class DeviceInfoDataset implements Serializable {
	
	/**
	 * An explicit serialVersionUID keeps serialized instances compatible across edits; changing it
	 * breaks reading earlier serialized forms.
	 */
	private static final long serialVersionUID = -3603346712220833848L;
	
	private String firmwareRevValue = "";
	private String hardwareRevValue = "";
	private String manufacturerNameValue = "";
	private String modelNumValue = "";
	private String serialNumValue = "";
	private String softwareRevValue = "";
	
	/**
	 * Resets the fields to the same empty strings they start with, so a cleared instance matches a
	 * new one.
	 */
	public void clearDeviceInfo() {
		manufacturerNameValue = "";
		modelNumValue = "";
		serialNumValue = "";
		hardwareRevValue = "";
		firmwareRevValue = "";
		softwareRevValue = "";
	}
	
	public String getFirmwareRevValue() {
		return firmwareRevValue;
	}
	
	public String getHardwareRevValue() {
		return hardwareRevValue;
	}
	
	public String getManufacturerNameValue() {
		return manufacturerNameValue;
	}
	
	public String getModelNumValue() {
		return modelNumValue;
	}
	
	public String getSerialNumValue() {
		return serialNumValue;
	}
	
	public String getSoftwareRevValue() {
		return softwareRevValue;
	}
	
	/**
	 * Each setter stores its argument as given, null included, so a getter can return null after a
	 * null has been set.
	 */
	public void setFirmwareRevValue(String firmwareRevValue) {
		this.firmwareRevValue = firmwareRevValue;
	}
	
	public void setHardwareRevValue(String hardwareRevValue) {
		this.hardwareRevValue = hardwareRevValue;
	}
	
	public void setManufacturerNameValue(String manufacturerNameValue) {
		this.manufacturerNameValue = manufacturerNameValue;
	}
	
	public void setModelNumValue(String modelNumValue) {
		this.modelNumValue = modelNumValue;
	}
	
	public void setSerialNumValue(String serialNumValue) {
		this.serialNumValue = serialNumValue;
	}
	
	public void setSoftwareRevValue(String softwareRevValue) {
		this.softwareRevValue = softwareRevValue;
	}

}
