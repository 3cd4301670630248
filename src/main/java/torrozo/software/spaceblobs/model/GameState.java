/*
 * Shared game state with public fields that the engine, the views and the fragments read and write
 * directly, guarded by four locks. Once the mesh exists, reset wipes the board, the spawn pool,
 * the timers and the particles for a new level, but it leaves score, level and combo as they are.
 * The blobs and the trail and sprite slots are allocated once in the constructor and reused
 * afterwards. The first blob in the spawn pool sets the colour the player may capture, and the
 * second is the colour shown as next.
 */
package torrozo.software.spaceblobs.model;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import torrozo.software.mesh.Face;
import torrozo.software.mesh.Icosphere;
import torrozo.software.mesh.Vector3;
import torrozo.software.mesh.Vertex;

/**
 * Everything the engine, the views and the fragments share. The mesh and the arrays sized by it
 * are built once by GameEngine.load; reset clears the board for each level.
 */
public class GameState
{
	//=======
	// FIELDS
	//=======
	// common
	public static final int TRAIL_COUNT = 10;
	/**
	 * One generator shared by every user of GameState, so every random draw comes from this single
	 * sequence.
	 */
	public static final Random random = new Random();
	// achievements counted while signed out, sent on the next sign-in
	public static int[] achievementCounts = new int[20];

	// mode
	public volatile GameState2 mode = GameState2.NONE;
	/**
	 * A mode change waiting to be applied; the idle level counts as set up only once mode is IDLE
	 * and this is back to NONE.
	 */
	public volatile GameState2 pendingMode = GameState2.NONE;
	public volatile boolean stopped = false;
	public volatile boolean surfaceReady = false;
	public volatile boolean running = false;
	public TransitionState transition = TransitionState.NONE;

	// sphere and its colors, the buffers are made by SphereView on the GL thread
	public Icosphere mesh;
	public FloatBuffer colorBuffer;
	public FloatBuffer tallyBuffer;
	/**
	 * One entry per mesh vertex; the rule tests fill it with -1 for a mesh that has no seam
	 * copies.
	 */
	public short[] mirrorIndex;
	public char[] vertexColors;
	public Tally[] tallies;
	public HashSet<Tally> activeTallies = new HashSet<Tally>();
	public HashSet<Vertex> dirtyVertices = new HashSet<Vertex>();
	/**
	 * Lock sharing is a convention only: colorLock, tallyLock, particleLock and cameraLock protect
	 * nothing unless every reader and writer takes the same one, as reset does for the trails and
	 * Games.aimAt does for the three axes.
	 */
	public Lock colorLock = new ReentrantLock();
	public Lock tallyLock = new ReentrantLock();
	public Lock particleLock = new ReentrantLock();
	public Lock cameraLock = new ReentrantLock();

	// camera: the view looks along axisZ with axisX up, from zoom units out
	public Vector3 axisX = new Vector3(0, 1, 0);
	public Vector3 axisY = new Vector3(1, 0, 0);
	public Vector3 axisZ = new Vector3(0, 0, -1);
	public Vector3 origin = new Vector3();
	public float zoom = 4.0f;

	// touch
	public float startX, startY, lastX, lastY;
	public float dragAccumX, dragAccumY;
	public boolean dragReset;

	// blobs
	public Blob[] blobs = new Blob[100];
	/**
	 * Blobs in capture order; only the first spawnPoolCount slots are meaningful, and reset nulls
	 * the whole array.
	 */
	public Blob[] spawnPool = new Blob[100];
	/**
	 * blobCount counts the live entries at the front of blobs, and spawnPoolCount counts the live
	 * entries at the front of spawnPool.
	 */
	public int blobCount, spawnIndex, spawnPoolCount;
	public float spawnRate, spawnAccum, spawnCountdown;
	public List<int[]> levelPatterns = new ArrayList<int[]>();
	public Vertex anchorVertex;
	public Face focusFace;
	public Trail[] trails = new Trail[TRAIL_COUNT];
	public Sprite[] sprites = new Sprite[TRAIL_COUNT];

	// score and timers
	public long score;
	public int level, combo;
	public float elapsed, lastElapsed, spin, survivalTimer, survivalScore;
	public float comboTimer, startProgress, pulse, endProgress, captureCooldown;
	public int ownCapture, threatCapture;
	public boolean nearlyComplete;
	public float[] timeHistory = new float[3];
	public Highlight scoreDisplay = new Highlight();
	public boolean soundDirty;

	// listeners
	public AudioListener sounds;
	public UiListener achievements;

	//=======
	// CONSTRUCTOR
	//=======
	public GameState()
	{
		// Every slot gets its object up front, so blobs[i] is never null even beyond blobCount.
		for (int i = 0; i < blobs.length; i++)
			blobs[i] = new Blob(64);
		for (int i = 0; i < TRAIL_COUNT; i++)
		{
			trails[i] = new Trail();
			sprites[i] = new Sprite();
		}
	}

	//=======
	// QUERIES
	//=======
	// color the player captures: the first blob in the spawn pool
	public BlobColor playerColor()
	{
		// When the pool is empty the result is NONE; with a pool of [red] the player colour is RED
		// and getPieceColor returns NONE.
		return spawnPoolCount > 0 ? spawnPool[0].color : BlobColor.NONE;
	}

	// color that comes next
	public BlobColor getPieceColor()
	{
		return spawnPoolCount > 1 ? spawnPool[1].color : BlobColor.NONE;
	}

	//=======
	// COMMANDS
	//=======
	// clear the board for a new level
	public void reset()
	{
		// Requires mesh and tallies to be built already, and every face's userData to be a Holder,
		// or this throws.
		for (Face face : mesh.faces)
			((Holder) face.userData).clear();
		for (Tally tally : tallies)
			tally.color.set(0, 0, 0, 0);
		dirtyVertices.clear();
		Arrays.fill(spawnPool, null);
		// blobCount, spawnIndex and spawnPoolCount are reset together so no count points past the
		// cleared pool.
		blobCount = spawnIndex = spawnPoolCount = 0;
		spawnAccum = spawnCountdown = 0;
		elapsed = lastElapsed = 0;
		nearlyComplete = false;
		Arrays.fill(timeHistory, 0);
		captureCooldown = endProgress = 0;
		ownCapture = threatCapture = 0;
		survivalTimer = survivalScore = 0;
		// Trails are cleared under particleLock so whoever else takes that lock never sees a trail
		// halfway through its reset; sprites are cleared without the lock.
		particleLock.lock();
		for (Trail trail : trails)
		{
			trail.active = false;
			trail.reset();
		}
		particleLock.unlock();
		for (Sprite sprite : sprites)
			sprite.active = false;
		// Set last, so a thread waiting on running, as the Games constructor does, sees a board
		// that is already cleared.
		running = true;
	}
}
