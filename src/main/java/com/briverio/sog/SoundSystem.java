/*
 * A static sound layer over one SoundPool with 64-entry tables. LoadWavFile looks up a file name
 * in snds_map and fills the next buffer slot. RequestSndId hands out a stream slot, and
 * SetBuffIdForSndId binds a buffer to it before Play, Pause, Stop and the queries use that slot.
 * InitSndMap must run before any load, because it sets the context and the name table. For
 * one-shot sounds, playing state is worked out from elapsed time against the stored duration, not
 * asked of SoundPool.
 */
package com.briverio.sog;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.briverio.sogfree.R;

import java.util.HashMap;

public class SoundSystem {
	public static Context my_context;
	public static SoundPool sndPool;
	public static int[] snd_ids;
	public static SndStreamEntry[] snd_entries;
	public static SndResDuration[] buffer_entries;
	public static int current_snd = 0;
	public static int current_snd_stream = 0;
	static HashMap<String, SndResDuration>	snds_map;
	static boolean sounds_map_inited = false;
	
	static {
		// At most 10 sounds play at once, on the music stream.
		sndPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		// snd_ids and buffer_entries are indexed by buffer ids from LoadWavFile; snd_entries is
		// indexed by slot ids from RequestSndId.
		snd_ids = new int[64];
		snd_entries = new SndStreamEntry[64];   
		buffer_entries = new SndResDuration[64];
		current_snd = 0;
		current_snd_stream = 0;
		snds_map = new HashMap<String, SndResDuration>();
		sounds_map_inited = false;		
	}
	
	public static void SetBuffIdForSndId(int stream_id, int buffer_id)
	{
		// Ids are not range-checked, so an index outside 0..63 throws here.
		if (snd_entries[stream_id] != null) {
			snd_entries[stream_id].snd_id = snd_ids[buffer_id];
			snd_entries[stream_id].snd_res = buffer_entries[buffer_id];
		}
	}
	
	public static int RequestSndId()
	{
		int i;
		// Returns the first empty slot, so slots freed by ReleaseSndId are reused; returns -1 when
		// all 64 are taken.
		for (i = 0; i < snd_entries.length; i++) {
			if (snd_entries[i] == null) {
				snd_entries[i] = new SndStreamEntry();
				snd_entries[i].idx = i;
				return i;
			}
		}
		return -1;
	}
	
	public static void ReleaseSndId(int id)
	{
		if (snd_entries[id] != null) {
			sndPool.stop(snd_entries[id].stream_id);
			snd_entries[id] = null;
		}
	}
	
	public static void InitSndMap(Context ctx) {
		my_context = ctx;
		snds_map.put("alert.wav", new SndResDuration(R.raw.alert, 754));
		snds_map.put("altimeter.wav", new SndResDuration(R.raw.altimeter, 269));
		snds_map.put("beep1.wav", new SndResDuration(R.raw.beep1, 920));
		snds_map.put("biggun.wav", new SndResDuration(R.raw.biggun, 1809));
		snds_map.put("bomb.wav", new SndResDuration(R.raw.bomb, 700));
		snds_map.put("bulletshot1.wav", new SndResDuration(R.raw.bulletshot1, 308));
		snds_map.put("bulletshot2.wav", new SndResDuration(R.raw.bulletshot2, 390));
		snds_map.put("emptychamber.wav", new SndResDuration(R.raw.emptychamber, 235));
		snds_map.put("engine.wav", new SndResDuration(R.raw.engine, 1999));
		snds_map.put("flakcanon.wav", new SndResDuration(R.raw.flakcanon, 906));
		snds_map.put("flakrocket.wav", new SndResDuration(R.raw.flakrocket, 2247));
		snds_map.put("groundexplosion.wav", new SndResDuration(R.raw.groundexplosion, 1820));
		snds_map.put("menu_back.wav", new SndResDuration(R.raw.menu_back, 553));
		snds_map.put("menu_click.wav", new SndResDuration(R.raw.menu_click, 248));
		snds_map.put("menu_scroll.wav", new SndResDuration(R.raw.menu_scroll, 16));
		snds_map.put("menu_shot.wav", new SndResDuration(R.raw.menu_shot, 2698));
		snds_map.put("missile.wav", new SndResDuration(R.raw.missile, 1504));
		snds_map.put("nojoy.wav", new SndResDuration(R.raw.nojoy, 704));
		snds_map.put("smallgun.wav", new SndResDuration(R.raw.smallgun, 1287));
		snds_map.put("spedometer.wav", new SndResDuration(R.raw.spedometer, 683));
		snds_map.put("thunder.wav", new SndResDuration(R.raw.thunder, 1994));
		snds_map.put("watersplash.wav", new SndResDuration(R.raw.watersplash, 2801));
		sounds_map_inited = true;
		// Clearing every slot drops any ids handed out earlier, but current_snd is not reset.
		for (int i = 0; i < snd_entries.length; i++) {
			snd_entries[i] = null;
			buffer_entries[i] = null;
		}
	}
	
