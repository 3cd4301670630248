package torrozo.software.spaceblobs.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import torrozo.software.graphics.Color2;
import torrozo.software.matrix.RandomUtils;
import torrozo.software.matrix.Matrix2;
import torrozo.software.mesh.Face;
import torrozo.software.mesh.Icosphere;
import torrozo.software.mesh.Vector3;
import torrozo.software.mesh.Vertex;
import torrozo.software.util.ArrayUtils;
import torrozo.software.spaceblobs.model.Blob;
import torrozo.software.spaceblobs.model.BlobColor;
import torrozo.software.spaceblobs.model.BlobState;
import torrozo.software.spaceblobs.model.ControlMode;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.Holder;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.model.Sprite;
import torrozo.software.spaceblobs.model.Tally;
import torrozo.software.spaceblobs.model.Trail;
import torrozo.software.spaceblobs.model.TransitionState;
import torrozo.software.spaceblobs.views.GameView;

public class GameEngine
{
	public GameState state;
	
	private Thread thread;
	private Lock stateLock;
	private Lock motionLock;

	private Motion accumulated;
	private Motion motion;
	private Queue<Motion> motionQueue;
	
	private boolean resetPending;
	private boolean updatePending;
	
	private Matrix2 rotation;
	private Vector3 tempX;
	private Vector3 tempY;
	
	// Reuse locals to limit GC
	private ArrayList<Face> changedFaces;
	private HashSet<Tally> fadedTallies;
	private Vector3 pickTarget;
	private List<Face> pathFaces;

	
	public GameEngine()
	{
		stateLock = new ReentrantLock();
		motionLock = new ReentrantLock();

		accumulated = new Motion(this);
		motion = new Motion(this);
		motionQueue = new LinkedList<Motion>();

		resetPending = false;
		updatePending = false;
		
		rotation = new Matrix2();
		tempX = new Vector3();
		tempY = new Vector3();
		
		changedFaces = new ArrayList<Face>();
		fadedTallies = new HashSet<Tally>();
		pickTarget = new Vector3();
		pathFaces = new ArrayList<Face>();

		// Exactly four Motion objects: consumeMotion recycles them and processMotion divides their
		// sum by 4.0f, so change these together.
		for (int i = 0; i < 4; i++)
		{
			motionQueue.add(new Motion(this));
		}
	}
	
	/**
	 * One-time heavy set-up, run off the UI thread before the first reset: the sphere mesh, a
	 * Holder on every face, and the per-vertex tallies and colors.
	 */
	public void load()
	{
		state.mesh = new Icosphere(5, true);
		for (Face face : state.mesh.faces)
		{
			face.userData = new Holder();
		}
		state.tallies = new Tally[state.mesh.vertices.size()];
		for (int i = 0; i < state.tallies.length; i++)
		{
			state.tallies[i] = new Tally();
			state.tallies[i].index = i;
		}
		state.vertexColors = new char[state.mesh.vertices.size()];
	}
	
	/**
	 * Interrupting ends runLoop at its next check or sleep, and join waits for that without the
	 * lock, which the update thread takes when it restarts idle (start). If the caller is itself
	 * interrupted during join, the wait ends early and the engine is still marked stopped.
	 */
	public void stop()
	{
		try
		{
			stateLock.lock();
			if (thread == null)
			{
				return;
			}
			thread.interrupt();
			stateLock.unlock();
			try
			{
				thread.join();
			}
			catch (InterruptedException ex)
			{
				// Ignore interruption
			}
			stateLock.lock();
			state.stopped = true;
			thread = null;
			state.sounds.pauseAudio();
		}
		finally
		{
			stateLock.unlock();
		}
	}
	
	public void touchDown(float x, float y)
	{
		state.startX = x;
		state.startY = y;
		state.lastX = x;
		state.lastY = y;
		
		// Reset the motion history on the next update
		resetPending = true;
	}

	/**
	 * Runs on the caller's thread, not the update thread; only the shared accumulator is locked.
	 */
	public void touchMove(float rawX, float rawY, float lastRawX, float lastRawY, float deltaX, float deltaY, float gameX, float gameY)
	{
		if (!state.running || state.mode == GameState2.IDLE || state.stopped)
		{
			return;
		}

		if (Settings.getInstance().invertControl)
		{
			deltaX = -deltaX;
			deltaY = -deltaY;
		}
		
		state.lastX = gameX;
		state.lastY = gameY;
		
		motionLock.lock();
		// The axes swap here: vertical touch deltas feed velocityX and horizontal ones feed
		// velocityY, and rotateView receives them swapped back. Moves between frames add up until
		// consumeMotion drains them under the same lock.
		accumulated.velocityX -= deltaY;
		accumulated.velocityY -= deltaX;
		motionLock.unlock();
	}
	
