/*
 * Follows a device pick from the scan list back to a connection: MainActivity's device button
 * starts DeviceListActivity, the test plays the scanner by calling the registered scan callback,
 * taps a row, and returns the activity's result to MainActivity, which opens a GATT client to the
 * chosen device. The second test shows that without the location permission the list asks for it
 * and starts no scan.
 */
package com.evnolin.ble.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest
{
    @Test
    public void scannedDevicesAreListedOnceAndATapConnectsToIt()
    {
        // Granted before the list is created so its onResume starts scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Host.start(true);
        main.findViewById(R.id.dev).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), request.getComponent().getClassName());
        // Built from the very intent MainActivity sent; setup runs create, start and resume, which
        // starts the scan.
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class, request).setup();
        DeviceListActivity list = controller.get();

        BluetoothAdapter adapter = Host.adapter();
        BluetoothDevice keyboard = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(keyboard).setName("Keys");
        BluetoothDevice unnamed = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        // Fails unless exactly one scan callback is registered.
        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
        radio.onLeScan(keyboard, -50, new byte[0]);
        radio.onLeScan(unnamed, -60, new byte[0]);
        // A repeat advert from the same device must not add a second row, so the count stays 2.
        radio.onLeScan(keyboard, -50, new byte[0]);
        Host.idle();

        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Keys", rows.getAdapter().getItem(0));
        // A device with no name is shown by its address.
        assertEquals("66:77:88:99:AA:BB", rows.getAdapter().getItem(1));

        shadowOf(rows).performItemClick(1);
        assertTrue(list.isFinishing());
        // finish alone does not run the lifecycle here; pausing runs onPause, which stops the
        // scan.
        controller.pause();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // Handing the result back makes MainActivity connect, giving the unnamed device its one
        // GATT client.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(1, shadowOf(unnamed).getBluetoothGatts().size());
    }

    @Test
    public void withoutLocationPermissionItAsksAndDoesNotScan()
    {
        // No permission is granted in this test, so onCreate asks for it and onResume skips the
        // scan.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(Host.adapter()).getLeScanCallbacks().isEmpty());
        assertFalse(list.isFinishing());
    }
}
