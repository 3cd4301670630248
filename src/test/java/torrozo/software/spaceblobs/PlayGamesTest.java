/*
 * Tests of the Play Games flow: the sign-in and sign-out buttons, achievements counted while
 * signed out being sent on sign-in, the leaderboard and achievement screens, the landscape lock,
 * and a score queued before sign-in.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.gms.games.c;

import torrozo.software.spaceblobs.model.GameState;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest extends GameTest
{
	@Test
	public void signInSwapsButtonsSendsCountedAchievementsAndOpensScreens() throws Exception
	{
		g = new Games();
		assertEquals(View.VISIBLE, g.main.findViewById(R.id.buttonSignIn).getVisibility());
		assertEquals(View.GONE, g.main.findViewById(R.id.buttonSignOut).getVisibility());
		assertFalse(g.main.findViewById(R.id.buttonAchievements).isEnabled());
		String[] ids = g.main.getResources().getStringArray(R.array.achievement_ids);
		// Counts stored before sign-in stand for achievements earned while signed out.
		GameState.achievementCounts[5] = 1;
		GameState.achievementCounts[18] = 3;
		// Reads the steps already recorded for ids[18] so the later check is relative and does not
		// depend on earlier tests.
		int steps = c.g.steps.getOrDefault(ids[18], 0);
		g.click(R.id.buttonSignIn);
		assertEquals(View.GONE, g.main.findViewById(R.id.buttonSignIn).getVisibility());
		assertEquals(View.VISIBLE, g.main.findViewById(R.id.buttonSignOut).getVisibility());
		assertTrue(g.main.findViewById(R.id.buttonAchievements).isEnabled());
		assertTrue(c.g.unlocked.contains(ids[5]));
		// Signing in adds the 3 counted steps.
		assertEquals(steps + 3, (int) c.g.steps.get(ids[18]));
		// A sent count is reset to 0.
		assertEquals(0, GameState.achievementCounts[5]);
		ShadowActivity activity = shadowOf(g.main);
		g.click(R.id.buttonLeaderboard);
		ShadowActivity.IntentForResult board = activity.getNextStartedActivityForResult();
		assertEquals("games.leaderboards", board.intent.getAction());
		// The leaderboard screen is started for a result with request code 1000.
		assertEquals(1000, board.requestCode);
		g.click(R.id.buttonAchievements);
		assertEquals("games.achievements", activity.getNextStartedActivityForResult().intent.getAction());
		g.click(R.id.buttonSignOut);
		assertEquals(View.VISIBLE, g.main.findViewById(R.id.buttonSignIn).getVisibility());
		assertFalse(g.main.findViewById(R.id.buttonAchievements).isEnabled());
	}

	@Test
	public void screensLockLandscapeAndAFailureWithoutDialogIsBorne() throws Exception
	{
		g = new Games();
		android.content.res.Configuration config = new android.content.res.Configuration(g.main.getResources().getConfiguration());
		config.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		g.controller.configurationChange(config);
		g.click(R.id.buttonSignIn);
		g.click(R.id.buttonLeaderboard);
		// The screen opened while in landscape locks that orientation; the call after this passes
		// as long as it throws nothing.
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, g.main.getRequestedOrientation());
		// a connection failure with no resolution and no dialog for its code
		g.main.a(new com.google.android.gms.common.a(4));
	}

	@Test
	public void scoreQueuedWhileSignedOutIsSentOnSignIn() throws Exception
	{
		g = new Games();
		g.gameOver();
		String board = g.main.getString(R.string.leaderboard_id_normal);
		// The stored best for this board is removed first, so the value checked below must come
		// from this sign-in.
		c.i.best.remove(board);
		g.click(R.id.buttonSignIn);
		assertEquals(g.state.score, (long) c.i.best.get(board));
	}
}
