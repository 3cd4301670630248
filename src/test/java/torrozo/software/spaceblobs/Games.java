/*
 * Test helpers that drive a real Main activity under Robolectric. The constructor takes the
 * private engine by reflection and waits until its first reset has set running. Helpers move
 * through the screens in order: firstFrame, then surfaceReady, then play and gameOver. Each needs
 * the step before it, and every wait polls with a 20 s bound while idling the main looper, so work
 * posted by the engine thread gets run.
 */
package torrozo.software.spaceblobs;

import android.app.Fragment;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import torrozo.software.mesh.Face;
import torrozo.software.mesh.Vector3;
import torrozo.software.spaceblobs.activities.Main;
import torrozo.software.spaceblobs.engine.GameEngine;
import torrozo.software.spaceblobs.model.Blob;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.Holder;
import torrozo.software.spaceblobs.model.TransitionState;
import torrozo.software.spaceblobs.ui.ScoreFragment;
import torrozo.software.spaceblobs.views.GameView;

/** Test helpers: start Main as the host does, reach its engine, and wait with a bound. */
public final class Games
{
	public final ActivityController<Main> controller;
	public final Main main;
	public final GameEngine engine;
	public final GameState state;

	public Games() throws Exception
	{
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		// The engine field is private in Main, so it is read by reflection.
		Field field = Main.class.getDeclaredField("engine");
		field.setAccessible(true);
		engine = (GameEngine) field.get(main);
		state = engine.state;
		await("load", () -> state.running);
	}

	/** Runs the GL thread's first frame; it stops in HudView, whose glyph set is hidden. */
	public void firstFrame()
	{
		GameView view = (GameView) main.findViewById(R.id.gameView);
		view.onSurfaceCreated(null, null);
		// Gives the surface a 1080 by 1920 size before the frame is drawn.
		view.onSurfaceChanged(null, 1080, 1920);
		try
		{
			view.onDrawFrame(null);
		}
		catch (RuntimeException expected)
		{
			// the empty glyph set of the HUD font stops the first frame
		}
	}

	/** The first frame, then the loaded flag GameView sets after its init, which the HUD stops. */
	public void surfaceReady() throws Exception
	{
		firstFrame();
		// Set by hand, because the frame stops before GameView would set it.
		state.surfaceReady = true;
		// the idle level is set up once its request is cleared
		await("idle", () -> state.mode == GameState2.IDLE && state.pendingMode == GameState2.NONE);
	}

	public void click(int id)
	{
		main.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	public Fragment top()
	{
		// Idles the looper first so pending fragment transactions have been committed before the
		// fragment is read.
		ShadowLooper.idleMainLooper();
		return main.getFragmentManager().findFragmentById(R.id.activityMain);
	}

	/** Starts a game from the menu's button with the tutorial box as given and waits for play. */
	public void play(int button, boolean tutorial) throws Exception
	{
		surfaceReady();
		((android.widget.CheckBox) main.findViewById(R.id.checkBoxTutorialEnabled)).setChecked(tutorial);
		click(button);
		// The tutorial starts at level 0, and a normal or survival game starts at level 1.
		int level = tutorial ? 0 : 1;
		// Waits for the start transition to finish too, not just for the mode to change.
		await("play", () -> state.mode != GameState2.IDLE && state.level == level && state.transition == TransitionState.NONE);
	}

	public void newGame(boolean tutorial) throws Exception
	{
		play(R.id.buttonNewGame, tutorial);
	}

	/** Turns the camera so the reticle looks at the face; the engine picks it next frame. */
	public void aimAt(Face face)
	{
		Vector3 z = new Vector3(face.getCenter());
		z.normalize();
		z.scale(-1);
		// Builds x from z and an up vector, switching to the X axis when |z.y| is 0.9 or more, so
		// the cross product never comes close to zero length.
		Vector3 x = Vector3.cross(z, Math.abs(z.y) < 0.9f ? new Vector3(0, 1, 0) : new Vector3(1, 0, 0));
		x.normalize();
		// z and x are unit length and perpendicular, so y needs no normalizing.
		Vector3 y = Vector3.cross(z, x);
		// All three axes are written under cameraLock so the engine thread never reads a frame
		// that is only half updated.
		state.cameraLock.lock();
		state.axisX.set(x);
		state.axisY.set(y);
		state.axisZ.set(z);
		state.cameraLock.unlock();
	}

	/**
	 * Searches every face for the Holder that holds this blob, and returns null when the blob is
	 * not on the board.
	 */
	public static Face faceOf(GameState state, Blob blob)
	{
		for (Face face : state.mesh.faces)
			if (((Holder) face.userData).blob == blob)
				return face;
		return null;
	}

	/** One engine update, for a test that has stopped the engine thread. */
	public void step(float dt) throws Exception
	{
		// update is private, so it is called through reflection.
		Method update = GameEngine.class.getDeclaredMethod("update", float.class);
		update.setAccessible(true);
		update.invoke(engine, dt);
	}

	/** Plays a normal game until no blob can grow; the score screen then opens. */
	public ScoreFragment gameOver() throws Exception
	{
		newGame(false);
		// Stopping the engine thread makes these half-second steps the only updates; up to 100000
		// of them are tried, and the cast below throws if the score screen never opens.
		engine.stop();
		for (int i = 0; i < 100000 && !(top() instanceof ScoreFragment); i++)
			step(0.5f);
		return (ScoreFragment) top();
	}

	public SoundPool soundPool() throws Exception
	{
		// soundPool is a private field of GameFragment.
		Field field = torrozo.software.spaceblobs.ui.GameFragment.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(gameFragment());
	}

	public torrozo.software.spaceblobs.ui.GameFragment gameFragment()
	{
		// The game fragment is the one installed as the engine's audio listener.
		return (torrozo.software.spaceblobs.ui.GameFragment) state.sounds;
	}

	public void close()
	{
		// Pauses, stops and destroys in that order, which ends the engine thread along with the
		// activity.
		controller.pause().stop().destroy();
	}

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static void await(String what, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Runs posted main-thread work on every poll, because conditions such as fragment
			// changes depend on it.
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}
}
