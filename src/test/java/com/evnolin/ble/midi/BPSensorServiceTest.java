/*
 * Drives MainActivity end to end, with Robolectric shadows standing in for the radio. connect
 * starts the app, presses the device button, answers the device-list request with ADDRESS itself,
 * takes the GATT client the service opened for that address, registers the services to discover
 * and then fires the connected callback. Service events reach the screen only as main-looper
 * messages, so each test idles the looper, or runs one task, before asserting. Writes to the
 * device are checked through the shadow's latest written bytes.
 */
package com.evnolin.ble.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * The connection to the BLE MIDI device, through MainActivity as the app joins them, with
 * Robolectric's ShadowBluetoothGatt as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BPSensorServiceTest
{
    /**
     * Used both as the picked device's address and to look up its shadow, so the two must match.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private MainActivity activity;
    private BluetoothGatt gatt;
    /**
     * One characteristic shared by midiService and notifyMidi; JUnit builds a new test instance
     * for each test, so none carries over.
     */
    private final BluetoothGattCharacteristic midi = new BluetoothGattCharacteristic(CowConst.UUID_CHAR_OEM_DATA,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);

    /** Starts the app, picks the device through the device button and lets it connect. */
    private void connect(BluetoothGattService... services)
    {
        // Bluetooth on, so no enable request is pending before the device button is pressed.
        activity = Host.start(true);
        activity.findViewById(R.id.dev).performClick();
        // The device button starts the device list for a result; the test answers it directly
        // instead of running DeviceListActivity.
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra(CowConst.EXTRA_DEVICE_ADDRESS, ADDRESS));
        // The first GATT client that connectGatt created for this address, which is the service's
        // mGatt.
        gatt = shadowOf(Host.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        for (BluetoothGattService service : services)
        {
            // Services must be registered before notifyConnection, because the connected callback
            // already starts discovery.
            device().addDiscoverableService(service);
        }
        device().notifyConnection(ADDRESS);
    }

    private BluetoothGattService midiService()
    {
        BluetoothGattService service = new BluetoothGattService(CowConst.UUID_SERVICE_OEM_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The CCC descriptor lets enableDataNoti write the notification value; midiService is
        // called once per test, so it is added once.
        midi.addDescriptor(new BluetoothGattDescriptor(CowConst.UUID_DESCRIPTOR_CCC, 0));
        service.addCharacteristic(midi);
        return service;
    }

    private ShadowBluetoothGatt device()
    {
        return shadowOf(gatt);
    }

    private void notifyMidi(int... packet)
    {
        byte[] bytes = new byte[packet.length];
        for (int i = 0; i < packet.length; i++)
        {
            bytes[i] = (byte) packet[i];
        }
        // The service reads the bytes from the characteristic itself, so its value must be set as
        // well as passed.
        midi.setValue(bytes);
        // The three-argument callback by default passes on to the two-argument form that the
        // service overrides.
        device().getGattCallback().onCharacteristicChanged(gatt, midi, bytes);
        Host.idle();
    }

    @Test
    public void connectReachesReadyAndTurnsNotificationsOn()
    {
        connect(midiService());
        // Runs only the queued connect message, so the Connected label can be seen before the
        // ready message lands.
        Host.runOneTask();
        assertEquals("Device:Connected", Host.text(activity, R.id.dev));
        Host.idle();
        assertEquals("Device:Ready", Host.text(activity, R.id.dev));
        // Reaching ready leads to the CCC write, which is the latest write the shadow recorded.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, device().getLatestWrittenBytes());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                midi.getDescriptor(CowConst.UUID_DESCRIPTOR_CCC).getValue());
    }

    @Test
    public void deviceWithoutMidiServiceStaysConnected()
    {
        // With no services, discovery finds no OEM data, so the label stays at Connected.
        connect();
        Host.idle();
        assertEquals("Device:Connected", Host.text(activity, R.id.dev));
    }

    @Test
    public void receivedNotesAreLoggedAndPlayed() throws Exception
    {
        connect(midiService());
        Host.idle();
        // Samples must be loaded before a note can play.
        Host.loadSamples(activity);

        // Header and timestamp bytes, then Note On for key 0x3C (60) with velocity 0x40 (64); it
        // plays piano2_27 and is logged as C3.
        notifyMidi(0x80, 0x80, 0x90, 0x3C, 0x40);
        assertTrue(Host.soundPool(activity).wasResourcePlayed(R.raw.piano2_27));
        notifyMidi(0x80, 0x80, 0x80, 0x3C, 0x00);
        notifyMidi(0x80, 0x80, 0xB0, 0x07, 0x64);
        // An empty packet adds no line to the expected log.
        notifyMidi();
        // Key 0x1F (31) has no name, so the log shows the fallback text and the extra line
        // asserted below.
        notifyMidi(0x80, 0x80, 0x90, 0x1F, 0x40);
        assertEquals("Status=Note ON, Key=C3, Velocity=64\n"
                + "Status=Note OFF, Key=C3, Velocity=0\n"
                + "Status=0xb0 Command1=0x07, Command2=0x64\n"
                + "Status=Note ON, Key=Undefine, Velocity=64\nSoundliberary is not loaded\n",
                Host.text(activity, R.id.midi_msg));

        activity.findViewById(R.id.midi_msg).performLongClick();
        assertEquals("", Host.text(activity, R.id.midi_msg));
    }

    @Test
    public void keysWriteNoteOnAndOffToTheDevice()
    {
        connect(midiService());
        Host.idle();
        // Down writes Note On 0x90 with velocity 100; both up and cancel write Note Off 0x80 with
        // velocity 0.
        Host.touch(activity.findViewById(R.id.key01), MotionEvent.ACTION_DOWN);
        byte[] on = device().getLatestWrittenBytes();
        Host.touch(activity.findViewById(R.id.key01), MotionEvent.ACTION_UP);
        byte[] off = device().getLatestWrittenBytes();
        Host.touch(activity.findViewById(R.id.key01), MotionEvent.ACTION_DOWN);
        Host.touch(activity.findViewById(R.id.key01), MotionEvent.ACTION_CANCEL);
        byte[] cancelled = device().getLatestWrittenBytes();

        assertEquals(5, on.length);
        // Only bit 7 of the two header bytes is checked, because the timestamp bits depend on
        // uptime.
        assertTrue((on[0] & 0x80) != 0 && (on[1] & 0x80) != 0);
        assertArrayEquals(new byte[] {(byte) 0x90, 0x3C, 100}, Arrays.copyOfRange(on, 2, 5));
        assertArrayEquals(new byte[] {(byte) 0x80, 0x3C, 0}, Arrays.copyOfRange(off, 2, 5));
        assertArrayEquals(new byte[] {(byte) 0x80, 0x3C, 0}, Arrays.copyOfRange(cancelled, 2, 5));
    }

    @Test
    public void deviceInfoReadsEachValueIntoTheDialog()
    {
        BluetoothGattService info = new BluetoothGattService(CowConst.UUID_SERVICE_DEVICE_INFO,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        UUID[] chars = {CowConst.UUID_CHAR_DEVICE_INFO_MANUFACTURER_NAME, CowConst.UUID_CHAR_DEVICE_INFO_MODEL_NUMBER,
                CowConst.UUID_CHAR_DEVICE_INFO_SERIAL_NUMBER, CowConst.UUID_CHAR_DEVICE_INFO_HARDWARE_REVISION,
                CowConst.UUID_CHAR_DEVICE_INFO_FIRMWARE_REVISION, CowConst.UUID_CHAR_DEVICE_INFO_SOFTWARE_REVISION};
        // The dialog shows model, serial and the three revisions, but not the manufacturer read
        // from "Maker".
        String[] values = {"Maker", "MK-1", "SN42", "HW2", "FW3", "SW4"};
        for (int i = 0; i < chars.length; i++)
        {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(chars[i],
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(values[i]);
            info.addCharacteristic(c);
        }
        connect(info);
        Host.idle();

        // The button starts the reads; idling delivers each read result to the activity before the
        // dialog is checked.
        activity.findViewById(R.id.dev_info).performClick();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Model: MK-1\nSerial: SN42\nHardware: HW2\nFirmware: FW3\nApp version: 1.0\n"
                + "MAC Address:" + ADDRESS, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void disconnectAndControlsWithoutDeviceDoNotCrash()
    {
        connect(midiService());
        Host.idle();
        // The service's disconnect makes the shadow report the disconnected state, whose callback
        // closes the client.
        activity.findViewById(R.id.dev_disconnect).performClick();
        Host.idle();
        assertEquals("Device:Disconnected", Host.text(activity, R.id.dev));
        assertTrue(device().isClosed());

        // Captured after disconnecting; an equal value later proves the key presses wrote nothing
        // once mGatt was cleared.
        byte[] last = device().getLatestWrittenBytes();
        Host.touch(activity.findViewById(R.id.key01), MotionEvent.ACTION_DOWN);
        Host.touch(activity.findViewById(R.id.key01), MotionEvent.ACTION_UP);
        activity.findViewById(R.id.dev_info).performClick();
        // A second disconnect finds mGatt null and does nothing.
        activity.findViewById(R.id.dev_disconnect).performClick();
        Host.idle();
        assertArrayEquals(last, device().getLatestWrittenBytes());
        assertEquals("Device:Disconnected", Host.text(activity, R.id.dev));
    }

    @Test
    public void backWhenReadyGoesHomeUntilBluetoothTurnsOff()
    {
        connect(midiService());
        Host.idle();
        // While the device is ready, back sends the app home instead of asking to quit.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Once Bluetooth reports off, back shows the quit dialog again.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Host.idle();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.popup_title), shadowOf(dialog).getTitle().toString());
    }
}
