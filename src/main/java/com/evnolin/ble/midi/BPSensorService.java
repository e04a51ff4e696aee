/*
 * Keeps one GATT connection to a BLE MIDI device and turns its callbacks into Handler messages for
 * whichever activity bound it. connect opens the client into mGatt; the connected callback starts
 * service discovery, and discovery reports ready or none by whether the OEM data characteristic
 * exists. From then on notifications, device-information reads and outgoing MIDI writes all find
 * their characteristics through mGatt. The disconnected callback closes the client and clears
 * mGatt, which turns every later write or read into a no-op. Messages go out only after
 * setActivityHandler has been called; events before that are dropped.
 */
package com.evnolin.ble.midi;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * GATT client for the BLE MIDI device. Every event reaches the activity's handler as a Message
 * whose what is a CowConst message code, with its bytes under EXTRA_VALUE or its text under
 * EXTRA_STRING.
 */
public class BPSensorService extends Service
{
    /**
     * The Device Information characteristics in the order of their message codes, 50 to 55.
     */
    private static final List<UUID> DEVICE_INFO_CHARS = Arrays.asList(
            CowConst.UUID_CHAR_DEVICE_INFO_MANUFACTURER_NAME,
            CowConst.UUID_CHAR_DEVICE_INFO_MODEL_NUMBER,
            CowConst.UUID_CHAR_DEVICE_INFO_SERIAL_NUMBER,
            CowConst.UUID_CHAR_DEVICE_INFO_HARDWARE_REVISION,
            CowConst.UUID_CHAR_DEVICE_INFO_FIRMWARE_REVISION,
            CowConst.UUID_CHAR_DEVICE_INFO_SOFTWARE_REVISION);

    /**
     * Handed out by onBind so that a client in the same process can reach this very instance
     * through getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Written by setActivityHandler and read by sendMessage; while it is null every event is
     * silently dropped.
     */
    private Handler mActivityHandler = null;
    /**
     * Null while no device is connected or connecting.
     */
    private BluetoothGatt mGatt = null;

    public class LocalBinder extends Binder
    {
        public BPSensorService getService()
        {
            return BPSensorService.this;
        }
    }

    /**
     * These callbacks arrive on a Bluetooth binder thread, not the main thread, so they touch no
     * views and pass each event to the activity through sendMessage.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // The connect message is queued before discovery starts, so the activity always sees
            // Connected before ready or none.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                sendMessage(CowConst.MSG_DEVICE_CONNECT, new Bundle());
                gatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                sendMessage(CowConst.MSG_DEVICE_DISCONNECT, new Bundle());
                // Closing frees the client; clearing mGatt makes getCharacteristic return null, so
                // later key presses and info reads send nothing.
                gatt.close();
                mGatt = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // The status argument is not checked: only whether the OEM data characteristic was
            // found decides between ready and none.
            if (getCharacteristic(CowConst.UUID_SERVICE_OEM_SERVICE, CowConst.UUID_CHAR_OEM_DATA) != null)
            {
                sendMessage(CowConst.MSG_DEVICE_SERVICE_BP_READY, new Bundle());
            }
            else
            {
                sendMessage(CowConst.MSG_DEVICE_SERVICE_BP_NONE, new Bundle());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            if (CowConst.UUID_CHAR_OEM_DATA.equals(characteristic.getUuid()))
            {
                Bundle data = new Bundle();
                // The whole notified value, BLE-MIDI header and timestamp bytes included, is
                // passed on for the activity to parse.
                data.putByteArray(CowConst.EXTRA_VALUE, characteristic.getValue());
                sendMessage(CowConst.MSG_OEM_DATA, data);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            // The position in DEVICE_INFO_CHARS picks the message code: the firmware revision sits
            // at 4, so it is sent as 50 + 4 = 54. Any other UUID gives -1 and is ignored, as is a
            // failed read.
            int index = DEVICE_INFO_CHARS.indexOf(characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS && index >= 0)
            {
                Bundle data = new Bundle();
                // getStringValue(0) decodes the value from its first byte to its end as a UTF-8
                // string.
                data.putString(CowConst.EXTRA_STRING, characteristic.getStringValue(0));
                sendMessage(CowConst.MSG_DEVICEINFO_MANUFACTURER + index, data);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * Until this is called, every GATT event is lost; passing null stops delivery again.
     */
    public void setActivityHandler(Handler handler)
    {
        mActivityHandler = handler;
    }

