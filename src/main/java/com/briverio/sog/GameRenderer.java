/*
 * Drives the native game from the GL render thread. The first frame loads the "sog" library,
 * registers and initialises native code with the current size, creates the writable asset and
 * document folders, and passes those paths and the APK path on. Later frames render. A surface
 * created after the library is loaded starts a countdown that clears to black and then has native
 * code reload textures before rendering resumes.
 */
package com.briverio.sog;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import com.briverio.sog.natives.FileMgr;
import com.briverio.sog.natives.Game;
import com.briverio.sog.natives.Utils;
import com.briverio.sogfree.SOGActivity;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

    private AssetManager assetManager;
    private boolean initDone;
    /**
     * Countdown for the texture reload, where 0 means render normally. From 5, three frames only
     * decrement (5 to 4, 4 to 3, 3 to 2). At 2 the screen is cleared and the value set to 1, and
     * at 1 textures reload and it drops to 0. That gives five frames with no game render.
     */
    private int must_reload_textures = 0;
    private int scrWidth;
    private int scrHeight;
    public static boolean lib_loaded = false;
    
    public GameRenderer(AssetManager man) {
        assetManager = man;
        initDone = false;
    }

    
    public void init(AssetManager man) { 
    	
		System.loadLibrary("sog");
		lib_loaded = true;
		Utils.Register();
		Utils.InitAll();
		// GLSurfaceView calls onSurfaceChanged before the first onDrawFrame, so the size is
		// already known when init runs.
		Utils.SetResolution(scrWidth, scrHeight);

		String pathasset = SOGActivity.writeFolderPath + "/assets";
		String pathdocuments = SOGActivity.writeFolderPath;

		// try to create the directories if they don't exist
		File f = new File(pathasset);
		if (!f.exists())
			f.mkdirs();

		f = new File(pathdocuments);
		if (!f.exists())
			f.mkdirs();

		FileMgr.SetAppDir(pathasset);
		FileMgr.SetDocDir(pathdocuments);
		FileMgr.SetApkPath(SOGActivity.apkFilePath);

		Game.FreeInit();
    	
		initDone = true;
	}


	public void onDrawFrame(GL10 gl) {
		// Init runs lazily inside the first frame, so native setup happens on the GL thread with
		// its context current.
		if (initDone == false)
			init(assetManager);
		
		if (must_reload_textures > 0) {
			if (must_reload_textures == 2) {
				must_reload_textures = 1;
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			} else if (must_reload_textures == 1) {
				Game.FreeReloadTextures();
				must_reload_textures = 0;
			} else {
				must_reload_textures--;
			}
		} else
			Game.FreeRender();

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		scrWidth = width;
		scrHeight = height;
		SOGActivity.SCREENSIZE = width + "x" + height;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {		
		System.out.println("On surface created called!");
		// On the first creation the library is not loaded yet, so no reload is scheduled; init
		// handles that case.
		if (lib_loaded) {
			must_reload_textures = 5;
		}
	}
	
	public boolean mustSwap() {
		return true;
	}
}
