package com.briverio.sog;

/**
 * One playback slot: its loaded sound, its SoundPool stream, its loop count (-1 repeats, 0 once),
 * its last start time and its state.
 */
public class SndStreamEntry { 
	public final static int STATE_STOPPED = 1;
	public final static int STATE_PLAYING = 2;
	public final static int STATE_PAUSED = 3;
	
	public SndResDuration snd_res = null;
	public int snd_id = -1;
	public int stream_id = -1;
	public int loop_entry = 0;
	public long start_millis = 0;
	public int idx = 0;
	public int state = STATE_STOPPED;
	SndStreamEntry() { }
}
