/*
 * Checks that game music and sound effects follow play, pause, audio focus and the in-game
 * settings boxes, using Robolectric's shadow MediaPlayer, SoundPool and AudioManager. The music
 * player is read from GameFragment's private music field. A hit counts as heard once the sound
 * pool records its resource as played. Engine state such as combo, combo timer and aim is set
 * directly so a capture happens on cue.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import torrozo.software.spaceblobs.model.Blob;
import torrozo.software.spaceblobs.model.BlobState;
import torrozo.software.spaceblobs.model.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealBack.class)
public class SoundTest extends GameTest
{
	@Before
	public void playableMusic()
	{
		// the host's player needs to be told the track's length before create() succeeds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void musicFollowsGameAndAudioFocus() throws Exception
	{
		g = new Games();
		g.newGame(false);
		MediaPlayer music = music();
		assertTrue(music.isPlaying());
		// ramped up over the start of level 1, at the half volume that focus allows
		Games.await("ramp", () -> shadowOf(music).getLeftVolume() == 0.5f);
		// Losing focus silences the music outright, and regaining it restores the half volume.
		g.gameFragment().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
		g.gameFragment().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0f);
		// Back pauses the game, which stops the music.
		g.main.onBackPressed();
		assertFalse(music.isPlaying());
		g.click(R.id.buttonResumGame);
		Games.await("music resumes", music::isPlaying);
		// the in-game music box stops it, and the engine applies that
		g.click(R.id.checkBoxMusicEnabledGame);
		assertFalse(Settings.getInstance().musicEnabled);
		Games.await("music stops", () -> !music.isPlaying());
	}

	@Test
	public void hitPitchRisesWithComboAndSoundBoxSilencesEffects() throws Exception
	{
		g = new Games();
		g.newGame(false);
		ShadowSoundPool pool = shadowOf(g.soundPool());
		// A live combo of 3 with time left on its timer makes the next capture raise it, and the
		// hit sound's playback rate of 1.09 reflects that.
		g.state.combo = 3;
		g.state.comboTimer = 60;
		Blob first = g.state.spawnPool[0];
		g.aimAt(Games.faceOf(g.state, first));
		Games.await("hit", () -> pool.wasResourcePlayed(R.raw.blobhit));
		assertEquals(1.09f, pool.getResourcePlaybacks(R.raw.blobhit).get(0).rate, 0.001f);
		g.click(R.id.checkBoxSoundEnabledGame);
		assertFalse(Settings.getInstance().soundEnabled);
		// Reloading from storage shows the cleared box was saved, not only set in memory.
		Settings.load(g.main);
		assertFalse(Settings.getInstance().soundEnabled);
		// the next capture, stepped on the stopped engine, plays nothing
		g.engine.stop();
		pool.clearPlayed();
		Blob next = g.state.spawnPool[0];
		g.aimAt(Games.faceOf(g.state, next));
		// Steps 16 ms frames by hand, up to 200 of them (3.2 seconds), and stops as soon as the
		// blob leaves GROWING.
		for (int i = 0; i < 200 && next.state == BlobState.GROWING; i++)
			g.step(0.016f);
		// The blob must have left GROWING; otherwise the silence check below would prove nothing.
		assertNotEquals(BlobState.GROWING, next.state);
		assertFalse(pool.wasResourcePlayed(R.raw.blobhit));
	}

	@Test
	public void pauseGivesUpFocusAndAWaitKeepsTheInterrupt() throws Exception
	{
		g = new Games();
		AudioManager audio = (AudioManager) g.main.getSystemService(android.content.Context.AUDIO_SERVICE);
		g.controller.pause();
		// Pausing abandons audio focus with the game fragment as the listener.
		assertSame(g.gameFragment(), shadowOf(audio).getLastAbandonedAudioFocusListener());
		// while the audio is torn down an interrupted caller gives up its wait, still interrupted
		boolean[] interrupted = new boolean[1];
		Thread caller = new Thread(() -> {
			Thread.currentThread().interrupt();
			// The caller interrupts itself before setVolume, and the flag is read after the call
			// returns.
			g.gameFragment().setVolume(1f);
			interrupted[0] = Thread.currentThread().isInterrupted();
		});
		caller.start();
		// The join is bounded at 10 seconds, so a wait that never ends fails the assertion instead
		// of hanging the run.
		caller.join(10000);
		assertTrue(interrupted[0]);
		g.controller.resume();
	}

	/**
	 * Reads GameFragment's private music field by reflection; renaming that field breaks this with
	 * NoSuchFieldException.
	 */
	private MediaPlayer music() throws Exception
	{
		Field field = g.gameFragment().getClass().getDeclaredField("music");
		field.setAccessible(true);
		return (MediaPlayer) field.get(g.gameFragment());
	}
}
