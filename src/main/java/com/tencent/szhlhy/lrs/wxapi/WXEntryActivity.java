/*
 * Runs the game's main activity and bridges the engine to Android and WeChat. In onCreate,
 * MiscHelper gets a Handler bound to the main looper and posts request codes to it. handleMessage
 * turns each code into a toast, a dialog, a clipboard copy, a WeChat share, pay or login, a QQ
 * login, or a location reply. Results go back to the engine through
 * MiscHelper.nativeDispatchEvent, mostly as small JSON strings. WeChat answers arrive in onResp,
 * QQ answers in qqLogin's listener, and pay results through payCallback after startPay.
 */
package com.tencent.szhlhy.lrs.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.brivirix.wa5.sdk.ali.AliManager;
import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.manager.ThirdManager;
import com.brivirix.wa5.sdk.wx.ActivityCallback;
import com.game.jni.MiscHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import stub.qq.QQSignIn;

/**
 * The game's activity: it starts MiscHelper, acts on the requests MiscHelper posts to its handler,
 * and is the WeChat OpenSDK's event handler.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final int VIBRATE_MS = 500;
	/**
	 * Set in onCreate; getInstance returns null until the first onCreate has run.
	 */
	private static WXEntryActivity instance;
	private IWXAPI api;
	/**
	 * Read once from the WX_APP_ID meta-data; wxPay reuses it as the pay request's appId.
	 */
	private String wxAppId;

	/**
	 * Bound to the main looper, so requests posted from any thread run on the UI thread, where
	 * toasts and dialogs may be shown.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only COPY, WX_SHARE and WX_PAY read this bundle; the toast and dialog cases expect a
			// String in msg.obj instead.
			Bundle data = msg.getData();
			switch (msg.what) {
			case MiscHelper.VIBRATE_REQUEST:
				MiscHelper.Vibrate(WXEntryActivity.this, VIBRATE_MS);
				break;
			case MiscHelper.TOAST_LONG_REQUEST:
				Toast.makeText(WXEntryActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case MiscHelper.TOAST_SHORT_REQUEST:
				Toast.makeText(WXEntryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MiscHelper.ALERTDIALOG_CZ_REQUEST:
				showRechargeDialog((String) msg.obj);
				break;
			case MiscHelper.ASK_EXITGAME:
				new AlertDialog.Builder(WXEntryActivity.this).setMessage((String) msg.obj)
						.setPositiveButton("退出", exitListener).setNegativeButton("取消", null).show();
				break;
			case MiscHelper.SHOW_EXIT:
				new AlertDialog.Builder(WXEntryActivity.this).setMessage((String) msg.obj).setCancelable(false)
						.setPositiveButton("确定", exitListener).show();
				break;
			case MiscHelper.Check_NetWork:
				if (!MiscHelper.isOpenNetwork()) {
					Toast.makeText(WXEntryActivity.this, "网络不可用,请检查网络设置", Toast.LENGTH_LONG).show();
				}
				break;
			case MiscHelper.COPY:
				Mycopy(data.getString("content"));
				break;
			case MiscHelper.WX_SHARE:
				shareWebPage(data.getString("url"), data.getInt("ways"), data.getString("title"),
						data.getString("content"));
				break;
			case MiscHelper.WX_PAY:
				wxPay(data);
				break;
			case MiscHelper.WX_LOGIN:
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// The package name comes back in the response's state field.
				req.state = getPackageName();
				api.sendReq(req);
				break;
			case MiscHelper.QQ_LOGIN:
				qqLogin();
				break;
			case MiscHelper.LATITUDE:
				// Replies with lastKnownLocation's text, which may be empty.
				MiscHelper.nativeDispatchEvent("getpf", lastKnownLocation(), false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared by both exit dialogs; its button only tells MiscHelper to exit.
	 */
	private final DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MiscHelper.toExitGame();
		}
	};

	/** Hands each pay result on to the engine: its code and its URL. */
	private final ActivityCallback payCallback = new ActivityCallback() {
		@Override
		public void Result(String url, boolean isEnd, String code) {
			// org.json drops a key whose value is null, so Result(null, true, "1003") sends
			// {"code":"1003"} with no url key.
			MiscHelper.nativeDispatchEvent("PayResult", json("code", code, "url", url), isEnd);
		}
	};

	public static WXEntryActivity getInstance() {
		return instance;
	}

	public static boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MiscHelper.init(handler, this);
		wxAppId = MiscHelper.getAppInterMetaStr(this, "WX_APP_ID");
		api = WXAPIFactory.createWXAPI(this, wxAppId, false);
		api.registerApp(wxAppId);
		// api must exist before this call, so that a WeChat result that launched this activity
		// reaches onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent returns the latest intent, not the one that launched the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MiscHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MiscHelper.onPause();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/** WeChat's answers: the login code and the pay result go back to the engine. */
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// The auth code is read only on success; any failure sends an empty code along with
			// its errCode.
			String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
			MiscHelper.nativeDispatchEvent("WXLogin", json("errCode", "" + resp.errCode, "code", code), false);
		} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Only the errCode is passed on, as text such as "0".
			MiscHelper.nativeDispatchEvent("WXPay", "" + resp.errCode, false);
		}
	}

	public void Mycopy(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the clipboard's primary clip, under the label "text".
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** Pays through the pay SDK; its results reach the engine as PayResult events. */
	public void startPay(float reqFee, String tradeDesc, String blackPlatId, int payPlat, String extra,
			int app_channel, int payCode, String Sign) {
		ThirdInfo info = new ThirdInfo();
		// The float goes out as text: 6f becomes "6.0".
		info.setMoney(String.valueOf(reqFee));
		info.setPriciePointName(tradeDesc);
		info.setCpparam(blackPlatId);
		// app_channel goes out as the channel, so 7 becomes "7".
		info.setQd(String.valueOf(app_channel));
		info.setSign(Sign);
		// The partner, app id and return URL come from the app's meta-data, not from the caller.
		info.setPartnerId(MiscHelper.getAppInterMetaStr(this, "PAY_PARTNER_ID"));
		info.setAppId(MiscHelper.getAppInterMetaStr(this, "PAY_APP_ID"));
		info.setReturn_url(MiscHelper.getAppInterMetaStr(this, "PAY_RETURN_URL"));
		info.setAppName(getApplicationInfo().loadLabel(getPackageManager()).toString());
		info.setPackageName(getPackageName());
		// Shown before the request starts; ThirdManager keeps only one dialog, so a new pay
		// replaces any earlier one.
		ThirdManager.getInstance().showLoading(this);
		AliManager.getInstance().pa(this, info, payCallback, handler);
	}

	private void showRechargeDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 1 answers the prompt as confirmed and 0 below as declined; the dialog is
						// not cancelable, so the player must pick one.
						MiscHelper.nativesetCZResult(1);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MiscHelper.nativesetCZResult(0);
					}
				}).show();
	}

	/** ways 0 shares to a chat, any other to the timeline. */
	private void shareWebPage(String url, int ways, String title, String content) {
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
		message.title = title;
		message.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time in milliseconds makes the transaction name differ between shares made in
		// different milliseconds.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = ways == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	private void wxPay(Bundle data) {
		PayReq req = new PayReq();
		req.appId = wxAppId;
		req.partnerId = data.getString("partnerid");
		req.prepayId = data.getString("prepayid");
		// The bundle key is "package1", not "package".
		req.packageValue = data.getString("package1");
		req.nonceStr = data.getString("noncestr");
		req.timeStamp = data.getString("timestamp");
		req.sign = data.getString("sign");
		api.sendReq(req);
	}

	private void qqLogin() {
		QQSignIn.login(this, MiscHelper.getAppInterMetaStr(this, "QQ_APP_ID"), new QQSignIn.Listener() {
			@Override
			public void onResult(int ret, String openId) {
				MiscHelper.nativeDispatchEvent("QQLogin", json("ret", "" + ret, "openid", openId), false);
			}
		});
	}

	/** "latitude,longitude" of the first enabled provider's last known location, "" when none. */
	private String lastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are asked, in the order LocationManager lists them; the first one
		// with a cached fix wins, so 10.5 and 20.25 give "10.5,20.25".
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return location.getLatitude() + "," + location.getLongitude();
			}
		}
		return "";
	}

	private static String json(String key1, String value1, String key2, String value2) {
		try {
			// put returns the same object, so both pairs land in one JSON object.
			return new JSONObject().put(key1, value1).put(key2, value2).toString();
		} catch (JSONException e) {
			// Turns the checked exception into an unchecked one, so callers need no catch.
			throw new IllegalStateException(e);
		}
	}
}