    private void sendMessage(int what, Bundle data)
    {
        if (mActivityHandler != null)
        {
            Message msg = Message.obtain(mActivityHandler, what);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Closing any previous client first leaves at most one open. mGatt is set before any callback
     * runs, so disconnect can cancel an attempt that is still connecting; autoConnect false makes
     * one direct attempt.
     */
    public void connect(BluetoothDevice device)
    {
        if (mGatt != null)
        {
            mGatt.close();
        }
        mGatt = device.connectGatt(this, false, mGattCallback);
    }

    /**
     * Only asks for the link to drop; the close and the clearing of mGatt follow in
     * onConnectionStateChange once the disconnected state arrives.
     */
    public void disconnect()
    {
        if (mGatt != null)
        {
            mGatt.disconnect();
        }
    }

    /**
     * Returns null when no device is connected or it lacks the service or the characteristic.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID charUuid)
    {
        BluetoothGattService service = (mGatt == null) ? null : mGatt.getService(serviceUuid);
        return (service == null) ? null : service.getCharacteristic(charUuid);
    }

    /**
     * Turns on notifications of the MIDI data characteristic, locally and in the device's CCC
     * descriptor.
     */
    public void enableDataNoti()
    {
        BluetoothGattCharacteristic characteristic = getCharacteristic(CowConst.UUID_SERVICE_OEM_SERVICE, CowConst.UUID_CHAR_OEM_DATA);
        if (characteristic == null)
        {
            return;
        }
        mGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CowConst.UUID_DESCRIPTOR_CCC);
        // Without a CCC descriptor only the local flag is set, and the device is never asked to
        // send notifications.
        if (descriptor != null)
        {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Writes one BLE-MIDI packet: the header byte with the timestamp's high 6 bits, the timestamp
     * byte with its low 7 bits, both with bit 7 set, then the MIDI message. With no device
     * connected it does nothing.
     */
    public void writeMIDICommand(int status, int key, int velocity)
    {
        BluetoothGattCharacteristic characteristic = getCharacteristic(CowConst.UUID_SERVICE_OEM_SERVICE, CowConst.UUID_CHAR_OEM_DATA_TX);
        if (characteristic == null)
        {
            return;
        }
        // Keeps the low 13 bits of uptime, 0 to 8191 ms. At 10000 ms that is 1808, so the header
        // byte is 0x80 | 14 = 0x8E and the timestamp byte 0x80 | 16 = 0x90.
        int timestamp = (int) (SystemClock.uptimeMillis() & 0x1FFF);
        // The casts keep only the low 8 bits of status, key and velocity.
        characteristic.setValue(new byte[] {
                (byte) (0x80 | (timestamp >> 7)), (byte) (0x80 | (timestamp & 0x7F)),
                (byte) status, (byte) key, (byte) velocity});
        // Write without response: the device sends no acknowledgement for each packet.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mGatt.writeCharacteristic(characteristic);
    }

    /**
     * The value comes back later through onCharacteristicRead; with no connection or no such
     * characteristic nothing is read and no message follows.
     */
    private void readDeviceInfo(UUID charUuid)
    {
        BluetoothGattCharacteristic characteristic = getCharacteristic(CowConst.UUID_SERVICE_DEVICE_INFO, charUuid);
        if (characteristic != null)
        {
            mGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Each of these six readers names one Device Information characteristic; the activity gets its
     * text in the message whose code matches that characteristic's place in DEVICE_INFO_CHARS.
     */
    public void readDeviceManufacturer()
    {
        readDeviceInfo(CowConst.UUID_CHAR_DEVICE_INFO_MANUFACTURER_NAME);
    }

    public void readDeviceModelNum()
    {
        readDeviceInfo(CowConst.UUID_CHAR_DEVICE_INFO_MODEL_NUMBER);
    }

    public void readDeviceSerialNum()
    {
        readDeviceInfo(CowConst.UUID_CHAR_DEVICE_INFO_SERIAL_NUMBER);
    }

    public void readDeviceHWRevNum()
    {
        readDeviceInfo(CowConst.UUID_CHAR_DEVICE_INFO_HARDWARE_REVISION);
    }

    public void readDeviceFWRevNum()
    {
        readDeviceInfo(CowConst.UUID_CHAR_DEVICE_INFO_FIRMWARE_REVISION);
    }

    public void readDeviceSWRevNum()
    {
        readDeviceInfo(CowConst.UUID_CHAR_DEVICE_INFO_SOFTWARE_REVISION);
    }
}
