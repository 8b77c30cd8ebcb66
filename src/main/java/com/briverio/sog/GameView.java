/*
 * A GL view that keeps the screen on, takes input focus, loads the sound name table and forwards
 * input to native queues. Back presses and releases become key events. Menu and search are
 * consumed without being forwarded. Each touch event is reduced to one pointer with a begin, move
 * or end phase, and trackball presses and moves are passed on.
 */
package com.briverio.sog;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.briverio.sog.natives.InputMgr;

public class GameView extends GLSurfaceView {
	/**
	 * Each constructor sets this, so it holds the context of the most recently built view.
	 */
	public static Context game_context;

	// Key event
	static final int KEY_PRESSED = 0;
	static final int KEY_RELEASED = 1;

	// Touch events
	static final int PHASE_BEGIN = 0;
	static final int PHASE_MOVE = 1;
	static final int PHASE_END = 2;

	// Cheer id
	static int cheer_id = -1;

	static int last_touch_count = 0;


	public GameView(Context _context) {
		super(_context);
		game_context = _context;
		init();
	}

	public GameView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		game_context = _context;
		init();
	}

	// Initialize the environment.
	private void init() {
		// Allow the screen stay awake.
		setKeepScreenOn(true);
		
		// we want to allow the game to have the input focus
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		SoundSystem.InitSndMap(getContext());
	}

	/**
	 * Always returns 0, so the forwarded back key reaches InputMgr as key code 0.
	 */
	private int translateKey(int key) {
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = false;		
		// Only back produces a key event; returning true consumes it, so the system does not
		// handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMgr.AddKeyEvent(translateKey(keyCode), KEY_PRESSED);
			isProcessed = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU ||
				   keyCode == KeyEvent.KEYCODE_SEARCH) {
			// need to be processed both down and up
			isProcessed = true;			
		}
		
		return isProcessed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMgr.AddKeyEvent(translateKey(keyCode), KEY_RELEASED);
			isProcessed = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU ||
				   keyCode == KeyEvent.KEYCODE_SEARCH) {
			// need to be processed both down and up
			isProcessed = true;
		}
		
		return isProcessed;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		try {
			int pointer_count = event.getPointerCount();
			int action = event.getAction();
			
			int pointer_index = 0;
			int pointer_id = event.getPointerId(0);
			
			// With several pointers the action also carries the index of the pointer that changed.
			// That index is extracted and the action masked to its base type; e.g. a second finger
			// down gives index 1 and ACTION_POINTER_DOWN. With one pointer, pointer 0 and the raw
			// action are used.
			if (pointer_count > 1) { //multitouch
				pointer_index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				
				pointer_id = event.getPointerId(pointer_index);

			    action = action & MotionEvent.ACTION_MASK;
	        }			
			
			// For ACTION_MOVE the index bits are zero, so only pointer 0's position is reported
			// for multi-finger moves.
			int x = (int) event.getX(pointer_index);
			int y = (int) event.getY(pointer_index);
	            
	        // Any other action, such as cancel, is sent as PHASE_BEGIN.
	        int phase = PHASE_BEGIN;
			if (action == MotionEvent.ACTION_DOWN) {
				phase = PHASE_BEGIN;
			} else if (action == MotionEvent.ACTION_MOVE) {
				phase = PHASE_MOVE;
			} else if (action == MotionEvent.ACTION_UP) {
				phase = PHASE_END;
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
				phase = PHASE_BEGIN;
			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				 phase = PHASE_END;
			}
			InputMgr.AddTouchEvent(x, y, phase, pointer_id);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning true keeps later events of the same gesture coming to this view.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent motionEvent) {
		
		switch(motionEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			InputMgr.TrackballPush();
			break;
		case MotionEvent.ACTION_MOVE:
			InputMgr.TrackballMove(motionEvent.getX(), motionEvent.getY());
			break;
		// Releases are consumed without being forwarded.
		case MotionEvent.ACTION_UP:			
			break;		
		}
		return true;
	}
}
