package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import torrozo.software.spaceblobs.activities.Main;
import torrozo.software.spaceblobs.engine.GameEngine;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.ui.GameFragment;
import torrozo.software.spaceblobs.ui.MainMenuFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startShowsMenuOverGameAndLoadsEngine() throws Exception
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		Fragment top = main.getFragmentManager().findFragmentById(R.id.activityMain);
		assertTrue(top instanceof MainMenuFragment);
		assertNotNull(main.findViewById(R.id.gameView));
		assertNotNull(main.findViewById(R.id.buttonNewGame));
		assertNotNull(Settings.getInstance());
		assertNotNull(HighScores.getInstance());
		GameEngine engine = Games.engine(main);
		Games.awaitLoaded(engine);
		assertNotNull(engine.state.mesh);
		assertEquals(GameState2.IDLE, engine.state.pendingMode);
		controller.pause().stop().destroy();
	}
}
