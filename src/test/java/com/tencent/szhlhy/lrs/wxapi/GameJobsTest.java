/*
 * Drives the game's Java-side helpers under Robolectric and checks their effects through Android
 * shadows and through EngineShadow.calls, the record of native engine calls. Before each test,
 * start() clears that record, has Launcher.prepareDevice set the clock, storage and network names,
 * and brings a fresh WXEntryActivity to resumed. Results that arrive through the main looper need
 * idle(), or idleFor for delayed work, before they can be asserted. Engine checks compare exact
 * formatted call strings and print the whole record on failure.
 */
package com.tencent.szhlhy.lrs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.game.jni.MiscHelper;
import com.game.jni.PhoneUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stub.host.EngineShadow;
import stub.host.Launcher;

/** The game side's jobs, called as the engine calls them, with the engine stand-in's record as the result. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * Milliseconds in one day (86,400,000), used to backdate files' modification times for the age
	 * checks.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private ActivityController<WXEntryActivity> controller;
	private WXEntryActivity activity;

	@Before
	public void start() {
		// The record is static and outlives each test, so it is cleared first; otherwise a call
		// left by an earlier test could satisfy assertEngineGot.
		EngineShadow.calls.clear();
		// Runs before the activity is built, so the activity starts on the real clock, mounted
		// storage and networks named WIFI or MOBILE.
		Launcher.prepareDevice();
		// Resumed is needed, not just created: the first test shows the status receivers deliver
		// only while the activity is resumed.
		controller = Robolectric.buildActivity(WXEntryActivity.class).create().start().resume();
		activity = controller.get();
	}

	/**
	 * Runs what is already queued on the main looper without moving the clock forward; work posted
	 * with a delay needs idleFor instead, as in the playback test.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches the exact string EngineShadow formatted; the whole record is the failure message, so
	 * a miss shows what did arrive.
	 */
	private static void assertEngineGot(String call) {
		assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.contains(call));
	}

	/**
	 * Each call takes the oldest start not yet taken, so successive calls in one test return the
	 * intents in the order they were started, and null once none are left.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startMakesTheInstanceAndPauseStopsTheStatusReceivers() {
		// Creating the activity is enough to make it the value getInstance returns.
		assertSame(activity, WXEntryActivity.getInstance());
		controller.pause();
		// Level 3 of scale 5 is reported as 3 × 100 / 5 = 60 percent, hence nativeSetBattery(60);
		// while paused this broadcast must not reach the engine.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 5));
		idle();
		assertFalse(EngineShadow.calls.toString(), EngineShadow.calls.contains("nativeSetBattery(60)"));
		// Resuming registers the receivers again, so the same broadcast now arrives.
		controller.resume();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 5));
		idle();
		assertEngineGot("nativeSetBattery(60)");
	}

	@Test
	public void statusReachesTheEngineAndSmsDeliveryToasts() {
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEngineGot("nativeSetSignal(3)"); // mobile connected, no Wi-Fi
		// Dropping the mobile network info leaves neither Wi-Fi nor a mobile radio, which the next
		// broadcast reports as signal 0.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Cleared so the check below sees only what the second broadcast sent.
		EngineShadow.calls.clear();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEngineGot("nativeSetSignal(0)"); // no mobile radio, no Wi-Fi
		// A delivery report with this action is answered with a toast, not an engine call.
		activity.sendBroadcast(new Intent("DELIVERED_SMS_ACTION"));
		idle();
		assertEquals("短信接受成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts a recording and registers its file with ShadowMediaPlayer so that opening it reports
	 * durationMs; that duration decides below whether a clip is too short and when playback ends.
	 */
	private String recordClip(int durationMs) {
		MiscHelper.startRecord();
		String file = MiscHelper.FileName;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file)),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return file;
	}

	@Test
	public void voiceRecordsAndPlays() {
		String file = recordClip(2000);
		// 1 keeps the clip, and the EndRecord report with its path is already there without
		// idling.
		MiscHelper.stopRecord(1);
		assertEngineGot("nativeDispatchEvent(EndRecord, " + file + ", false)");

		MiscHelper.playRecord(file);
		// Playback end is not reported yet; only once the clock passes the 2000 ms clip length
		// does EndVoice arrive, which is why 3 s are idled.
		assertFalse(EngineShadow.calls.toString(), EngineShadow.calls.toString().contains("EndVoice"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEngineGot("nativeDispatchEvent(EndVoice, EndVoice, false)");
	}

	@Test
	public void voiceDropsShortAndDiscardedClips() {
		String file = recordClip(500);
		MiscHelper.stopRecord(1);
		// A 500 ms clip is refused with a toast posted through the main looper.
		idle();
		assertEquals("录音时间过短,请重新录制", ShadowToast.getTextOfLatestToast());

		recordClip(2000);
		// 0 discards the clip and sends no EndRecord; file still holds the path from the first,
		// 500 ms recordClip call.
		MiscHelper.stopRecord(0);
		assertFalse(new File(file).exists());
		assertFalse(EngineShadow.calls.toString(), EngineShadow.calls.toString().contains("EndRecord"));

		MediaRecorder failing = new MediaRecorder() {
			@Override
			public void stop() {
				throw new RuntimeException("stop failed"); // as after a too short recording
			}
		};
		// The shared static recorder is swapped for one whose stop throws; stopRecord must still
		// release it and set the field to null rather than let the exception out of the test.
		MiscHelper.recorder = failing;
		MiscHelper.stopRecord(0);
		assertNull(MiscHelper.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(failing).getState());
	}

	@Test
	public void avatarCacheCountsFreshFilesUnderTheirMd5Path() throws Exception {
		// With no file yet the lookup answers the text "noFile" rather than a path.
		assertEquals("noFile", MiscHelper.getAvatarFile(7, 0, 3600));
		String path = MiscHelper.geAvatarPath(7, 0);
		// The file lives under the package's avatars folder, two hex folder levels deep (41 then
		// a6 for arguments 7 and 0), named after the first argument.
		assertTrue(path, path.endsWith("/" + MiscHelper.getPackageName() + "/avatars/41/a6/image_7.bin"));
		File avatar = new File(path);
		assertTrue(avatar.createNewFile());
		// A file just created is within the 3600 s limit, so its path comes back.
		assertEquals(path, MiscHelper.getAvatarFile(7, 0, 3600));

		// Backdated 2 days, 172,800 s: beyond an 86,400 s limit, so false; 30 × 86,400 = 2,592,000
		// s is larger, so true. That limit is 2,592,000,000 ms, past Integer.MAX_VALUE, so the
		// case also checks a limit of that size still works.
		avatar.setLastModified(System.currentTimeMillis() - 2 * DAY_MS);
		assertFalse(MiscHelper.hasAvatarOnSDCard(7, 0, 86400));
		assertTrue(MiscHelper.hasAvatarOnSDCard(7, 0, 30 * 86400)); // above 2147483 s
	}

	@Test
	public void storageFilesOverwriteAndNeedTheSdcard() {
		// A second save replaces the first instead of appending, unlike the chat history.
		MiscHelper.saveFileToSDCard("save.txt", "first");
		MiscHelper.saveFileToSDCard("save.txt", "second");
		assertEquals("second", MiscHelper.getContentFromSDCard("save.txt"));

		// Lasts for this test only, since start mounts storage again. Without storage the calls
		// below do nothing: the read gives "", the chat save writes no file so deleting finds none
		// (0), and no avatar path is given.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", MiscHelper.getContentFromSDCard("save.txt"));
		MiscHelper.saveChatFileToSDCard(1, 2, "hi");
		assertEquals(0, MiscHelper.delChatContentFromSDCard(1, 2));
		assertEquals("", MiscHelper.geAvatarPath(7, 0));
	}

	@Test
	public void chatHistoryAppendsAndDeletes() {
		// Saves append, but the line break does not survive: "hello\n" then "again" reads back as
		// "helloagain".
		MiscHelper.saveChatFileToSDCard(1, 2, "hello\n");
		MiscHelper.saveChatFileToSDCard(1, 2, "again");
		assertEquals("helloagain", MiscHelper.getChatContentFromSDCard(1, 2));
		// Deleting answers 1 when a history file was removed and 0 when there was none, as the
		// repeat shows.
		assertEquals(1, MiscHelper.delChatContentFromSDCard(1, 2));
		assertEquals("", MiscHelper.getChatContentFromSDCard(1, 2));
		assertEquals(0, MiscHelper.delChatContentFromSDCard(1, 2));
	}

	@Test
	public void cacheCleanupDeletesImagesOldFilesAndEmptyFolders() throws Exception {
		// All entries sit directly in the home folder: the image goes though just created, the
		// .bin backdated 4 days goes, the fresh .bin stays, and the empty folder goes.
		File home = new File(MiscHelper.getHomePath());
		File empty = new File(home, "empty");
		assertTrue(empty.mkdirs());
		File image = new File(home, "a.png");
		File old = new File(home, "old.bin");
		File fresh = new File(home, "fresh.bin");
		for (File f : new File[] { image, old, fresh }) {
			assertTrue(f.createNewFile());
		}
		old.setLastModified(System.currentTimeMillis() - 4 * DAY_MS);
		MiscHelper.checkDeleteFile(home);
		assertFalse(image.exists());
		assertFalse(old.exists());
		assertFalse(empty.exists());
		assertTrue(fresh.exists());
	}

	@Test
	public void uiRequestsGoThroughTheHandler() {
		// Both requests are posted to the main looper, so toast and vibration show only after
		// idle().
		MiscHelper.showToast("hello", 0);
		MiscHelper.setVibrate();
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());

		// With 0 as the second argument, confirming reports nativesetCZResult(1) to the engine;
		// with 100 the dialog is shown but no answer is checked.
		MiscHelper.alertDialog("充值?", 0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("充值?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEngineGot("nativesetCZResult(1)");

		MiscHelper.alertDialog("退出游戏?", 100);
		idle();
		assertEquals("退出游戏?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// With no active network, checkNetWork warns with a toast once the looper runs.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MiscHelper.checkNetWork();
		idle();
		assertEquals("网络不可用,请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clipboardTakesCopies() {
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		// copy is posted and needs idle(), whereas the JSON "copy" command has set the clipboard
		// by the time it returns "0".
		MiscHelper.copy("from handler");
		idle();
		assertEquals("from handler", clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals("0", MiscHelper.InteractiveFunction("{\"cmd\":\"copy\",\"string\":\"room 42\"}"));
		assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void networkStateFollowsTheConnection() {
		// Robolectric's default connectivity has an active mobile connection and an unconnected
		// Wi-Fi entry, so Wi-Fi reads 0 until that entry is marked connected.
		assertTrue(MiscHelper.isOpenNetwork());
		assertEquals(0, MiscHelper.isWiFiActive());
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
		assertEquals(1, MiscHelper.isWiFiActive());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MiscHelper.isOpenNetwork());
	}

	@Test
	public void carrierComesFromTheSimOperator() {
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		// Each pair is a SIM operator code and the expected getSpType; the code is the assert
		// message so a failure names its case, and the last code expects 0.
		String[][] cases = { { "46000", "1" }, { "46001", "2" }, { "46011", "3" }, { "310260", "0" } };
		for (String[] c : cases) {
			shadowOf(tm).setSimOperator(c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), PhoneUtil.getPhoneInfoVo(activity).getSpType());
		}
		// A set SIM operator reads as a real device; an absent SIM makes isSimCard false and
		// isAndroidSimulator 1.
		shadowOf(tm).setSimOperator("46001");
		assertEquals(0, MiscHelper.isAndroidSimulator());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(MiscHelper.isSimCard());
		assertEquals(1, MiscHelper.isAndroidSimulator());
	}

	@Test
	public void appInfoComesFromTheManifest() {
		// The exact values are those of the manifest Robolectric loads for the app.
		assertEquals("1.0.0", MiscHelper.getVerName());
		assertEquals(1, MiscHelper.getVerCode());
		assertEquals("com.tencent.szhlhy.lrs", MiscHelper.getPackageName());
		assertEquals(1001, MiscHelper.getChannelId());
		assertEquals("1001", MiscHelper.getMobileChannel(activity));
		assertEquals("wx5a1b2c3d4e5f6a7b", MiscHelper.getAppInterMetaStr("WX_APP_ID"));
		// The space is escaped as %20 while the ? is left as it is.
		assertEquals("a%20b?c", MiscHelper.Uri_encode("a b?c", ""));
	}

	@Test
	public void intentsOpenUrlsInstallApksAndSendSms() {
		// These requests start at once, without idle(); the SMS is checked on SmsManager's shadow
		// rather than as a started intent.
		MiscHelper.openURL("http://localhost/x");
		assertEquals(Uri.parse("http://localhost/x"), nextStarted().getData());
		MiscHelper.installApk("/sdcard/game.apk");
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());
		MiscHelper.sendSMS("10086", "hello");
		assertEquals("10086", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void weChatRequestsReachTheAppAndItsAnswersTheEngine() {
		// A package named com.tencent.mm with a pay entry class in its metadata is installed so
		// the requests have a WeChat app to start; each then arrives as an intent to that package
		// with the request in its extras.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		weChat.applicationInfo.metaData = new Bundle();
		weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		MiscHelper.shareToWX("", "http://localhost/room", 1, "title", "content");
		idle();
		Intent share = nextStarted();
		assertEquals("com.tencent.mm", share.getComponent().getPackageName());
		assertEquals("http://localhost/room", share.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals(1, share.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		MiscHelper.WXLogin();
		idle();
		assertEquals("snsapi_userinfo", nextStarted().getStringExtra("_wxapi_sendauth_req_scope"));
		MiscHelper.Pay_WXPay("p", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign");
		idle();
		assertEquals("prepay", nextStarted().getStringExtra("_wxapi_payreq_prepayid"));

		// WeChat's answers are fed straight to onResp: the login code reaches the engine as JSON
		// with errCode "0", and the pay errCode -2 is passed on unchanged.
		SendAuth.Resp loginResp = new SendAuth.Resp();
		loginResp.code = "code123";
		activity.onResp(loginResp);
		PayResp payResp = new PayResp();
		payResp.errCode = -2;
		activity.onResp(payResp);
		assertEngineGot("nativeDispatchEvent(WXLogin, {\"errCode\":\"0\",\"code\":\"code123\"}, false)");
		assertEngineGot("nativeDispatchEvent(WXPay, -2, false)");
	}

	@Test
	public void qqLoginAnswersTheEngine() {
		// The call answers "1" at once; the sign-in result, ret -1 with no openid from QQSignIn,
		// reaches the engine as JSON only after idle().
		assertEquals("1", MiscHelper.sdkDoSomething("QQlogin"));
		idle();
		assertEngineGot("nativeDispatchEvent(QQLogin, {\"ret\":\"-1\",\"openid\":\"\"}, false)");
	}

	@Test
	public void getpfSendsTheLastKnownLocation() {
		// A GPS provider that is on and has a last known location is set up; getpf returns ""
		// right away and sends "latitude,longitude" to the engine after idle().
		LocationManager lm = activity.getSystemService(LocationManager.class);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.5);
		location.setLongitude(114.25);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		assertEquals("", MiscHelper.getpf());
		idle();
		assertEngineGot("nativeDispatchEvent(getpf, 30.5,114.25, false)");
	}

	@Test
	public void showMemoryLogsTheFreeMemoryAfterGc() {
		// showMemory logs the free memory under this tag; the test needs only the first entry to
		// parse as a number above 0.
		MiscHelper.gc();
		MiscHelper.showMemory();
		String free = ShadowLog.getLogsForTag("内存剩余").get(0).msg;
		assertTrue(free, Long.parseLong(free) > 0);
	}
}
