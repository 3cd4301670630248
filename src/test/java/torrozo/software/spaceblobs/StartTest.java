/*
 * Starts the game and checks what exists before the surface is ready: the main menu on top, the
 * game view, loaded settings and high scores, the mesh and an IDLE mode asked for. It then reports
 * the surface ready and checks that the engine entered the attract mode.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.ui.GameFragment;
import torrozo.software.spaceblobs.ui.MainMenuFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTest
{
	@Test
	public void startShowsMenuOverGameAndAsksForIdle() throws Exception
	{
		g = new Games();
		assertTrue(g.top() instanceof MainMenuFragment);
		// The game fragment serves as the state's sound player.
		assertTrue(g.state.sounds instanceof GameFragment);
		assertNotNull(g.main.findViewById(R.id.gameView));
		assertNotNull(Settings.getInstance());
		assertNotNull(HighScores.getInstance());
		assertNotNull(g.state.mesh);
		// IDLE is only requested at this point, and the engine takes it up once the surface is
		// ready.
		assertEquals(GameState2.IDLE, g.state.pendingMode);
		// once the surface is ready the engine runs the attract mode with its six blobs
		g.surfaceReady();
		assertEquals(6, g.state.level);
	}
}
