package torrozo.software.spaceblobs;

import java.lang.reflect.Field;

import torrozo.software.spaceblobs.activities.Main;
import torrozo.software.spaceblobs.engine.GameEngine;

/** Test helpers: reach the engine Main holds and wait for background work with a bound. */
public final class Games
{
	public static GameEngine engine(Main main) throws Exception
	{
		Field field = Main.class.getDeclaredField("engine");
		field.setAccessible(true);
		return (GameEngine) field.get(main);
	}

	public static void awaitLoaded(GameEngine engine) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!engine.state.running && System.currentTimeMillis() < end)
			Thread.sleep(10);
		if (!engine.state.running)
			throw new AssertionError("engine did not load");
	}
}