	public void setLevel(int level)
	{
		// Reset state
		state.reset();
		state.colorLock.lock();
		for (Vertex v : state.mesh.vertices)
		{
			// Each vertex takes four floats (16 bytes at 4 bytes a float), so vertex 10 starts at
			// float 40. A mirrorIndex of -1 means the vertex has no second copy; otherwise the
			// same color also goes into that slot.
			state.colorBuffer.position(v.index * 16 / 4);
			state.colorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
			if (state.mirrorIndex[v.index] != -1)
			{
				state.colorBuffer.position(state.mirrorIndex[v.index] * 16 / 4);
				state.colorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
			}
			state.vertexColors[v.index] = (char) BlobColor.NONE.ordinal();
		}
		state.colorLock.unlock();
		
		state.activeTallies.clear();
		state.tallyLock.lock();
		for (Tally t : state.tallies)
		{
			state.tallyBuffer.position(t.index * 16 / 4);
			state.tallyBuffer.put(t.color.toArray());
			if (state.mirrorIndex[t.index] != -1)
			{
				state.tallyBuffer.position(state.mirrorIndex[t.index] * 16 / 4);
				state.tallyBuffer.put(t.color.toArray());
			}
		}
		state.tallyLock.unlock();

		state.level = level;
		// 40 * sqrt(level), with level 0 counted as 1: level 4 gives 80 and level 9 gives 120.
		state.spawnRate = (float) (40.0 * Math.sqrt(Math.max(level, 1)));
		if (level == 0)
		{
			state.blobCount = 1;
			state.pulse = 0.0f;
			state.startProgress = Float.MIN_NORMAL;
			state.transition = TransitionState.STARTING;
			updateSpawnCountdown();
			state.sounds.onTutorialStart();
		}
		else
		{
			switch (state.mode)
			{
			case IDLE:
				state.blobCount = 6;
				state.pulse = 0.0f;
				state.startProgress = 0.0f;
				state.transition = TransitionState.NONE;
				updateSpawnCountdown();
				break;
			case PLAYING_NORMAL:
				// Assign blob count based on level pattern, later levels have lots of active blobs
				if (level <= state.levelPatterns.size())
				{
					state.blobCount = state.levelPatterns.get(level - 1).length;
				}
				else
				{
					// Beyond the pattern list there are (level + 6) / 2 blobs, e.g. 13 at level
					// 20. This is capped at 100, the same cap updatePlaying uses for trail spawns.
					state.blobCount = Math.min(100, (level + 6) / 2);
				}
				state.pulse = 0.0f;
				state.startProgress = Float.MIN_NORMAL;
				state.transition = TransitionState.STARTING;
				updateSpawnCountdown();
				if (level == 1)
				{
					state.sounds.playMusic();
					state.achievements.unlockAchievement18();
				}
				break;
			case PLAYING_SURVIVAL:
				// Survival starts empty and gets blobs only from trails; the zero countdown
				// launches the first trail on the first playing frame.
				state.blobCount = 0;
				state.pulse = 0.0f;
				state.startProgress = Float.MIN_NORMAL;
				state.transition = TransitionState.STARTING;
				state.spawnCountdown = 0.0f;
				if (level == 1)
				{
					state.sounds.playMusic();
					state.achievements.unlockAchievement19();
				}
				break;
			}
		}
		
		// Randomly spawn blob positions and velocities
		Vector3[] positions = new Vector3[state.blobCount];
		Vector3[] velocities = new Vector3[state.blobCount];
		Vector3[] accelerations = new Vector3[state.blobCount];
		
		for (int i = 0; i < state.blobCount; i++)
		{
			Vector3 position = Vector3.random(GameState.random);
			Vector3 velocity = Vector3.random(GameState.random);
			Vector3 acceleration = new Vector3(0.0f, 0.0f, 0.0f);
			positions[i] = position;
			velocities[i] = velocity;
			accelerations[i] = acceleration;
		}
		
		// Push blobs apart for a while to get them separated
		final float ANGULAR_THRESHOLD = 1.0f;
		final float ANGULAR_SEPARATION = 0.75f;
		final int SEPARATION_STEPS = 100;
		
		if (level == 0)
		{
			// The single tutorial blob starts on the camera axis
			positions[0].set(state.axisZ);
		}
		else
		{
			Vector3 temp = new Vector3();
			for (int step = 0; step < SEPARATION_STEPS; step++)
			{
				for (int i = 0; i < state.blobCount; i++)
				{
					Vector3 position1 = positions[i];
					Vector3 acceleration = accelerations[i];
					acceleration.setAll(0.0f);
					for (int j = 0; j < state.blobCount; j++)
					{
						if (i == j) continue;
						Vector3 position2 = positions[j];
						Vector3.subtractInto(position1, position2, temp);
						float mag2 = temp.length();
						if (mag2 == 0)
						{
							// Coincident blobs have no direction to push along, so a random one is
							// used. It replaces the sum gathered so far for this blob.
							acceleration.set(GameState.random.nextFloat() * 2 - 1, GameState.random.nextFloat() * 2 - 1, GameState.random.nextFloat() * 2 - 1);
						}
						else
						{
							acceleration.addScaled(temp, 1.0f / (mag2 * mag2));
						}
					}
				}
				for (int i = 0; i < state.blobCount; i++)
				{
					Vector3 acceleration = accelerations[i];
					Vector3 velocity = velocities[i];
					Vector3 position = positions[i];
					velocity.add(acceleration);
					// Scaling by min(0.75, 1/|v|) caps speed at 1 and otherwise damps it by a
					// quarter each step: |v| 2 becomes 1, and |v| 0.4 becomes 0.3. A zero velocity
					// gives an infinite ratio, so 0.75 is used.
					velocity.scale(Math.min(ANGULAR_SEPARATION, ANGULAR_THRESHOLD / velocity.length()));
					position.add(velocity);
					if (position.length() > 1.0f)
					{
						position.normalize();
					}
				}
			}
		}
		
		// First N colors are fixed in some configurations
		if (state.mode == GameState2.PLAYING_NORMAL && level > 0 && level <= state.levelPatterns.size())
		{
			for (int i = 0; i < state.blobCount; i++)
			{
				state.blobs[i].reset(BlobColor.ALL[state.levelPatterns.get(level - 1)[i]]);
				state.spawnPool[i] = state.blobs[i];

				Face face = state.mesh.findFace(positions[i]);
				// anchorVertex is the first vertex of blob 0's face; the level 0 strip in
				// updateTallies starts from it.
				if (i == 0) state.anchorVertex = face.vertices.get(0);
				
				attachFace(state.blobs[i], face);
			}
			state.spawnPoolCount = state.blobCount;
		}
		else
		{
			// Random distribution
			for (int i = 0; i < state.blobCount; i++)
			{
				// Color ordinals cycle from 1 to count - 2, skipping ordinal 0 and the last one;
				// trails pick from the same range.
				state.blobs[i].reset(BlobColor.ALL[i % (BlobColor.count() - 2) + 1]);
				Face face = state.mesh.findFace(positions[i]);
				if (i == 0) state.anchorVertex = face.vertices.get(0);
				attachFace(state.blobs[i], face);
			}
			List<Integer> spawnOrder = RandomUtils.shuffledRange(GameState.random, 0, state.blobCount - 1);
			for (int i = 0; i < spawnOrder.size(); i++)
			{
				state.spawnPool[i] = state.blobs[spawnOrder.get(i)];
			}
			state.spawnPoolCount = state.blobCount;
		}
		
		flushColors();
	}
	
	/**
	 * An existing thread makes this a no-op. If creating or starting the thread throws, the field
	 * is cleared so a later call can try again.
	 */
	public void start()
	{
		state.stopped = false;
		try
		{
			stateLock.lock();
			if (thread != null)
			{
				return;
			}
			thread = new Thread(new UpdateTask(this));
			thread.start();
		}
		catch (Exception ex)
		{
			thread = null;
		}
		finally
		{
			stateLock.unlock();
		}
	}
	
	public void startNormal()
	{
		state.score = 0;
		state.pendingMode = GameState2.PLAYING_NORMAL;
		start();
	}

	public void startSurvival()
	{
		state.score = 0;
		state.pendingMode = GameState2.PLAYING_SURVIVAL;
		start();
	}
	
	/**
	 * Does not override a pending normal or survival request.
	 */
	public void startIdle()
	{
		if (state.pendingMode == GameState2.NONE)
		{
			state.pendingMode = GameState2.IDLE;
		}
		start();
	}
	
	public void scheduleMotion()
	{
		updatePending = true;
	}

