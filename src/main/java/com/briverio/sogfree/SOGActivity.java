/*
 * Main activity hosting the GameView GL surface and a WebView bar. onCreate sets fullscreen,
 * resolves the writable folder that SoundSystem_AT reads sounds from, and builds device strings
 * and a 40-character ID. It then records the APK path, sets the EGL config and renderer, and sends
 * a start event through Utils. The static instance lets Utils call ShowBar, HideBar and Close from
 * any thread; these post to a Handler so the WebView is touched on the UI thread. Lifecycle calls
 * and accelerometer readings reach the native engine only once GameRenderer.lib_loaded is true.
 */
package com.briverio.sogfree;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briverio.sog.GameRenderer;
import com.briverio.sog.GameView;
import com.briverio.sog.natives.Game;
import com.briverio.sog.natives.InputMgr;
import com.briverio.sog.natives.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Date;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class SOGActivity extends Activity implements SensorEventListener {
	private GameView gameView;
	public static String apkFilePath = null;
	/**
	 * Set in onCreate; SoundSystem_AT builds its asset paths from it, so sounds can only load
	 * after that.
	 */
	public static String writeFolderPath = null;
	public static SOGActivity instance = null;
	private SensorManager mSensorManager = null;
	
	public static int APPID = 1036;
	public static float _APPVERSION = 1.0f;
	public static String UNIQUE_DEVICE_IDENTIFIER = null;
	public static String DEVICEIDENTIFIER = null;
	public static String FIRMWAREVERSION = null;
	public static String SCREENSIZE = "800x480";
	/**
	 * Shared by ShowBar/HideBar and the WebView callbacks: the bar only becomes visible while
	 * shown is true and error is false.
	 */
	public static boolean sgnBarShown = false;
	public static boolean sngBarError = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,      
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);

        gameView = (GameView) findViewById(R.id.glsurfaceview);
        
        File ff = getDir("Documents",0);
        
        if(ff != null){
        	writeFolderPath = ff.getAbsolutePath();
        }
        // Fallback for when getDir returned null.
        if(writeFolderPath == null){
        	writeFolderPath = "/data/data/com.briverio.sogfree";
        }
        
        // Only brand, model and the release string are used. They are URL-encoded because they go
        // into query strings. Any failure leaves FIRMWAREVERSION and DEVICEIDENTIFIER null.
        try{
        	Class<?> c = Class.forName("android.os.Build");
        	Build b = new Build();
        	Build.VERSION v = new Build.VERSION();
        	Field boardname = c.getField("BOARD");
        	String _board = (String) boardname.get(b);
        	Field brandname = c.getField("BRAND");
        	String _brand = (String) brandname.get(b);
        	Field device = c.getField("DEVICE");
        	String _device = (String) device.get(b);
        	Field model = c.getField("MODEL");
        	String _model = (String) model.get(b);
        	Field product = c.getField("PRODUCT");
        	String _product = (String) product.get(b);
        	Field manufacturer = c.getField("MANUFACTURER");
        	String _manufacturer = (String) manufacturer.get(b);
        	
        	FIRMWAREVERSION = URLEncoder.encode(Build.VERSION.RELEASE);
        	DEVICEIDENTIFIER = URLEncoder.encode(_brand+" "+_model);
		}catch(Exception e){
			
		}
        
        // Pads with '0' or truncates to 40 characters: a 16-character ID gets 24 zeros appended.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if(android_id != null){
        	// pad or cut the id to 40 characters
        	char[] s = new char[40];
        	for(int i=0;i<40;i++){
        		if(i < android_id.length()){
        			s[i] = android_id.charAt(i);
        		}else
        			s[i] = '0';
        	}
        	UNIQUE_DEVICE_IDENTIFIER = new String(s);
        	Utils.Android_ID = new String(s);
        }else{
        	// In this branch UNIQUE_DEVICE_IDENTIFIER stays null; only Utils.Android_ID receives
        	// the device ID or "BADID".
        	TelephonyManager teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	String imei = teleManager.getDeviceId();
        	if(imei != null){
        		Utils.Android_ID = imei;
        	}else{
        		Utils.Android_ID = "BADID";
        	}
        }
        PackageManager packMgmr = getPackageManager();
        try{
	        ApplicationInfo appInfo = packMgmr.getApplicationInfo("com.briverio.sogfree",0);
	        // Stays null if the package lookup fails.
	        apkFilePath = appInfo.sourceDir;
	        
        }catch (PackageManager.NameNotFoundException e){
        	e.printStackTrace();
        }

        try{
	        // start engine
	        gameView.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
	      	  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
	      		  // Key/value pairs ending with EGL_NONE ask for a 24-bit depth buffer. The
	      		  // stencil value at index 3 is Java's default 0. Only the first matching config
	      		  // is returned.
	      		  int attributes[] = new int[5];
	      		  attributes[0] = EGL10.EGL_DEPTH_SIZE;
	      		  attributes[1] = 24;
	      		  attributes[2] = EGL10.EGL_STENCIL_SIZE;
	      		  attributes[4] = EGL10.EGL_NONE;
	      		  EGLConfig configs[] = new EGLConfig[1];
	      		  int result[] = new int[1];
	      		  egl.eglChooseConfig(display, attributes, configs, 1, result);
	      		  return configs[0];
	      	  }
	        });
	        gameView.setRenderer(new GameRenderer(getAssets()));
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        
	        // Initialize WebView
	        final WebView mWebView = (WebView) findViewById(R.id.WebView01);
	        WebSettings webSettings = mWebView.getSettings();
	        webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			// Reveals the bar only when a page finishes loading, the bar is still wanted and no
			// load error occurred.
			mWebView.setWebChromeClient(new WebChromeClient(){
		        public void onProgressChanged(WebView view, int progress){
		            if(progress == 100 && sgnBarShown){
		            	if(sngBarError == false){
		            		mWebView.setVisibility(View.VISIBLE);
		            	}
		            }
		        }
		    });
			// A load error hides the bar and sets the flag, so a later progress of 100 does not
			// show it.
			mWebView.setWebViewClient(new WebViewClient(){
				  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
					  mWebView.setVisibility(View.GONE);
						sngBarError = true;
				  }
			});

	        
	        // One timestamp serves as both current_time and event_date; the request goes out on
	        // its own thread through Utils.
	        long TIMESTAMP = new Date().getTime();
	        String _started_post = "http://tracker.example/tracking_v2/process_queue.php?iphone_id="+
	        UNIQUE_DEVICE_IDENTIFIER+"&app_id="+APPID+"&version="+_APPVERSION+
	        "&tier=10&current_time="+TIMESTAMP+
	        "&event_name=START_APP&event_value=&event_date="+TIMESTAMP;
	        Utils.StartAsyncHttpRequest(_started_post,-1);
        }catch (Exception e){
        	e.printStackTrace();
        }
	}
	/**
	 * Only sends the close event; it does not finish the activity.
	 */
	public void Close(){
		long TIMESTAMP = new Date().getTime();
        String _closed_post = "http://tracker.example/tracking_v2/process_queue.php?iphone_id="+
        UNIQUE_DEVICE_IDENTIFIER+"&app_id="+APPID+"&version="+_APPVERSION+
        "&tier=10&current_time="+TIMESTAMP+
        "&event_name=CLOSE_APP&event_value=&event_date="+TIMESTAMP;
   	 	Utils.StartAsyncHttpRequest(_closed_post,-9854);
	}
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	final Handler mHandler = new Handler();
	final Runnable showBar = new Runnable(){
		public void run(){
			showBarInUi();
		}
	};
	/**
	 * Safe to call from a non-UI thread such as the native side, because the WebView work is
	 * posted to mHandler.
	 */
	public void ShowBar(){
		mHandler.post(showBar);
	}
	/**
	 * Does nothing without a network; otherwise it loads the bar page and resets the flags, and
	 * visibility is set later by onProgressChanged.
	 */
	public void showBarInUi(){
		
		int net_var = Utils.GetNetworkStatus();
		if(net_var != 0){ // 0 means no net
			long TIMESTAMP = new Date().getTime();
		 
			WebView mWebView = (WebView) findViewById(R.id.WebView01);
			String _link = "http://tracker.example/app_bar/getapps.php?app_id="+
			APPID+"&app_ver="+_APPVERSION+"&iphone_id="+UNIQUE_DEVICE_IDENTIFIER+
			"&device="+DEVICEIDENTIFIER+"&firmware="+FIRMWAREVERSION+"&screen_size="+SCREENSIZE+"&timestamp="+TIMESTAMP;
			System.out.println("LINK: "+_link);
			mWebView.loadUrl(_link);
			sgnBarShown = true;
			sngBarError = false;
		}
	}
	public void HideBar(){
		// Cleared before posting so that a load finishing in between does not reveal the bar
		// again.
		sgnBarShown = false;
		mHandler.post(hideBar);
	}
	final Runnable hideBar = new Runnable(){
		public void run(){
			hideBarInUi();
		}
	};
	public void hideBarInUi(){
		WebView mWebView = (WebView) findViewById(R.id.WebView01);
		mWebView.setVisibility(View.GONE);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        if(GameRenderer.lib_loaded){
        	Game.FreePause();
        }
        gameView.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(mSensorManager == null)
        	mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        if(GameRenderer.lib_loaded){
        	Game.FreeResume();
        }
        gameView.onResume();
    }
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent se) {
		if(se.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			if(GameRenderer.lib_loaded){
				final float ConvertToGs = 9.8f;
				// Converts m/s² to g and flips the sign: a reading of 9.8 on z becomes -1.0.
				InputMgr.SetAcceleration(se.values[0]/-ConvertToGs, se.values[1]/-ConvertToGs, se.values[2]/-ConvertToGs );
			}
		}
		
	}
}
