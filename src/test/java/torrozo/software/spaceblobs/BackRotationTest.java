/*
 * Checks, through the full activity, that rotating the screen rebuilds whichever fragment is on
 * top as a new instance of the same class, and that Back afterwards returns to the main menu with
 * an empty back stack. RealBack is shadowed in so that Back pops fragments instead of only
 * finishing the activity.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torrozo.software.spaceblobs.ui.LocalLeaderboardFragment;
import torrozo.software.spaceblobs.ui.MainMenuFragment;
import torrozo.software.spaceblobs.ui.ScoreFragment;
import torrozo.software.spaceblobs.ui.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealBack.class)
public class BackRotationTest extends GameTest
{
	/**
	 * Flips between portrait and landscape starting from the current orientation, so each call
	 * toggles; the controller recreates the activity and top idles the looper before reading the
	 * fragment.
	 */
	private Fragment rotate()
	{
		Configuration config = new Configuration(g.main.getResources().getConfiguration());
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		g.controller.configurationChange(config);
		return g.top();
	}

	@Test
	public void rotationRebuildsMenuSettingsAndLeaderboardAndBackPopsThem() throws Exception
	{
		g = new Games();
		Fragment menu = g.top();
		Fragment rebuilt = rotate();
		assertTrue(rebuilt instanceof MainMenuFragment);
		// A different instance proves the menu was rebuilt, not kept.
		assertNotSame(menu, rebuilt);
		// The menu is the root screen, so it has no back stack entry.
		assertEquals(0, g.main.getFragmentManager().getBackStackEntryCount());
		g.click(R.id.buttonSettings);
		Fragment settings = g.top();
		assertTrue(rotate() instanceof SettingsFragment);
		// Settings comes back as a new instance after the rotation.
		assertNotSame(settings, g.top());
		// Back from the rebuilt settings must land on the menu and leave the stack empty, not one
		// entry short.
		g.main.onBackPressed();
		assertTrue(g.top() instanceof MainMenuFragment);
		assertEquals(0, g.main.getFragmentManager().getBackStackEntryCount());
		g.click(R.id.buttonLeaderboard);
		assertTrue(rotate() instanceof LocalLeaderboardFragment);
		g.main.onBackPressed();
		assertTrue(g.top() instanceof MainMenuFragment);
	}

	@Test
	public void backFromRotatedScoreScreenReturnsToMenu() throws Exception
	{
		g = new Games();
		// gameOver plays a full normal game until the score screen opens.
		g.gameOver();
		assertTrue(rotate() instanceof ScoreFragment);
		// A game that has ended leaves three back stack entries, and a single Back below clears
		// all of them.
		assertEquals(3, g.main.getFragmentManager().getBackStackEntryCount());
		g.main.onBackPressed();
		assertTrue(g.top() instanceof MainMenuFragment);
		assertEquals(0, g.main.getFragmentManager().getBackStackEntryCount());
		// a rebuilt entry alone on the stack is popped
		g.main.getFragmentManager().beginTransaction().addToBackStack("Reconfigured Fragment").commit();
		g.top();
		g.main.onBackPressed();
		assertEquals(0, g.main.getFragmentManager().getBackStackEntryCount());
	}
}