	/**
	 * dt is measured between frame starts, so it includes the sleep and spin and is about 1/60 s.
	 * Pending mode changes wait until the game is running and the surface is ready.
	 */
	final void runLoop()
	{
		long lastTime = System.nanoTime();
		try
		{
			while (!Thread.currentThread().isInterrupted())
			{
				long frameStart = System.nanoTime();
				double dt = (frameStart - lastTime) / 1E09;
				if (state.running && state.surfaceReady)
				{
					applyPendingMode();
					update((float) dt);
				}
				
				// Fixed 60 fps frame: sleep most of it, then spin until it ends
				long sleepMillis = (long) ((1.6666666666666666E07 - (System.nanoTime() - frameStart)) / 1E06);
				if (sleepMillis > 0L)
				{
					Thread.sleep(sleepMillis);
				}
				while (System.nanoTime() - frameStart < 1.6666666666666666E07)
				{
				}
				lastTime = frameStart;
			}
		}
		catch (InterruptedException ex)
		{
			// Thread was stopped
		}
	}
	
	/**
	 * mode is set before setLevel, which reads it. pendingMode returns to NONE every frame, so
	 * each request sets the level only once. Idle uses the level 6 layout, and effectsEnabled (the
	 * tutorial box) starts play at level 0.
	 */
	private void applyPendingMode()
	{
		switch (state.pendingMode)
		{
		case IDLE:
			state.mode = GameState2.IDLE;
			setLevel(6);
			break;
		case PLAYING_NORMAL:
			state.mode = GameState2.PLAYING_NORMAL;
			setLevel(!Settings.getInstance().effectsEnabled ? 1 : 0);
			break;
		case PLAYING_SURVIVAL:
			state.mode = GameState2.PLAYING_SURVIVAL;
			setLevel(!Settings.getInstance().effectsEnabled ? 1 : 0);
			break;
		default:
			break;
		}
		state.pendingMode = GameState2.NONE;
	}

	/**
	 * processMotion runs before updateCapture so picking uses this frame's camera, while
	 * updateTallies reads the focusFace from the previous frame. During STARTING only the camera
	 * moves; during ENDING the board is frozen.
	 */
	private void update(float dt)
	{
		if (!state.running) return;
		
		state.elapsed += dt;
		
		if (state.mode == GameState2.PLAYING_SURVIVAL) 
		{
			// Survival score grows with time
			state.survivalScore += dt;

			// Decrease score every 20 seconds
			state.survivalTimer += dt;
			if (state.survivalTimer >= 20.0f)
			{
				state.survivalTimer = 0;
				state.survivalScore -= 5.0f;
			}
		}
		
		// Start and end transitions are special
		if (state.transition == TransitionState.STARTING)
		{
			processMotion();
			updateStart(dt);
			tickScoreTimer(dt);
			return;
		}

		// Continue ending
		if (state.transition == TransitionState.ENDING)
		{
			updateEnd(dt);
			tickScoreTimer(dt);
			return;
		}
				
		// Mode specific updates
		switch (state.mode)
		{
		case IDLE:
			updateIdle(dt);
			updatePlaying(dt);
			tickScoreTimer(dt);
			break;
		case PLAYING_NORMAL:
			updateTallies(dt);
			processMotion();
			updateCapture(dt);
			updatePlaying(dt);
			tickScoreTimer(dt);
			break;
		case PLAYING_SURVIVAL:
			updateTallies(dt);
			processMotion();
			updateCapture(dt);
			updatePlaying(dt);
			tickScoreTimer(dt);
			break;
		}
	}
	
	/**
	 * Swaps the blob with the last live slot before the count drops, so blobs[0..blobCount) stays
	 * the live set. The removed object sits just past that range, where trail spawning reuses it.
	 */
	private void removeBlob(Blob blob, int index)
	{
		blob.state = BlobState.GONE;
		ArrayUtils.swap(state.blobs, index, state.blobCount - 1);
		removeFromPool(blob);
		state.blobCount--;
	}
	
	// Forcibly attaches a face, replacing any previous attachments
	private void attachFace(Blob blob, Face face)
	{
		blob.age++;
		
		// Abandon the previous blob if needed
		Blob oldBlob = ((Holder) face.userData).blob;
		if (oldBlob != null)
		{
			oldBlob.age--;
			
			if (oldBlob.age == 0)
			{
				for (int i = 0; i < state.blobCount; i++)
				{
					if (state.blobs[i] == oldBlob)
					{
						removeBlob(oldBlob, i);
						break;
					}
				}
			}
		}
		((Holder) face.userData).blob = blob;
		
		blob.buffer.remove(face);
		// Mark all children/neighbors available for growth
		for (Face child : face.getAdjacentFaces())
		{
			if (((Holder) child.userData).blob == null)
			{
				blob.buffer.add(child);
			}
		}

		changedFaces.add(face);
	}
	
	/**
	 * Returns null when the buffer is empty; otherwise it retries random picks, and rejected faces
	 * leave the buffer (unlinkFace offers them again once they are free).
	 */
	private Face claimFace(Blob blob)
	{
		do
		{
			if (blob.buffer.size() == 0) return null;
			int index = GameState.random.nextInt(blob.buffer.size());
			Face choice = (Face) blob.buffer.get(index);
			
			boolean touchesBlobs = false;
			if (((Holder) choice.userData).blob != null)
			{
				// Face is already owned
				touchesBlobs = true;
			}
			else
			{
				// Reject faces next to another blob
				for (Face parent : choice.getSurroundingFaces())
				{
					Blob parentBlob = ((Holder) parent.userData).blob;
					if (parentBlob != null && parentBlob != blob)
					{
						touchesBlobs = true;
					}
				}
			}
			
			if (!touchesBlobs)
			{
				attachFace(blob, choice);
				return choice;
			}
			blob.buffer.removeAt(index);
		} while (true);
	}
	
	/**
	 * Same-blob neighbours of the freed face join touched, so shrinking spreads across the blob.
	 * Other blobs beside it can grow into the parent faces.
	 */
	private void unlinkFace(Blob blob, Face face)
	{
		blob.age--;
		((Holder) face.userData).blob = null;
		
		// Neighboring faces of this blob become shrink candidates
		for (Face child : face.getAdjacentFaces())
		{
			if (((Holder) child.userData).blob == blob)
			{
				blob.touched.add(child);
			}
		}
	
		// For each neighboring blob, mark the freed faces as available
		for (Face parent : face.getSurroundingFaces())
		{
			for (Face sibling : parent.getAdjacentFaces())
			{
				Blob neighbor = ((Holder) sibling.userData).blob;
				if (neighbor != blob && neighbor != null)
				{
					neighbor.buffer.add(parent);
				}
			}
		}
		
		changedFaces.add(face);
	}
	
