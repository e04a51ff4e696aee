/*
 * Runs a touch keyboard and MIDI monitor that talks to a Bluetooth LE device through
 * BPSensorService. init starts and binds the service. The service's Handler messages then drive
 * mState, the dev button label, a chained read of device information that ends in a dialog, and
 * incoming MIDI packets. Those packets are logged to midi_msg and voiced through a SoundPool. A
 * background loader fills soundPoolMap one note at a time from 32 up to 120, and readcount, the
 * next note it will request, is the gate every playback path checks before it looks up a sample.
 * Each of the seventeen on-screen keys writes Note On and Note Off commands to the service,
 * shifted by the shared TranSpose offset, and plays the matching local sample; a release stops
 * that sound after a one-second delay.
 */
package com.evnolin.ble.midi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle duties are split. onCreate builds the views, starts and binds BPSensorService and
 * begins sample loading. onResume registers bluetoothReceiver and may ask to turn Bluetooth on,
 * and onPause unregisters the receiver. onDestroy runs uninit, which unbinds and stops the service
 * and releases the SoundPool. mService stays null until the asynchronous bind completes, so every
 * button and key handler that calls it depends on onServiceConnected having already run.
 */
public class MainActivity extends Activity
{
    /**
     * Length in milliseconds of the vibration pulse given through Vibrator.vibrate on connection,
     * disconnection, profile and device-information events, among others handled by mHandler.
     */
    private static final int VIBRATE_INT = 20;
    /**
     * REQUEST_SELECT_DEVICE comes back from DeviceListActivity and REQUEST_ENABLE_BT from the
     * system prompt that turns Bluetooth on; onActivityResult switches on these two codes.
     */
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;  
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Shows sample loading progress; the completion listener in LoadSoundPool rewrites it from 0%
     * up to 100% as each note's sample is requested.
     */
    private TextView tx_midistate;//load state
    /**
     * Scrolling log of received MIDI events; its text is always replaced with the whole of
     * midi_msg_st, never appended to directly.
     */
    private TextView midi_msg;
    private Button midi_key;

    /**
     * add and reduce move TranSpose by an octave (12), add_1 and reduce_1 by one semitone; each
     * click also refreshes the midi_key label.
     */
    private Button add, reduce, add_1, reduce_1;
    private Button key01, key02, key03, key04, key05, key06, key07, key08, key09, key10;
    private Button key11, key12, key13, key14, key15, key16, key17;
    private Button dev, dev_disconnect, dev_info, select_voice;
    /**
     * Created in onCreate with room for 127 simultaneous streams on STREAM_MUSIC, so songVolumeBar
     * also governs its loudness; it is released only in uninit.
     */
    private SoundPool soundPool;
    /**
     * Maps a note number to the sample ID returned by SoundPool.load. LoadSoundPool fills keys 32
     * to 120 in ascending order, and every playback path checks readcount before calling get,
     * because a missing key returns null and unboxing it for play would throw.
     */
    HashMap<Integer, Integer> soundPoolMap;
    /**
     * Alternative sample table; playback reads it instead of soundPoolMap only when user_voice is
     * nonzero and user_voice_count is positive.
     */
    HashMap<Integer, Integer> soundPoolMap2;

    private List<String> lunch;
    private AudioManager mAudioManager;
    /**
     * Its progress is the velocity byte sent with each on-screen Note On; Note Off always sends
     * velocity 0.
     */
    private SeekBar velocityBar;
    /**
     * Mirrors the STREAM_MUSIC volume: its maximum and starting position come from AudioManager in
     * onCreate, and moving it writes the volume back.
     */
    private SeekBar songVolumeBar;

    /**
     * Accumulated log text for midi_msg. Each handled packet appends one line, so the text grows
     * without limit until the long-press handler resets it to empty.
     */
    private String midi_msg_st="";
    /**
     * Holds SoundPool stream IDs so that a later release can stop the right sound. On-screen keys
     * use slots 0 to 16 in key order. Incoming MIDI notes use the note number itself as the index,
     * which is at least 32 whenever a note is played, so the two ranges do not overlap.
     */
    private int[] streamID  = new int[127];
    Boolean loaded  = false;
    /**
     * Next note number the loader will request. It starts at 33 because LoadSoundPool requests
     * note 32 before the completion chain begins. It rises by one per completed load and stops at
     * 121 after note 120 is requested. Every playback check of the form readcount > note relies on
     * this ascending order.
     */
    private int readcount = 33;
    /**
     * Extra bound that the on-screen keys check, as readcount2 greater than the note, before they
     * read soundPoolMap2.
     */
    private int readcount2 = 33;
    /**
     * Private preferences file UserSetting, opened in onCreate; its user_voice entry, default 0,
     * selects the sample table.
     */
    private static SharedPreferences spref;
    private static SharedPreferences.Editor editor;
    /**
     * Read once from preferences in onCreate. Zero routes every play call to soundPoolMap; any
     * other value routes to soundPoolMap2, subject to user_voice_count.
     */
    private int user_voice;
    /**
     * The load chain in LoadSoundPool continues only while this is 0, and the soundPoolMap2 path
     * plays only while it is positive.
     */
    private int user_voice_count = 0;
    long totalTime = 0;
    int totalTime1 = 0;
    double file_length = 0;
    /**
     * Static buffer that each received MIDI packet extends with its 22-byte working copy decoded
     * as US-ASCII, zero padding included.
     */
    static String server_msg_bug="";
    /**
     * Static copy of the text last shown by showAboutDialog, ending with the connected device's
     * address.
     */
    static String devInfocopy="";

    int firstrun = 0;
    /**
     * Offset added to each on-screen key's base note by TranSposeFunction. The default 27 sends
     * key01, base 33, as note 60 and shows as Key = 0, because the label displays TranSpose minus
     * 27.
     */
    int TranSpose = 27;
    Long startTime ;
    /**
     * Connection progress as seen by this activity. The handler, bluetoothReceiver, the picker
     * result and the disconnect button assign it. setUiState turns it into the dev button's label,
     * and onBackPressed checks it for BP_PROFILE_READY.
     */
    private enum DeviceStatus
    {
        BLE_DEVICE_CONNECTED(0x2),
        BLE_DEVICE_CONNECTING(0x1),
        BLE_DEVICE_DISCONNECTED(0x0),
        BP_PROFILE_NONE(0x3),
        BP_PROFILE_READY(0x4);
        private final int id;
        DeviceStatus(int id) { this.id = id; }
        public int value() { return id; }
    }

    /**
     * Listens for bond and adapter state changes. It is registered in onResume and removed in
     * onPause and uninit.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()
    {
        // Both checks run for every broadcast, but the filter registered in onResume delivers only
        // the two actions tested here.
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes matter only for the device chosen in onActivityResult. Any
                // exception from the comparison, such as the one raised when the broadcast carries
                // no device, is logged and otherwise ignored.
                try
                {
                    if(device.equals(mDevice))
                    {
                        updateUi();
                    }
                }
                catch (Exception e)
                {
                    Log.wtf(TAG, "BluetoothDevice.ACTION_BOND_STATE_CHANGED Exception! " + e.getMessage() );
                }
            }

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // ERROR is the fallback when the extra is missing, and it matches no state checked
                // below. Only STATE_OFF is acted on: mState drops to disconnected and the label is
                // refreshed, while intermediate states such as turning off are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF){   	
                        mState = DeviceStatus.BLE_DEVICE_DISCONNECTED;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setUiState();
                            }
                        });
                    
                }
            }
        }
    };

    /**
     * Holds the values gathered by the device-information read chain; connect and disconnect
     * messages clear it, so each new connection starts with no stored values.
     */
    private final DeviceInfoDataset currentDeviceInfo = new DeviceInfoDataset();

    /**
     * Stays null when onCreate finds no Bluetooth LE feature or no adapter; uninit relies on that
     * to skip unbinding and releasing.
     */
    private BluetoothAdapter mAdapter = null;
    /**
     * The device picked in DeviceListActivity. Bond and RSSI messages are compared against it, and
     * showAboutDialog reads its address.
     */
    private BluetoothDevice mDevice = null;
    /**
     * Receives every message the service sends once onServiceConnected registers it with
     * setActivityHandler. It is built without an explicit Looper, so it runs on the thread that
     * constructs the activity, the main thread; that is why the MIDI branch updates views
     * directly. The callback returns true for every message, so none reaches
     * Handler.handleMessage.
     */
    private final Handler mHandler = new Handler(new Handler.Callback()
    {
        @SuppressLint("NewApi") @Override
        public boolean handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            switch(msg.what)
            {
                case CowConst.MSG_DEVICE_CONNECT: // device connected
                {
                    // Stored device information is wiped on connect so the read chain starts from
                    // empty values. mState then becomes BLE_DEVICE_CONNECTED and the label is
                    // refreshed.
                    currentDeviceInfo.clearDeviceInfo();
                    vibrator.vibrate(VIBRATE_INT);
                    Log.d(TAG, "MSG_DEVICE_CONNECT");
                    mState = DeviceStatus.BLE_DEVICE_CONNECTED;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setUiState();
                        }
                    });
                }
                break;

