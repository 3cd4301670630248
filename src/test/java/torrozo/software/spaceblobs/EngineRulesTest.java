/*
 * Unit tests of the engine's rules that call its private steps through reflection on a loaded
 * engine with no update thread running. A single proxy records the name of every listener call, so
 * a test can check which sounds and events fired. The setup builds the mesh with load, makes the
 * vertex buffers that the GL thread would otherwise create, and then resets the board. The tests
 * cover capture scoring and combos, the cooldown after a wrong colour, the spawn pool order, level
 * bonuses, drag turning, spawn timing, and a stop that must not deadlock.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torrozo.software.mesh.Face;
import torrozo.software.mesh.Vector3;
import torrozo.software.spaceblobs.engine.GameEngine;
import torrozo.software.spaceblobs.model.AudioListener;
import torrozo.software.spaceblobs.model.Blob;
import torrozo.software.spaceblobs.model.BlobColor;
import torrozo.software.spaceblobs.model.BlobState;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.model.UiListener;

/** The engine's rules, stepped directly on an engine with recording listeners. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest
{
	private GameEngine engine;
	private GameState state;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void engine()
	{
		// Settings are loaded before the engine is built; the drag test later changes them through
		// Settings.getInstance.
		Settings.load(RuntimeEnvironment.getApplication());
		engine = new GameEngine();
		state = engine.state = new GameState();
		// One proxy implements both listener interfaces; every method on them returns void, so the
		// Boolean from calls.add is discarded.
		Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AudioListener.class, UiListener.class},
				(proxy, method, args) -> calls.add(method.getName()));
		state.sounds = (AudioListener) recorder;
		state.achievements = (UiListener) recorder;
		// load builds the mesh, and reset needs the mesh, so load must come before the buffers and
		// before reset.
		engine.load();
		// the buffers SphereView makes on the GL thread, without seam copies
		int vertices = state.mesh.vertices.size();
		// Four floats per vertex for colour and for tally, with no extra entries for seam
		// vertices.
		state.colorBuffer = FloatBuffer.allocate(4 * vertices);
		state.tallyBuffer = FloatBuffer.allocate(4 * vertices);
		state.mirrorIndex = new short[vertices];
		Arrays.fill(state.mirrorIndex, (short) -1);
		state.reset();
	}

	/**
	 * Finds the first declared method with this name and argument count, so two overloads with the
	 * same count would be ambiguous; boxed arguments are unboxed by invoke, and failures inside
	 * the method come back wrapped in InvocationTargetException.
	 */
	private Object call(String name, Object... args) throws Exception
	{
		for (Method m : GameEngine.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				return m.invoke(engine, args);
			}
		throw new NoSuchMethodException(name);
	}

	private void normalLevel(int level)
	{
		// The mode is set before setLevel is called.
		state.mode = GameState2.PLAYING_NORMAL;
		engine.setLevel(level);
	}

	private void aimAt(Blob blob)
	{
		// Turns axisZ to the opposite of the face centre's direction and sets focusFace directly,
		// so updateCapture has a target without picking one; unlike Games.aimAt, axisX and axisY
		// are left as they are.
		Face face = Games.faceOf(state, blob);
		state.axisZ.set(face.getCenter());
		state.axisZ.normalize();
		state.axisZ.scale(-1);
		state.focusFace = face;
	}

	@Test
	public void captureScoresSmallBlobsMoreAndMultipliesCombo() throws Exception
	{
		normalLevel(1);
		int faces = state.mesh.faces.size();
		Blob first = state.spawnPool[0];
		aimAt(first);
		int age = first.age;
		call("updateCapture", 0.016f);
		assertEquals(BlobState.SHRINKING, first.state);
		// The base score falls with age: 100 at age 0 and 1 when age equals the face count; with
		// 320 faces and age 64 it is 100 - 6336 / 320 = 100 - 19 = 81, because the division is on
		// integers.
		int base = 100 - age * 99 / faces;
		assertEquals(base, state.score);
		// Shrink rate is age / (1/3 + 5 * age / faces), with a floor of 350.
		assertEquals(Math.max(350f, age / (0.33333334f + 5.0f * age / faces)), first.shrinkRate, 0.01f);
		assertEquals(1, state.combo);
		assertTrue(calls.contains("playBlobHit"));
		// the next colour within the combo second scores x3^(1/2), then x3
		for (int combo = 2; combo <= 3; combo++)
		{
			Blob next = state.spawnPool[0];
			aimAt(next);
			long before = state.score;
			int nextBase = 100 - next.age * 99 / faces;
			call("updateCapture", 0.016f);
			assertEquals(combo, state.combo);
			// Combo k multiplies by 3^((k-1)/2), then truncates: a base of 81 at combo 2 scores
			// (int)(81 * 1.732) = 140, and at combo 3 it scores 243.
			int points = (int) (nextBase * Math.pow(3.0, (combo - 1) / 2.0));
			assertEquals(before + points, state.score);
			assertEquals(points, state.scoreDisplay.points);
			assertEquals(combo, state.scoreDisplay.combo);
			assertEquals(next.color, state.scoreDisplay.color);
			// Stops early if the pool has emptied, since spawnPool[0] would be null on the next
			// pass.
			if (state.spawnPoolCount == 0)
				break;
		}
		// after the combo second runs out the combo restarts
		call("tickScoreTimer", 1.5f);
		assertEquals(0f, state.comboTimer, 0f);
	}

	@Test
	public void wrongColourStartsCooldownThatCountsDown() throws Exception
	{
		normalLevel(1);
		Blob wrong = null;
		// Keeps the last blob whose colour differs from the player's; if level 1 had none, wrong
		// would stay null and aimAt would throw.
		for (int i = 0; i < state.blobCount; i++)
			if (state.blobs[i].color != state.playerColor())
				wrong = state.blobs[i];
		aimAt(wrong);
		call("updateCapture", 0.016f);
		assertEquals(BlobState.GROWING, wrong.state);
		assertEquals(1.5f, state.captureCooldown, 0f);
		assertEquals(1.5f, wrong.boost, 0f);
		assertEquals(0, state.score);
		assertTrue(calls.contains("playBlobIncorrectHit"));
		// during the cooldown nothing is captured, not even the right colour
		aimAt(state.spawnPool[0]);
		// With the cooldown at 1.5, a 1.0 s step leaves 0.5, and even a blob of the right colour
		// keeps GROWING.
		call("updateCapture", 1.0f);
		assertEquals(0.5f, state.captureCooldown, 0.0001f);
		assertEquals(BlobState.GROWING, state.spawnPool[0].state);
		// A second 1.0 s step clamps the cooldown to 0 rather than -0.5.
		call("updateCapture", 1.0f);
		assertEquals(0f, state.captureCooldown, 0f);
	}

	@Test
	public void removeFromPoolDropsFirstOfColourKeepingOrder() throws Exception
	{
		Blob a = blob(BlobColor.RED), b = blob(BlobColor.BLUE), c = blob(BlobColor.RED);
		state.spawnPool[0] = a;
		state.spawnPool[1] = b;
		state.spawnPool[2] = c;
		state.spawnPoolCount = 3;
		// A new RED blob that is not in the pool removes nothing, even though a RED blob is in the
		// pool.
		call("removeFromPool", blob(BlobColor.RED));
		assertEquals(3, state.spawnPoolCount);
		// Starting from [a, b, c], removing c leaves [b, a, null] with a count of 2.
		call("removeFromPool", c);
		assertEquals(2, state.spawnPoolCount);
		assertSame(b, state.spawnPool[0]);
		assertSame(a, state.spawnPool[1]);
		assertNull(state.spawnPool[2]);
		call("removeFromPool", b);
		assertEquals(1, state.spawnPoolCount);
		assertSame(a, state.spawnPool[0]);
		assertEquals(BlobColor.RED, state.playerColor());
		assertEquals(BlobColor.NONE, state.getPieceColor());
	}

	private static Blob blob(BlobColor color)
	{
		// A small standalone blob that is never placed on the mesh.
		Blob blob = new Blob(4);
		blob.reset(color);
		return blob;
	}

	@Test
	public void clearedLevelGivesBonusOnlyInNormalPlay() throws Exception
	{
		// At level 3 finishLevel adds a bonus of 300 to the 10 already scored, shows it with no
		// colour, sets comboTimer to 1 and moves on to level 4.
		normalLevel(3);
		state.score = 10;
		call("finishLevel");
		assertEquals(310, state.score);
		assertEquals(300, state.scoreDisplay.points);
		assertEquals(BlobColor.NONE, state.scoreDisplay.color);
		assertEquals(1f, state.comboTimer, 0f);
		assertEquals(4, state.level);
		// In survival mode there is no bonus.
		state.mode = GameState2.PLAYING_SURVIVAL;
		call("finishLevel");
		assertEquals(310, state.score);
		// Level 0 is the tutorial: finishing it gives no bonus, reports onTutorialComplete and
		// leads to level 1.
		normalLevel(0);
		call("finishLevel");
		assertEquals(310, state.score);
		assertTrue(calls.contains("onTutorialComplete"));
		assertEquals(1, state.level);
	}

	/** One frame of a horizontal drag of dx from a fresh touch; returns the turn of axisZ in degrees. */
	private double drag(float dx) throws Exception
	{
		Vector3 before = new Vector3(state.axisZ);
		// processMotion runs once after the touch down and once after the move, so the angle
		// returned reflects the move.
		engine.touchDown(0, 0);
		call("processMotion");
		engine.touchMove(0, 0, 0, 0, dx, 0, dx, 0);
		call("processMotion");
		return Math.toDegrees(before.angle(state.axisZ));
	}

	@Test
	public void dragTurnsBySensitivityInvertReversesAndFollowKeepsTurning() throws Exception
	{
		normalLevel(1);
		Settings settings = Settings.getInstance();
		settings.sensitivity = 0.5f;
		Vector3 start = new Vector3(state.axisZ);
		// 0.14 degrees per unit, times 1 + 2 * sensitivity
		assertEquals(10 * 0.14 * 2, drag(10), 0.01);
		Vector3 plain = new Vector3(state.axisZ);
		// Puts the camera back to its starting frame so the inverted drag starts from the same
		// view.
		state.axisX.set(0, 1, 0);
		state.axisY.set(1, 0, 0);
		state.axisZ.set(start);
		settings.invertControl = true;
		drag(10);
		Vector3 inverted = new Vector3(state.axisZ);
		// A negative dot product shows the two displacements point in opposite directions.
		assertTrue(Vector3.dot(Vector3.subtract(plain, start), Vector3.subtract(inverted, start)) < 0);
		settings.invertControl = false;
		// the view stays square
		assertEquals(0, Vector3.dot(state.axisX, state.axisZ), 1e-5);
		assertEquals(1, state.axisZ.length(), 1e-5);
		// FOLLOW turns by a share of the whole drag on every frame the finger stays down
		settings.controlMode = torrozo.software.spaceblobs.model.ControlMode.FOLLOW;
		// In FOLLOW mode one more processMotion with no new move must still turn the view by more
		// than 0.1 degrees.
		drag(30);
		Vector3 held = new Vector3(state.axisZ);
		call("processMotion");
		assertTrue(Math.toDegrees(held.angle(state.axisZ)) > 0.1);
		// a drag while the engine is stopped does nothing
		settings.controlMode = torrozo.software.spaceblobs.model.ControlMode.DRAG;
		// While stopped, the same drag of 10 turns the view 0 degrees.
		state.stopped = true;
		assertEquals(0, drag(10), 1e-6);
	}

	@Test
	public void stopWhileTheEndingGameRestartsIdleDoesNotDeadlock() throws Exception
	{
		// The latch tells the test that onGameOver has been reached on the update thread.
		java.util.concurrent.CountDownLatch ending = new java.util.concurrent.CountDownLatch(1);
		// the game's end reaches the listener on the update thread, which returns once stop() has begun
		state.sounds = (AudioListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AudioListener.class},
				(proxy, method, args) -> {
					if (method.getName().equals("onGameOver"))
					{
						ending.countDown();
						// The listener returns only when its thread is interrupted, so the game's
						// end stays in progress until stop arrives.
						while (!Thread.currentThread().isInterrupted())
							Thread.onSpinWait();
					}
					return null;
				});
		normalLevel(1);
		state.surfaceReady = true;
		// ENDING at 0.99 progress makes the next frames end the game, which reaches onGameOver.
		state.transition = torrozo.software.spaceblobs.model.TransitionState.ENDING;
		state.endProgress = 0.99f;
		engine.start();
		assertTrue(ending.await(10, java.util.concurrent.TimeUnit.SECONDS));
		Thread stopper = new Thread(engine::stop);
		// As a daemon, a stuck stopper fails the assertion after the 10 s join instead of keeping
		// the JVM alive.
		stopper.setDaemon(true);
		stopper.start();
		stopper.join(10000);
		assertTrue(!stopper.isAlive() && state.stopped);
	}

	@Test
	public void spawnCountdownStaysInItsRanges() throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			// Cycles levels 1 to 40 five times, because the countdown is random within a band.
			int level = 1 + i % 40;
			state.mode = GameState2.PLAYING_NORMAL;
			state.level = level;
			call("updateSpawnCountdown");
			// Up to level 30 the band is 9.2 - 0.24 * level ± (2.2 - level / 25); at level 10 that
			// is 6.8 ± 1.8, so 5.0 to 8.6, and past level 30 it is 2 ± 1.
			float mean = level <= 30 ? 9.2f - 0.24f * level : 2f;
			float spread = level <= 30 ? 2.2f - level / 25f : 1f;
			assertTrue(Math.abs(state.spawnCountdown - mean) <= spread + 1e-4f);
		}
		state.level = 0;
		call("updateSpawnCountdown");
		// Level 0 gives -1, and the band formula does not apply there.
		assertEquals(-1f, state.spawnCountdown, 0f);
		state.mode = GameState2.PLAYING_SURVIVAL;
		state.level = 1;
		// In survival the countdown depends only on survivalScore: 3 at 0, 1.125 at 40, 0.425 at
		// 330, and never below 0.1 from 600 upward.
		float[][] survival = {{0, 3f}, {10, 2f}, {20, 1.5f}, {40, 1.125f}, {330, 0.425f}, {600, 0.1f}, {5000, 0.1f}};
		for (float[] row : survival)
		{
			state.survivalScore = row[0];
			call("updateSpawnCountdown");
			assertEquals(row[1], state.spawnCountdown, 1e-4f);
		}
		state.mode = GameState2.IDLE;
		call("updateSpawnCountdown");
		// In IDLE mode the countdown is 3.
		assertEquals(3f, state.spawnCountdown, 0f);
	}
}