	private void updateTallies(float dt)
	{
		if (state.soundDirty)
		{
			state.sounds.refreshMusic();
			state.soundDirty = false;
		}
		
		if (state.mode == GameState2.PLAYING_SURVIVAL && state.level > 0)
		{
			// Spawn rate grows with the survival score
			int level = Math.max((int) (state.survivalScore / 1.0f), 1);
			state.spawnRate = (float) (40.0 * Math.sqrt(Math.max(level, 1)));
		}
		
		if (state.pulse > 0)
		{
			state.pulse += dt;
			// The pulse runs for one second after being set positive, then stays at 0 until set
			// again.
			if (state.pulse >= 1.0f)
			{
				state.pulse = 0;
			}
		}
		
		if (state.level == 0)
		{
			if (state.blobCount == 1)
			{
				// Level 0: highlight a strip of vertices in white
				Vector3 direction = new Vector3(state.axisZ);
				direction.scale(-1);
				
				// Capture white vertices
				List<Vertex> vertices = state.mesh.walkVertices(direction, state.anchorVertex, 1);
				// Removing the strip from dirtyVertices keeps the repaint loop below from
				// overwriting this frame's white vertices. What remains are last frame's whites
				// that left the strip.
				state.dirtyVertices.removeAll(vertices);
				
				// Color every third vertex white, skipping the ends
				state.colorLock.lock();
				for (int i = 0; i < vertices.size(); i++)
				{
					// Every third vertex is whitened, skipping the first and last four: in a strip
					// of 20, vertices 6, 9, 12 and 15 turn white.
					if (i % 3 != 0 || i < 4 || i >= vertices.size() - 4)
					{
						continue;
					}
					
					state.colorBuffer.position(vertices.get(i).index * 16 / 4);
					state.colorBuffer.put(GameView.COLORS[BlobColor.WHITE.ordinal()].toArray());
					if (state.mirrorIndex[vertices.get(i).index] != -1)
					{
						state.colorBuffer.position(state.mirrorIndex[vertices.get(i).index] * 16 / 4);
						state.colorBuffer.put(GameView.COLORS[BlobColor.WHITE.ordinal()].toArray());
					}
					state.vertexColors[vertices.get(i).index] = (char) BlobColor.WHITE.ordinal();
				}

				// Set other vertices to blank/owned
				for (Vertex vertex : state.dirtyVertices)
				{
					// Use the color of the first owning face, otherwise blank
					boolean owned = false;
					for (int i = 0; i < vertex.faces.size(); i++)
					{
						Face parent = vertex.faces.get(i);
						Blob blob = ((Holder) parent.userData).blob;
						if (blob != null)
						{
							owned = true;
							state.colorBuffer.position(vertex.index * 16 / 4);
							state.colorBuffer.put(GameView.COLORS[blob.color.ordinal()].toArray());
							if (state.mirrorIndex[vertex.index] != -1)
							{
								state.colorBuffer.position(state.mirrorIndex[vertex.index] * 16 / 4);
								state.colorBuffer.put(GameView.COLORS[blob.color.ordinal()].toArray());
							}
							state.vertexColors[vertex.index] = (char) blob.color.ordinal();
							break;
						}
					}
					
					if (!owned)
					{
						state.colorBuffer.position(vertex.index * 16 / 4);
						state.colorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
						if (state.mirrorIndex[vertex.index] != -1)
						{
							state.colorBuffer.position(state.mirrorIndex[vertex.index] * 16 / 4);
							state.colorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
						}
						state.vertexColors[vertex.index] = (char) BlobColor.NONE.ordinal();
					}
				}
				
				state.colorLock.unlock();
				
				// Remember the white vertices for the next frame
				state.dirtyVertices.clear();
				state.dirtyVertices.addAll(vertices);
			}
			else if (state.dirtyVertices.size() > 0)
			{
				// Set all highlighted vertices back to blank
				state.colorLock.lock();
				for (Vertex vertex : state.dirtyVertices)
				{
					state.colorBuffer.position(vertex.index * 16 / 4);
					state.colorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
					if (state.mirrorIndex[vertex.index] != -1)
					{
						state.colorBuffer.position(state.mirrorIndex[vertex.index] * 16 / 4);
						state.colorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
					}
					state.vertexColors[vertex.index] = (char) BlobColor.NONE.ordinal();
				}
				state.colorLock.unlock();
				state.dirtyVertices.clear();
			}
		}
		
		if (state.captureCooldown == 0)
		{
			Color2 color = GameView.COLORS[state.playerColor().ordinal()];
			
			if (state.focusFace != null && ((Holder) state.focusFace.userData).blob == null)
			{
				List<Vertex> vertices = state.focusFace.vertices;
				for (int i = 0; i < vertices.size(); i++)
				{
					int index = vertices.get(i).index;
					// Each frame moves the tally halfway to the player's color (0, 0.5, 0.75,
					// ...), and alpha is the brightest channel. This runs only while the focus
					// face is unowned and no cooldown is active.
					state.tallies[index].color.red += (color.red - state.tallies[index].color.red) * 1.0f / 2.0f;
					state.tallies[index].color.green += (color.green - state.tallies[index].color.green) * 1.0f / 2.0f;
					state.tallies[index].color.blue += (color.blue - state.tallies[index].color.blue) * 1.0f / 2.0f;
					state.tallies[index].color.alpha = Math.max(Math.max(state.tallies[index].color.red, state.tallies[index].color.green), state.tallies[index].color.blue);
					
					if (!state.activeTallies.contains(state.tallies[index]))
					{
						state.activeTallies.add(state.tallies[index]);
					}
				}
			}
		}
		
		// Fade all active tallies
		for (Tally tally : state.activeTallies)
		{
			// At 0.02 per frame a full channel fades in 50 frames, about 0.83 s at 60 fps. Faded
			// tallies are collected and removed after the loop rather than during iteration.
			tally.color.red -= 0.02f;
			tally.color.green -= 0.02f;
			tally.color.blue -= 0.02f;
			tally.color.alpha = Math.max(Math.max(tally.color.red, tally.color.green), tally.color.blue);
			
			if (tally.color.red <= 0 && tally.color.green <= 0 && tally.color.blue <= 0)
			{
				tally.color.red = 0;
				tally.color.green = 0;
				tally.color.blue = 0;
				tally.color.alpha = 0;
				fadedTallies.add(tally);
			}
			else
			{
				if (tally.color.red <= 0) tally.color.red = 0;
				if (tally.color.green <= 0) tally.color.green = 0;
				if (tally.color.blue <= 0) tally.color.blue = 0;
			}
		}
		
		// Remove recently faded tallies
		state.activeTallies.removeAll(fadedTallies);
		fadedTallies.clear();
		
		// Check for survival achievements
		if (state.mode == GameState2.PLAYING_SURVIVAL)
		{
			// Comparing against lastElapsed fires each unlock once, on the frame the threshold is
			// crossed.
			if (state.elapsed >= 60 && state.lastElapsed < 60) state.achievements.unlockAchievement13();
			if (state.elapsed >= 120 && state.lastElapsed < 120) state.achievements.unlockAchievement14();
			if (state.elapsed >= 180 && state.lastElapsed < 180) state.achievements.unlockAchievement15();
			if (state.elapsed >= 240 && state.lastElapsed < 240) state.achievements.unlockAchievement16();
			if (state.elapsed >= 300 && state.lastElapsed < 300) state.achievements.unlockAchievement17();
			state.lastElapsed = state.elapsed;
		}
	}
	
