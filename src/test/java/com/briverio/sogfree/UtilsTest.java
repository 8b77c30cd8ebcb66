package com.briverio.sogfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.briverio.sog.natives.Utils;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends GameHarness {
	/**
	 * Gives the first recorded request that contains part, or null if none does.
	 */
	private static String tracked(String part) {
		for (String request : tracked)
			if (request.contains(part))
				return request;
		return null;
	}

	private static String awaitTracked(String part) throws InterruptedException {
		// Waits first, since tracking requests go out off the test thread.
		await(() -> tracked(part) != null);
		return tracked(part);
	}

	@Test
	public void webRequestIsSignedAndItsAnswerReachesTheEngine() throws Exception {
		bootEngine(startGame().get());
		Utils.StartAsyncHttpRequest("http://tracker.example/scores.php?player=DEVUUID", 7);
		await(() -> engine().contains("RequestEnded(answer, 7)"));

		// The request is expected with DEVUUID replaced by the padded identifier and
		// "&version=1.1" appended. Its hash is the lowercase hex MD5 of that whole URL, sent as
		// security_hash.
		String signed = "http://tracker.example/scores.php?player=" + Utils.Android_ID + "&version=1.1";
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes()))
			hash.append(String.format("%02x", 0xFF & b));
		assertTrue(tracked.contains(signed.substring("http://tracker.example".length()) + "&security_hash=" + hash));

		// Port 1 gets no answer, yet the engine is still told, with empty text.
		Utils.StartAsyncHttpRequest("http://tracker.example:1/scores.php", 8);
		await(() -> engine().contains("RequestEnded(, 8)"));
	}

	@Test
	public void startTracksTheDeviceAndHandsTheEngineNothing() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		bootEngine(startGame().get());
		String request = awaitTracked("iphone_id=9774d56d682e549c000000000000000000000000&app_id=1036&");

		assertTrue(request.contains("&event_name=START_APP&"));
		Thread.sleep(500);
		// Half a second gives the start request's answer time to arrive, and none of it may reach
		// the engine.
		assertFalse(engine().toString().contains("RequestEnded"));
	}

	@Test
	public void barLoadsWithANetworkShowsWhenLoadedAndHides() {
		SOGActivity activity = startGame().get();
		WebView bar = activity.findViewById(R.id.WebView01);
		activity.getSystemService(WifiManager.class).setWifiEnabled(false);
		assertEquals(0, Utils.GetNetworkStatus());
		Utils.StartAsyncHttpRequest("SHOWBAR", 0);
		// Idling the main looper runs the work the request posted there.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(bar).getLastLoadedUrl());

		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// Status reads 0 with no network, 1 on a mobile network and 2 with Wi-Fi on.
		assertEquals(1, Utils.GetNetworkStatus());
		activity.getSystemService(WifiManager.class).setWifiEnabled(true);
		assertEquals(2, Utils.GetNetworkStatus());
		Utils.StartAsyncHttpRequest("SHOWBAR", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(bar).getLastLoadedUrl().startsWith("http://tracker.example/app_bar/getapps.php?app_id=1036&app_ver=1.0&iphone_id="
				+ SOGActivity.UNIQUE_DEVICE_IDENTIFIER + "&device=" + SOGActivity.DEVICEIDENTIFIER
				+ "&firmware=" + SOGActivity.FIRMWAREVERSION + "&screen_size=" + SOGActivity.SCREENSIZE + "&timestamp="));
		shadowOf(bar).getWebChromeClient().onProgressChanged(bar, 50);
		// The bar stays hidden while the page is half loaded and shows once progress reaches 100.
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(bar).getWebChromeClient().onProgressChanged(bar, 100);
		assertEquals(View.VISIBLE, bar.getVisibility());

		Utils.StartAsyncHttpRequest("HIDEBAR", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());

		Utils.StartAsyncHttpRequest("SHOWBAR", 0);
		shadowOf(Looper.getMainLooper()).idle();
		// After a load error, reaching 100 does not show the bar.
		shadowOf(bar).getWebViewClient().onReceivedError(bar, -2, "no host", shadowOf(bar).getLastLoadedUrl());
		shadowOf(bar).getWebChromeClient().onProgressChanged(bar, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void buyOpensTheFullGamesStorePage() {
		SOGActivity activity = startGame().get();
		Utils.StartAsyncHttpRequest("BUY", 0);

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// No looper idle is needed here, because the intent has already started when the call
		// returns.
		assertEquals("market://details?id=com.briverio.sog", store.getDataString());
	}

	@Test
	public void dieTracksTheCloseThenFinishes() throws Exception {
		SOGActivity activity = startGame().get();
		Utils.StartAsyncHttpRequest("DIE", 0);

		assertTrue(awaitTracked("event_name=CLOSE_APP").contains("app_id=1036"));
		// The activity's finish is awaited in the same way as the tracked request.
		await(activity::isFinishing);
	}
}
