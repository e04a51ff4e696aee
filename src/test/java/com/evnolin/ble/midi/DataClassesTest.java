/*
 * Checks the value classes and CowConst helpers on their own, with no device or activity: decoding
 * BPDataset from raw bytes, including short and null input, SFLOAT conversion with its special
 * values, hex formatting, and clearing DeviceInfoDataset.
 */
package com.evnolin.ble.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataClassesTest
{
    @Test
    public void bpDatasetDecodesEveryOptionalField() throws Exception
    {
        // Flags 0x1F set bits 0 to 4. The 16-bit fields are little-endian: 0x0079 = 121, 0x0051 =
        // 81, 0x005F = 95; 0x07EA = 2026, then 12, 17, 10, 20, 30; pulse 0x0048 = 72, user 3,
        // status 0x0105 = 261.
        byte[] value = {0x1F, 0x79, 0x00, 0x51, 0x00, 0x5F, 0x00,
                (byte) 0xEA, 0x07, 12, 17, 10, 20, 30,
                (byte) 0x48, 0x00, 3, 0x05, 0x01};
        BPDataset bp = new BPDataset(value);
        // Parsed in the default time zone, the same one the decoded date is expected in.
        Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 10:20:30");

        assertEquals(121.0, bp.getSystolicValue(), 0);
        assertEquals(81.0, bp.getDiastolicValue(), 0);
        assertEquals(95.0, bp.getMAPValue(), 0);
        assertEquals(time, bp.getTimeStampValue());
        assertEquals(72.0, bp.getPulseRateValue(), 0);
        assertEquals(3, bp.getUserIDValue());
        assertEquals(0x0105, bp.getStatusValue());
        assertEquals("systolic 121.0 kPa diastolic 81.0 kPa MAP 95.0 kPa timeStamp " + time
                + " pulserate 72.0 userid 3 status 261 ", bp.toString());
    }

    @Test
    public void bpDatasetWithoutFlagsOrTooShortKeepsDefaults()
    {
        // Flags 0 select mmHg and no optional fields, so only three values are printed.
        BPDataset plain = new BPDataset(new byte[] {0x00, 0x79, 0x00, 0x51, 0x00, 0x5F, 0x00});
        assertEquals("systolic 121.0 mmHg diastolic 81.0 mmHg MAP 95.0 mmHg ", plain.toString());

        // Flag 0x04 marks a pulse rate, but two bytes are too short, so the flag reads true while
        // every value stays 0.
        BPDataset shortValue = new BPDataset(new byte[] {0x04, 0x79});
        assertTrue(shortValue.isPulseRate());
        assertEquals(0.0, shortValue.getSystolicValue(), 0);
        assertEquals(0.0, shortValue.getPulseRateValue(), 0);
        assertFalse(new BPDataset((byte[]) null).isUnitkPa());
    }

    @Test
    public void sfloatConversion()
    {
        // The top 4 bits are a signed exponent and the low 12 a signed mantissa: 0xF07B is 123 ×
        // 10^-1 = 12.3, 0x107B is 123 × 10 = 1230, and 0x0FFF has mantissa -1.
        assertEquals(12.3, CowConst.convertSFLOATToDouble(0xF07B), 1e-9);
        assertEquals(1230.0, CowConst.convertSFLOATToDouble(0x107B), 1e-9);
        assertEquals(-1.0, CowConst.convertSFLOATToDouble(0x0FFF), 1e-9);
        // Only the low 16 bits count, so this gives the same 12.3 as 0xF07B.
        assertEquals(12.3, CowConst.convertSFLOATToDouble(0x7FFFF07B), 1e-9);
        // These three mantissas are the format's reserved special values.
        assertEquals(Double.POSITIVE_INFINITY, CowConst.convertSFLOATToDouble(0x07FE), 0);
        assertTrue(Double.isNaN(CowConst.convertSFLOATToDouble(0x0800)));
        assertEquals(Double.NEGATIVE_INFINITY, CowConst.convertSFLOATToDouble(0x0802), 0);
    }

    @Test
    public void hexStrings()
    {
        assertEquals("0x0a 0xff", CowConst.convertBytesToHexString(new byte[] {0x0A, (byte) 0xFF}));
        assertEquals("", CowConst.convertBytesToHexString(null));
        // A length of 3 over a one-byte array still yields only that byte.
        assertEquals("0x0a", CowConst.convertBytesToHexString(new byte[] {0x0A}, 3));
    }

    @Test
    public void deviceInfoClearEmptiesEveryField()
    {
        DeviceInfoDataset info = new DeviceInfoDataset();
        info.setManufacturerNameValue("Maker");
        info.setModelNumValue("MK-1");
        info.setSerialNumValue("SN42");
        info.setHardwareRevValue("HW2");
        info.setFirmwareRevValue("FW3");
        info.setSoftwareRevValue("SW4");
        info.clearDeviceInfo();
        assertEquals("", info.getManufacturerNameValue() + info.getModelNumValue() + info.getSerialNumValue()
                + info.getHardwareRevValue() + info.getFirmwareRevValue() + info.getSoftwareRevValue());
    }
}
