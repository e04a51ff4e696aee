/*
 * Covers MainActivity without a device: startup with and without BLE or an adapter, the Bluetooth
 * enable request, the keys and their sample playback, the transpose buttons and their limits, the
 * volume bar and the quit dialog. Every test starts through Host, which binds the real service and
 * idles the main looper, so the startup state can be asserted at once.
 */
package com.evnolin.ble.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startShowsTheKeyboardAndLoadsEverySample() throws Exception
    {
        MainActivity activity = Host.start(true);

        assertEquals("Device:Disconnected", Host.text(activity, R.id.dev));
        assertEquals("Key = 0", Host.text(activity, R.id.midi_key));
        // Sample loading has only started here; the label reaches 100% once Host.loadSamples has
        // reported every sample.
        assertEquals("load state 0%", Host.text(activity, R.id.tx_midistate));
        Host.loadSamples(activity);
        assertEquals("load state 100%", Host.text(activity, R.id.tx_midistate));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startWithoutBleOrAdapterRefuses()
    {
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone, unbinding a service that was never bound throws.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Only onCreate runs; with no BLE it shows the toast and finishes.
        ActivityController<MainActivity> noBle = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(app.getString(R.string.noble), ShadowToast.getTextOfLatestToast());
        assertTrue(noBle.get().isFinishing());
        noBle.destroy();

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Robolectric then reports no Bluetooth adapter, which leads to the second refusal.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<MainActivity> noAdapter = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(app.getString(R.string.nobt), ShadowToast.getTextOfLatestToast());
        assertTrue(noAdapter.get().isFinishing());
        noAdapter.destroy();
    }

    @Test
    public void bluetoothOffAsksToEnableAndRefusalFinishes()
    {
        // Bluetooth off makes startup request enabling it.
        MainActivity activity = Host.start(false);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // With Bluetooth still off, the device button asks again instead of opening the list.
        activity.findViewById(R.id.dev).performClick();
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, again.getAction());

        // Refusing the request finishes the activity.
        shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyPlaysItsSampleAndShowsPressed() throws Exception
    {
        MainActivity activity = Host.start(true);
        Host.loadSamples(activity);
        Button key01 = activity.findViewById(R.id.key01);

        // At transpose 0, key01 plays piano2_27 and shows white_onclick only while held.
        Host.touch(key01, MotionEvent.ACTION_DOWN);
        assertTrue(Host.soundPool(activity).wasResourcePlayed(R.raw.piano2_27));
        assertEquals(R.drawable.white_onclick, shadowOf(key01.getBackground()).getCreatedFromResId());
        Host.touch(key01, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.white, shadowOf(key01.getBackground()).getCreatedFromResId());
    }

    @Test
    public void transposeShiftsTheKeysWithinItsLimits() throws Exception
    {
        MainActivity activity = Host.start(true);
        Host.loadSamples(activity);
        Button key01 = activity.findViewById(R.id.key01);

        // add moves the transpose by 12, so key01 plays piano2_39 (27 + 12); reduce_1 then steps
        // down by 1 to 11.
        activity.findViewById(R.id.add).performClick();
        assertEquals("Key = 12", Host.text(activity, R.id.midi_key));
        Host.touch(key01, MotionEvent.ACTION_DOWN);
        assertTrue(Host.soundPool(activity).wasResourcePlayed(R.raw.piano2_39));
        activity.findViewById(R.id.reduce_1).performClick();
        assertEquals("Key = 11", Host.text(activity, R.id.midi_key));

        int[] buttons = {R.id.add, R.id.reduce, R.id.add_1, R.id.reduce_1};
        // 200 clicks reach each limit. From 11, add stops at 47 because 59 would pass 55; reduce
        // stops at -37 because -49 would pass -38; the one-step buttons reach 55 and -38.
        String[] limits = {"Key = 47", "Key = -37", "Key = 55", "Key = -38"};
        for (int i = 0; i < buttons.length; i++)
        {
            for (int n = 0; n < 200; n++)
            {
                activity.findViewById(buttons[i]).performClick();
            }
            assertEquals(limits[i], Host.text(activity, R.id.midi_key));
        }
        // Below note 32 the keys fall back to the silent sample.
        Host.touch(key01, MotionEvent.ACTION_DOWN);
        // At -38, key01's note is 60 - 38 = 22, below 32.
        assertTrue(Host.soundPool(activity).wasResourcePlayed(R.raw.no_sound));
    }

    @Test
    public void volumeBarSetsTheMusicStream()
    {
        MainActivity activity = Host.start(true);
        ((SeekBar) activity.findViewById(R.id.songVolumeBar)).setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backAsksBeforeFinishing()
    {
        MainActivity activity = Host.start(true);
        // With no ready device, back asks before quitting and does not finish yet.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.popup_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.popup_message), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // Confirming the dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }
}
