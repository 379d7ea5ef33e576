/*
 * Bridges a native game engine to Android services through static methods. The native side calls
 * in to record and play voice clips, cache avatars and chat logs on external storage, read device
 * and network details, and start payment, sharing and login flows. The class pushes signal, Wi-Fi,
 * battery and clock readings back out through the native callbacks. init must run first, since it
 * stores the Handler and Context that nearly every method uses and starts the clock thread. Many
 * UI requests become Handler messages whose what codes are the constants below. Recording and
 * playback share one recorder, one player and the FileName path.
 */
package com.game.jni;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.szhlhy.lrs.wxapi.WXEntryActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

@SuppressWarnings("all")
public class MiscHelper {
	private static final String TAG = "MiscHelper";
	/**
	 * Set by init; every method that posts a message dereferences it, so calling any of them
	 * before init fails with a null pointer.
	 */
	private static Handler mHandler = null;
	/**
	 * Set by init and used for system services and receivers; requestPay and toExitGame cast it,
	 * so it is expected to be the game activity.
	 */
	private static Context mContext = null;
	private static TelephonyManager teleManager = null;
	/**
	 * Single shared listener instance, so the same object can be attached in init and onResume and
	 * detached in onPause.
	 */
	private static MyPhoneStateListener myListener = new MyPhoneStateListener();
	private static WifiManager wifiManager = null;
	/**
	 * Live recorder between startRecord and stopRecord; null when nothing is recording, because
	 * stopRecord releases it and clears the field.
	 */
	public static MediaRecorder recorder = null;
	/**
	 * The one player shared by playback and duration checks; stopVoice, isRecordSucc and the
	 * completion callback all release it and reset it to null, so only one clip plays at a time.
	 */
	private static MediaPlayer mediaPlayer = null;
	/**
	 * Message what codes read by the Handler passed to init; each posting method below picks one
	 * of them.
	 */
	public static final int SHOW_AVATAR_REQUEST = 20484;
	public static final int LATITUDE = 20496;
	public static final int ALERTDIALOG_CZ_REQUEST = 20485;
	public static final int Check_NetWork = 20486;
	public static final int ASK_EXITGAME = 20487;
	public static final int REQUEST_PAY = 20488;
	public static final int SHOW_EXIT = 20489;
	public static final int WX_SHARE = 20497;
	public static final int WX_PAY = 20501;
	public static final int WX_LOGIN = 20500;
	public static final int QQ_LOGIN = 20502;
	public static final int COPY = 20499;
	public static final int CZ = 20498;
	
	public static final int VIBRATE_REQUEST = 20481;
	public static final int TOAST_LONG_REQUEST = 20482;
	public static final int TOAST_SHORT_REQUEST = 20483;
	public static final int MM_ORDER = 20496;
	/**
	 * Path of the current recording, written by startRecord and read by stopRecord when it deletes
	 * or reports the clip.
	 */
	public static String FileName;
	/**
	 * Carrier kinds returned by PhoneUtil; mSpType caches the value read once in init.
	 */
	public static final int SP_NULL = 0;
	public static final int SP_YiDong = 1;
	public static final int SP_LianTong = 2;
	public static final int SP_DianXin = 3;
	private static int mSpType = SP_NULL;

	public static final int STOP_LOCATION = 32785;
	private int totalRecordTime;

