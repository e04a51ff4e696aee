/*
 * Sets up the host side that the tests need: a phone with BLE and an adapter in the chosen state,
 * a real BPSensorService that MainActivity's bindService connects to, and SoundPool load reports
 * in the order the app queues samples. The looper helpers run the main thread's queued messages,
 * which is how service events reach the views. soundPool reads MainActivity's private field by
 * reflection, so renaming that field breaks the tests.
 */
package com.evnolin.ble.midi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for the tests: a phone with BLE, Android binding the real
 * BPSensorService, and SoundPool reporting loads.
 */
final class Host
{
    static BluetoothAdapter adapter()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The same adapter the app gets from BluetoothManager, so state set here is what the app
        // sees.
        return ((BluetoothManager) app.getSystemService(Application.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** MainActivity created, started and resumed, with its service bound. */
    static MainActivity start(boolean bluetoothOn)
    {
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before the activity is built, because MainActivity checks the feature in
        // onCreate.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(bluetoothOn);
        BPSensorService service = Robolectric.buildService(BPSensorService.class).create().get();
        // Registered before setup, so the activity's bindService connects to this instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BPSensorService.class),
                new ComponentName(app, BPSensorService.class), service.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted during startup, such as the service connection callback.
        idle();
        return activity;
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void runOneTask()
    {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    static ShadowSoundPool soundPool(MainActivity activity)
    {
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    static int raw(String name)
    {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "raw", app.getPackageName());
    }

    /** Reports each sample load complete, in the order the app requests them. */
    static void loadSamples(MainActivity activity) throws InterruptedException
    {
        ShadowSoundPool pool = soundPool(activity);
        // The loader thread queues the silent sample, then sets the listener that asks for the next.
        for (int tries = 0; text(activity, R.id.tx_midistate).endsWith(" 0%"); tries++)
        {
            if (tries > 500)
            {
                throw new AssertionError("the first sample was never loaded");
            }
            try
            {
                pool.notifyResourceLoaded(R.raw.no_sound, true);
            }
            catch (IllegalArgumentException notQueuedYet)
            {
            }
            Thread.sleep(10);
        }
        // Reports all 88 piano samples, piano2_00 to piano2_87, in the order the app asks for
        // them.
        for (int i = 0; i <= 87; i++)
        {
            pool.notifyResourceLoaded(raw(String.format("piano2_%02d", i)), true);
        }
    }

    static void touch(View view, int action)
    {
        // A touch at (1, 1) with the given action, dispatched straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }
}
