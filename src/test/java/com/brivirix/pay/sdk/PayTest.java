/*
 * Drives the game's pay flow under Robolectric. Each test starts the activity, calls
 * MiscHelper.requestPay and reads the PayResult events that EngineShadow records. A local
 * PayServer, or a raw HttpServer on the PAY_SERVER port, answers the SDK's requests. The tests
 * check the result codes, the stored order, the chosen server index and the pay page WebView. The
 * last test drives WebViewManager's client directly to check loading, visibility and link routing.
 */
package com.brivirix.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;
import com.game.jni.MiscHelper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.szhlhy.lrs.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stub.host.EngineShadow;
import stub.host.Launcher;
import stub.host.PayServer;

/** The game's pay through the pay SDK to the pay server stand-in, and the pay page's routing. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String KEY = Launcher.PARTNER_KEY;
	private WXEntryActivity activity;
	private PayServer server;

	@Before
	public void start() {
		// Cleared first, so results left by an earlier test are not read as this one's.
		EngineShadow.calls.clear();
		Launcher.prepareDevice();
		activity = Robolectric.buildActivity(WXEntryActivity.class).create().start().resume().get();
	}

	@After
	public void stopServer() {
		// Some tests start no PayServer, so the field can be null here.
		if (server != null) {
			server.stop();
		}
	}

	private void pay(String orderNo, String key) {
		// Pays with fee 6f and channel 7, using the key as the sign; the order number travels as
		// blackPlatId.
		MiscHelper.requestPay(6f, "60钻石", orderNo, 1, "", 7, 1, key);
	}

	/** The next PayResult the engine gets, waiting for the SDK's background request. */
	private static JSONObject nextPayResult() throws Exception {
		// Up to 500 rounds of 20 ms, about ten seconds in all. The SDK's request runs on another
		// thread and its result is posted to the main looper, which only runs when idled here.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String call : EngineShadow.calls) {
				if (call.startsWith("nativeDispatchEvent(PayResult, ")) {
					// Removed, so the next call finds the following result.
					EngineShadow.calls.remove(call);
					// Keeps the text from the first '{' to the last '}', which is the JSON payload
					// inside the recorded call.
					return new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no PayResult: " + EngineShadow.calls);
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private WebView payPage() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// addContentView appends, so the newest child is the pay page.
		return (WebView) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void requestPayOpensThePayPageAndHandsTheOrderQueryToTheEngine() throws Exception {
		server = PayServer.start(activity, KEY);
		pay("order1001", KEY);
		JSONObject opened = nextPayResult();
		assertEquals("YES", opened.getString("code"));
		assertEquals("6.0", server.order("order1001").get("money"));
		assertEquals("60钻石", server.order("order1001").get("subject"));
		assertEquals("7", server.order("order1001").get("qn"));

		WebView page = payPage();
		// The server returns the pay page URL, which loads hidden and with network images blocked.
		assertEquals("https://localhost:18650/page?out_trade_no=order1001&money=6.0", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, page.getVisibility());
		assertTrue(page.getSettings().getBlockNetworkImage());

		// The order-query URL answers with the order's state, so marking the order paid changes
		// its reply.
		String queryUrl = opened.getString("url");
		assertEquals("unpaid", get(queryUrl));
		server.markPaid("order1001");
		assertEquals("paid", get(queryUrl));

		// Advancing the main looper by five seconds brings a second result, with code 1021.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		JSONObject noAlipay = nextPayResult();
		assertEquals("1021", noAlipay.getString("code"));

		// Paying with the same order number again is answered with 1005.
		pay("order1001", KEY);
		assertEquals("1005", nextPayResult().getString("code"));
	}

	@Test
	public void aWrongKeyGetsTheServersErrorCode() throws Exception {
		server = PayServer.start(activity, KEY);
		pay("order1002", "not-the-key");
		JSONObject result = nextPayResult();
		// A sign made with the wrong key ends with 1003, no url key and no stored order.
		assertEquals("1003", result.getString("code"));
		assertFalse(result.has("url"));
		assertNull(server.order("order1002"));
	}

	@Test
	public void aServerDownGives1007AndTheNextServer() throws Exception {
		// No server is listening, so the request fails with 1007 and the stored index moves from 1
		// to 2.
		pay("order1003", KEY);
		assertEquals("1007", nextPayResult().getString("code"));
		assertEquals(2, SharedPerferUtil.getInstance().getTag(activity));
	}

	@Test
	public void afterThreeFailedServersTheInitServerChoosesOne() throws Exception {
		int port = Uri.parse(MiscHelper.getAppInterMetaStr(activity, "PAY_SERVER")).getPort();
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		failing.createContext("/", exchange -> {
			// Every path fails with 503 except the init call on server 4, which answers with the
			// single byte '2'.
			boolean init = exchange.getRequestURI().getPath().equals("/4/init");
			// A length of -1 sends headers with no body; 1 announces the one-byte body.
			exchange.sendResponseHeaders(init ? 200 : 503, init ? 1 : -1);
			if (init) {
				exchange.getResponseBody().write('2');
			}
			exchange.close();
		});
		failing.start();
		try {
			// Starting on server 3, the last of the three, makes a failure fall through to the
			// init server.
			SharedPerferUtil.getInstance().setTag(activity, 3);
			pay("order1004", KEY);
			assertEquals("1007", nextPayResult().getString("code"));
			// The index 2 that the init server answered is the one stored.
			assertEquals(2, SharedPerferUtil.getInstance().getTag(activity));
		} finally {
			failing.stop(0);
		}
	}

	@Test
	public void payPageRoutesLinksToTheirAppsAndShowsLoading() {
		// true keeps the page hidden, yet the finished page still turns visible below.
		WebViewManager manager = new WebViewManager(activity, true);
		manager.showWebView("https://localhost/page", null);
		WebView page = manager.webView;
		WebViewClient client = shadowOf(page).getWebViewClient();

		// Starting a page shows the manager's loading dialog.
		client.onPageStarted(page, "https://localhost/page", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Finishing the page closes the loading dialog, shows the page, unblocks images and keeps
		// the WebView alive.
		client.onPageFinished(page, "https://localhost/page");
		assertFalse(loading.isShowing());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertFalse(page.getSettings().getBlockNetworkImage());
		assertFalse(shadowOf(page).wasDestroyCalled());

		String alipay = "alipays://platformapi/startApp?appId=20000067";
		// Without Alipay installed, the link is consumed and the pay page URL is opened instead.
		assertTrue(client.shouldOverrideUrlLoading(page, alipay));
		assertEquals("https://localhost/page", shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo alipayApp = new PackageInfo();
		alipayApp.packageName = "com.eg.android.AlipayGphone";
		// Once Alipay's package is installed, the same link is opened as it is.
		shadowOf(activity.getPackageManager()).installPackage(alipayApp);
		client.shouldOverrideUrlLoading(page, alipay);
		assertEquals(alipay, shadowOf(activity).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1");
		assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());

		// An https link stays inside the WebView and starts no activity.
		client.shouldOverrideUrlLoading(page, "https://api.ulopay.com/pay");
		assertEquals("https://api.ulopay.com/pay", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
