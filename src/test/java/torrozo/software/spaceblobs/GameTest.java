/*
 * Base for tests that build a Games; after each test it closes the activity, and skips this when
 * no Games was made.
 */
package torrozo.software.spaceblobs;

import org.junit.After;

/** A test that starts Main through Games; the engine thread and activity end after each test. */
public abstract class GameTest
{
	protected Games g;

	@After
	public void close()
	{
		if (g != null)
			g.close();
	}
}