	private void updateStart(float dt)
	{
		state.startProgress += dt / 1.5f;
		if (state.startProgress >= 1)
		{
			// Transition is done, move to regular update state
			state.transition = TransitionState.NONE;
			state.startProgress = 0;
			// A tiny positive value starts the one-second pulse in updateTallies while still
			// reading as almost zero.
			state.pulse = Float.MIN_NORMAL;
			
			if (state.level <= 1)
			{
				state.sounds.setVolume(1.0f);
			}
		}
		else
		{
			// Adjust sound settings
			if (state.level <= 1)
			{
				state.sounds.setVolume(state.startProgress);
			}
		}
	}

	private void updateEnd(float dt)
	{
		state.endProgress += dt / 1.5f;
		if (state.endProgress >= 1)
		{
			state.sounds.pauseMusic();
			state.sounds.onGameOver(state.score, state.level, state.mode);
			
			state.transition = TransitionState.NONE;
			// On the update thread the engine thread already exists, so this only queues IDLE, and
			// applyPendingMode switches on the next frame.
			startIdle();
			state.endProgress = 0;
		}
	}
	
	private void tickScoreTimer(float dt)
	{
		if (state.comboTimer > 0)
		{
			state.comboTimer -= dt;
			if (state.comboTimer <= 0)
			{
				state.comboTimer = 0;
			}
		}
	}

	private void updateIdle(float dt)
	{
		// Slowly rotate
		state.spin += 0.09424778f * dt;
		if (state.spin > 2 * Math.PI)
		{
			state.spin -= 2 * Math.PI;
		}
		
		float x = (float) Math.cos(state.spin) * 1.5f;
		float y = (float) (Math.sin(state.spin) * 1.5);
		rotateView(x, y);
		
		// Periodically pick a new blob for the first pool slot (update advances elapsed)
		// Every 4 s the first spawn pool slot points at a random live blob.
		if (state.elapsed >= 4)
		{
			state.spawnPool[0] = state.blobs[GameState.random.nextInt(state.blobCount)];
			state.elapsed = 0;
		}
	}
	
	private void updateCapture(float dt)
	{
		if (state.captureCooldown == 0)
		{
			// Picks the face at the opposite of axisZ, using the previous focus face as the hint.
			// The focus face and its children are checked; the first growing blob found decides
			// the result, and the method returns.
			pickTarget.set(state.axisZ);
			pickTarget.scale(-1);
			state.focusFace = state.mesh.findFace(pickTarget, state.focusFace);
			
			// Check for the focus face and its adjacent faces
			pathFaces.clear();
			pathFaces.add(state.focusFace);
			pathFaces.addAll(state.focusFace.getAdjacentFaces());
			
			for (Face face : pathFaces)
			{
				Blob blob = ((Holder) face.userData).blob;
				
				if (blob != null && blob.state == BlobState.GROWING)
				{
					// MATCH - start shrinking the blob
					if (blob.color == state.playerColor())
					{
						// Visual feedback
						state.ownCapture = 2;
						
						// Change to shrinking
						blob.state = BlobState.SHRINKING;
						
						// Shrink rate depends on the blob's share of the mesh
						blob.shrinkRate = blob.age / (0.33333334f + 5.0f * blob.age / state.mesh.faces.size());
						
						// Minimum shrink rate
						if (blob.shrinkRate < 350)
						{
							blob.shrinkRate = 350;
						}
						
						// Start shrinking from the touched face
						blob.touched.add(face);
						
						// Update combo
						if (state.comboTimer > 0)
						{
							state.combo++;

							if (state.combo == 4)
								state.achievements.unlockAchievement0();
							else if (state.combo == 7)
								state.achievements.unlockAchievement1();
							else if (state.combo == 10)
								state.achievements.unlockAchievement2();
							else if (state.combo == 13)
								state.achievements.unlockAchievement3();
							else if (state.combo == 16)
								state.achievements.unlockAchievement4();
						}
						else
						{
							state.combo = 1;
						}
						
						// Update score based on size of blob being captured, base range is 1 - 100 points
						// No points on level 0
						if (state.level >= 1)
						{
							// Smaller blobs score more: the base is 100 at age 0 and 1 when the
							// blob covers the whole mesh, and age * 99 is multiplied before the
							// integer division. The multiplier is 3^((combo-1)/2): combo 1 gives
							// x1, combo 3 gives x3, combo 5 gives x9, so base 80 at combo 3 scores
							// 240.
							int baseScore = 100 - blob.age * 99 / state.mesh.faces.size();
							int score = (int) (baseScore * Math.pow(3.0, (state.combo - 1) / 2.0));
							state.score += score;
							// A match within one second continues the combo. The timer is only set
							// from level 1 on, so level 0 matches always restart at 1.
							state.comboTimer = 1.0f;
							
							state.scoreDisplay.set(score, state.combo, blob.color);
						}
						
						// Remove blob from spawn pool if present
						removeFromPool(blob);
						
						state.sounds.playBlobHit();
						
						// Red achievement
						if (blob.color == BlobColor.RED)
						{
							// timeHistory keeps recent red capture times, newest first; three reds
							// within 3 seconds unlock the streak.
							for (int i = state.timeHistory.length - 1; i > 0; i--)
							{
								state.timeHistory[i] = state.timeHistory[i - 1];
							}
							state.timeHistory[0] = state.elapsed;
							
							if (state.timeHistory[0] - state.timeHistory[2] < 3)
								state.achievements.unlockAchievement5();
						}
					}
					// MISMATCH - show short-lived threat
					else if (blob.state == BlobState.GROWING)
					{
						state.threatCapture = 2;
						// For 1.5 s after a mismatch, updateCapture only counts down and the tally
						// highlight pauses.
						state.captureCooldown = 1.5f;
						
						// A nonzero boost lets updatePlaying grow this blob by another 162 faces
						// per second on its own.
						blob.boost = 1.5f;
						
						state.sounds.playBlobIncorrectHit();
					}
					return;
				}
			}
		}
		else
		{
			state.captureCooldown -= dt;
			if (state.captureCooldown <= 0)
			{
				state.captureCooldown = 0;
			}
		}
	}

