/*
 * Gathers shared constants for a Bluetooth LE client: intent extra keys, integer message codes,
 * and GATT service, characteristic and descriptor UUIDs. It also holds static helpers that render
 * bytes as hex text and decode IEEE-11073 16-bit SFLOAT values. BPDataset relies on
 * convertSFLOATToDouble for its pressure and pulse fields. The hex helpers catch and log their own
 * exceptions rather than throw.
 */
package com.evnolin.ble.midi;

import android.util.Log;

import java.util.UUID;

public class CowConst {
	
	/**
	 * Plain string keys with no behavior of their own; a sender and a reader of an extra must use
	 * the same constant.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "DEVICEADDRESS";
	public static final String EXTRA_STATUS = "STATUS";
	public static final String EXTRA_VALUE = "VALUE";
	public static final String EXTRA_STRING = "STRING";
	public static final String EXTRA_RSSI = "RSSI";
	
	private static final String TAG = CowConst.class.getSimpleName();

	/**
	 * Message codes fall into groups: 21-26 for connection events, 40-42 for battery and OEM data,
	 * and 50-55 for device information.
	 */
	public static final int MSG_BATTERY_LEVEL = 40;

	public static final int MSG_DEVICEINFO_FWREV = 54;

	public static final int MSG_DEVICEINFO_HWREV = 53;

	public static final int MSG_DEVICEINFO_MANUFACTURER = 50;

	/**
	 * Codes derived from a base move with it. Raising MSG_DEVICEINFO_MANUFACTURER to 60 moves
	 * model and serial number to 61 and 62, while hardware, firmware and software stay at 53-55.
	 */
	public static final int MSG_DEVICEINFO_MODELNUM = MSG_DEVICEINFO_MANUFACTURER + 1;

	public static final int MSG_DEVICEINFO_SERIALNUMR = MSG_DEVICEINFO_MANUFACTURER + 2;

	public static final int MSG_DEVICEINFO_SWREV = 55;
	
	public static final int MSG_DEVICE_CONNECT = 21;

	/**
	 * Relative to 21: disconnect is 22, BP ready 23, BP none 24, RSSI 25 and device found 26.
	 */
	public static final int MSG_DEVICE_DISCONNECT = MSG_DEVICE_CONNECT + 1;

	public static final int MSG_DEVICE_SERVICE_BP_NONE = MSG_DEVICE_CONNECT + 3;

	public static final int MSG_DEVICE_SERVICE_BP_READY = MSG_DEVICE_CONNECT + 2;

	public static final int MSG_GAP_RSSI = MSG_DEVICE_CONNECT + 4;

	public static final int MSG_GATT_DEVICE_FOUND = MSG_DEVICE_CONNECT + 5;

	/**
	 * OEM data is 41 and OEM command 42, one and two above the battery level code.
	 */
	public static final int MSG_OEM_COMMAND = MSG_BATTERY_LEVEL + 2;

	public static final int MSG_OEM_DATA = MSG_BATTERY_LEVEL + 1;

	/**
	 * Standard UUIDs use the Bluetooth 128-bit base form with the 16-bit assigned number in the
	 * first group; the OEM service and data UUIDs are full 128-bit values.
	 */
	public final static UUID UUID_CHAR_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_BLOOD_PRESSURE_FEATURE = UUID.fromString("00002a49-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_BLOOD_PRESSURE_INT_CUFF = UUID.fromString("00002a36-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_BLOOD_PRESSURE_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_INFO_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_INFO_HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_INFO_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_INFO_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_INFO_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_INFO_SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_INFO_SYSTEM = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_OEM_COMMAND = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_CHAR_OEM_DATA = UUID.fromString("7772E5DB-3868-4112-A1A9-F2669D106BF3");

	public final static UUID UUID_CHAR_OEM_DATA_TX = UUID.fromString("7772E5DB-3868-4112-A1A9-F2669D106BF3");

	/**
	 * The Client Characteristic Configuration descriptor, through which a client enables
	 * notifications or indications on a characteristic.
	 */
	public final static UUID UUID_DESCRIPTOR_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_SERVICE_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_SERVICE_BLOOD_PRESSURE_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_SERVICE_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_SERVICE_GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

	public final static UUID UUID_SERVICE_OEM_SERVICE = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");

	/**
	 * A null array throws at s.length; the exception is caught and an empty string is returned.
	 */
	public static String convertBytesToHexString(byte[] s) {
		String ret = "";
		try {
			ret = convertBytesToHexString(s, s.length);
		} catch (Exception e) {
			Log.wtf(TAG, "convertBytesToHexString(byte[]) Exception! " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Joins the hex bytes with spaces and trims the trailing one, so {0x01, (byte)0xFF} gives
	 * "0x01 0xff" and an empty array gives "". If length exceeds the array, the index error ends
	 * the loop and the bytes converted so far are returned.
	 */
	public static String convertBytesToHexString(byte[] s, int length) {
		String output = "";
		try {
			for (int i = 0; i < length; i++) {
				output += convertByteToHexString(s[i]) + " ";
			}
		} catch (Exception e) {
			Log.wtf(TAG, "convertBytesToHexString(byte[], int) Exception! " + e.getMessage());
		}
		return output.trim();
	}
	
	public static String convertByteToHexString(byte b) {
		// For a byte argument, %x prints the unsigned value, so (byte)-1 gives 0xff rather than a
		// signed value.
		return String.format("0x%02x", b);
	}
	
	// Converts an IEEE-11073 16-bit SFLOAT (4-bit exponent, 12-bit mantissa) to a double
	public static double convertSFLOATToDouble(int javaint32) {
		// Only the low 16 bits are used, so callers may pass a sign-extended int or one built from
		// chars.
		int int16 = javaint32 & 0xffff;
		int mantissa = int16 & 0x0FFF;
		// The top 4 bits are a signed exponent: 8 to 15 map to -8 to -1, so 0xF becomes -1.
		int exponent = int16 >> 12;
		if (exponent >= 0x0008) {
			exponent = -((0x000F + 1) - exponent);
		}
		double output = 0.00;
		// With exponent 0, these mantissas mark special values: 0x07FE is +infinity, 0x0802 is
		// -infinity, and 0x07FF-0x0801 become NaN. With any other exponent they are numbers.
		if ((exponent == 0) && (mantissa >= 0x07FE) && (mantissa <= 0x0802)) {
			switch (mantissa) {
				case 0x07FE: {
					output = Double.POSITIVE_INFINITY;
					break;
				}
				case 0x07FF:
				case 0x0800:
				case 0x0801: {
					output = Double.NaN;
					break;
				}
				case 0x0802: {
					output = Double.NEGATIVE_INFINITY;
					break;
				}
				default: {
					Log.wtf(TAG, "Panic!");
					break;
				}
			}
		} else {
			// The mantissa is 12-bit two's complement: 0x800 to 0xFFF map to -2048 to -1, so 0xFFF
			// becomes -1.
			if (mantissa >= 0x0800) {
				mantissa = -((0x0FFF + 1) - mantissa);
			}
			// Example: 0xF4D8 has exponent -1 and mantissa 0x4D8 = 1240, giving about 124 (1240 ×
			// 0.1 in double arithmetic); 0x1078 has exponent 1 and mantissa 120, giving 1200.0.
			double magnitude = Math.pow(10.0, exponent);
			output = mantissa * magnitude;
		}
		return output;
	}
}
