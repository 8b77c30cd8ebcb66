/*
 * Exercises the two sound back ends, SoundSystem over a SoundPool and SoundSystem_AT over
 * AudioTracks, through their static methods. Shadows that keep every rate they are set to let the
 * pitch tests see the values passed down, and wav writes PCM files into the engine's asset folder
 * for SoundSystem_AT to load. Play state numbers follow AudioTrack's: 1 stopped, 2 paused, 3
 * playing.
 */
package com.briverio.sogfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;

import com.briverio.sog.SoundSystem;
import com.briverio.sog.SoundSystem_AT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameHarness {
	@Test
	public void soundPoolPlaysPausesResumesLoopsAndEnds() throws InterruptedException {
		startGame();
		// An unknown name gives -1, while known ones get consecutive ids, as scroll being bomb + 1
		// shows.
		assertEquals(-1, SoundSystem.LoadWavFile("nosuch.wav"));
		int bomb = SoundSystem.LoadWavFile("bomb.wav");
		int scroll = SoundSystem.LoadWavFile("menu_scroll.wav");
		assertEquals(bomb + 1, scroll);
		// A sound id is a slot separate from the loaded buffer, and SetBuffIdForSndId ties the two
		// together before it can play.
		int slot = SoundSystem.RequestSndId();
		SoundSystem.SetBuffIdForSndId(slot, scroll);

		SoundSystem.Play(slot);
		assertTrue(shadowOf(SoundSystem.sndPool).wasResourcePlayed(R.raw.menu_scroll));
		assertEquals(3, SoundSystem.GetPlayBackState(slot));
		SoundSystem.Pause(slot);
		assertEquals(2, SoundSystem.GetPlayBackState(slot));
		SoundSystem.Play(slot);
		assertEquals(3, SoundSystem.GetPlayBackState(slot));
		Thread.sleep(50); // menu_scroll lasts 16 ms
		// After the 16 ms sound has had 50 ms, the slot reads 1, stopped, without any Stop call.
		assertEquals(1, SoundSystem.GetPlayBackState(slot));

		SoundSystem.SetLoop(slot);
		SoundSystem.Play(slot);
		Thread.sleep(50);
		assertTrue(SoundSystem.IsPlaying(slot));
		SoundSystem.ReleaseSndId(slot);
		// A released slot is the next one handed out.
		assertEquals(slot, SoundSystem.RequestSndId());
	}

	/** SoundPool as Robolectric has it, that also keeps the rates it is set to. */
	@Implements(SoundPool.class)
	public static class ShadowRatedSoundPool extends ShadowSoundPool {
		static final List<Float> rates = new ArrayList<Float>();

		@Implementation
		protected void setRate(int streamID, float rate) {
			rates.add(rate);
		}
	}

	@Test
	@Config(shadows = ShadowRatedSoundPool.class)
	public void pitchIsHeldWithinHalfAndDouble() {
		SoundPool pool = SoundSystem.sndPool;
		// A pool built here, under the rate-keeping shadow, takes the setRate calls; the finally
		// puts back the previous pool for other code.
		SoundSystem.sndPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		try {
			int slot = SoundSystem.RequestSndId();
			SoundSystem.SetPlayPitch(slot, 0.1f);
			SoundSystem.SetPlayPitch(slot, 1.5f);
			SoundSystem.SetPlayPitch(slot, 3);
			SoundSystem.ReleaseSndId(slot);
		} finally {
			SoundSystem.sndPool = pool;
		}
		// 0.1 is raised to 0.5 and 3 is lowered to 2, while 1.5 passes unchanged.
		assertEquals(Arrays.asList(0.5f, 1.5f, 2f), ShadowRatedSoundPool.rates);
	}

	/** Writes a WAV file into the engine's asset folder: its header announces size bytes, written of them follow. */
	private static void wav(String name, int format, int channels, int bits, int size, int written) throws IOException {
		File data = new File(SOGActivity.writeFolderPath, "assets/data");
		data.mkdirs();
		// Bytes per frame: for example, 2 channels of 16 bits give 4, and the byte rate field is
		// 8000 times that.
		int frame = channels * bits / 8;
		ByteBuffer b = ByteBuffer.allocate(44 + written).order(ByteOrder.LITTLE_ENDIAN);
		// Format 0 writes "JUNK" where "RIFF" goes, which makes a file that is not RIFF. The RIFF
		// size is 36 plus the data size, because the header after that field is 36 bytes.
		b.put((format == 0 ? "JUNK" : "RIFF").getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) format).putShort((short) channels).putInt(8000).putInt(8000 * frame);
		b.putShort((short) frame).putShort((short) bits).put("data".getBytes()).putInt(size);
		try (FileOutputStream out = new FileOutputStream(new File(data, name))) {
			out.write(b.array());
		}
	}

	@Test
	public void audioTrackLoadsPcmWavsFromTheAssetFolderAndRefusesOthers() throws IOException {
		startGame();
		wav("stereo16.wav", 1, 2, 16, 400, 400);
		wav("mono8.wav", 1, 1, 8, 80, 80);
		wav("junk.wav", 0, 1, 8, 80, 80);
		wav("float.wav", 3, 1, 32, 80, 80);

		int stereo = SoundSystem_AT.LoadWavFile("stereo16.wav");
		int mono = SoundSystem_AT.LoadWavFile("mono8.wav");
		assertEquals(stereo + 1, mono);
		// stereo16 holds 400 bytes at 4 bytes a frame, which is 100 frames, while mono8 holds 80
		// one-byte frames.
		assertEquals(100, SoundSystem_AT.GetPlaybackLength(stereo));
		assertEquals(80, SoundSystem_AT.GetPlaybackLength(mono));
		// 100 frames at 8000 Hz last 0.0125 s.
		assertEquals(0.0125f, SoundSystem_AT.entry_length[stereo], 1e-6f);
		assertEquals(-1, SoundSystem_AT.LoadWavFile("junk.wav"));
		// Format 3 is not integer PCM, so it is refused like the non-RIFF file.
		assertEquals(-1, SoundSystem_AT.LoadWavFile("float.wav"));
	}

	/** AudioTrack as Robolectric has it, that also keeps the rates it is set to. */
	@Implements(AudioTrack.class)
	public static class ShadowRatedAudioTrack extends ShadowAudioTrack {
		static final List<Integer> rates = new ArrayList<Integer>();

		@Implementation
		protected int native_set_playback_rate(int rate) {
			rates.add(rate);
			return 0;
		}
	}

	@Test
	@Config(shadows = ShadowRatedAudioTrack.class)
	public void audioTrackPlaysPausesStopsLoopsAndEndsAtItsLastFrame() throws IOException {
		startGame();
		// 128000 bytes at 4 bytes a frame is 32000 frames, yet only 64000 bytes follow the header.
		wav("cut.wav", 1, 2, 16, 128000, 64000); // 4 s, cut short: its head stops halfway
		wav("whole.wav", 1, 1, 8, 80, 80);
		int cut = SoundSystem_AT.LoadWavFile("cut.wav");
		int whole = SoundSystem_AT.LoadWavFile("whole.wav");

		SoundSystem_AT.Play(cut);
		assertTrue(SoundSystem_AT.IsPlaying(cut));
		assertEquals(2, SoundSystem_AT.GetPlaybackPosition(cut));
		SoundSystem_AT.SetPlayPitch(cut, 0.5f);
		SoundSystem_AT.SetPlayPitch(cut, 1);
		// Each SetPlayPitch reaches the track's playback rate, and the shadow records the rates in
		// call order.
		assertEquals(Arrays.asList(8000, 16000), ShadowRatedAudioTrack.rates);
		SoundSystem_AT.Pause(cut);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, SoundSystem_AT.snd_entries[cut].getPlayState());
		SoundSystem_AT.Play(cut);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, SoundSystem_AT.GetPlayBackState(cut));
		SoundSystem_AT.Stop(cut);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, SoundSystem_AT.snd_entries[cut].getPlayState());

		SoundSystem_AT.SetLoop(whole);
		assertTrue(SoundSystem_AT.loop_entry[whole]);
		SoundSystem_AT.Play(whole);
		// Right after Play, the looped 80-frame sound already reads as stopped.
		assertFalse(SoundSystem_AT.IsPlaying(whole));
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, SoundSystem_AT.snd_entries[whole].getPlayState());
	}
}