	/**
	 * Acts only if the blob is in the pool, then drops the first entry of its color. Example: with
	 * pool [A red, B blue, C red], removing C drops A, and A takes C's later slot, giving [B, A].
	 */
	private void removeFromPool(Blob blob)
	{
		boolean mustRemove = false;
		for (int i = 0; i < state.spawnPoolCount; i++)
		{
			if (state.spawnPool[i] == blob)
			{
				mustRemove = true;
				break;
			}
		}

		if (mustRemove)
		{
			// Drop the first entry of the same color; if it is another blob, it takes this blob's slots
			for (int i = 0; i < state.spawnPoolCount; i++)
			{
				if (state.spawnPool[i].color == blob.color)
				{
					Blob lastReference = null;
					if (state.spawnPool[i] != blob)
					{
						lastReference = state.spawnPool[i];
					}
					for (int j = i; j < state.spawnPoolCount - 1; j++)
					{
						state.spawnPool[j] = state.spawnPool[j + 1];
						if (lastReference != null && state.spawnPool[j] == blob)
						{
							state.spawnPool[j] = lastReference;
						}
					}
					state.spawnPool[state.spawnPoolCount - 1] = null;
					state.spawnPoolCount--;
					return;
				}
			}
		}
	}
	
	private void updatePlaying(float dt)
	{
		for (int i = 0; i < state.blobCount; i++)
		{
			Blob blob = state.blobs[i];
			if (blob.state == BlobState.SHRINKING)
			{
				// Expire faces from leading edge
				blob.shrinkProgress += blob.shrinkRate * dt;
				// shrinkProgress carries the fraction, and each whole unit unlinks one face. At
				// shrinkRate 350 and dt 1/60, about 5.8 faces go per frame.
				while (blob.shrinkProgress >= 1 && blob.touched.size() > 0)
				{
					// Interior blob faces can now be touched
					Iterator<Face> iter = blob.touched.iterator();
					Face face = iter.next();
					iter.remove();
					
					unlinkFace(blob, face);
					
					blob.shrinkProgress -= 1;
				}
				
				if (blob.touched.size() == 0)
				{
					// Check to see whether blob actually got entirely shrunk
					if (blob.age == 0)
					{
						// Remove dead blob from array immediately
						removeBlob(blob, i);
						// removeBlob moved the last live blob into slot i, so slot i must be
						// visited again.
						i--;
					}
					else
					{
						// Some orphaned faces remain, add them to the touched set
						for (int j = 0; j < state.mesh.faces.size(); j++)
						{
							if (((Holder) state.mesh.faces.get(j).userData).blob == blob)
							{
								blob.touched.add(state.mesh.faces.get(j));
							}
						}
						
						if (blob.touched.size() == 0)
						{
							// Remove dead blob from array immediately
							removeBlob(blob, i);
						}
					}
				}
			}
		}
		
		// On the level 0 bonus level, don't grow any blobs
		// Skip calculations on empty board since end condition can be detected trivially
		if (state.blobCount == 0 && (state.mode == GameState2.PLAYING_NORMAL || state.level == 0))
		{
			if (state.nearlyComplete)
			{
				state.achievements.unlockAchievement6();
			}
			
			if (state.level == 10)
				state.achievements.unlockAchievement7();
			else if (state.level == 20)
				state.achievements.unlockAchievement8();
			else if (state.level == 30)
				state.achievements.unlockAchievement9();
			else if (state.level == 40)
				state.achievements.unlockAchievement10();
			else if (state.level == 50)
				state.achievements.unlockAchievement11();
			
			finishLevel();
			return;
		}
		
		for (int i = 0; i < state.blobCount; i++)
		{
			Blob blob = state.blobs[i];
			if (blob.state == BlobState.GROWING && blob.boost != 0)
			{
				blob.boostGrowth += 162.0f * dt;
				while (blob.boostGrowth >= 1)
				{
					claimFace(blob);
					blob.boostGrowth -= 1;
				}
			}
		}
		
		// Grow blobs in a rotating pattern
		state.spawnAccum += state.spawnRate * dt;
		int checked = 0;
		// spawnAccum collects spawnRate faces per second, shared round-robin across growing blobs,
		// and each claim spends one. checked limits the work to blobCount candidates, so at most
		// blobCount faces are claimed per frame. At rate 80 and dt 1/60, about 1.33 faces are owed
		// per frame.
		while (state.spawnAccum >= 1 && checked < state.blobCount)
		{
			Face face = null;
			do
			{
				checked++;
				// The modulo keeps the index inside the live range after blobs were removed.
				Blob candidate = state.blobs[state.spawnIndex % state.blobCount];
				state.spawnIndex++;
				if (state.spawnIndex >= state.blobCount)
				{
					state.spawnIndex = 0;
				}
				if (candidate.state == BlobState.GROWING)
				{
					face = claimFace(candidate);
				}
			} while (face == null && checked < state.blobCount); 
			
			if (face != null)
			{
				state.spawnAccum -= 1;
			}
		}
		// Leftover growth is capped at one face, so frames where nothing could grow do not cause a
		// later burst.
		if (state.spawnAccum > 1)
		{
			// Cap the accumulated growth
			state.spawnAccum = 1;
		}
		
		
		// Update spawning trails
		for (int i = 0; i < state.trails.length; i++)
		{
			Trail trail = state.trails[i];
			if (trail.active)
			{
				trail.spin += 180.0f * dt;
				if (trail.spin >= 360.0f)
				{
					trail.spin -= 360.0f;
				}
				// The trail lands after 3 seconds, as its fall grows by 1/3 per second.
				trail.fall += dt / 3.0f;
				if (trail.fall >= 1.0f)
				{
					// Expand cluster
					trail.active = false;
					
					// The live range is capped at 100. The spawned blob is the object just past
					// it, seeded with the trail's face and that face's children.
					if (state.blobCount < 100)
					{
						Blob blob = state.blobs[state.blobCount];
						state.blobCount++;
						
						state.spawnPool[state.spawnPoolCount] = blob;
						state.spawnPoolCount++;
						
						blob.reset(trail.color);

						attachFace(blob, trail.face);
						for (int j = 0; j < trail.face.getAdjacentFaces().size(); j++)
						{
							attachFace(blob, trail.face.getAdjacentFaces().get(j));
						}
						
						// Uses the first inactive sprite; with none free, the blob still spawns
						// but without sound or sprite.
						for (int j = 0; j < state.sprites.length; j++)
						{
							Sprite sprite = state.sprites[j];
							if (!sprite.active)
							{
								state.sounds.playBlobSpawn();
								sprite.width = 0.0f;
								sprite.age = 0.0f;
								sprite.color = trail.color;
								Vector3.crossInto(trail.face.getCenter(), Sprite.UP, sprite.axis);
								sprite.tilt = (float) -Math.toDegrees(Sprite.UP.angle(trail.face.getCenter()));
								sprite.active = true;
								break;
							}
						}
					}
				}
			}
		}
		
		for (int i = 0; i < state.sprites.length; i++)
		{
			Sprite sprite = state.sprites[i];
			if (sprite.active)
			{
				sprite.age += dt;
				if (sprite.age >= 0.9f)
				{
					sprite.active = false;
				}
				else
				{
					// Rises from 0 to 0.1 at scale 0.45 and falls back toward 0 by 0.9, when the
					// sprite ends.
					sprite.width = (float) Math.abs(Math.sin(Math.PI * sprite.age / 0.9f)) / 10.0f;
				}
			}
		}
		
		// Update particles
		state.particleLock.lock();
		for (int i = 0; i < state.trails.length; i++)
		{
			Trail trail = state.trails[i];
			if (trail.active)
			{
				trail.advance(dt);
			}
		}
		state.particleLock.unlock();
		
		// Count down to the next trail
		if (state.spawnCountdown > 0)
		{
			state.spawnCountdown -= dt;
		}
		
		// Spawn a new trail when the countdown runs out
		if ((state.mode == GameState2.IDLE|| state.mode == GameState2.PLAYING_SURVIVAL || state.level >= 5) && state.spawnCountdown <= 0 && state.level != 0)
		{
			Face newFace = state.mesh.faces.get(GameState.random.nextInt(state.mesh.faces.size()));

			for (int i = 0; i < state.trails.length; i++)
			{
				Trail trail = state.trails[i];
				if (!trail.active)
				{
					trail.fall = 0;
					trail.color = BlobColor.ALL[GameState.random.nextInt(BlobColor.count() - 2) + 1];
					trail.face = newFace;
					trail.spinAxis.randomize(GameState.random);
					trail.spinAxis.normalize();
					trail.active = true;
					
					state.particleLock.lock();
					trail.reset();
					state.particleLock.unlock();
					break;
				}
			}
			
			updateSpawnCountdown();
		}

		flushColors();
		
		// Count up size
		boolean empty = true;
		int vertexCount = 0;
		for (int i = 0; i < state.blobCount; i++)
		{
			Blob blob = state.blobs[i];
			if (blob.buffer.size() > 0) empty = false;
			vertexCount += blob.age;
		}
		
		if (state.blobCount == 0) empty = false;
		
		if (empty)
		{
			// No blob can grow any more
			if (state.mode == GameState2.IDLE)
			{
				startIdle();
			}
			else
			{
				state.transition = TransitionState.ENDING;
			}
		}
		
		// vertexCount sums blob ages, which are owned faces. At 90% coverage nearlyComplete
		// latches for the clear achievement.
		if ((float) vertexCount / state.mesh.faces.size() >= 0.9f)
		{
			state.nearlyComplete = true;
		}
	}
	