                case CowConst.MSG_DEVICE_DISCONNECT: // device disconnected
                {
                    // Disconnect clears stored device information the same way as connect and sets
                    // the label to the disconnected text.
                    currentDeviceInfo.clearDeviceInfo();
                    vibrator.vibrate(VIBRATE_INT);
                    Log.d(TAG, "MSG_DEVICE_DISCONNECT");
                    mState = DeviceStatus.BLE_DEVICE_DISCONNECTED;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setUiState();
                        }
                    });
                }
                break;

                case CowConst.MSG_DEVICE_SERVICE_BP_READY: // profile ready
                {
                    vibrator.vibrate(VIBRATE_INT);
                    // BP_PROFILE_READY is the only state in which onBackPressed sends the user to
                    // the home screen instead of offering to quit.
                    mState = DeviceStatus.BP_PROFILE_READY;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setUiState();
                            // only enable bp notification after everything is ready
                            mService.enableDataNoti();
                        }
                    });
                }
                break;

                case CowConst.MSG_DEVICE_SERVICE_BP_NONE: // profile not available
                {
                    vibrator.vibrate(VIBRATE_INT);
                    // This activity calls enableDataNoti only in the ready branch, so in this
                    // state no data notifications are requested.
                    mState = DeviceStatus.BP_PROFILE_NONE;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setUiState();
                        }
                    });
                }
                break;

                case CowConst.MSG_GAP_RSSI: // RSSI update
                {
                    BluetoothDevice remoteDevice = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    int rssi = data.getInt(CowConst.EXTRA_RSSI, 0);
                    // only react if the device is what we connected to
                    if (mDevice != null && remoteDevice != null && mDevice.equals(remoteDevice))
                    {
                        vibrator.vibrate(VIBRATE_INT);
                        textColorFlip = !textColorFlip;
                        if (rssi != 0)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(textColorFlip)
                                    {
                                    }
                                }
                            });
                        }
                    }
                }
                break;

                case 40: // measurement characteristic changed
                {
                    vibrator.vibrate(VIBRATE_INT);
                    textColorFlip = !textColorFlip;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (textColorFlip)
                            {

                            }
                        }
                    });
                }
                break;
                case CowConst.MSG_OEM_DATA: // incoming MIDI data
                {
                    // Packets are handled only in this branch. The working buffers below are fixed
                    // at 22 bytes, which caps the accepted payload.
                    byte[] cmdData = data.getByteArray(CowConst.EXTRA_VALUE);
                    byte[] cmdcpyData = new byte[22];
                    byte[] cmdmidiData = new byte[22];
                    byte[] cmdmidiresultData = new byte[22];
                    // Rejects a missing or empty packet and any packet longer than 23 bytes,
                    // because the payload copied after the first byte must fit in 22. Example: a
                    // 23-byte packet copies 22 bytes and passes, while 24 bytes would need 23 and
                    // is dropped with a warning. A one-byte packet passes, copies nothing and
                    // leaves all-zero buffers, which end in the generic branch.
                    if (cmdData == null || cmdData.length == 0 || cmdData.length - 1 > cmdcpyData.length)
                    {
                        Log.w(TAG, "MIDI packet length " + (cmdData == null ? -1 : cmdData.length));
                        break;
                    }
                    
                	// Both working buffers start as the packet minus its first byte, and the
                	// unused tail stays zero. Reading status, key and velocity later therefore
                	// stays within bounds even for short packets.
                	System.arraycopy(cmdData, 1, cmdcpyData, 0, (cmdData.length-1));
                	System.arraycopy(cmdData, 1, cmdmidiData, 0, (cmdData.length-1));
                	
                	int isize=(cmdData.length-1);
                	int a;
                	for(a=1;a<isize;a++){
	                     if(cmdData.length>5){
	                     	if(a+3<isize){
	                     		if((cmdcpyData[a]>127)&&(cmdcpyData[a+1]>127)&&(cmdcpyData[a+2]<=127)&&(cmdcpyData[a+3]<=127)){
	                     			System.arraycopy(cmdcpyData, a+1, cmdmidiData, a-count, (cmdData.length-a-1)); 
		                        	count=count+1;		
	                     		}else if((cmdcpyData[a]<=127)&&(cmdcpyData[a+1]>127)&&(cmdcpyData[a+2]<=127)&&(cmdcpyData[a+3]<=127)){
	                     			System.arraycopy(cmdcpyData, a+1, cmdmidiData, a+1-count, (cmdData.length-a-2)); 
		                        	count=count+1;		
	                     		}
	                     	}
	                    }
                        
            		}
                	
                	// One more leading byte is dropped, leaving status, key and velocity at
                	// indices 0 to 2. Example: a five-byte packet made of any two leading bytes
                	// followed by 0x90, 0x3C, 0x64 gives 0x90, 0x3C, 0x64, a Note On for key 60,
                	// named C3, at velocity 100.
                	System.arraycopy(cmdmidiData, 1, cmdmidiresultData, 0, (cmdmidiData.length-1));
                	
                	Log.d(TAG, "MSG_BP_MEASURE_CHAR_CHANGED ["+CowConst.convertBytesToHexString(cmdmidiresultData)+ "]");
                	
                	
                	
                	// Statuses are matched as exact bytes, so only 0x90 and 0x80 are played or
                	// stopped. A Note On carrying another channel number, such as 0x91, is logged
                	// by the generic branch without sound.
                	if(Byte.compare(cmdmidiresultData[0], (byte)0x90) == 0)//ON
                	{
                		// Key and velocity are masked with 0xFF to read them as unsigned. A Note
                		// On with velocity 0 is treated as Note Off, as MIDI allows, and takes the
                		// else branch.
                		if((cmdmidiresultData[2]&0xFF)>0)
                		{
                			String vol = Integer.toString(cmdmidiresultData[2]&0xFF);
                			midi_msg_st +="Status=Note ON, Key="+ getmusickey(cmdmidiresultData[1]&0xFF)+", Velocity="+ vol+"\n";
                        midi_msg.setText(midi_msg_st);
                        
                        // readcount is the next note the loader will request. Notes from 32 up to
                        // readcount-1 therefore already have an entry in soundPoolMap, and no note
                        // below 32 has one. readcount stops at 121, so any key that passes is at
                        // most 120 and stays inside streamID, which has 127 slots.
                        if(readcount>(cmdmidiresultData[1]&0xFF) && (cmdmidiresultData[1]&0xFF)>=32){ 
	                        // The sample table follows user_voice. With user_voice nonzero and
	                        // user_voice_count zero, neither play call runs, so the note is logged
	                        // but nothing sounds.
	                        if(user_voice==0)
	                        {
	                        	
	                            streamID[cmdmidiresultData[1]&0xFF] = soundPool.play(soundPoolMap.get(cmdmidiresultData[1]&0xFF), 1, 1, 0, 0, 1.0f);
	                        }
	                        else if(user_voice_count>0)
	                        {
	                            streamID[cmdmidiresultData[1]&0xFF] = soundPool.play(soundPoolMap2.get(cmdmidiresultData[1]&0xFF), 1, 1, 0, 0, 1.0f);
	                        }
                        }else{                        
                      	  	// This branch covers notes whose sample has not been requested yet,
                      	  	// which includes every note above 120, every note below 32 and any
                      	  	// note played while the startup loading is still running.
                      	  	midi_msg_st +="Soundliberary is not loaded\n";
                      	  	midi_msg.setText(midi_msg_st);
                        }
                		}
                		else
                		{
                			String vol = Integer.toString(cmdmidiresultData[2]&0xFF);
                			midi_msg_st +="Status=Note OFF, Key="+ getmusickey(cmdmidiresultData[1]&0xFF)+", Velocity="+ vol+"\n";
                        midi_msg.setText(midi_msg_st);
                        // Unlike Note On, this check tests only readcount. The stream ID saved in
                        // the note's slot by the earlier Note On goes to StopPianoSound, which
                        // stops it a second later; a slot never written still holds the int
                        // default 0.
                        if(readcount>(cmdmidiresultData[1]&0xFF)){
	                          StopPianoSound(streamID[cmdmidiresultData[1]&0xFF]);
                         }    
                		}
           		}
                	else if(Byte.compare(cmdmidiresultData[0], (byte)0x80) == 0)//OFF
                	{
            			// An explicit 0x80 Note Off is logged with its velocity and stops the
            			// note's slot, the same way as a zero-velocity Note On.
            			String vol = Integer.toString(cmdmidiresultData[2]&0xFF);
            			midi_msg_st +="Status=Note OFF, Key="+ getmusickey(cmdmidiresultData[1]&0xFF)+", Velocity="+ vol+"\n";
                    midi_msg.setText(midi_msg_st);
                    if(readcount>(cmdmidiresultData[1]&0xFF)){    
                    	StopPianoSound(streamID[cmdmidiresultData[1]&0xFF]);
                    }												
                	}
                	else
                	{
                		// Any other status is logged as three hex bytes; nothing is played or
                		// stopped, and streamID is left untouched.
                		String status = CowConst.convertByteToHexString(cmdmidiresultData[0]);
            			String key = CowConst.convertByteToHexString(cmdmidiresultData[1]);
            			String vol = CowConst.convertByteToHexString(cmdmidiresultData[2]);
            			midi_msg_st +="Status="+ status+" Command1="+ key+", Command2="+ vol+"\n";
                    midi_msg.setText(midi_msg_st);
                	}
                	
                    // getLayout returns null until the view has been laid out, so the first
                    // packets may be logged without scrolling.
                    if ( midi_msg.getLayout() != null )
                    {
                       // scrollAmount is how far the bottom of the last line lies below the view's
                       // height. The view scrolls only when that overflow exceeds one line height
                       // taken from the font metrics. Example: a text bottom of 900 px, a view
                       // height of 600 px and a line height of 45 px give 300, so the log scrolls
                       // to 300.
                       int scrollAmount = (midi_msg.getLayout().getLineTop(midi_msg.getLineCount()) - midi_msg.getHeight());

                       Paint paint = new Paint();
                       paint.setTextSize(midi_msg.getTextSize());
                       Paint.FontMetrics fm = paint.getFontMetrics();
                       int textHeight = (int)(Math.ceil(fm.descent - fm.top));
                       if (scrollAmount>textHeight)
                            midi_msg.scrollTo(0, scrollAmount);

                    }
                    try
                    {
                    	if((firstrun)==0){
            				startTime= System.currentTimeMillis();
            				}
                    	
                    	// The whole 22-byte cmdmidiData buffer, trailing zeros included, is
                    	// decoded as US-ASCII. Every Java platform must support that charset, so
                    	// the catch block is not expected to run.
                    	String decoded = new String(cmdmidiData, "US-ASCII");
                    	server_msg_bug=server_msg_bug+decoded;
                    } 
                    catch (UnsupportedEncodingException e) 
                    {

                        e.printStackTrace();
                    }                                   
                }
                break;
                case 42: // feature characteristic changed
                {
                    vibrator.vibrate(VIBRATE_INT);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                        }
                    });
                }
                break;

                // Device information arrives as a chain started by the dev_info button:
                // manufacturer, model number, serial number, then hardware, firmware and software
                // revision. Each reply stores its string, empty when the extra is missing, and
                // requests the next field. A request that throws is swallowed, which ends the
                // chain there, and the dialog is not shown.
                case CowConst.MSG_DEVICEINFO_MANUFACTURER: // manufacturer name
                {
                    String str = data.getString(CowConst.EXTRA_STRING, "");
                    currentDeviceInfo.setManufacturerNameValue(str);
                    try
                    {
                        mService.readDeviceModelNum();
                    }
                    catch(Exception ignore)
                    {

                    }
                }
                break;

                case CowConst.MSG_DEVICEINFO_MODELNUM: // model number
                {
                    // Second link: stores the model number and asks for the serial number.
                    String str = data.getString(CowConst.EXTRA_STRING, "");
                    currentDeviceInfo.setModelNumValue(str);
                    try
                    {
                        mService.readDeviceSerialNum();
                    }
                    catch(Exception ignore)
                    {

                    }
                }
                break;

                case CowConst.MSG_DEVICEINFO_SERIALNUMR: // serial number
                {
                    // Third link: stores the serial number and asks for the hardware revision.
                    String str = data.getString(CowConst.EXTRA_STRING, "");
                    currentDeviceInfo.setSerialNumValue(str);
                    try
                    {
                        mService.readDeviceHWRevNum();
                    }
                    catch(Exception ignore)
                    {

                    }
                }
                break;

                case CowConst.MSG_DEVICEINFO_HWREV: // hardware revision
                {
                    // Fourth link: stores the hardware revision and asks for the firmware
                    // revision.
                    String str = data.getString(CowConst.EXTRA_STRING, "");
                    currentDeviceInfo.setHardwareRevValue(str);
                    try
                    {
                        mService.readDeviceFWRevNum();
                    }
                    catch(Exception ignore)
                    {

                    }
                }
                break;

                case CowConst.MSG_DEVICEINFO_FWREV: // firmware revision
                {
                    // Fifth link: stores the firmware revision and asks for the software revision.
                    String str = data.getString(CowConst.EXTRA_STRING, "");
                    currentDeviceInfo.setFirmwareRevValue(str);
                    try
                    {
                        mService.readDeviceSWRevNum();
                    }
                    catch(Exception ignore)
                    {

                    }
                }
                break;

                case CowConst.MSG_DEVICEINFO_SWREV: // software revision
                {
                    // Last link: the software revision is stored, a vibration marks completion,
                    // and the dialog is built from everything collected.
                    String str = data.getString(CowConst.EXTRA_STRING, "");
                    currentDeviceInfo.setSoftwareRevValue(str);

                    vibrator.vibrate(VIBRATE_INT);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showAboutDialog();
                        }
                    });
                }
                break;

                default:
                    Log.w(TAG, "msg.what " + msg.what);
            }
            return true;
        }
    });

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null before the bind
     * made in init completes.
     */
    private BPSensorService mService = null;
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder)
        {
            // The cast expects the binder to be BPSensorService's LocalBinder, which holds for the
            // bind made in init. Passing mHandler is what routes the service's messages into this
            // activity.
            mService = ((BPSensorService.LocalBinder) rawBinder).getService();
            mService.setActivityHandler(mHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName classname)
        {
            // The service is asked to disconnect before the reference is dropped.
            mService.disconnect();
            mService = null;
        }
    };

    /**
     * Starts as disconnected; a connection begins only when the picker returns a device.
     */
    private DeviceStatus mState = DeviceStatus.BLE_DEVICE_DISCONNECTED;
    private boolean textColorFlip = false;

    private void init()
    {
        // Starting the service before binding keeps it running apart from the binding, which is
        // why uninit both unbinds and calls stopService. BIND_AUTO_CREATE creates the service if
        // the start has not done so yet.
        Intent bindIntent = new Intent(this, BPSensorService.class);
        startService( bindIntent );
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_SELECT_DEVICE:
                // The picker returns the chosen address under EXTRA_DEVICE_ADDRESS. mState moves
                // to connecting before connect is called, and the handler's connect and disconnect
                // messages move it on from there.
                if (resultCode == RESULT_OK && data != null)
                {
                    String deviceAddress = data.getStringExtra(CowConst.EXTRA_DEVICE_ADDRESS);
                    mDevice = mAdapter.getRemoteDevice(deviceAddress);
                    mState = DeviceStatus.BLE_DEVICE_CONNECTING;
                    updateUi();
                    mService.connect(mDevice);
                }
                break;
                
            case REQUEST_ENABLE_BT:
                // Declining the prompt ends the activity; a granted request needs no action here.
                if (resultCode != RESULT_OK)
                {
                    Log.wtf(TAG, "BT not enabled");
                    finish();
                }
                break;
                
            default:
                Log.w(TAG, "wrong request code");
            break;
        }
    }

    int count=0;
    /**
     * With the profile ready, Back goes to the home screen and leaves this activity, the service
     * and the connection running. In any other state a dialog asks first: Yes calls finish, which
     * leads through onDestroy to uninit, and No only dismisses the dialog.
     */
    @Override
    public void onBackPressed()
    {
        if (mState == DeviceStatus.BP_PROFILE_READY)
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
        else
        {
            new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.popup_title)
                .setMessage(R.string.popup_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
        }
    }

    @Override
    public void onDestroy()
    {
        // uninit runs first, releasing the receiver, the service binding, the service itself and
        // the SoundPool.
        uninit();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // The receiver is removed whenever the activity leaves the foreground, so bond and adapter
        // broadcasts are handled only while it is resumed; any failure to unregister is ignored.
        try
        {
            unregisterReceiver(bluetoothReceiver);
        }
        catch (Exception ignore)
        {
        }
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered on every resume, because onPause and uninit remove it.
        registerReceiver(bluetoothReceiver, filter);
        
        // If Bluetooth is off, the system prompt is shown and its answer arrives in
        // onActivityResult as REQUEST_ENABLE_BT. updateUi runs either way, so the label matches
        // mState after returning to the foreground.
        if (!mAdapter.isEnabled())
        {
            Log.i(TAG, "onResume - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        updateUi();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
    	
        super.onStop();
    }

    /**
     * Writes the dev button label as the dev string, a colon and a state word. It touches a view,
     * so callers on other threads reach it through runOnUiThread.
     */
    private void setUiState()
    {
    	
        switch (mState)
        {
            case BLE_DEVICE_CONNECTED:
                dev.setText(getResources().getString(R.string.dev) 
                		+ ":" + getResources().getString(R.string.connected));
                break;
            case BLE_DEVICE_DISCONNECTED:
                dev.setText(getResources().getString(R.string.dev)
                		+ ":" + getResources().getString(R.string.disconnected));
                break;
            case BP_PROFILE_READY:
                dev.setText(getResources().getString(R.string.dev)
                		+ ":" + getResources().getString(R.string.ready));
                break;
            // No label is defined for BP_PROFILE_NONE, so the text from the previous state stays.
            case BP_PROFILE_NONE:
                break;
            default:
                Log.e(TAG, "wrong mState");
            break;
        }
    }

    /**
     * Builds the device dialog from currentDeviceInfo. The model, serial, hardware and firmware
     * rows come from the device. The software row shows this app's versionName from
     * PackageManager, or a fallback text when the package is not found. The full text, plus the
     * device address, is also kept in devInfocopy.
     */
    private void showAboutDialog()
    {
        PackageInfo packageInfo;
        String strVersionName;

        try
        {
            // Flags 0 are enough to read versionName. NameNotFoundException selects the fallback
            // text instead.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            strVersionName = "Cannot load Version!";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.deviceinfo);

        String devInfo;
        
        devInfo = getString(R.string.ModelNumber) + currentDeviceInfo.getModelNumValue() + "\n";
        devInfo += getString(R.string.SerialNumber) + currentDeviceInfo.getSerialNumValue() + "\n";
        devInfo += getString(R.string.HardwareRevision) + currentDeviceInfo.getHardwareRevValue() + "\n";
        devInfo += getString(R.string.FirmwareRevision) + currentDeviceInfo.getFirmwareRevValue() + "\n";
        devInfo += getString(R.string.SoftwareRevision) + strVersionName+"\n";
        // Reading the address requires mDevice to be set, which happens when the picker returns a
        // device.
        devInfocopy=devInfo+"MAC Address:"+ mDevice.getAddress();
        builder.setMessage(devInfocopy);
        // The OK button needs no action, because AlertDialog dismisses itself when a button is
        // clicked.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void uninit()
    {
        // The receiver is already gone after onPause, and unregisterReceiver then throws
        // IllegalArgumentException, which is ignored here.
        try
        {
            unregisterReceiver(bluetoothReceiver);
        }
        catch (Exception ignore)
        {
        }

        // init and the SoundPool exist only once onCreate has found an adapter; without one there
        // is no binding, and unbindService would throw.
        if (mAdapter != null)
        {
            unbindService(mServiceConnection);
            stopService(new Intent(this, BPSensorService.class));
            soundPool.release();
        }
    }

    /**
     * Posts setUiState through runOnUiThread, which runs it at once on the main thread and queues
     * it from other threads, so any caller may use this.
     */
    private void updateUi()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setUiState();
            }
        });
    }

    /**
     * Fetched in onCreate before the Bluetooth checks; mHandler vibrates through it.
     */
    private Vibrator vibrator = null;

    /**
     * Order matters here. Preferences and the vibrator come first, then the Bluetooth checks,
     * which may finish the activity before any view or the SoundPool exists. Only with an adapter
     * are the layout, listeners, service binding and sample loader set up, and the loader comes
     * last because its listener writes tx_midistate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        spref = getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
        editor = spref.edit();
        
        user_voice=spref.getInt("user_voice", 0);
       
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);   
        
        // Without the Bluetooth LE feature the activity finishes at once; mAdapter stays null, so
        // uninit skips the unbinding.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this, R.string.noble, Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
	        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	        mAdapter = bluetoothManager.getAdapter();
	        
	        // getAdapter returns null on hardware without Bluetooth, and that case also finishes
	        // without building the UI.
	        if (mAdapter == null)
	        {
	            Toast.makeText(this, R.string.nobt, Toast.LENGTH_LONG).show();
	            finish();
	        }
	        else
	        {
	            setContentView(R.layout.activity_main);

                //setting for sound system
                lunch = new ArrayList<String>();
                lunch.add(getString(R.string.lunch1));
                lunch.add(getString(R.string.lunch2));
               
                soundPool = new SoundPool(127, AudioManager.STREAM_MUSIC , 0);

                // Both maps start empty and must exist before LoadSoundPool and the key listeners
                // use them.
                soundPoolMap = new HashMap<Integer, Integer>();
                soundPoolMap2 = new HashMap<Integer, Integer>();
                // velocityBar is the view with id songProgressBar; its progress feeds each
                // on-screen Note On.
                velocityBar = findViewById(R.id.songProgressBar);
                songVolumeBar = findViewById(R.id.songVolumeBar);
                
                tx_midistate = findViewById(R.id.tx_midistate);
                tx_midistate.setTextColor(Color.WHITE);
                // Loading starts at 0%, and the load listener moves the figure up as notes are
                // requested.
                tx_midistate.setText(getString(R.string.midi_load_state)+"0%");
                
                midi_msg = findViewById(R.id.midi_msg);
                midi_msg.setTextColor(Color.WHITE);
                // ScrollingMovementMethod lets the log scroll both by touch and through the
                // scrollTo calls in the MIDI branch.
                midi_msg.setMovementMethod(ScrollingMovementMethod.getInstance());

                // long press clears the message log
                midi_msg.setOnLongClickListener(new View.OnLongClickListener()
                {				
				@Override
				public boolean onLongClick(View v)
				{
					midi_msg_st="";
					midi_msg.setText(midi_msg_st);
					return true;
				}
				});
                
                	
                
                mAudioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
                // 系統最大音量
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
              // 系統目前音量
                int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								
				Log.d("ALARM","max : "+ max +" current : "+ current);
				
				// 设置进度条得最大值
				songVolumeBar.setMax(max);
				
				// 设置进度条得进度
				songVolumeBar.setProgress(current);
				
				// The bar is synced to STREAM_MUSIC before this listener is attached, so setting
				// the initial progress does not write the volume back.
				songVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Every change, by touch or otherwise, sets the music stream volume to the
						// bar's position. No FLAG_SHOW_UI is passed, so the system volume panel
						// stays hidden.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
											}
				});                                

                midi_key  = findViewById(R.id.midi_key);
                midi_key.setText("Key = "+Integer.toString(TranSpose - 27));

                dev = findViewById(R.id.dev);
    	        dev.setOnClickListener(new View.OnClickListener()
    	        {
    	            @Override
    	            public void onClick(View v)
    	            {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

    	            	// Tapping dev first makes sure Bluetooth is on. Only then does it open
    	            	// DeviceListActivity, whose pick comes back to onActivityResult as
    	            	// REQUEST_SELECT_DEVICE.
    	            	if(!mAdapter.isEnabled())
    	                {
        				  Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    	       	 	      startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    	                }
    	                else
    	                {
                            Intent newIntent = new Intent(MainActivity.this, DeviceListActivity.class);
                            startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
    	                }
    	            }
    	        });

                dev_disconnect = findViewById(R.id.dev_disconnect);
                dev_disconnect.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // The button sets the disconnected state at once instead of waiting for
                        // the service's message. If MSG_DEVICE_DISCONNECT follows, it sets the
                        // same state again and also clears the device information.
                        mService.disconnect();
                        mState = DeviceStatus.BLE_DEVICE_DISCONNECTED;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setUiState();
                            }
                        });
                    }
                });

                dev_info = findViewById(R.id.dev_info);
                dev_info.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Starts the device-information chain; the handler requests each following
                        // field as the previous one arrives and finally shows the dialog.
                        mService.readDeviceManufacturer();
                    }
                });

                add = findViewById(R.id.add);
                add.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // An octave up is allowed only while TranSpose is below 71: from 27 the
                        // steps are 39, 51, 63 and 75, the last shown as Key = 48. At 75, key14 to
                        // key17 (bases 46 to 49) exceed 120, so TranSposeFunction sends and plays
                        // them as note 32. The label is refreshed even when no step is taken.
                        if(TranSpose+49<120)
                            TranSpose=TranSpose+12;
                        midi_key.setText("Key = " + Integer.toString(TranSpose - 27));

                    }
                });
                
                reduce = findViewById(R.id.reduce);
                reduce.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // An octave down is allowed while TranSpose is above 0: from 27 the steps
                        // are 15, 3 and -9, the last shown as Key = -36. At -9, key01 to key08
                        // (bases 33 to 40) fall below 32 and are clamped to 32.
                        if((TranSpose+33)>33)
                            TranSpose=TranSpose-12;
                        midi_key.setText("Key = "+Integer.toString(TranSpose-27));
                    }
                });
                
                add_1 = findViewById(R.id.add_1);
                add_1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A semitone up is allowed while TranSpose is below 82, so the highest
                        // value is 82, shown as Key = 55. There key01 (33) reaches 115, key06 (38)
                        // reaches 120, and key07 to key17 exceed 120 and become 32.
                        if((TranSpose+49)<131)
                            TranSpose=TranSpose+1;
                        midi_key.setText("Key = " + Integer.toString(TranSpose - 27));
                    }
                });
                reduce_1 = findViewById(R.id.reduce_1);
                reduce_1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A semitone down is allowed while TranSpose is above -11, so the lowest
                        // value is -11, shown as Key = -38. There key01 to key10 (bases 33 to 42)
                        // fall below 32 and are clamped to 32.
                        if((TranSpose+33)>22)
                            TranSpose=TranSpose-1;
                        midi_key.setText("Key = "+Integer.toString(TranSpose-27));
                    }
                });
                
                key01 = findViewById(R.id.key01);
                // Each on-screen key sends Note On (0x90) on ACTION_DOWN, with the velocity bar's
                // progress, and Note Off (0x80, velocity 0) on ACTION_UP or ACTION_CANCEL. It also
                // plays the local sample in between. key01 to key17 use base notes 33 to 49 and
                // streamID slots 0 to 16.
                key01.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Returning true for ACTION_DOWN keeps the following move, up and cancel
						// events coming to this listener, so the matching Note Off is sent.
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							// The MIDI command goes out before any local sound, so the device
							// receives the note even while samples are still loading.
							mService.writeMIDICommand(0x90, TranSposeFunction(33, TranSpose), velocityBar.getProgress());
							key01.setBackgroundResource(R.drawable.white_onclick);

							// The local sample plays only once readcount is past the note, meaning
							// the loader has requested it. With user_voice nonzero, soundPoolMap2
							// is read only when user_voice_count is positive and readcount2 is
							// also past the note. The stream ID lands in slot 0 for the release.
							if(readcount>TranSposeFunction(33, TranSpose)){
	                        	if(user_voice==0)
	                            streamID[0] = soundPool.play(soundPoolMap.get(TranSposeFunction(33, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(33, TranSpose))
	                            	streamID[0] = soundPool.play(soundPoolMap2.get(TranSposeFunction(33, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                            
	                         }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							// Release sends Note Off with velocity 0 and restores the white
							// drawable. When the note's sample was requested, it also stops slot
							// 0's stream after StopPianoSound's one-second delay.
							mService.writeMIDICommand(0x80, TranSposeFunction(33, TranSpose), 0);
							key01.setBackgroundResource(R.drawable.white);
							
							if(readcount>TranSposeFunction(33, TranSpose)){
	                        	StopPianoSound(streamID[0]);
	                         }						
							return true;
						}					
						// Other actions, such as ACTION_MOVE, fall through here and send nothing.
						return false;
					}
                });
                
                // key02: base note 34, slot 1, black drawables; at the default TranSpose it sends
                // note 61, C#3.
                key02 = findViewById(R.id.key02);
                key02.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(34, TranSpose), velocityBar.getProgress());
							key02.setBackgroundResource(R.drawable.black_onclick);
							if(readcount>TranSposeFunction(34, TranSpose)){
	                     		 if(user_voice==0)
	                            streamID[1] = soundPool.play(soundPoolMap.get(TranSposeFunction(34, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(34, TranSpose))
	                            	streamID[1] = soundPool.play(soundPoolMap2.get(TranSposeFunction(34, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                         }	
			
							
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(34, TranSpose), 0);
							key02.setBackgroundResource(R.drawable.black);
							if(readcount>TranSposeFunction(34, TranSpose)){
	                        	StopPianoSound(streamID[1]);
	                         }							
							return true;
						}
					
						return false;
				
					}
                });
                
                // key03: base note 35, slot 2, white drawables; at the default TranSpose it sends
                // note 62, D3.
                key03 = findViewById(R.id.key03);
                key03 .setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(35, TranSpose), velocityBar.getProgress());
							key03.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(35, TranSpose)){
	                            if(user_voice==0)
	                            streamID[2] = soundPool.play(soundPoolMap.get(TranSposeFunction(35, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(35, TranSpose))
	                            	streamID[2] = soundPool.play(soundPoolMap2.get(TranSposeFunction(35, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(35, TranSpose), 0);
							key03.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(35, TranSpose)){
	                            StopPianoSound(streamID[2]);
	                         }							
							return true;
						}					
						return false;
					}
                });

                // key04: base note 36, slot 3, black drawables; at the default TranSpose it sends
                // note 63, D#3.
                key04 = findViewById(R.id.key04);
                key04.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(36, TranSpose), velocityBar.getProgress());
							key04.setBackgroundResource(R.drawable.black_onclick);
							if(readcount>TranSposeFunction(36, TranSpose)){
	                            if(user_voice==0)
	                            streamID[3] = soundPool.play(soundPoolMap.get(TranSposeFunction(36, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(36, TranSpose))
	                            	streamID[3] = soundPool.play(soundPoolMap2.get(TranSposeFunction(36, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }				
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(36, TranSpose), 0);
							key04.setBackgroundResource(R.drawable.black);
							if(readcount>TranSposeFunction(36, TranSpose)){
	                        StopPianoSound(streamID[3]);
	                        }						
							return true;
						}					
						return false;
					}
                });

                // key05: base note 37, slot 4, white drawables; at the default TranSpose it sends
                // note 64, E3.
                key05 = findViewById(R.id.key05);
                key05.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(37, TranSpose), velocityBar.getProgress());
							key05.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(37, TranSpose)){
	                        	if(user_voice==0)
	                            streamID[4] = soundPool.play(soundPoolMap.get(TranSposeFunction(37, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(37, TranSpose))
	                            	streamID[4] = soundPool.play(soundPoolMap2.get(TranSposeFunction(37, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }	
			
							
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(37, TranSpose), 0);
							key05.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(37, TranSpose)){
	                        StopPianoSound(streamID[4]);
	                        }							
							return true;
						}					
						return false;
					}
                });

                // key06: base note 38, slot 5, white drawables; at the default TranSpose it sends
                // note 65, F3.
                key06 = findViewById(R.id.key06);
                key06.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(38, TranSpose), velocityBar.getProgress());
							key06.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(38, TranSpose)){
	                            if(user_voice==0)
	                            streamID[5] = soundPool.play(soundPoolMap.get(TranSposeFunction(38, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(38, TranSpose))
	                            	streamID[5] = soundPool.play(soundPoolMap2.get(TranSposeFunction(38, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(38, TranSpose), 0);
							key06.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(38, TranSpose)){
	                        	StopPianoSound(streamID[5]);
	                         }							
							return true;
						}					
						return false;
					}
                });

                // key07: base note 39, slot 6, black drawables; at the default TranSpose it sends
                // note 66, F#3.
                key07 = findViewById(R.id.key07);
                key07.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(39, TranSpose), velocityBar.getProgress());
							key07.setBackgroundResource(R.drawable.black_onclick);
							if(readcount>TranSposeFunction(39, TranSpose)){
	                            if(user_voice==0)
	                            streamID[6] = soundPool.play(soundPoolMap.get(TranSposeFunction(39, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(39, TranSpose))
	                            	streamID[6] = soundPool.play(soundPoolMap2.get(TranSposeFunction(39, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                         }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(39, TranSpose), 0);
							
							key07.setBackgroundResource(R.drawable.black);
							if(readcount>TranSposeFunction(39, TranSpose)){
	                            StopPianoSound(streamID[6]);
	                         }							
							return true;
						}
											
						return false;

					}
                });

                // key08: base note 40, slot 7, white drawables; at the default TranSpose it sends
                // note 67, G3.
                key08 = findViewById(R.id.key08);
                key08.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(40, TranSpose), velocityBar.getProgress());
							key08.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(40, TranSpose)){
	                        	if(user_voice==0)
	                            streamID[7] = soundPool.play(soundPoolMap.get(TranSposeFunction(40, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(40, TranSpose))
	                            	streamID[7] = soundPool.play(soundPoolMap2.get(TranSposeFunction(40, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(40, TranSpose), 0);
							key08.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(40, TranSpose)){
	                        	StopPianoSound(streamID[7]);
	                         }							
							return true;
						}					
						return false;
					}
                });

                // key09: base note 41, slot 8, black drawables; at the default TranSpose it sends
                // note 68, G#3.
                key09 = findViewById(R.id.key09);
                key09.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(41, TranSpose), velocityBar.getProgress());
							key09.setBackgroundResource(R.drawable.black_onclick);
							if(readcount>TranSposeFunction(41, TranSpose)){
	                        	if(user_voice==0)
	                            streamID[8] = soundPool.play(soundPoolMap.get(TranSposeFunction(41, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(41, TranSpose))
	                            	streamID[8] = soundPool.play(soundPoolMap2.get(TranSposeFunction(41, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(41, TranSpose), 0);
							key09.setBackgroundResource(R.drawable.black);
							if(readcount>TranSposeFunction(41, TranSpose)){
	                        StopPianoSound(streamID[8]);
	                    }							
							return true;
						}					
						return false;
					}
                });

                // key10: base note 42, slot 9, white drawables; at the default TranSpose it sends
                // note 69, A3.
                key10 = findViewById(R.id.key10);
                key10.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(42, TranSpose), velocityBar.getProgress());
							key10.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(42, TranSpose)){
	                            if(user_voice==0)
	                            streamID[9] = soundPool.play(soundPoolMap.get(TranSposeFunction(42, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(42, TranSpose))
	                            	streamID[9] = soundPool.play(soundPoolMap2.get(TranSposeFunction(42, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(42, TranSpose), 0);
							key10.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(42, TranSpose)){
	                        	StopPianoSound(streamID[9]);
	                         }							
							return true;
						}					
						return false;
					}
                });

                // key11: base note 43, slot 10, black drawables; at the default TranSpose it sends
                // note 70, A#3.
                key11 = findViewById(R.id.key11);
                key11.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(43, TranSpose), velocityBar.getProgress());
							key11.setBackgroundResource(R.drawable.black_onclick);
							if(readcount>TranSposeFunction(43, TranSpose)){
	                            if(user_voice==0)
	                            streamID[10] = soundPool.play(soundPoolMap.get(TranSposeFunction(43, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(43, TranSpose))
	                            	streamID[10] = soundPool.play(soundPoolMap2.get(TranSposeFunction(43, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                         }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(43, TranSpose), 0);
							key11.setBackgroundResource(R.drawable.black);
							if(readcount>TranSposeFunction(43, TranSpose)){
	                        	StopPianoSound(streamID[10]);
	                         }							
							return true;
						}					
						return false;
					}
                });

                // key12: base note 44, slot 11, white drawables; at the default TranSpose it sends
                // note 71, B3.
                key12 = findViewById(R.id.key12);
              
                key12.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(44, TranSpose), velocityBar.getProgress());
							key12.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(44, TranSpose)){
	                            if(user_voice==0)
	                            streamID[11] = soundPool.play(soundPoolMap.get(TranSposeFunction(44, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(44, TranSpose))
	                            	streamID[11] = soundPool.play(soundPoolMap2.get(TranSposeFunction(44, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                        }
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(44, TranSpose), 0);
							key12.setBackgroundResource(R.drawable.white);						
							if(readcount>TranSposeFunction(44, TranSpose)){
	                            StopPianoSound(streamID[11]);
	                        }							
							return true;
						}
						
						return false;
					}
                });
                
                // key13: base note 45, slot 12, white drawables; at the default TranSpose it sends
                // note 72, C4.
                key13 = findViewById(R.id.key13);
                key13.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(45, TranSpose), velocityBar.getProgress());
							key13.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(45, TranSpose)){
	                        	if(user_voice==0)
	                            streamID[12] = soundPool.play(soundPoolMap.get(TranSposeFunction(45, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(45, TranSpose))
	                            	streamID[12] = soundPool.play(soundPoolMap2.get(TranSposeFunction(45, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                         }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(45, TranSpose), 0);
							key13.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(45, TranSpose)){
	                        StopPianoSound(streamID[12]);
	                    }							
							return true;
						}					
						return false;
					}
                });
                
                // key14: base note 46, slot 13, black drawables; at the default TranSpose it sends
                // note 73, C#4.
                key14 = findViewById(R.id.key14);
                key14.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(46, TranSpose), velocityBar.getProgress());
							key14.setBackgroundResource(R.drawable.black_onclick);
							if(readcount>TranSposeFunction(46, TranSpose)){
                                if(user_voice==0)
	                            streamID[13] = soundPool.play(soundPoolMap.get(TranSposeFunction(46, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(46, TranSpose))
	                            	streamID[13] = soundPool.play(soundPoolMap2.get(TranSposeFunction(46, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
                                    }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(46, TranSpose), 0);
							key14.setBackgroundResource(R.drawable.black);
							if(readcount>TranSposeFunction(46, TranSpose)){
	                        StopPianoSound(streamID[13]);
	                    }							
							return true;
						}					
						return false;
					}
                });
                
                // key15: base note 47, slot 14, white drawables; at the default TranSpose it sends
                // note 74, D4.
                key15 = findViewById(R.id.key15);
                key15.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(47, TranSpose), velocityBar.getProgress());
							key15.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(47, TranSpose)){
	                            if(user_voice==0)
	                            streamID[14] = soundPool.play(soundPoolMap.get(TranSposeFunction(47, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            else if (user_voice_count>0){
	                            	if(readcount2>TranSposeFunction(47, TranSpose))
	                            	streamID[14] = soundPool.play(soundPoolMap2.get(TranSposeFunction(47, TranSpose)), 1, 1, 0, 0, 1.0f);
	                            }
	                         }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(47, TranSpose), 0);
							key15.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(47, TranSpose)){
	                        	StopPianoSound(streamID[14]);
	                    }							
							return true;
						}					
						return false;
					}
                });
                
                // key16: base note 48, slot 15, black drawables; at the default TranSpose it sends
                // note 75, D#4.
                key16 = findViewById(R.id.key16);
                key16.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(48, TranSpose), velocityBar.getProgress());
							key16.setBackgroundResource(R.drawable.black_onclick);
							if(readcount>TranSposeFunction(48, TranSpose)){
                            if(user_voice==0)
                            streamID[15] = soundPool.play(soundPoolMap.get(TranSposeFunction(48, TranSpose)), 1, 1, 0, 0, 1.0f);
                            else if (user_voice_count>0){
                            	if(readcount2>TranSposeFunction(48, TranSpose))
                            	streamID[15] = soundPool.play(soundPoolMap2.get(TranSposeFunction(48, TranSpose)), 1, 1, 0, 0, 1.0f);
                            }
                        }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(48, TranSpose), 0);
							key16.setBackgroundResource(R.drawable.black);
							if(readcount>TranSposeFunction(48, TranSpose)){
                        StopPianoSound(streamID[15]);
                    }							
							return true;
						}					
						return false;
					}
                });
                
                // key17: base note 49, slot 16, white drawables; at the default TranSpose it sends
                // note 76, E4.
                key17 = findViewById(R.id.key17);
                key17.setOnTouchListener(new View.OnTouchListener()
                {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mService.writeMIDICommand(0x90, TranSposeFunction(49, TranSpose), velocityBar.getProgress());
							key17.setBackgroundResource(R.drawable.white_onclick);
							if(readcount>TranSposeFunction(49, TranSpose)){
								if(user_voice==0)
                            streamID[16] = soundPool.play(soundPoolMap.get(TranSposeFunction(49, TranSpose)), 1, 1, 0, 0, 1.0f);
								else if (user_voice_count>0){
                            	if(readcount2>TranSposeFunction(49, TranSpose))
                            	streamID[16] = soundPool.play(soundPoolMap2.get(TranSposeFunction(49, TranSpose)), 1, 1, 0, 0, 1.0f);
                            }
                        }								
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							mService.writeMIDICommand(0x80, TranSposeFunction(49, TranSpose), 0);
							key17.setBackgroundResource(R.drawable.white);
							if(readcount>TranSposeFunction(49, TranSpose)){
                        StopPianoSound(streamID[16]);
                    }							
							return true;
						}					
						return false;
					}
                });
	            
                // These calls run only after every view and listener is in place. The service bind
                // completes later and asynchronously, so mService may still be null right after
                // this point.
                init();
                updateUi();            
                LoadSoundPool();
	        }
	    }
	  
	}
    
    /**
     * Loads samples one at a time through a chain of completion callbacks. The thread only issues
     * the first load and installs the listener. Each completion then requests the next note, so
     * one load is pending at a time, and the chain covers notes 32 to 120, which is 89 samples.
     */
    private void LoadSoundPool()
    {
    	new Thread(new Runnable()
        {
			@Override
			public void run()
			{	
        		// Note 32 is requested with voice type 1. Having no entry in getMIDIsource's
        		// table, it gets the no_sound resource; it starts the chain and is also what
        		// out-of-range transposed keys play.
        		soundPoolMap.put(32, soundPool.load(MainActivity.this, getMIDIsource(32,1), 1));
        		
				// each completed load triggers loading of the next key sample
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
				{
		            @Override
		            public void onLoadComplete(SoundPool soundsource, int sampleId, int status)
		            {
		            	// pg is the progress shown with the next request: (readcount minus 31)
		            	// divided by 90, times 100, computed in float and truncated. With
		            	// readcount 33 it is 2, and with 120 it is 98; the completion after that,
		            	// with readcount at 121, shows 100%.
		            	int pg =(int) ((((float)readcount-32+1)/90)*100);

					if (readcount<=32+88 && user_voice_count==0) {
							// The map key is read before the load argument's post-increment, so
							// both name the same note. With readcount 33, sample 33 is stored
							// under key 33 and readcount becomes 34.
							soundPoolMap.put(readcount, soundPool.load(MainActivity.this, getMIDIsource(readcount++,0), 1));
							tx_midistate.setText(getString(R.string.midi_load_state) + pg + "%");

		           	  }else if(readcount>32+88 && user_voice_count==0) {
						tx_midistate.setText(getString(R.string.midi_load_state)+"100%");
		           	  }
		        }
				});
			}
        }).start();
    }

    /**
     * Returns the transposed note when it lies in 32 to 120, the range the loader covers, and 32
     * otherwise. Example: key01's 33 with TranSpose 27 gives 60, while 49 with 75 gives 124, which
     * is out of range, so 32 is sent and played. Each call logs the sum.
     */
    private int TranSposeFunction(int ori,int travalue)
    {
        Log.i("ori+travalue = ",Integer.toString(ori+travalue));
    	
    	if(ori+travalue<=120 && ori+travalue>=32)
    		return ori+travalue;
    	else
    		return 32;
    }
    
    private void PlayPianoSound(final int streamID, final int id, final int source)
    {
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundsource, int sampleId,
                                       int status) {
                loaded = true;
            }
        });
                
    	if (loaded)
    	{
        	soundPool.play(id, 1, 1, 0, 0, 1.0f); 
    	}
    }

    /**
     * Stops a stream after a one-second pause on a new thread, so released notes ring briefly
     * without blocking the calling thread. The stream ID is captured at call time, so a new ID
     * stored by pressing the same key again within that second is not touched by this pending
     * stop.
     */
    private void StopPianoSound(final int id)
    {
    	new Thread(new Runnable()
        {
		    @Override
		    public void run()
		    {
		        try {
				Thread.sleep(1000);
                    soundPool.stop(id);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
        }).start();
    }
  
    
    /**
     * Maps a note number to a raw resource ID. item is 1, so the piano2 table is used: notes 33 to
     * 120 give piano2_00 to piano2_87, the index being the note minus 33. Every other note, 32
     * included, keeps no_sound. Example: note 60 gives piano2_27.
     */
    private int getMIDIsource(int key, int voice_type)
    {
    	int item=1;
    	int midisource=(int)R.raw.no_sound;
    	switch(item)
    	{
    		case 0:
	    	  switch(key)
		      {
		            case 33:
		            	midisource=(int)R.raw.piano_00;
		            	break;
		            case 34:
		            	midisource=(int)R.raw.piano_01;
		            	break;
		            case 35:
		            	midisource=(int)R.raw.piano_02;
		            	break;
		            case 36:
		            	midisource=(int)R.raw.piano_03;
		            	break;
		            case 37:
		            	midisource=(int)R.raw.piano_04;
		            	break;
		            case 38:
		            	midisource=(int)R.raw.piano_05;
		            	break;
		            case 39:
		            	midisource=(int)R.raw.piano_06;
		            	break;
		            case 40:
		            	midisource=(int)R.raw.piano_07;
		            	break;
		            case 41:
		            	midisource=(int)R.raw.piano_08;
		            	break;
		            case 42:
		            	midisource=(int)R.raw.piano_09;
		            	break;
		            case 43:
		            	midisource=(int)R.raw.piano_10;
		            	break;
		            case 44:
		            	midisource=(int)R.raw.piano_11;
		            	break;
		            case 45:
		            	midisource=(int)R.raw.piano_12;
		            	break;
		            case 46:
		            	midisource=(int)R.raw.piano_13;
		            	break;
		            case 47:
		            	midisource=(int)R.raw.piano_14;
		            	break;
		            case 48:
		            	midisource=(int)R.raw.piano_15;
		            	break;
		            case 49:
		            	midisource=(int)R.raw.piano_16;
		            	break;
		            case 50:
		            	midisource=(int)R.raw.piano_17;
		            	break;
		            case 51:
		            	midisource=(int)R.raw.piano_18;
		            	break;
		            case 52:
		            	midisource=(int)R.raw.piano_19;
		            	break;
		            case 53:
		            	midisource=(int)R.raw.piano_20;
		            	break;
		            case 54:
		            	midisource=(int)R.raw.piano_21;
		            	break;
		            case 55:
		            	midisource=(int)R.raw.piano_22;
		            	break;
		            case 56:
		            	midisource=(int)R.raw.piano_23;
		            	break;
		            case 57:
		            	midisource=(int)R.raw.piano_24;
		            	break;
		            case 58:
		            	midisource=(int)R.raw.piano_25;
		            	break;
		            case 59:
		            	midisource=(int)R.raw.piano_26;
		            	break;
		            case 60:
		            	midisource=(int)R.raw.piano_27;
		            	break;
		            case 61:
		            	midisource=(int)R.raw.piano_28;
		            	break;
		            case 62:
		            	midisource=(int)R.raw.piano_29;
		            	break;
		            case 63:
		            	midisource=(int)R.raw.piano_30;
		            	break;
		            case 64:
		            	midisource=(int)R.raw.piano_31;
		            	break;
		            case 65:
		            	midisource=(int)R.raw.piano_32;
		            	break;
		            case 66:
		            	midisource=(int)R.raw.piano_33;
		            	break;
		            case 67:
		            	midisource=(int)R.raw.piano_34;
		            	break;
		            case 68:
		            	midisource=(int)R.raw.piano_35;
		            	break;
		            case 69:
		            	midisource=(int)R.raw.piano_36;
		            	break;
		            case 70:
		            	midisource=(int)R.raw.piano_37;
		            	break;
		            case 71:
		            	midisource=(int)R.raw.piano_38;
		            	break;
		            case 72:
		            	midisource=(int)R.raw.piano_39;
		            	break;
		            case 73:
		            	midisource=(int)R.raw.piano_40;
		            	break;
		            case 74:
		            	midisource=(int)R.raw.piano_41;
		            	break;
		            case 75:
		            	midisource=(int)R.raw.piano_42;
		            	break;
		            case 76:
		            	midisource=(int)R.raw.piano_43;
		            	break;
		            case 77:
		            	midisource=(int)R.raw.piano_44;
		            	break;
		            case 78:
		            	midisource=(int)R.raw.piano_45;
		            	break;
		            case 79:
		            	midisource=(int)R.raw.piano_46;
		            	break;
		            case 80:
		            	midisource=(int)R.raw.piano_47;
		            	break;
		            case 81:
		            	midisource=(int)R.raw.piano_48;
		            	break;
		            case 82:
		            	midisource=(int)R.raw.piano_49;
		            	break;
		            case 83:
		            	midisource=(int)R.raw.piano_50;
		            	break;
		            case 84:
		            	midisource=(int)R.raw.piano_51;
		            	break;
		            case 85:
		            	midisource=(int)R.raw.piano_52;
		            	break;
		            case 86:
		            	midisource=(int)R.raw.piano_53;
		            	break;
		            case 87:
		            	midisource=(int)R.raw.piano_54;
		            	break;
		            case 88:
		            	midisource=(int)R.raw.piano_55;
		            	break;
		            case 89:
		            	midisource=(int)R.raw.piano_56;
		            	break;
		            case 90:
		            	midisource=(int)R.raw.piano_57;
		            	break;
		            case 91:
		            	midisource=(int)R.raw.piano_58;
		            	break;
		            case 92:
		            	midisource=(int)R.raw.piano_59;
		            	break;
		            case 93:
		            	midisource=(int)R.raw.piano_60;
		            	break;
		            case 94:
		            	midisource=(int)R.raw.piano_61;
		            	break;
		            case 95:
		            	midisource=(int)R.raw.piano_62;
		            	break;
		            case 96:
		            	midisource=(int)R.raw.piano_63;
		            	break;
		            case 97:
		            	midisource=(int)R.raw.piano_64;
		            	break;
		            case 98:
		            	midisource=(int)R.raw.piano_65;
		            	break;
		            case 99:
		            	midisource=(int)R.raw.piano_66;
		            	break;
		            case 100:
		            	midisource=(int)R.raw.piano_67;
		            	break;
		            case 101:
		            	midisource=(int)R.raw.piano_68;
		            	break;
		            case 102:
		            	midisource=(int)R.raw.piano_69;
		            	break;
		            case 103:
		            	midisource=(int)R.raw.piano_70;
		            	break;
		            case 104:
		            	midisource=(int)R.raw.piano_71;
		            	break;
		            case 105:
		            	midisource=(int)R.raw.piano_72;
		            	break;
		            case 106:
		            	midisource=(int)R.raw.piano_73;
		            	break;
		            case 107:
		            	midisource=(int)R.raw.piano_74;
		            	break;
		            case 108:
		            	midisource=(int)R.raw.piano_75;
		            	break;
		            case 109:
		            	midisource=(int)R.raw.piano_76;
		            	break;
		            case 110:
		            	midisource=(int)R.raw.piano_77;
		            	break;
		            case 111:
		            	midisource=(int)R.raw.piano_78;
		            	break;
		            case 112:
		            	midisource=(int)R.raw.piano_79;
		            	break;
		            case 113:
		            	midisource=(int)R.raw.piano_80;
		            	break;
		            case 114:
		            	midisource=(int)R.raw.piano_81;
		            	break;
		            case 115:
		            	midisource=(int)R.raw.piano_82;
		            	break;
		            case 116:
		            	midisource=(int)R.raw.piano_83;
		            	break;
		            case 117:
		            	midisource=(int)R.raw.piano_84;
		            	break;
		            case 118:
		            	midisource=(int)R.raw.piano_85;
		            	break;
		            case 119:
		            	midisource=(int)R.raw.piano_86;
		            	break;
		            case 120:
		            	midisource=(int)R.raw.piano_87;
		            	break;
		    }
	    	break;
    	case 1:
  	  		switch(key)
    		{
	            case 33:
                    if(voice_type==0) midisource=(int)R.raw.piano2_00;
                    else midisource=(int)R.raw.piano2_00;
	            	break;
	            case 34:
                    if(voice_type==0)midisource=(int)R.raw.piano2_01;
                    else midisource=(int)R.raw.piano2_01 ;
	            	break;
	            case 35:
                    if(voice_type==0)midisource=(int)R.raw.piano2_02;
                    else midisource=(int)R.raw.piano2_02;
	            	break;
	            case 36:
                    if(voice_type==0)midisource=(int)R.raw.piano2_03;
                    else midisource=(int)R.raw.piano2_03;
	            	break;
	            case 37:
                    if(voice_type==0)midisource=(int)R.raw.piano2_04;
                    else midisource=(int)R.raw.piano2_04;
	            	break;
	            case 38:
                    if(voice_type==0)midisource=(int)R.raw.piano2_05;
                    else midisource=(int)R.raw.piano2_05;
	            	break;
	            case 39:
                    if(voice_type==0)midisource=(int)R.raw.piano2_06;
                    else midisource=(int)R.raw.piano2_06 ;
	            	break;
	            case 40:
                    if(voice_type==0)midisource=(int)R.raw.piano2_07;
                    else midisource=(int)R.raw.piano2_07;
	            	break;
	            case 41:
                    if(voice_type==0)midisource=(int)R.raw.piano2_08;
                    else midisource=(int)R.raw.piano2_08;
	            	break;
	            case 42:
                    if(voice_type==0)midisource=(int)R.raw.piano2_09;
                    else midisource=(int)R.raw.piano2_09;
	            	break;
	            case 43:
                    if(voice_type==0)midisource=(int)R.raw.piano2_10;
                    else midisource=(int)R.raw.piano2_10;
	            	break;
	            case 44:
                    if(voice_type==0)midisource=(int)R.raw.piano2_11;
                    else midisource=(int)R.raw.piano2_11;
	            	break;
	            case 45:
                    if(voice_type==0)midisource=(int)R.raw.piano2_12;
                    else midisource=(int)R.raw.piano2_12;
	            	break;
	            case 46:
                    if(voice_type==0)midisource=(int)R.raw.piano2_13;
                    else midisource=(int)R.raw.piano2_13;
	            	break;
	            case 47:
                    if(voice_type==0)midisource=(int)R.raw.piano2_14;
                    else midisource=(int)R.raw.piano2_14;
	            	break;
	            case 48:
                    if(voice_type==0)midisource=(int)R.raw.piano2_15;
                    else midisource=(int)R.raw.piano2_15;
	            	break;
	            case 49:
                    if(voice_type==0)midisource=(int)R.raw.piano2_16;
                    else midisource=(int)R.raw.piano2_16;
	            	break;
	            case 50:
                    if(voice_type==0)midisource=(int)R.raw.piano2_17;
                    else midisource=(int)R.raw.piano2_17;
	            	break;
	            case 51:
                    if(voice_type==0)midisource=(int)R.raw.piano2_18;
                    else midisource=(int)R.raw.piano2_18;
	            	break;
	            case 52:
                    if(voice_type==0)midisource=(int)R.raw.piano2_19;
                    else midisource=(int)R.raw.piano2_19;
	            	break;
	            case 53:
                    if(voice_type==0)midisource=(int)R.raw.piano2_20;
                    else midisource=(int)R.raw.piano2_20;
	            	break;
	            case 54:
                    if(voice_type==0)midisource=(int)R.raw.piano2_21;
                    else midisource=(int)R.raw.piano2_21;
	            	break;
	            case 55:
                    if(voice_type==0)midisource=(int)R.raw.piano2_22;
                    else midisource=(int)R.raw.piano2_22;
	            	break;
	            case 56:
	            	midisource=(int)R.raw.piano2_23;
	            	break;
	            case 57:
                    if(voice_type==0)midisource=(int)R.raw.piano2_24;
                    else midisource=(int)R.raw.piano2_24;
	            	break;
	            case 58:
                    if(voice_type==0)midisource=(int)R.raw.piano2_25;
                    else midisource=(int)R.raw.piano2_25;
	            	break;
	            case 59:
                    if(voice_type==0)midisource=(int)R.raw.piano2_26;
                    else midisource=(int)R.raw.piano2_26;
	            	break;
	            case 60:
                    if(voice_type==0)midisource=(int)R.raw.piano2_27;
                    else midisource=(int)R.raw.piano2_27;
	            	break;
	            case 61:
                    if(voice_type==0)midisource=(int)R.raw.piano2_28;
                    else midisource=(int)R.raw.piano2_28;
	            	break;
	            case 62:
                    if(voice_type==0)midisource=(int)R.raw.piano2_29;
                    else midisource=(int)R.raw.piano2_29;
	            	break;
	            case 63:
                    if(voice_type==0)midisource=(int)R.raw.piano2_30;
                    else midisource=(int)R.raw.piano2_30;
	            	break;
	            case 64:
                    if(voice_type==0)midisource=(int)R.raw.piano2_31;
                    else midisource=(int)R.raw.piano2_31;
	            	break;
	            case 65:
                    if(voice_type==0)midisource=(int)R.raw.piano2_32;
                    else midisource=(int)R.raw.piano2_32;
	            	break;
	            case 66:
                    if(voice_type==0)midisource=(int)R.raw.piano2_33;
                    else midisource=(int)R.raw.piano2_33;
	            	break;
	            case 67:
                    if(voice_type==0)midisource=(int)R.raw.piano2_34;
                    else midisource=(int)R.raw.piano2_34;
	            	break;
	            case 68:
                    if(voice_type==0)midisource=(int)R.raw.piano2_35;
                    else midisource=(int)R.raw.piano2_35;
	            	break;
	            case 69:
                    if(voice_type==0)midisource=(int)R.raw.piano2_36;
                    else midisource=(int)R.raw.piano2_36;
	            	break;
	            case 70:
                    if(voice_type==0)midisource=(int)R.raw.piano2_37;
                    else midisource=(int)R.raw.piano2_37;
	            	break;
	            case 71:
                    if(voice_type==0)midisource=(int)R.raw.piano2_38;
                    else midisource=(int)R.raw.piano2_38;
	            	break;
	            case 72:
                    if(voice_type==0)midisource=(int)R.raw.piano2_39;
                    else midisource=(int)R.raw.piano2_39;
	            	break;
	            case 73:
                    if(voice_type==0)midisource=(int)R.raw.piano2_40;
                    else midisource=(int)R.raw.piano2_40;
	            	break;
	            case 74:
                    if(voice_type==0)midisource=(int)R.raw.piano2_41;
                    else midisource=(int)R.raw.piano2_41;
	            	break;
	            case 75:
                    if(voice_type==0)midisource=(int)R.raw.piano2_42;
                    else midisource=(int)R.raw.piano2_42;
	            	break;
	            case 76:
                    if(voice_type==0)midisource=(int)R.raw.piano2_43;
                    else midisource=(int)R.raw.piano2_43;
	            	break;
	            case 77:
                    if(voice_type==0)midisource=(int)R.raw.piano2_44;
                    else midisource=(int)R.raw.piano2_44;
	            	break;
	            case 78:
                    if(voice_type==0)midisource=(int)R.raw.piano2_45;
                    else midisource=(int)R.raw.piano2_45;
	            	break;
	            case 79:
                    if(voice_type==0)midisource=(int)R.raw.piano2_46;
                    else midisource=(int)R.raw.piano2_46;
	            	break;
	            case 80:
                    if(voice_type==0)midisource=(int)R.raw.piano2_47;
                    else midisource=(int)R.raw.piano2_47;
	            	break;
	            case 81:
                    if(voice_type==0)midisource=(int)R.raw.piano2_48;
                    else midisource=(int)R.raw.piano2_48;
	            	break;
	            case 82:
                    if(voice_type==0)midisource=(int)R.raw.piano2_49;
                    else midisource=(int)R.raw.piano2_49;
	            	break;
	            case 83:
                    if(voice_type==0)midisource=(int)R.raw.piano2_50;
                    else midisource=(int)R.raw.piano2_50;
	            	break;
	            case 84:
                    if(voice_type==0)midisource=(int)R.raw.piano2_51;
                    else midisource=(int)R.raw.piano2_51;
	            	break;
	            case 85:
                    if(voice_type==0)midisource=(int)R.raw.piano2_52;
                    else midisource=(int)R.raw.piano2_52;
	            	break;
	            case 86:
                    if(voice_type==0)midisource=(int)R.raw.piano2_53;
                    else midisource=(int)R.raw.piano2_53;
	            	break;
	            case 87:
                    if(voice_type==0)midisource=(int)R.raw.piano2_54;
                    else midisource=(int)R.raw.piano2_54;
	            	break;
	            case 88:
                    if(voice_type==0)midisource=(int)R.raw.piano2_55;
                    else midisource=(int)R.raw.piano2_55;
	            	break;
	            case 89:
                    if(voice_type==0)midisource=(int)R.raw.piano2_56;
                    else midisource=(int)R.raw.piano2_56;
	            	break;
	            case 90:
                    if(voice_type==0)midisource=(int)R.raw.piano2_57;
                    else midisource=(int)R.raw.piano2_57;
	            	break;
	            case 91:
                    if(voice_type==0)midisource=(int)R.raw.piano2_58;
                    else midisource=(int)R.raw.piano2_58;
	            	break;
	            case 92:
                    if(voice_type==0)midisource=(int)R.raw.piano2_59;
                    else midisource=(int)R.raw.piano2_59;
	            	break;
	            case 93:
                    if(voice_type==0)midisource=(int)R.raw.piano2_60;
                    else midisource=(int)R.raw.piano2_60;
	            	break;
	            case 94:
                    if(voice_type==0)midisource=(int)R.raw.piano2_61;
                    else midisource=(int)R.raw.piano2_61;
	            	break;
	            case 95:
                    if(voice_type==0)midisource=(int)R.raw.piano2_62;
                    else midisource=(int)R.raw.piano2_62;
	            	break;
	            case 96:
                    if(voice_type==0)midisource=(int)R.raw.piano2_63;
                    else midisource=(int)R.raw.piano2_63;
	            	break;
	            case 97:
                    if(voice_type==0)midisource=(int)R.raw.piano2_64;
                    else midisource=(int)R.raw.piano2_64;
	            	break;
	            case 98:
                    if(voice_type==0)midisource=(int)R.raw.piano2_65;
                    else midisource=(int)R.raw.piano2_65;
	            	break;
	            case 99:
                    if(voice_type==0)midisource=(int)R.raw.piano2_66;
                    else midisource=(int)R.raw.piano2_66;
	            	break;
	            case 100:
                    if(voice_type==0)midisource=(int)R.raw.piano2_67;
                    else midisource=(int)R.raw.piano2_67;
	            	break;
	            case 101:
                    if(voice_type==0)midisource=(int)R.raw.piano2_68;
                    else midisource=(int)R.raw.piano2_68;
	            	break;
	            case 102:
                    if(voice_type==0)midisource=(int)R.raw.piano2_69;
                    else midisource=(int)R.raw.piano2_69;
	            	break;
	            case 103:
                    if(voice_type==0)midisource=(int)R.raw.piano2_70;
                    else midisource=(int)R.raw.piano2_70;
	            	break;
	            case 104:
                    if(voice_type==0)midisource=(int)R.raw.piano2_71;
                    else midisource=(int)R.raw.piano2_71;
	            	break;
	            case 105:
                    if(voice_type==0)midisource=(int)R.raw.piano2_72;
                    else midisource=(int)R.raw.piano2_72;
	            	break;
	            case 106:
                    if(voice_type==0)midisource=(int)R.raw.piano2_73;
                    else midisource=(int)R.raw.piano2_73;
	            	break;
	            case 107:
                    if(voice_type==0)midisource=(int)R.raw.piano2_74;
                    else midisource=(int)R.raw.piano2_74;
	            	break;
	            case 108:
                    if(voice_type==0)midisource=(int)R.raw.piano2_75;
                    else midisource=(int)R.raw.piano2_75;
	            	break;
	            case 109:
                    if(voice_type==0)midisource=(int)R.raw.piano2_76;
                    else midisource=(int)R.raw.piano2_76;
	            	break;
	            case 110:
                    if(voice_type==0)midisource=(int)R.raw.piano2_77;
                    else midisource=(int)R.raw.piano2_77;
	            	break;
	            case 111:
                    if(voice_type==0)midisource=(int)R.raw.piano2_78;
                    else midisource=(int)R.raw.piano2_78;
	            	break;
	            case 112:
                    if(voice_type==0)midisource=(int)R.raw.piano2_79;
                    else midisource=(int)R.raw.piano2_79;
	            	break;
	            case 113:
                    if(voice_type==0)midisource=(int)R.raw.piano2_80;
                    else midisource=(int)R.raw.piano2_80;
	            	break;
	            case 114:
                    if(voice_type==0)midisource=(int)R.raw.piano2_81;
                    else midisource=(int)R.raw.piano2_81;
	            	break;
	            case 115:
                    if(voice_type==0)midisource=(int)R.raw.piano2_82;
                    else midisource=(int)R.raw.piano2_82;
	            	break;
	            case 116:
                    if(voice_type==0)midisource=(int)R.raw.piano2_83;
                    else midisource=(int)R.raw.piano2_83;
	            	break;
	            case 117:
                    if(voice_type==0)midisource=(int)R.raw.piano2_84;
                    else midisource=(int)R.raw.piano2_84;
	            	break;
	            case 118:
                    if(voice_type==0)midisource=(int)R.raw.piano2_85;
                    else midisource=(int)R.raw.piano2_85;
	            	break;
	            case 119:
                    if(voice_type==0)midisource=(int)R.raw.piano2_86;
                    else midisource=(int)R.raw.piano2_86;
	            	break;
	            case 120:
                    if(voice_type==0)midisource=(int)R.raw.piano2_87;
                    else midisource=(int)R.raw.piano2_87;
	            	break;
	    	}
  	  break;
    	}
          return midisource;

    }

    /**
     * Names a note for the log: 33 is A0, 60 is C3 and 120 is C8, one semitone per number, with
     * sharps for the black keys. Numbers 0 to 32 and anything above 120 give Undefine. Callers
     * pass the key byte masked with 0xFF, so inputs range from 0 to 255.
     */
    private String getmusickey(int key)
    {
    	String midikey="";
    	
    	switch(key)
	    {
	        case 0:
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 5:
	        case 6:
	        case 7:
	        case 8:
	        case 9:
	        case 10:
	        case 11:
	        case 12:
	        case 13:
	        case 14:
	        case 15:
	        case 16:
	        case 17:
	        case 18:
	        case 19:
	        case 20:
	        case 21:
	        case 22:
	        case 23:
	        case 24:
	        case 25:
	        case 26:
	        case 27:
	        case 28:
	        case 29:
	        case 30:
	        case 31:
	        case 32:
	        	midikey = "Undefine";
	        	break;
	        case 33:
	            midikey = "A0";
	        	break;
	        case 34:
	        	midikey = "A#0";
	        	break;
	        case 35:
	        	midikey = "B0";
	        	break;
	        case 36:
	        	midikey = "C1";
	        	break;
	        case 37:
	        	midikey = "C#1";
	        	break;
	        case 38:
	        	midikey = "D1";
	        	break;
	        case 39:
	        	midikey = "D#1";
	        	break;
	        case 40:
	        	midikey = "E1";
	        	break;
	        case 41:
	        	midikey = "F1";
	        	break;
	        case 42:
	        	midikey = "F#1";
	        	break;
	        case 43:
	        	midikey = "G1";
	        	break;
	        case 44:
	        	midikey = "G#1";
	        	break;
	        case 45:
	        	midikey = "A1";
	        	break;	        
	        case 46:
	        	midikey = "A#1";
	        	break;
	        case 47:
	        	midikey = "B1";
	        	break;
	        case 48:
	        	midikey = "C2";
	        	break;
	        case 49:
	        	midikey = "C#2";
	        	break;
	        case 50:
	        	midikey = "D2";
	        	break;
	        case 51:
	        	midikey = "D#2";
	        	break;
	        case 52:
	        	midikey = "E2";
	        	break;
	        case 53:
	        	midikey = "F2";
	        	break;
	        case 54:
	        	midikey = "F#2";
	        	break;
	        case 55:
	        	midikey = "G2";
	        	break;
	        case 56:
	        	midikey = "G#2";
	        	break;
	        case 57:
	        	midikey = "A2";
	        	break;
	        case 58:
	        	midikey = "A#2";
	        	break;
	        case 59:
	        	midikey = "B2";
	        	break;
	        case 60:
	        	midikey = "C3";
	        	break;
	        case 61:
	        	midikey = "C#3";
	        	break;
	        case 62:
	        	midikey = "D3";
	        	break;
	        case 63:
	        	midikey = "D#3";
	        	break;
	        case 64:
	        	midikey = "E3";
	        	break;
	        case 65:
	        	midikey = "F3";
	        	break;
	        case 66:
	        	midikey = "F#3";
	        	break;
	        case 67:
	        	midikey = "G3";
	        	break;
	        case 68:
	        	midikey = "G#3";
	        	break;
	        case 69:
	        	midikey = "A3";
	        	break;
	        case 70:
	        	midikey = "A#3";
	        	break;
	        case 71:
	        	midikey = "B3";
	        	break;
	        case 72:
	        	midikey = "C4";
	        	break;
	        case 73:
	        	midikey = "C#4";
	        	break;
	        case 74:
	        	midikey = "D4";
	        	break;
	        case 75:
	        	midikey = "D#4";
	        	break;
	        case 76:
	        	midikey = "E4";
	        	break;
	        case 77:
	        	midikey = "F4";
	        	break;
	        case 78:
	        	midikey = "F#4";
	        	break;
	        case 79:
	        	midikey = "G4";
	        	break;
	        case 80:
	        	midikey = "G#4";
	        	break;
	        case 81:
	        	midikey = "A4";
	        	break;
	        case 82:
	        	midikey = "A#4";
	        	break;
	        case 83:
	        	midikey = "B4";
	        	break;
	        case 84:
	        	midikey = "C5";
	        	break;
	        case 85:
	        	midikey = "C#5";
	        	break;
	        case 86:
	        	midikey = "D5";
	        	break;
	        case 87:
	        	midikey = "D#5";
	        	break;
	        case 88:
	        	midikey = "E5";
	        	break;
	        case 89:
	        	midikey = "F5";
	        	break;
	        case 90:
	        	midikey = "F#5";
	        	break;
	        case 91:
	        	midikey = "G5";
	        	break;
	        case 92:
	        	midikey = "G#5";
	        	break;	        
	        case 93:
	        	midikey = "A5";
	        	break;
	        case 94:
	        	midikey = "A#5";
	        	break;
	        case 95:
	        	midikey = "B5";
	        	break;
	        case 96:
	        	midikey = "C6";
	        	break;
	        case 97:
	        	midikey = "C#6";
	        	break;
	        case 98:
	        	midikey = "D6";
	        	break;
	        case 99:
	        	midikey = "D#6";
	        	break;
	        case 100:
	        	midikey = "E6";
	        	break;
	        case 101:
	        	midikey = "F6";
	        	break;
	        case 102:
	        	midikey = "F#6";
	        	break;
	        case 103:
	        	midikey = "G6";
	        	break;
	        case 104:
	        	midikey = "G#6";
	        	break;
	        case 105:
	        	midikey = "A6";
	        	break;
	        case 106:
	        	midikey = "A#6";
	        	break;
	        case 107:
	        	midikey = "B6";
	        	break;
	        case 108:
	        	midikey = "C7";
	        	break;
	        case 109:
	        	midikey = "C#7";
	        	break;
	        case 110:
	        	midikey = "D7";
	        	break;
	        case 111:
	        	midikey = "D#7";
	        	break;
	        case 112:
	        	midikey = "E7";
	        	break;
	        case 113:
	        	midikey = "F7";
	        	break;
	        case 114:
	        	midikey = "F#7";
	        	break;
	        case 115:
	        	midikey = "G7";
	        	break;
	        case 116:
	        	midikey = "G#7";
	        	break;
	        case 117:
	        	midikey = "A7";
	        	break;
	        case 118:
	        	midikey = "A#7";
	        	break;
	        case 119:
	        	midikey = "B7";
	        	break;
	        case 120:
	        	midikey = "C8";
	        	break;
	        default:
	        	midikey = "Undefine";
	        	break;
        
    	}
    	return midikey;
    }
}
