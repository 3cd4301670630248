/*
 * Plays the tutorial and a normal game and checks what each one changes. For the tutorial: its
 * single blob at level 0, its text box, the step to level 1 with no score, and the effects setting
 * it turns off and saves. For a normal game: the achievement counters that a new game and a combo
 * raise. Those counters live in the static GameState.achievementCounts array, so each check
 * compares against the value read before the action.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.Settings;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends GameTest
{
	@Test
	public void tutorialBoxStartsLevelZeroAndFinishingItClearsTheBox() throws Exception
	{
		g = new Games();
		g.newGame(true);
		assertEquals(0, g.state.level);
		assertEquals(1, g.state.blobCount);
		Games.await("tutorial text", () -> g.main.findViewById(R.id.textViewTutorial).getVisibility() == View.VISIBLE);
		g.aimAt(Games.faceOf(g.state, g.state.blobs[0]));
		// Capturing the only blob ends the tutorial and moves to level 1 with no points earned.
		Games.await("level 1", () -> g.state.level == 1);
		assertEquals(0, g.state.score);
		assertFalse(Settings.getInstance().effectsEnabled);
		// Reloading from storage shows the cleared effects setting was saved.
		Settings.load(g.main);
		assertFalse(Settings.getInstance().effectsEnabled);
		Games.await("tutorial text hidden", () -> g.main.findViewById(R.id.textViewTutorial).getVisibility() == View.GONE);
	}

	@Test
	public void playUnlocksAchievementsCountedWhileSignedOut() throws Exception
	{
		g = new Games();
		// Index 18 counts normal games started, and reading it first keeps the check independent
		// of earlier tests.
		int normalGames = GameState.achievementCounts[18];
		g.newGame(false);
		assertEquals(normalGames + 1, GameState.achievementCounts[18]);
		// a capture right after another raises the combo; the fourth unlocks achievement 0
		int combo4 = GameState.achievementCounts[0];
		g.state.combo = 3;
		g.state.comboTimer = 60;
		g.aimAt(Games.faceOf(g.state, g.state.spawnPool[0]));
		Games.await("combo 4", () -> GameState.achievementCounts[0] == combo4 + 1);
		assertTrue(g.state.combo == 4);
	}
}