	private void updateSpawnCountdown()
	{
		switch (state.mode)
		{
		case IDLE:
			state.spawnCountdown = 3.0f;
			break;
		case PLAYING_NORMAL:
			if (state.level == 0)
			{
				// Don't spawn any pieces
				state.spawnCountdown = -1;
			}
			else if (state.level <= 30)
			{
				// Average drops linearly with the level, with random spread
				state.spawnCountdown = state.level * -6.0f / 25.0f + 9.2f;
				state.spawnCountdown += (GameState.random.nextFloat() - 0.5) * 2 * (state.level / -25.0f + 2.2f);
			}
			else
			{
				// 2 +/- 1 second
				state.spawnCountdown = (float) (2 + (GameState.random.nextFloat() - 0.5) * 2);
			}
			break;
		case PLAYING_SURVIVAL:
			if (state.level == 0)
			{
				// Don't spawn any pieces
				state.spawnCountdown = -1;
			}
			else if (state.survivalScore < 20)
			{
				// Slowly drop from 3 seconds to 1 seconds between 0 and 20 score
				float fraction = state.survivalScore / 20;
				// Score 10 gives 2.0 s, score 40 gives 1.125 s and score 330 gives 0.425 s. At
				// score 20 the gap jumps from 1.0 to 1.5 s.
				state.spawnCountdown = fraction * 1.0f + (1 - fraction) * 3.0f;
			}
			else if (state.survivalScore < 60)
			{
				// Slowly drop from 1.5 seconds to 0.75 seconds between 20 and 60 score
				float fraction = (state.survivalScore - 20) / 40;
				state.spawnCountdown = fraction * 0.75f + (1 - fraction) * 1.5f;
			}
			else if (state.survivalScore < 600)
			{
				// Slowly drop from 0.75 seconds to 0.1 seconds between 60 and 600 score
				float fraction = (state.survivalScore - 60) / 540;
				state.spawnCountdown = fraction * 0.1f + (1 - fraction) * 0.75f;
			}
			else
			{
				// Cap at 0.1 - this is FAST!
				state.spawnCountdown = 0.1f;
			}
			break;
		}
	}
	
	private void finishLevel()
	{
		if (state.level >= 1 && state.mode != GameState2.PLAYING_SURVIVAL)
		{
			// Bonus score for clearing a level, scaling linearly with the level
			int clearBonus = state.level * 100;
			state.score += clearBonus;
			state.scoreDisplay.set(clearBonus, 1, BlobColor.NONE);
			state.comboTimer = 1.0f;
		}
		else if (state.level == 0)
		{
			state.sounds.onTutorialComplete();
		}
		state.sounds.onLevelComplete();

		if (state.level >= 10 && state.elapsed <= 8)
			state.achievements.unlockAchievement12();
		
		setLevel(state.level + 1);
	}
	
