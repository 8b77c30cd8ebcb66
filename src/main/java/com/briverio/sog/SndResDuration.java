package com.briverio.sog;

/**
 * Pairs a raw sound resource id with its length in milliseconds, which IsPlaying uses to judge
 * when a one-shot sound has ended.
 */
public class SndResDuration {
	public int rid;
	public long millis;
	
	SndResDuration(int _rid, long _millis) {
		rid = _rid;
		millis = _millis;
	}
}
