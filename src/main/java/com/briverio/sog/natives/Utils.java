/*
 * Bridge between the native engine and Android. Native methods set up and tear down the engine.
 * GetNetworkStatus reports connectivity as 0, 1 or 2. StartAsyncHttpRequest takes either a fixed
 * command word, which it routes to the activity through SOGActivity.instance, or a URI, which it
 * fetches on a new thread.
 */
package com.briverio.sog.natives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.briverio.sog.AsyncHttpRequest;
import com.briverio.sog.GameView;
import com.briverio.sogfree.SOGActivity;

public class Utils {
	public static void Print(String what){
		System.out.println(what);
	}
	public static native void DestroyAll();
	public static native void Register();
	public static native void InitAll();
	public static native void SetResolution(int w, int h);
	
	/**
	 * Filled by SOGActivity.onCreate with the padded Android ID, the telephony device ID, or
	 * "BADID".
	 */
	public static String Android_ID = null;
	
	/**
	 * Returns 2 when Wi-Fi is enabled (not necessarily connected), 1 when the telephony network
	 * type is non-zero, and 0 otherwise.
	 */
	public static int GetNetworkStatus(){
		int status = 0; // no net
		WifiManager wm = (WifiManager)GameView.game_context.getSystemService(Context.WIFI_SERVICE);
		if(wm.isWifiEnabled()){
			status = 2;
		}else{
			TelephonyManager tm = (TelephonyManager) GameView.game_context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm.getNetworkType() > 0){
				status = 1;
			}
		}
		return status;
	}
	/**
	 * The exact strings BUY, SHOWBAR, HIDEBAR and DIE act on the activity, so SOGActivity.instance
	 * must already be set. Any other string becomes an AsyncHttpRequest on its own thread, with
	 * what passed along unchanged.
	 */
	public static void StartAsyncHttpRequest(String uri,int what){
		if(uri.equals("BUY")){
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse("market://details?id=com.briverio.sog")); 
			SOGActivity.instance.startActivity(intent);
		}else if(uri.equals("SHOWBAR")){
			SOGActivity.instance.ShowBar();
		}else if(uri.equals("HIDEBAR")){
			SOGActivity.instance.HideBar();
		}else if(uri.equals("DIE")){
			SOGActivity.instance.Close();
		}else{
			new Thread(new AsyncHttpRequest(uri,what)).start();
		}
	}
}