	/**
	 * Must be called once before any other method: it stores the handler and context, attaches the
	 * phone listener, caches the Wi-Fi manager and starts the clock thread. Each further call
	 * would start one more clock thread.
	 */
	public static void init(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
		teleManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		teleManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		teleManager.listen(myListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		startTimerThread();
		
		// The carrier type is read only here, so getPhoneSpType keeps reporting the value seen at
		// startup; isSimCard queries PhoneUtil again instead.
		PhoneInfoVo pi = PhoneUtil.getPhoneInfoVo(context);
		mSpType = pi.getSpType();
	}

	/**
	 * Registers the signal, Wi-Fi, connectivity, battery and SMS receivers. It must be paired with
	 * onPause, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public static void onResume() {
		teleManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		teleManager.listen(myListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		// rssiReceiver is registered for three separate actions, so Wi-Fi level, Wi-Fi state and
		// connectivity changes all lead to the same update path.
		mContext.registerReceiver(rssiReceiver, new IntentFilter("android.net.wifi.RSSI_CHANGED"));
		mContext.registerReceiver(rssiReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
		mContext.registerReceiver(batteryChangedReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		mContext.registerReceiver(rssiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		mContext.registerReceiver(smsSentReceiver, new IntentFilter("SENT_SMS_ACTION"));
		mContext.registerReceiver(smsDeliveredReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));
	}

	/**
	 * Stops phone-state callbacks and removes the receivers registered in onResume, so no native
	 * callback fires while the activity is paused.
	 */
	public static void onPause() {
		teleManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
		mContext.unregisterReceiver(rssiReceiver);
		mContext.unregisterReceiver(batteryChangedReceiver);
		mContext.unregisterReceiver(smsSentReceiver);		
		mContext.unregisterReceiver(smsDeliveredReceiver);
	}

	/**
	 * Converts phone signal readings into a 0–4 bar level for the native side, but reports 0
	 * unless mobile data is connected.
	 */
	public static class MyPhoneStateListener extends PhoneStateListener {
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int level;
			int asu;

			if (signalStrength.isGsm()) {
				if (signalStrength.getGsmSignalStrength() != 99) {
					asu = signalStrength.getGsmSignalStrength();
				} else {
					asu = signalStrength.getGsmSignalStrength();
				}
			} else {
				// On CDMA the dBm reading is turned into an ASU-like value. For example, -85 dBm
				// gives (-85+113)/2 = 14, which maps to 4 bars; -105 dBm gives 4, which maps to 1
				// bar.
				asu = (signalStrength.getCdmaDbm() + 113) / 2;
			}
			// 实现信号强度转换成一格一格的
			if (asu <= 2 || asu == 99)
				level = 0;
			else if (asu >= 12)
				level = 4;
			else if (asu >= 9)
				level = 3;
			else if (asu >= 6)
				level = 2;
			else if (asu >= 2)
				level = 1;
			else
				level = 0;
			// Bars are shown only while mobile data is connected, so a phone with signal but data
			// turned off reports 0.
			if (teleManager.getDataState() == TelephonyManager.DATA_CONNECTED)
				nativeSetSignal(level);
			else
				nativeSetSignal(0);

		}
		
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
		}
	}
	
	/**
	 * Stops and releases the shared player if one exists. The finally block releases it and clears
	 * the field even when stop throws because the player was never started.
	 */
	private static void stopVoice() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Playback is stopped first so the file is no longer held by the player when it is deleted. A
	 * null path only stops playback.
	 */
	private static void deleteVoiceFile(String path) {
		stopVoice();
		
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}	
	}
	
	/**
	 * Discards the previous clip, makes sure <external storage>/<package>/record/audiorecord.amr
	 * exists, and starts a fresh AMR narrowband recording from the microphone into it. Each
	 * recording therefore overwrites the same file.
	 */
	public static void startRecord() {
		try {
			// FileName still holds the previous clip path here, or null on the first call, in
			// which case only playback is stopped.
			deleteVoiceFile(FileName);
			
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ getPackageName() + "/record/";
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			FileName = path + "audiorecord.amr";
			f = new File(FileName);
			if (!f.exists()) {
				f.createNewFile();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any recorder left over from a recording that was never stopped is released before a new
		// one is made, so two recorders never hold the microphone.
		if (recorder != null) {
			recorder.release();
		}
		recorder = new MediaRecorder();
		// MediaRecorder requires this order: source, then output format, then encoder, then output
		// file, then prepare, then start. Reordering these calls throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(FileName);
		// Failures to prepare or start are only printed. The recorder field stays set, so a later
		// stopRecord still releases it.
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Ends the current recording. When sendToLua is 0 the clip is thrown away; any other value
	 * keeps it and dispatches "EndRecord" with the file path, but only if the clip lasts at least
	 * one second. Does nothing if no recording is active.
	 */
	public static void stopRecord(int sendToLua) {
		if (recorder !=null) {
			try {
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				recorder.setPreviewDisplay(null);
				// stop throws a RuntimeException when too little audio was captured. The catches
				// swallow that, and finally still releases and clears the recorder.
				recorder.stop();
			} catch (IllegalStateException e) {
				Log.i("Exception", Log.getStackTraceString(e));
			}
			catch (RuntimeException e) {
				Log.i("Exception", Log.getStackTraceString(e));
			} 
			catch (Exception e) {
				Log.i("Exception", Log.getStackTraceString(e));
			}
			finally {
				recorder.release();
				recorder = null;
			}
			
			Log.e("stopRecord",""+sendToLua);
			
			if (sendToLua == 0) {
				deleteVoiceFile(FileName);
			} else {
				if (isRecordSucc(FileName, 1) == 1) {
					nativeDispatchEvent("EndRecord", FileName, false);
				}
			}	
		}
	}
	
	/**
	 * Loads the clip at path into the shared player and returns 1 if it can be opened. When check
	 * is 1 it also requires a duration of at least one second. On success the player is left
	 * loaded, which is what playRecord relies on; on failure the field ends up null.
	 */
	private static int isRecordSucc(String path, int check) {
		int ret = 0;
		
		stopVoice();
		
		mediaPlayer = MediaPlayer.create(mContext, Uri.parse(path));
		if (mediaPlayer != null) {
			if (check == 1) {
				// The duration in milliseconds is divided by 1000 with integer division, so a 950
				// ms clip gives 0 and is rejected with a "recording too short" toast, while 1000
				// ms gives 1 and passes.
				if (mediaPlayer.getDuration() / 1000 < 1) {
					showToast("录音时间过短,请重新录制",0);
					try {
						mediaPlayer.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} else {
					ret = 1;
				}
			} else {
				ret = 1;
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Plays a saved clip through the shared player and dispatches "EndVoice" once when playback
	 * completes. If the file cannot be opened, "EndVoice" is sent at once so the caller never
	 * waits. A null path does nothing and sends no event.
	 */
	public static void playRecord(String path) {
		if (path != null) {
			// Check mode 0 skips the duration test, so any clip the player can open is played,
			// even a very short one.
			if (isRecordSucc(path, 0) == 0) {
				nativeDispatchEvent("EndVoice", "EndVoice", false);
				return;
			}
			
			// The callback frees the player and clears the field before notifying the native side,
			// so a new playRecord started from that event finds no stale player.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mediaPlayer.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						mediaPlayer.release();
						mediaPlayer = null;
						nativeDispatchEvent("EndVoice", "EndVoice", false);
					}
				}
			});
			
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports the wall-clock hour (0–23) and minute to the native side, first after 10 seconds and
	 * then every 10 seconds. The loop runs forever, and the thread ends quietly only if sleep is
	 * interrupted or another exception escapes.
	 */
	private static void startTimerThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
					while(true) {
						Time t=new Time();
						t.setToNow(); // 取得系统时间。
						int minutes = t.minute;
						
						int hour = t.hour; // 0-23
						nativeSetTime(hour, minutes);
						Thread.sleep(1000 * 10);
					}
				} catch (Exception e) {
					
				}
			}
		}).start();
	}
	
	/**
	 * Builds a relative avatar path from the MD5 of "image_<uid>.png": if the hash starts with
	 * ab12, the result is /ab/12/image_<uid>.png. If the hash is null or the directory step
	 * throws, it returns the bare file name or "" instead.
	 */
	public static String geAvatarShortPath(int uid, int timestamp) {
		String str = "image_" + uid + ".png";
		String md5s = MD5.getMD5Str(str);
		if (md5s != "" && md5s != null) {
			try {
				String path1 = "/" + md5s.charAt(0) + md5s.charAt(1) + "/" + md5s.charAt(2) + md5s.charAt(3);
				File f = new File(path1);
				if (!f.exists()) {
					f.mkdirs();
				}
				str = path1 + "/image_" + uid + ".png";
			} catch (Exception e) {
				str = "";
			}
		}
		Log.d("heaer uri", str);
		return str;
	}
	
	/**
	 * Returns the cached avatar path <external storage>/<package>/avatars/<hash chars 1-2>/<hash
	 * chars 3-4>/image_<uid>.bin and creates its directories. It returns "" when there is no SD
	 * card or the path could not be built. The two-level split spreads the files over many small
	 * directories.
	 */
	public static String geAvatarPath(int uid, int timestamp) {
		
		if (!(WXEntryActivity.hasSdcard()))
			return "";
		
		String str = "image_" + uid + ".bin";
		String md5s = MD5.getMD5Str(str);
		if (md5s != "" && md5s != null) {
			// Cleared here so that an exception while building the directory leaves "" rather than
			// the bare file name.
			str = "";
			try {
				String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/avatars/"
						+ md5s.charAt(0) + md5s.charAt(1) + "/" + md5s.charAt(2) + md5s.charAt(3);
				File f = new File(path1);
				if (!f.exists()) {
					f.mkdirs();
				}
				str = path1 + "/image_" + uid + ".bin";
			} catch (Exception e) {
			}
		}
		Log.e("heaer", str);
		return str;
	}

	/**
	 * Returns the cached path when a fresh copy exists, otherwise the marker "noFile", which
	 * callers can test for instead of an empty string.
	 */
	public static String getAvatarFile(int uid, int timestamp, int timeDelay) {
		String imgfile = "noFile";
		if(hasAvatarOnSDCard(uid, timestamp, timeDelay)) {
			imgfile = geAvatarPath(uid, timestamp);
		}
		return imgfile;
	}

	// A cached avatar counts while it is younger than t seconds
	public static boolean hasAvatarOnSDCard(int uid, int timestamp, int t) {
		boolean hasAvatar = false;
		// With no SD card this path is "", and the method returns false without touching the file
		// system.
		String sdheader = geAvatarPath(uid, timestamp);
		if (sdheader == "" || sdheader == null)
			return hasAvatar;
		
		 File file = new File(sdheader);
		 if(file.exists()) {
			 long lastdate = file.lastModified();
			 long curDate = System.currentTimeMillis();
			 // Computed in long, so a limit of any number of seconds stays positive.
			 long timeDelay = t * 1000L;
			 // With t = 3600 the limit is 3,600,000 ms, so a file written 10 minutes ago (600,000
			 // ms) still counts, while one written two hours ago does not.
			 if (curDate - lastdate < timeDelay)
				 hasAvatar = true;
		 }
		 return hasAvatar;
	}
	
	/**
	 * Returns the Wi-Fi signal as 0–3 bars from the RSSI. A null BSSID means no access point is
	 * associated, and then it reports 0.
	 */
	private static int obtainWifiInfo() {
		int mWifi = 0;
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info.getBSSID() != null) {
			mWifi = WifiManager.calculateSignalLevel(info.getRssi(), 4);
		}
		return mWifi;
	}

	public static void Vibrate(final Activity activity, int milliseconds) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * Android's repeat argument is an index into pattern: 1 repeats from the second element
	 * onward, and -1 plays the pattern once.
	 */
	public static void Vibrate(final Activity activity, long[] pattern,
			boolean isRepeat) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * Vibration is not done here; the Handler owner receives VIBRATE_REQUEST and does it on its
	 * own thread.
	 */
	public static void setVibrate() {
		Message msg = mHandler.obtainMessage();
		msg.what = VIBRATE_REQUEST;
		msg.sendToTarget();
	}
    
	/**
	 * Only posts the request and returns "" at once. Any result has to reach the native side by
	 * another path, not through this return value.
	 */
	public static String getpf(){
		Message msg = mHandler.obtainMessage();
		msg.what = LATITUDE;
		msg.sendToTarget();
		return "";
	}
	
	/**
	 * A showTime of 0 selects the long toast and any other value the short one. The text goes to
	 * the Handler in msg.obj.
	 */
	public static void showToast(String showIfo, int showTime) {
		Message msg = mHandler.obtainMessage();
		if (showTime == 0) {
			msg.what = TOAST_LONG_REQUEST;
		} else {
			msg.what = TOAST_SHORT_REQUEST;
		}

		msg.obj = showIfo;
		msg.sendToTarget();
	}

	public static void alertDialog(String message, int line) {
		Message msg = mHandler.obtainMessage();
		if (line == 0)
			msg.what = ALERTDIALOG_CZ_REQUEST;
		else if (line == 100) {
			msg.what = ASK_EXITGAME;
		}
		else if (line == 200) {
			msg.what = SHOW_EXIT;
		}
		msg.obj = message;
		msg.sendToTarget();
	}
	
	
	public static void checkNetWork() {
		Message msg = mHandler.obtainMessage();
		msg.what = Check_NetWork;
		msg.sendToTarget();
	}

	/**
	 * Returns false when no network is active, so the null case never reaches isAvailable.
	 */
	public static boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}

	/**
	 * Receives the result of the PendingIntent that sendSMS attaches for sending. RESULT_OK shows
	 * a short success toast; any other code, such as a radio or service error, shows a long
	 * failure toast.
	 */
	private static BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    switch(getResultCode()) {
		    case Activity.RESULT_OK:
		    	Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
		  	    break;
		  	default:
		  	  Toast.makeText(mContext, "短信发送失败", Toast.LENGTH_LONG).show();
		    break;	  	    
		  }
		}
	};
	
    
	// 建立一个具有收信效果的接收器对象
	private static BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(mContext, "短信接受成功", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Writes fileData to a path relative to the external storage root and replaces any old
	 * content, since the stream opens with append set to false. It encodes with the platform
	 * default charset and does nothing without an SD card.
	 */
	public static void saveFileToSDCard(String fname, String fileData){
		if (!WXEntryActivity.hasSdcard()) return;
		FileOutputStream outStream = null;
		try {
			File targetFile = new File(Environment.getExternalStorageDirectory(), fname);
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
			outStream = new FileOutputStream(targetFile, false);
			outStream.write(fileData.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole file named relative to the external storage root into one buffer sized by
	 * the file length and decodes it with the default charset. It returns "" when there is no SD
	 * card, the file is missing or an error occurs.
	 */
	public static String getContentFromSDCard(String fname){
		if (!WXEntryActivity.hasSdcard()) return "";
		FileInputStream inputStream = null;
		String res = "";
		try {
			File targetFile = new File(Environment.getExternalStorageDirectory(), fname);
			if (targetFile.exists()) { 
				inputStream = new FileInputStream(targetFile);
				byte[] bytes = new byte[(int) targetFile.length()];
				inputStream.read(bytes); 
				res = new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Appends message to the per-conversation log <external
	 * storage>/<package>/chat/<selfuid>/chat_<otheruid>.bin and creates the directories and file
	 * when needed. Nothing is written between calls, so callers must add their own separators.
	 */
	public static void saveChatFileToSDCard(int selfuid, int otheruid, String message) {
		
		if (!WXEntryActivity.hasSdcard()) return;
		FileWriter fw = null;  
		String fname = "chat_" + otheruid+".bin";
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ getPackageName() + "/chat/"+selfuid;
			File f = new File(path);

			if (!f.exists()) {
				f.mkdirs();
			}
		
			path += "/"+fname;
			f = new File(path);
			if (!f.exists()) {
				f.createNewFile();
			}	
						
			// The true flag opens the file for appending, so earlier messages are kept.
			fw = new FileWriter(f, true);
			fw.write(message);
			fw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the conversation log written by saveChatFileToSDCard. readLine drops line breaks, so
	 * stored text "a\nb" comes back as "ab". Returns "" when there is no SD card or no log.
	 */
	public static String getChatContentFromSDCard(int selfuid, int otheruid) {
		if (!WXEntryActivity.hasSdcard()) return "";
		FileReader fr = null;  
		BufferedReader br = null;
		String fname = "chat_" + otheruid + ".bin";
		StringBuilder sb = new StringBuilder();
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ getPackageName() + "/chat/"+selfuid+"/"+fname;
			File f = new File(path);
			if (f.exists()) {
				String line;
				fr = new FileReader(f);
				br = new BufferedReader(fr);
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (br != null)
			      br.close();
				if (fr != null)
					fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns 1 when the conversation log existed and a delete was attempted, and 0 when there is
	 * no SD card or no such file.
	 */
	public static int delChatContentFromSDCard(int selfuid, int otheruid) {
		if (!WXEntryActivity.hasSdcard()) return 0;
		String fname = "chat_" + otheruid + ".bin";

		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ getPackageName() + "/chat/" + selfuid + "/" + fname;
		File f = new File(path);
		if (f.exists()) {
			f.delete();
			return 1;
		}
		return 0;
	}
	/**
	 * On any Wi-Fi or connectivity change it picks one indicator. If Wi-Fi is connected and
	 * enabled, it reports its 0–3 bars. If only mobile data is connected, it reports a fixed 3
	 * bars instead of a measured level. With no connection it sets the signal to 0.
	 */
	private static BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mob = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifi.isConnected()) {
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
					nativeSetWifi(obtainWifiInfo());
				else
					nativeSetWifi(0);
			} else if (mob != null && mob.isConnected()) {
				nativeSetSignal(3);
			} else {
				nativeSetSignal(0);
			}
		}
	};

	/**
	 * Sends the charge as a percentage: level 45 with scale 100 gives 45, and level 180 with scale
	 * 200 gives 90. Missing extras default to level 0 and scale 100, so the result is 0.
	 */
	private static BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);

				nativeSetBattery((level * 100) / scale);
			}

		}
	};
	
	/**
	 * Scans every network the system lists and returns 1 as soon as one whose type name is "WIFI"
	 * is connected, otherwise 0.
	 */
	public static int isWiFiActive() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo ni : info) {
					if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
						return 1;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Returns 1 when the input method manager reports itself active, 0 otherwise.
	 */
	public static int isIMEOpen() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive() ? 1 : 0;
	}
    
	public static String getVerName() {
		 return Utils.getVerName(mContext);
	 }
	
	public static int getVerCode() {
		return Utils.getVerCode(mContext);
	}
	
	/**
	 * Uses the package name of the running WXEntryActivity instance; all external storage paths
	 * here are built from it.
	 */
	public static String getPackageName() {
		return WXEntryActivity.getInstance().getPackageName();
	}
	
	public static int getChannelId() {
		return Utils.getChannelId(mContext, "CHANNEL_ID");
	}
	
	public static String getMMChannel() {
		return "2200125254";
	}
	
	/**
	 * Starts from the manifest CHANNEL_ID value as text. It then scans the installed APK as a zip
	 * for an entry named mmiap.xml, matched without case, and takes the text of the first channel
	 * element under the first data element. A later matching entry would overwrite an earlier one,
	 * and any parse error leaves the value found so far.
	 */
	public static String getMobileChannel(Context context) {
		String channel = ""+getChannelId();
		
		String apkPath = context.getPackageCodePath();
		
		ZipInputStream zipInput = null;
		String name = "";
		try {
			zipInput = new ZipInputStream(new FileInputStream(apkPath));
			ZipEntry currentZipEntry;
			while ((currentZipEntry = zipInput.getNextEntry()) != null) {
				name = currentZipEntry.getName();
				
				if (currentZipEntry.isDirectory()) {
					continue;
				}
				
				if (name.equalsIgnoreCase("mmiap.xml")) {
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					// The parser reads straight from the zip stream, which at this point yields
					// only the bytes of the current entry.
					Element e = (Element) builder.parse(zipInput).getElementsByTagName("data").item(0);
					Element e_data = (Element) e.getElementsByTagName("channel").item(0);
					channel = e_data.getTextContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipInput != null) {
				try {
					zipInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return channel;
	}
	
	/**
	 * Implemented in the native game library. These are the only way values such as signal, time,
	 * battery, Wi-Fi and events reach the engine.
	 */
	public static native void nativeExitGame(int int_value);
	public static native void nativeSetSignal(int level);
	public static native void nativeSetTime(int hour, int minutes);
	public static native void nativeSetBattery(int percent);
	public static native void nativeSetAvatar(int int_value);
	public static native void nativeSetWifi(int level);
	public static native void nativesetCZResult(int result);
	public static native void nativeDispatchEvent(String event, String data, boolean is_end);
	
	/**
	 * Sends the text through the default SmsManager and registers sent and delivered
	 * PendingIntents. smsSentReceiver and smsDeliveredReceiver pick these up while they are
	 * registered by onResume.
	 */
	public static void sendSMS(String phoneNumber, String message) {
		
		SmsManager sms = SmsManager.getDefault();
	    Intent intentSend = new Intent("SENT_SMS_ACTION");
	    PendingIntent pi= PendingIntent.getBroadcast(mContext, 0, intentSend, 0);
	    Intent intentDel = new Intent("DELIVERED_SMS_ACTION");
	    PendingIntent piDel= PendingIntent.getBroadcast(mContext, 0, intentDel, 0);
	    
	    // Text over 70 characters is split with divideMessage and each part is sent separately
	    // with the same callbacks, so the sent and delivered toasts appear once per part.
	    if(message.length() > 70){
	    	List<String> divideContents = sms.divideMessage(message);
	     	for (String text : divideContents) {
	     		sms.sendTextMessage(phoneNumber, null, text , pi, piDel);
	     	}
	        
	     }else {
	    	 sms.sendTextMessage(phoneNumber, null, message , pi, piDel);
	    }
		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the viewer start even when mContext is not an activity context.
	 */
	public static void openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	public static void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system route the file to the package installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive"); 
		mContext.startActivity(intent);
	}
	
	/**
	 * Packs the share fields into a Bundle under the keys url, ways, title and content. The
	 * Handler owner reads these same keys, so renaming one on either side breaks the share.
	 */
	public static void shareToWX(String appid,String url, int ways, String title, String content) {
		Message msg = mHandler.obtainMessage();
		msg.what = WX_SHARE;
		Bundle mbundle = new Bundle();
		mbundle.putString("url", url);
		mbundle.putInt("ways", ways);
		mbundle.putString("title", title);
		mbundle.putString("content", content);
		msg.setData(mbundle);
		msg.sendToTarget();
	}	
	
	/**
	 * Hands the payment parameters to the Handler under fixed Bundle keys. The package value
	 * travels as "package1", which the receiving side must read under that key.
	 */
	public static void Pay_WXPay(String partnerid, String prepayid, String package1, String noncestr, String timestamp, String sign) {
		Message msg = mHandler.obtainMessage();
		msg.what = WX_PAY;
		Bundle mbundle = new Bundle();
		mbundle.putString("partnerid", partnerid);
		mbundle.putString("prepayid", prepayid);
		mbundle.putString("package1", package1);
		mbundle.putString("noncestr", noncestr);
		mbundle.putString("timestamp", timestamp);
		mbundle.putString("sign", sign);
		msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	/**
	 * Runs startPay on the UI thread. The cast requires init to have been given a WXEntryActivity
	 * as its context.
	 */
	public static void requestPay(final float reqFee, final String tradeDesc, final String blackPlatId, final int payPlat, final String extra, final int app_channel, final int payCode, final String Sign){
    	
    	WXEntryActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				WXEntryActivity wxObject = (WXEntryActivity) mContext;
				wxObject.startPay(reqFee, tradeDesc, blackPlatId, payPlat, extra, app_channel, payCode, Sign);
			}
		});
	}
    
	/**
	 * Clipboard copy through the Handler. mycopy below calls the activity directly instead and
	 * does not wait for the message queue.
	 */
	public static void copy(String str){
		Message msg = mHandler.obtainMessage();
		msg.what = COPY;
		Bundle mbundle = new Bundle();
		mbundle.putString("content", str);
		msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	public static void mycopy(String str){
		 WXEntryActivity.getInstance().Mycopy(str);
	}
	
	public static void WXLogin() {
		Message msg = mHandler.obtainMessage();
		msg.what = WX_LOGIN;
		msg.sendToTarget();
	}
	
	public static String getTelNumber() {
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
	
	public static String getPhoneDeviceType() {
		return android.os.Build.MODEL;	
	}
	//0 无sim卡  1 移动卡  2 联通卡   3 电信卡
	public static int getPhoneSpType() {
		return mSpType;
	}
	
	public static String getAppInterMetaStr(String name) {
		return getAppInterMetaStr(mContext, name);
	}
	
	public static String Uri_encode(String str, String allow){
		// Characters in the second argument stay unencoded. An empty allow falls back to the
		// built-in set.
		return Uri.encode(str, allow.length()<1 ? "{}[]\":.,\'%&?=/_" : allow);
	}
	
	public static int getAppInterMetaInt(String name) {
		return getAppInterMetaInt(mContext, name);
	}
	
	/**
	 * Reads a string from the application's manifest meta-data. It returns "0" only when the
	 * package lookup fails; a key that is missing from the meta-data gives null from the Bundle.
	 */
	public static String getAppInterMetaStr(Context context, String name) {
		String value = "0";
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(name);

		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return value;
	}
	
	/**
	 * Reads an integer from the manifest meta-data. A missing key yields the Bundle default of 0,
	 * the same as a failed package lookup.
	 */
	public static int getAppInterMetaInt(Context context, String name) {
		int value = 0;
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getInt(name);

		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return value;
	}
	
	/**
	 * Returns the Wi-Fi MAC address, or "" when there is no Wi-Fi manager, no connection info or
	 * no address.
	 */
	public static String getPhoneMAC() {
        String mac = "";

		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		if(info != null)
		{
			mac = info.getMacAddress();
			if(mac == null) mac = "";
		}
		
		return mac;
	}
	
	/**
	 * Returns the device ID from TelephonyManager, with null mapped to "".
	 */
	public static String getPhoneIMEI() {
		String imei = "";
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		if(imei == null )imei = "";
		return imei;
	}
	
	/**
	 * Returns the subscriber ID from TelephonyManager, with null mapped to "".
	 */
	public static String getPhoneIMSI() {
		String strIMSI = "";
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		strIMSI = tm.getSubscriberId( );
		if(strIMSI == null )strIMSI = "";
		return strIMSI;
	}
	
	public static String getPhoneOSVersion() {
		String result = android.os.Build.VERSION.RELEASE;
		if(result == null) result = "";
		return result;
	}

	/**
	 * Finishes the activity and then ends the whole process with System.exit(0), so nothing after
	 * this call runs and native state is not torn down in order.
	 */
	public static void toExitGame() {
			((Activity)mContext).finish();
			System.exit(0);
	}
	
	/**
	 * 回收内存
	 */
	public static void gc() {
		System.gc();
	}
	
	public static void showMemory() {
		long mem = Runtime.getRuntime().freeMemory();
		Log.d("内存剩余", mem + "");
	}
	
	public static String getHomePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/";
	}
	
	/**
	 * Walks a directory tree and passes each file to deleteFile. An empty directory is removed
	 * when it is reached. A directory that still has children is only searched, not removed, in
	 * the same pass.
	 */
	public static void checkDeleteFile(File file) {
		if(file.exists()){
			if(file.isFile()){
				deleteFile(file);
			}else if(file.isDirectory()){
				File[] childFile = file.listFiles();  
				if(childFile == null || childFile.length == 0){  
					file.delete();
				    return;
			    }  
				for(File f : childFile) {
					checkDeleteFile(f);
				}
			}
		}	
	}
	
	/**
	 * Any file whose name contains ".png" is deleted at once. Other files are deleted only when
	 * last modified at least 3 days ago: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in
	 * an int.
	 */
	public static void deleteFile(File file) {
		if (file.getName().indexOf(".png") != -1) {
			file.delete();
			return;
		}
		
		long lastdate = file.lastModified();
		long curDate = System.currentTimeMillis();
		long timeDelay = 3 * 24 * 60 * 60 * 1000;
		if (curDate - lastdate >= timeDelay) {
			file.delete();
		}
	}
	/**
	 * Returns the path of the installed APK from ApplicationInfo.sourceDir, or "" if the lookup
	 * throws.
	 */
	public static String getPackage(){
		String app_path = "";
		try{
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.MATCH_UNINSTALLED_PACKAGES);
			if (info != null) {
				return info.sourceDir;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return app_path;
	}
	public static boolean isSimCard(){
		PhoneInfoVo phoneInfoVo = PhoneUtil.getPhoneInfoVo(mContext);
		// SP_NULL counts as having no SIM. Every carrier type counts as a card present.
		return (phoneInfoVo.getSpType() != SP_NULL);
	}

	/**
	 * Returns two strings from /proc/cpuinfo. The first joins the tokens after the label and colon
	 * on the first line, so "Processor : ARMv7 rev 0" gives "ARMv7 rev 0 " with a trailing space.
	 * The second is the third token of the second line. An IOException leaves the fields that were
	 * not yet filled as "".
	 */
	public static String[] getCpuInfo() {
		
		String[] data = null;
		String path = "/proc/cpuinfo";
		data = new String[2];
		data[0] = "";
		data[1] = "";
		String line = "";
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			String[] tokens =line.split("\\s+");
			for (int i = 2; i < tokens.length; i++) {
				data[0] = data[0] + tokens[i] + " ";
			}
			
			line = reader.readLine();
			tokens =line.split("\\s+");
			data[1] += tokens[2];
			
			reader.close();
		} catch (IOException e) {
		}
		
		
		Log.i(TAG, "cpuinfo:" + data[0] + " " + data[1]);
		
		return data;
	}
	
	/**
	 * Treats a device with no SIM card as an emulator, returning 1, and a device with a carrier
	 * SIM as real, returning 0.
	 */
	public static int isAndroidSimulator() {
		boolean hasSimCard = isSimCard();
		int isSimulator;
		if (hasSimCard){
			isSimulator = 0;
		} else {
			isSimulator = 1;
		}
		
		return isSimulator;
	}
	

	/**
	 * Parses a JSON command object and acts on cmd. Only "copy" is handled, copying the string
	 * field to the clipboard through mycopy. The method returns "0" whenever it returns normally.
	 */
	public static String InteractiveFunction(String json) {
		Log.e(json, "InteractiveFunction==========>");
		JSONObject inmormation = null;
		try {
			inmormation = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String cmd = null;
		try {
			cmd = (String) inmormation.get("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cmd.equals("copy")) {
			String copyStr = "";	
			try {
				copyStr = (String) inmormation.get("string");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The empty-literal test skips the copy when the string field could not be read and
			// copyStr still holds its initial value.
			if (copyStr != "") {
				mycopy(copyStr);
			}
		}
		return "0";
	}
	
	/**
	 * Packs the avatar request as "<uid>_<timestamp>" in msg.obj; for example, uid 42 and
	 * timestamp 100 give "42_100".
	 */
	private static void showAvatarDialog(int uid, int timestamp) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_AVATAR_REQUEST;
		msg.obj = uid + "" + "_" + timestamp;
		msg.sendToTarget();
	}
	
	/**
	 * Dispatches named SDK actions. The login command string posts QQ_LOGIN and returns "1"; any
	 * other input returns "0".
	 */
	public static String sdkDoSomething(final String doSomeThing){
		System.out.println("================>"+doSomeThing);
		String results = "0";
		if(doSomeThing.equals("QQlogin")){
			try {
				Message msg = mHandler.obtainMessage();
				msg.what = QQ_LOGIN;
				msg.sendToTarget();
				results = "1";
			} catch (Exception e) {
				results = "0";
			}
		}
		
		return results;
		
	}
	
	public static void main(String[] args) {
		
	}
}
