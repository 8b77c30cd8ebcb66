/*
 * Loads PCM WAV files from the app's writable folder into static-mode AudioTrack objects and
 * controls them by slot index. The parallel 64-entry arrays are filled in load order. LoadWavFile
 * checks a fixed header layout, fills one slot with its track, sample rate, length in seconds and
 * frame count, and returns the slot index or -1. The playback methods all read these same arrays.
 * Stop reloads the static buffer so a later Play starts from the beginning, and IsPlaying calls
 * Stop once the playback head reaches the slot's end frame.
 */
package com.briverio.sog;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.briverio.sogfree.SOGActivity;

import java.io.FileInputStream;

public class SoundSystem_AT {
	/**
	 * Tracks indexed by the value LoadWavFile returned; every other array here shares that index.
	 */
	public static AudioTrack[] snd_entries = new AudioTrack[64];
	/**
	 * Last head position seen while playing; only IsPlaying writes it.
	 */
	public static int[] last_frames = new int[64];
	public static int[] end_frames = new int[64];
	public static boolean[] loop_entry = new boolean[64];
	public static int[] sample_rates = new int[64];
	/**
	 * Sound duration in seconds, used to turn head frames into a time in GetPlaybackPosition.
	 */
	public static float[] entry_length = new float[64];
	/**
	 * Next free slot, which is also the count of sounds loaded so far; it only advances after a
	 * track is created.
	 */
	public static int current_snd = 0;
	/**
	 * Expects the canonical layout: RIFF, WAVE, an "fmt " chunk of exactly 16 bytes with format 1,
	 * then the "data" chunk straight after it. Any mismatch or exception returns -1 and does not
	 * advance current_snd.
	 */
	public static int LoadWavFile(String file){
		try{
			FileInputStream fis = new FileInputStream(SOGActivity.writeFolderPath+"/assets/data/"+file);
			
			byte chunk_id[] = new byte[4];
			fis.read(chunk_id,0,4);
			if((char) chunk_id[0] != 'R' ||
			   (char) chunk_id[1] != 'I' ||
			   (char) chunk_id[2] != 'F' ||
			   (char) chunk_id[3] != 'F'){
				System.out.println("bad wave signature");
				fis.close();
				return -1;
			}
			
			// Read the file size, it is not used
			byte fsize[] = new byte[4];
			fis.read(fsize,0,4);
			
			byte fileformat[]; 
			fileformat = new byte[4];
			fis.read(fileformat,0,4);
			if((char) fileformat[0] != 'W' ||
			   (char) fileformat[1] != 'A' ||
			   (char) fileformat[2] != 'V' ||
			   (char) fileformat[3] != 'E'){
				System.out.println("bad file format, not wave");
				fis.close();
				return -1;
			}
			
			// Read subchunk and chunk id ("fmt " string)
			fis.read(fileformat,0,4);
			if((char) fileformat[0] != 'f' ||
			   (char) fileformat[1] != 'm' ||
			   (char) fileformat[2] != 't' ||
			   (char) fileformat[3] != ' '){
				System.out.println("bad subchunk format, not fmt");
				fis.close();
				return -1;
			}
			// Check subchunk size is 16, (PCM)
			fis.read(fileformat,0,4);
			if(fileformat[0] != 0x10 ||
			   fileformat[1] != 0x00 ||
			   fileformat[2] != 0x00 ||
			   fileformat[3] != 0x00){
				System.out.println("bad subchunk size, not 16");
				fis.close();
				return -1;
			}	
			
			// Check audio format is 1 (PCM)
			fis.read(fileformat,0,2);
			if(fileformat[0] != 0x01 ||
			   fileformat[1] != 0x00){
				System.out.println("bad saudio format, not 1 must be compressed");
				fis.close();
				return -1;
			}
			
			
			// Read number of channels
			fis.read(fileformat, 0, 2);
			// Little-endian 16-bit value; 2 selects the stereo branch when the AudioTrack is built
			// below.
			int number_of_channels = arr22int(fileformat,0);
			// Sample Rate
			fis.read(fsize, 0, 4);
			int sample_rate = arr2long(fsize,0);
			System.out.println("sample rate " + sample_rate);
			// Stored before the remaining checks; if a later check fails, the next load reuses
			// this slot and overwrites the value.
			sample_rates[current_snd] = sample_rate;
			// Byte Rate
			fis.read(fsize, 0, 4);
			int byte_rate = arr2long(fsize,0);
			System.out.println("byte rate " + byte_rate);
			// Block Align
			fis.read(fileformat,0,2);
			// Bits per segment(aka channel)
			fis.read(fileformat,0,2);
			int bits_per_segment = arr22int(fileformat, 0);
			System.out.println("bits per segment " + bits_per_segment);
			if(bits_per_segment != 0x10 && bits_per_segment != 0x08){
				System.out.println("Bad bits per segment, not 8 or 16");
				fis.close();
				return -1;
			}
			
			// Data Chunk ID("data" string)
			fis.read(fileformat,0,4);
			if((char) fileformat[0] != 'd' ||
			   (char) fileformat[1] != 'a' ||
			   (char) fileformat[2] != 't' ||
			   (char) fileformat[3] != 'a'){
				System.out.println("bad subchunk format, not fmt");
				fis.close();
				return -1;
			}
			   
			// Read the chunk size (finally its needed!)
			fis.read(fsize, 0, 4);
			int data_size = arr2long(fsize,0);
			System.out.println("data size "+data_size);
			// Bytes divided by bytes per second gives seconds: 352800 data bytes at a byte rate of
			// 176400 gives 2.0.
			float dur = (float)data_size / byte_rate;
			System.out.println("Duration "+dur);
			entry_length[current_snd] = dur;
			// byte_rate/sample_rate is bytes per frame; for 16-bit stereo at 44100 Hz that is
			// 176400/44100 = 4, so 352800 bytes give 88200 frames.
			end_frames[current_snd] = data_size/(byte_rate/sample_rate);
			System.out.println("end frame: "+end_frames[current_snd]);
			
			// Alloc data bucket and fill it
			byte snd_data[] = new byte[data_size];
			// The number of bytes actually read, not data_size, sizes the track buffer and the
			// write.
			int size = fis.read(snd_data, 0, data_size);
			
			// We are done we can close fis
			fis.close();
			
			snd_entries[current_snd] = 
				new AudioTrack(AudioManager.STREAM_MUSIC, 
							   sample_rate,   // SAMPLE RATE
							   AudioFormat.CHANNEL_CONFIGURATION_MONO + ((number_of_channels==2) ? 1 : 0),  // CHANNELS
							   (bits_per_segment==0x10) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,  // BITS PER SAMPLE
							   size,  // AUDIO
							   AudioTrack.MODE_STATIC);
			snd_entries[current_snd].write(snd_data, 0, size);
			
			System.out.println("Saving track in "+current_snd);
			// Advanced only after the track exists, so the return value current_snd-1 names this
			// slot.
			current_snd++;
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
		return current_snd-1;
	}
	/**
	 * Loops from frame 0 to the end frame with a count of -1, which AudioTrack treats as endless.
	 * The flag lets Play re-apply the loop after Stop has reloaded the data.
	 */
	public static void SetLoop(int idx){
		try{
			System.out.println("Set looping for idx "+idx+" at end "+end_frames[idx]);
			snd_entries[idx].setLoopPoints(0, end_frames[idx], -1);
			loop_entry[idx] = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing if the track is already playing. A track needing its static data is reloaded
	 * and rewound to frame 0 first, and an uninitialized track is left silent.
	 */
	public static void Play(int idx){
		try{
			if(snd_entries[idx].getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
				System.out.println("NOT PLAYING!");
				int state = snd_entries[idx].getState();
				if(state==AudioTrack.STATE_NO_STATIC_DATA){
					snd_entries[idx].reloadStaticData();
					snd_entries[idx].setPlaybackHeadPosition(0);
				}else if(state==AudioTrack.STATE_UNINITIALIZED){
					System.out.println("WARNING!!!! BAD SOMETHING");
					return;
				}
				if(loop_entry[idx]){
					snd_entries[idx].setLoopPoints(0,end_frames[idx], -1);
				}
				snd_entries[idx].play();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void Stop(int idx){
		try{
			snd_entries[idx].stop();
			// Reloading the static buffer after stopping lets the same track play again from the
			// start.
			snd_entries[idx].reloadStaticData();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void Pause(int idx){
		try{
			snd_entries[idx].pause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Pitch is divided by 0.5, so 0.5 keeps the recorded rate: at 22050 Hz, a pitch of 0.75
	 * becomes 1.5 and a rate of 33075.
	 */
	public static void SetPlayPitch(int idx,float pitch){
		final float abs_freq = 0.5f;
		pitch = pitch / abs_freq;
		SetPlayBackRate(idx,(int)(sample_rates[idx]*pitch));
	}
	public static void SetPlayBackRate(int idx, int rate){
		try{
			snd_entries[idx].setPlaybackRate(rate);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Paused tracks report stopped, and the call can itself stop a track through IsPlaying.
	 */
	public static int GetPlayBackState(int idx){
		if(IsPlaying(idx))
			return AudioTrack.PLAYSTATE_PLAYING;
		else
			return AudioTrack.PLAYSTATE_STOPPED;
	}
	/**
	 * Maps head frames linearly onto the duration and truncates to whole seconds: a length of 2.0
	 * s, 88200 end frames and head 44100 give 1.0, returned as 1.
	 */
	public static int GetPlaybackPosition(int idx){
		int mark_pos = snd_entries[idx].getPlaybackHeadPosition();
		int cur_pos = 0;
		if(mark_pos == 0)
			cur_pos = 0;
		else{
			float dur = (entry_length[idx] * ((float)mark_pos/end_frames[idx]));
			cur_pos = (int)dur;
		}
		
		return cur_pos;
	}
	public static void SetVolume(int idx,float vol){
		try{
			// Input is doubled per channel, so 0.5 becomes a gain of 1.0.
			vol = vol * 2.0f;
			snd_entries[idx].setStereoVolume(vol, vol);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Besides answering, it records the head in last_frames and, once the end frame is reached,
	 * stops the track so it can be replayed. Exceptions give false.
	 */
	public static boolean IsPlaying(int idx){
		try{
			if(snd_entries[idx].getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
				int _last_frame = snd_entries[idx].getPlaybackHeadPosition();
				if(_last_frame >= end_frames[idx]){
					Stop(idx); // do this so it can be reset
					return false;
				}else{
					last_frames[idx] = _last_frame;
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	public static int GetPlaybackHeadPosition(int idx){
		try{
			return snd_entries[idx].getPlaybackHeadPosition();
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1; 
	}
	public static int GetPlaybackLength(int idx){
		try{
			return end_frames[idx];
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1; 
	}
	// Little-endian byte converters
	public static int arr22int(byte[] arr, int start) {
	    final int firstByte      = (0x000000FF & arr[start]);
	    final int secondByte     = (0x000000FF & arr[start + 1]);
	    final int result         = firstByte | (secondByte << 8);
	    return result;
	}
	/**
	 * Builds a little-endian 32-bit int from four bytes starting at start: 0x44, 0xAC, 0x00, 0x00
	 * give 44100. A top byte of 0x80 or more yields a negative result.
	 */
	public static int arr2long(byte[] arr, int start) {
		byte[] tmp = new byte[4];
		int j = 0,ret = 0;
		for (int i=start; i<start+4;j++,i++)
			tmp[j]=arr[i];


		  for (int i = 0; i < 4; i++)
		    ret |= (tmp[i] & 0xFF) << (8 * i);
		return ret;
	}
}
