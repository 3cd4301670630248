/*
 * End-to-end play tests that drive the real activity and engine thread through Games and wait,
 * with a bound, for an effect of each action: blobs growing, survival trails landing, a drag
 * turning the view, a capture or a miss with its sound, a full board ending the game, and Back
 * pausing the game and Resume continuing it.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torrozo.software.mesh.Vector3;
import torrozo.software.spaceblobs.model.Blob;
import torrozo.software.spaceblobs.model.BlobState;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.TransitionState;
import torrozo.software.spaceblobs.ui.GameFragment;
import torrozo.software.spaceblobs.ui.MainMenuFragment;
import torrozo.software.spaceblobs.ui.ScoreFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealBack.class)
public class PlayTest extends GameTest
{
	@Test
	public void newGameRemovesMenuAndBlobsGrow() throws Exception
	{
		g = new Games();
		g.newGame(false);
		assertTrue(g.top() instanceof GameFragment);
		// The game screen adds one back stack entry.
		assertEquals(1, g.main.getFragmentManager().getBackStackEntryCount());
		assertEquals(1, g.state.level);
		int before = totalAge(g.state);
		// Waits until the live blobs' ages have grown by more than 5 in total.
		Games.await("growth", () -> totalAge(g.state) > before + 5);
	}

	@Test
	public void survivalTrailsSeedBlobsAndScoreRuns() throws Exception
	{
		g = new Games();
		g.play(R.id.buttonSurvival, false);
		assertEquals(GameState2.PLAYING_SURVIVAL, g.state.mode);
		// Blobs in survival mode appear when a trail lands.
		Games.await("a trail lands", () -> g.state.blobCount > 0);
		assertTrue(g.state.survivalScore > 0);
	}

	@Test
	public void dragTurnsTheView() throws Exception
	{
		g = new Games();
		g.newGame(false);
		Vector3 before = new Vector3(g.state.axisZ);
		long t = SystemClock.uptimeMillis();
		// Presses at (100, 100), then moves 10 px right every 16 ms of event time and sleeps 20 ms
		// between moves so the engine thread can process the motion.
		g.main.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++)
		{
			g.main.onTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100 + i * 10, 100, 0));
			Thread.sleep(20);
		}
		g.main.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 100, 0));
		// The view counts as turned once axisZ has moved more than 0.05 in distance.
		Games.await("turn", () -> Vector3.distance(before, g.state.axisZ) > 0.05);
	}

	@Test
	public void captureShrinksBlobAndScoresWithHitSound() throws Exception
	{
		g = new Games();
		g.newGame(false);
		Blob blob = g.state.spawnPool[0];
		// Aims at the first blob of the spawn pool, so it is the right colour; the hit sound shows
		// the engine has captured it.
		g.aimAt(Games.faceOf(g.state, blob));
		Games.await("hit sound", () -> shadowOf(g.soundPool()).wasResourcePlayed(R.raw.blobhit));
		// A captured blob has left GROWING.
		assertNotEquals(BlobState.GROWING, blob.state);
		assertTrue(g.state.score > 0);
		assertEquals(1, g.state.combo);
	}

	@Test
	public void wrongColourStartsCooldownWithMismatchSound() throws Exception
	{
		g = new Games();
		g.newGame(false);
		Blob wrong = null;
		for (int i = 0; i < g.state.blobCount; i++)
			if (g.state.blobs[i].color != g.state.playerColor())
				wrong = g.state.blobs[i];
		// Aims at the last blob whose colour differs from the player's; this fails with a null
		// blob if none has another colour.
		g.aimAt(Games.faceOf(g.state, wrong));
		Games.await("mismatch sound", () -> shadowOf(g.soundPool()).wasResourcePlayed(R.raw.blobincorrecthit));
		assertTrue(g.state.captureCooldown > 0);
		assertEquals(BlobState.GROWING, wrong.state);
	}

	@Test
	public void fullBoardEndsGameAndOpensScoreScreen() throws Exception
	{
		g = new Games();
		assertTrue(g.gameOver() instanceof ScoreFragment);
		// The end transition has finished by the time the score screen is shown.
		assertEquals(TransitionState.NONE, g.state.transition);
	}

	@Test
	public void backPausesAndResumeContinues() throws Exception
	{
		g = new Games();
		g.newGame(false);
		// Back stops the engine and shows the menu.
		g.main.onBackPressed();
		assertTrue(g.state.stopped);
		assertTrue(g.top() instanceof MainMenuFragment);
		float elapsed = g.state.elapsed;
		// Elapsed time stays the same over 100 ms, which shows no updates ran while stopped.
		Thread.sleep(100);
		assertEquals(elapsed, g.state.elapsed, 0f);
		g.click(R.id.buttonResumGame);
		assertFalse(g.state.stopped);
		assertTrue(g.top() instanceof GameFragment);
		Games.await("running", () -> g.state.elapsed > elapsed);
		assertEquals(GameState2.PLAYING_NORMAL, g.state.mode);
	}

	/**
	 * Sums the ages of the first blobCount blobs only; the slots after them still hold objects.
	 */
	static int totalAge(GameState state)
	{
		int age = 0;
		for (int i = 0; i < state.blobCount; i++)
			age += state.blobs[i].age;
		return age;
	}
}
