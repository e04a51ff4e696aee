/*
 * Holds one blood pressure reading: three pressure values, a unit flag, and four optional fields,
 * each paired with a presence flag. The byte-array constructor decodes a packed record in a fixed
 * order. It reads a flags byte, then three 16-bit SFLOAT values through
 * CowConst.convertSFLOATToDouble, then only the optional fields whose flags are set. Getters and
 * setters expose each value and flag separately, and toString prints an optional value only when
 * its flag is true.
 */
package com.evnolin.ble.midi;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BPDataset implements Serializable {
	
	/**
	 * An explicit serialVersionUID keeps serialized instances compatible across edits; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 3106373775606201961L;
	private static final String TAG = BPDataset.class.getSimpleName();
	
	private double systolicValue = 0;
	private double diastolicValue = 0;
	private double mapValue = 0;
	private Date timeStampValue = new Date(0);
	private double pulseRateValue = 0;
	private int userIDValue = 0;
	private int statusValue = 0;
	private boolean isUnitkPa = false;
	private boolean isTimeStamp = false;
	private boolean isPulseRate = false;
	private boolean isUserID = false;
	private boolean isStatus = false;
	
	public BPDataset() {
	}

	/**
	 * Decoding through ISO-8859-1 maps each byte to the char with the same value, 0-255, so charAt
	 * yields unsigned bytes; multi-byte numbers are little-endian, low byte first. A null, short
	 * or malformed array throws inside the try and is only logged. Flags and values read before
	 * the failure keep their new values and the rest keep their defaults, so a flag can be true
	 * while its value is still the default.
	 */
	public BPDataset(byte[] value) {
		try {
			String charTmp = new String(value, "ISO-8859-1");
			int offset = 0;
			// Bits 0 to 4 of the first byte set the unit and the four presence flags; higher bits
			// are ignored.
			if( (charTmp.charAt(0) & 0x01) == 0x01 ) {
				isUnitkPa = true;
			}
			if( (charTmp.charAt(0) & 0x02) == 0x02 ) {
				isTimeStamp = true;
			}
			if( (charTmp.charAt(0) & 0x04) == 0x04 ) {
				isPulseRate = true;
			}
			if( (charTmp.charAt(0) & 0x08) == 0x08 ) {
				isUserID = true;
			}
			if( (charTmp.charAt(0) & 0x10) == 0x10 ) {
				isStatus = true;
			}
			// Bytes 1-6 always hold systolic, diastolic and MAP, two bytes each, whatever the
			// flags say.
			systolicValue = CowConst.convertSFLOATToDouble(charTmp.charAt(1) | (charTmp.charAt(2)<<8));
			diastolicValue = CowConst.convertSFLOATToDouble(charTmp.charAt(3) | (charTmp.charAt(4)<<8));
			mapValue = CowConst.convertSFLOATToDouble(charTmp.charAt(5) | (charTmp.charAt(6)<<8));
			// The timestamp takes bytes 7-13: a two-byte year, then month, day, hour, minute and
			// second as one byte each. They are joined into text and parsed in the default time
			// zone.
			if(isTimeStamp) {
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeStampValue = simple.parse( 
						(charTmp.charAt(7) | (charTmp.charAt(8)<<8))+"-"+
						((int)charTmp.charAt(9))+"-"+((int)charTmp.charAt(10))+" "+
						((int)charTmp.charAt(11))+":"+((int)charTmp.charAt(12))+":"+
						((int)charTmp.charAt(13))
						);
				// offset counts the optional bytes already consumed, so each later field starts at
				// 7 + offset: pulse rate at 7 or 14, and user ID at 7, 9, 14 or 16.
				offset += 7;
			}
			if(isPulseRate) {
				pulseRateValue = CowConst.convertSFLOATToDouble(charTmp.charAt(7+offset) | (charTmp.charAt(8+offset)<<8));
				offset += 2;
			}
			if(isUserID) {
				userIDValue = charTmp.charAt(7+offset);
				offset += 1;
			}
			if(isStatus) {
				// Status is kept as a raw 16-bit integer, not decoded as an SFLOAT.
				statusValue = charTmp.charAt(7+offset) | (charTmp.charAt(8+offset)<<8);
				offset += 2;
			}
		} catch (Exception e) {
			Log.wtf(TAG, "BPDataset Exception! " + e.getMessage());
		}
	}
	
	/**
	 * Leaves every flag false, so toString reports mmHg and no optional fields.
	 */
	public BPDataset(double systolicValue, double diastolicValue, double mapValue) {
		this.systolicValue = systolicValue; 
		this.diastolicValue = diastolicValue;
		this.mapValue = mapValue;
	}

	public double getDiastolicValue() {
		return diastolicValue;
	}
	
	public double getMAPValue() {
		return mapValue;
	}
	
	public double getPulseRateValue() {
		return pulseRateValue;
	}
	
	public int getStatusValue() {
		return statusValue;
	}
	
	public double getSystolicValue() {
		return systolicValue;
	}
	
	public Date getTimeStampValue() {
		return timeStampValue;
	}
	
	public int getUserIDValue() {
		return userIDValue;
	}
	
	public boolean isPulseRate() {
		return isPulseRate;
	}
	
	public boolean isStatus() {
		return isStatus;
	}

	public boolean isTimeStamp() {
		return isTimeStamp;
	}
	
	public boolean isUnitkPa() {
		return isUnitkPa;
	}
	
	public boolean isUserID() {
		return isUserID;
	}
	
	public void setDiastolicValue(double diastolicValue) {
		this.diastolicValue = diastolicValue;
	}
	
	public void setMAPValue(double mapValue) {
		this.mapValue = mapValue;
	}
	
	/**
	 * Flag setters are independent of the value setters. A value set without its flag stays hidden
	 * from toString, and a flag set without a value shows the default.
	 */
	public void setPulseRate(boolean isPulseRate) {
		this.isPulseRate = isPulseRate;
	}
	
	public void setPulseRateValue(double pulseRateValue) {
		this.pulseRateValue = pulseRateValue;
	}
	
	public void setStatus(boolean isStatus) {
		this.isStatus = isStatus;
	}
	
	public void setStatusValue(int statusValue) {
		this.statusValue = statusValue;
	}
	
	public void setSystolicValue(double systolicValue) {
		this.systolicValue = systolicValue;
	}
	
	public void setTimeStamp(boolean isTimeStamp) {
		this.isTimeStamp = isTimeStamp;
	}
	
	public void setTimeStampValue(Date timeStampValue) {
		this.timeStampValue = timeStampValue;
	}
	
	public void setUnitkPa(boolean isUnitkPa) {
		this.isUnitkPa = isUnitkPa;
	}
	
	public void setUserID(boolean isUserID) {
		this.isUserID = isUserID;
	}
	
	public void setUserIDValue(int userIDValue) {
		this.userIDValue = userIDValue;
	}
	
	@Override
	public String toString() {
		// Example: 120, 80 and 93 with no flags give "systolic 120.0 mmHg diastolic 80.0 mmHg MAP
		// 93.0 mmHg ", with a trailing space.
		String ret = "systolic " + systolicValue;
		if(isUnitkPa) {
			ret += " kPa ";
		}
		else {
			ret += " mmHg ";
		}
		ret += "diastolic " + diastolicValue;
		if(isUnitkPa) {
			ret += " kPa ";
		}
		else {
			ret += " mmHg ";
		}		
		ret += "MAP " + mapValue;
		if(isUnitkPa) {
			ret += " kPa ";
		}
		else {
			ret += " mmHg ";
		}
		if(isTimeStamp) {
			ret += "timeStamp " + timeStampValue.toString() + " ";
		}
		if(isPulseRate) {
			ret += "pulserate " + pulseRateValue + " ";
		}
		if(isUserID) {
			ret += "userid " + userIDValue + " ";
		}
		if(isStatus) {
			ret += "status " + statusValue + " ";
		}
		return ret;
	}
	
}