	/** Updates the color buffers for changed faces and active tallies. */
	private void flushColors()
	{
		// Returning here leaves changedFaces queued, so the changes are painted once both buffers
		// exist.
		if (state.colorBuffer == null || state.tallyBuffer == null) return;
		
		state.colorLock.lock();
		for (Face face : changedFaces)
		{
			Blob blob = ((Holder) face.userData).blob;
			for (Vertex vertex : face.vertices)
			{
				if (blob == null)
				{
					// Check to see whether all parent faces are now blank
					boolean blank = true;
					for (Face parent : vertex.faces)
					{
						if (((Holder) parent.userData).blob != null)
						{
							blank = false;
						}
					}
					
					if (blank && state.vertexColors[vertex.index] != BlobColor.NONE.ordinal())
					{
						float[] color = GameView.COLORS[BlobColor.NONE.ordinal()].toArray();
						state.colorBuffer.position(vertex.index * 16 / 4);
						state.colorBuffer.put(color);
						if (state.mirrorIndex[vertex.index] != -1)
						{
							state.colorBuffer.position(state.mirrorIndex[vertex.index] * 16 / 4);
							state.colorBuffer.put(color);
						}
						state.vertexColors[vertex.index] = (char) BlobColor.NONE.ordinal();
					}
				}
				else
				{
					// Owned face: use the blob's color
					if (state.vertexColors[vertex.index] != blob.color.ordinal())
					{
						float[] color = GameView.COLORS[blob.color.ordinal()].toArray();
						state.colorBuffer.position(vertex.index * 16 / 4);
						state.colorBuffer.put(color);
						if (state.mirrorIndex[vertex.index] != -1)
						{
							state.colorBuffer.position(state.mirrorIndex[vertex.index] * 16 / 4);
							state.colorBuffer.put(color);
						}
						state.vertexColors[vertex.index] = (char) blob.color.ordinal();
					}
				}
			}
		}
		state.colorLock.unlock();

		state.tallyLock.lock();

		for (Tally tally : state.activeTallies)
		{
			state.tallyBuffer.position(tally.index * 16 / 4);
			state.tallyBuffer.put(tally.color.toArray());
			if (state.mirrorIndex[tally.index] != -1)
			{
				state.tallyBuffer.position(state.mirrorIndex[tally.index] * 16 / 4);
				state.tallyBuffer.put(tally.color.toArray());
			}
		}
		state.tallyLock.unlock();

		changedFaces.clear();
	}

	/**
	 * Touch handling has three phases. touchDown sets resetPending, which clears the history and
	 * sets dragReset. While dragReset holds, each frame drains touch input and rotates directly.
	 * Once scheduleMotion sets updatePending, the release velocity is stored in motion and later
	 * frames coast on it with friction.
	 */
	private void processMotion()
	{
		if (resetPending)
		{
			for (Motion staleMotion : motionQueue)
			{
				staleMotion.reset();
			}
			motion.reset();
			
			resetPending = false;
			
			state.dragReset = true;
			state.dragAccumX = 0;
			state.dragAccumY = 0;
		}
		
		if (state.dragReset)
		{
			consumeMotion();
		}
		else
		{
			applyFriction();
		}
		
		if (updatePending)
		{
			if (Settings.getInstance().controlMode == ControlMode.DRAG)
			{
				for (Motion newMotion : motionQueue)
				{
					motion.velocityX += newMotion.velocityX;
					motion.offsetY += newMotion.offsetY;
					motion.offsetX += newMotion.offsetX;
					motion.velocityY += newMotion.velocityY;
				}
				// Dividing by 4 averages the four queued frames; this must match the number of
				// Motion objects created in the constructor.
				motion.velocityX /= 4.0f;
				motion.offsetY /= 4.0f;
				motion.offsetX /= 4.0f;
				motion.velocityY /= 4.0f;
			}
			else
			{
				motion.velocityY = state.dragAccumX * 0.033333335f;
				motion.offsetY = 0;
				motion.offsetX = 0;
				motion.velocityX = state.dragAccumY * 0.033333335f;
			}
			
			updatePending = false;
			state.dragReset = false;
		}
	}
	
	private void applyFriction()
	{
		rotateView(motion.velocityY, motion.velocityX);

		// Multiplying by 0.87 each frame leaves about a quarter of the speed after 10 frames, and
		// tiny values snap to zero so the view stops.
		motion.velocityX *= 0.87f;
		motion.offsetY *= 0.87f;
		motion.offsetX *= 0.87f;
		motion.velocityY *= 0.87f;

		if (Math.abs(motion.velocityX) < 0.0001f) motion.velocityX = 0;
		if (Math.abs(motion.offsetY) < 0.0001f) motion.offsetY = 0;
		if (Math.abs(motion.offsetX) < 0.0001f) motion.offsetX = 0;
		if (Math.abs(motion.velocityY) < 0.0001f) motion.velocityY = 0;
	}
	
	private void consumeMotion()
	{
		// The queue always holds the four Motion objects made in the constructor, and each one
		// polled is added back, so poll never returns null here. The oldest entry is overwritten,
		// so the queue holds the last four frames of touch deltas.
		Motion newMotion = motionQueue.poll();
		motionLock.lock();
		newMotion.velocityX = accumulated.velocityX;
		newMotion.velocityY = accumulated.velocityY;
		accumulated.velocityX = 0;
		accumulated.velocityY = 0;
		motionLock.unlock();
		motionQueue.add(newMotion);
		
		// dragAccum is the total drag since touchDown; FOLLOW turns the view by 1/30 of it each
		// frame.
		state.dragAccumX -= newMotion.velocityY;
		state.dragAccumY -= newMotion.velocityX;
	
		switch (Settings.getInstance().controlMode)
		{
		case DRAG:
			rotateView(newMotion.velocityY, newMotion.velocityX);
			break;
		case FOLLOW:
			float x = state.dragAccumX * 0.033333335f;
			float y = state.dragAccumY * 0.033333335f;
			rotateView(x, y);
			break;
		}
	}
	
	/**
	 * Both rotations work on copies, so the turn about axisX uses the original axisX rather than
	 * an already turned one. The angle is the input times (1 + 2 * sensitivity) times 0.14, so
	 * sensitivity 0.5 doubles the turn.
	 */
	private void rotateView(float x, float y)
	{
		// Save original orientation
		tempX.set(state.axisX);
		tempY.set(state.axisY);
		rotation.setIdentity();
		
		float factor = 1.0f + Settings.getInstance().sensitivity * 2.0f;
		
		// Rotate about y axis to capture any horizontal drag
		rotation.setIdentity();
		rotation.rotate(y * factor * 0.14f, state.axisY);
		rotation.transformPoint(tempX);

		// Rotate about x to capture any vertical drag
		rotation.setIdentity();
		rotation.rotate(factor * x * 0.14f, state.axisX);
		rotation.transformPoint(tempY);
			
		// Update the camera
		state.cameraLock.lock();
		state.axisY.set(tempY);
		state.axisX.set(tempX);
		
		// Sustain consistent frame of reference by using right-hand rule
		Vector3.crossInto(state.axisX, state.axisY, state.axisZ);
		Vector3.crossInto(state.axisY, state.axisZ, state.axisX);
		state.axisY.normalize();
		state.axisX.normalize();
		state.axisZ.normalize();
		state.cameraLock.unlock();
	}
}
