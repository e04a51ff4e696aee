package com.evnolin.ble.midi;

import android.Manifest;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists each Bluetooth LE device found while it shows. A tap finishes with RESULT_OK and the
 * device's address in the DEVICEADDRESS extra; Back leaves the default RESULT_CANCELED.
 */
public class DeviceListActivity extends ListActivity
{
    private static final int REQUEST_LOCATION = 1;

    private BluetoothAdapter mAdapter = null;
    /**
     * The found devices, in the order of the list's rows.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> mListAdapter;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A device advertises many times during a scan; it is listed once.
                    if (!mDevices.contains(device))
                    {
                        mDevices.add(device);
                        mListAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(mListAdapter);
        // The answer resumes this activity, and onResume scans once it is granted.
        if (!canScan())
        {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    /**
     * Scanning needs the location permission at run time from Android 6 on.
     */
    private boolean canScan()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (canScan())
        {
            mAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onPause()
    {
        mAdapter.stopLeScan(mLeScanCallback);
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent result = new Intent();
        result.putExtra(CowConst.EXTRA_DEVICE_ADDRESS, mDevices.get(position).getAddress());
        setResult(RESULT_OK, result);
        // finish pauses the activity, which stops the scan.
        finish();
    }
}