	public static int LoadWavFile(String filepath) {		
		try {
			int res_id;
			// Buffer ids rise by one per call and are never reused. An unknown name gives a null
			// snd_res, and a 65th load overruns the array. Both exceptions are caught and -1
			// returned.
			SndResDuration snd_res = snds_map.get(filepath);
			res_id = snd_res.rid;
			snd_ids[current_snd] = sndPool.load(my_context, res_id, 1);
			buffer_entries[current_snd] = snd_res;
			current_snd++;
			return current_snd - 1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public static void SetLoop(int idx) {
		try {
			if (snd_entries[idx] != null) {
				// -1 makes SoundPool repeat forever; it only takes effect on the next Play, which
				// passes the loop count to play.
				snd_entries[idx].loop_entry = -1;
			}
		} catch(Exception e) { 
			e.printStackTrace();
		};
	}
	
	public static void Play(int idx) {
		try {
			if (snd_entries[idx] != null) {
				AudioManager audioManager = (AudioManager) my_context.getSystemService(Context.AUDIO_SERVICE);
				float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Volume is the music stream's level as a fraction; e.g. 7 of 15 gives about 0.47.
				float volume = actualVolume / maxVolume;
				if (snd_entries[idx].state == SndStreamEntry.STATE_PAUSED) {
					sndPool.resume(snd_entries[idx].stream_id);
					snd_entries[idx].state = SndStreamEntry.STATE_PLAYING;
					// Resuming restarts the clock, so IsPlaying counts the full duration again
					// from the resume.
					snd_entries[idx].start_millis = System.currentTimeMillis();
				} else {
					// The previous stream is unlooped, resumed and stopped before a new one
					// starts, so a paused or looping instance does not go on beside it.
					sndPool.setLoop(snd_entries[idx].stream_id, 0);
					sndPool.resume(snd_entries[idx].stream_id);
					sndPool.stop(snd_entries[idx].stream_id); 
					snd_entries[idx].stream_id = sndPool.play(snd_entries[idx].snd_id, volume, volume, 1, snd_entries[idx].loop_entry, 1.0f);
					snd_entries[idx].start_millis = System.currentTimeMillis();
				}
				snd_entries[idx].state = SndStreamEntry.STATE_PLAYING;
			}
		} catch(Exception e) { e.printStackTrace(); };
	}
	
	public static void Stop(int idx) {
		try {
			if (snd_entries[idx] != null) {
				sndPool.resume(snd_entries[idx].stream_id);
				sndPool.stop(snd_entries[idx].stream_id);
				// Zeroing start_millis makes a looping entry read as not playing.
				snd_entries[idx].start_millis = 0;
				snd_entries[idx].state = SndStreamEntry.STATE_STOPPED;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void Pause(int idx) {
		try {
			if (snd_entries[idx] != null) {
				if (snd_entries[idx].state == SndStreamEntry.STATE_PLAYING) {
					sndPool.pause(snd_entries[idx].stream_id);
					snd_entries[idx].start_millis = 0;
					snd_entries[idx].state = SndStreamEntry.STATE_PAUSED;
				}
			}
		} catch(Exception e) { e.printStackTrace(); };
	}
	
	public static int GetPlaybackHeadPosition(int idx) {
		return 0;
	}
	
	public static int GetPlaybackLength(int idx) {
		return 0;
	}
	
	public static void SetVolume(int idx, float vol) {
		try {
			if (snd_entries[idx] != null) {
				sndPool.setVolume(snd_entries[idx].stream_id, vol, vol);
			}
		} catch(Exception e) { e.printStackTrace(); };
	}
	
	public static void SetPlayPitch(int idx, float pitch) {
		if (snd_entries[idx] != null) {
			// Pitch is clamped to 0.5..2.0, SoundPool's rate range; e.g. 3.0 becomes 2.0.
			if (pitch < 0.5) pitch = 0.5f;
			else if (pitch > 2) pitch = 2.0f;
			sndPool.setRate(snd_entries[idx].stream_id, pitch);
		}	
	}
	
	public static boolean IsPlaying(int idx) {
		try {
			if (snd_entries == null)
				return false;
			if (snd_entries[idx] != null) {
				// A looping entry counts as playing while start_millis is non-zero: Play sets it,
				// and Stop and Pause clear it. A one-shot entry plays until elapsed time passes
				// its length; e.g. 1000 ms after start with 754 ms length it returns false and is
				// marked stopped. An unbound snd_res throws, is caught and gives false.
				if (snd_entries[idx].loop_entry == -1) {
					return (snd_entries[idx].start_millis !=0);
				} else {
					if ((System.currentTimeMillis() - snd_entries[idx].start_millis) > snd_entries[idx].snd_res.millis) {
						snd_entries[idx].state = SndStreamEntry.STATE_STOPPED;
						return false;
					}
					return true;
				}
			}
		} catch(Exception e) { e.printStackTrace(); };
		return false;
	}
	
	// Returns 2 when paused, 3 when playing, 1 otherwise
	public static int GetPlayBackState(int idx) {
		if (snd_entries == null)
			return 1;
		// Paused is checked first because IsPlaying would see a paused one-shot's zeroed start
		// time as ended and mark it stopped.
		if  ((snd_entries != null) && (snd_entries[idx] != null) && (snd_entries[idx].state == SndStreamEntry.STATE_PAUSED)) {
			return 2;
		} else if (IsPlaying(idx)) {
			return 3;
		}
		return 1;
	}
	
	public static void CleanUp() {
		try {
			// Only slots below current_snd, the count of loaded buffers, are stopped. The pool is
			// released in every case and cannot play afterwards.
			for (int i = 0; i < current_snd; i++) {
				if (snd_entries[i] != null) {
					sndPool.stop(snd_entries[i].stream_id);
					snd_entries[i] = null;
				}	
			}
		} catch (Exception e) { e.printStackTrace(); }
		sndPool.release();
	}
	
	public static int arr22int(byte[] block, int offset) {
		  int r, a, b;
		  
		  // Two bytes are read as an unsigned little-endian 16-bit value; e.g. 0x34, 0x12 gives
		  // 0x1234 = 4660.
		  a = (block[offset] & 0xff);
		  b = (block[offset + 1] & 0xff);
		  
		  r = b<<8 | a;
		  
		  return r;
	}
	
	// Reads 4 bytes as a little-endian int
	public static int arr2long(byte[] block, int offset) {
		  // e.g. bytes 01 00 00 00 give 1; a top byte of 0x80 or above gives a negative int.
		  int a = 0;

	      byte[] array = new byte[4]; // copy of the 4 bytes
	      int j = 0;
	      for (int i = offset; i < offset + array.length; i++) {
	         array[j++] = block[i];
	      }
	      int shift = 0;
	      // Byte j is placed at bits 8*j.
	      for (int i = 0; i < 4*8; i += 8) {
	         a |= (array[shift] & 0xff) << i;
	         shift++;
	      }
	      return a;
	}
}
