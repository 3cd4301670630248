package torrozo.software.spaceblobs.activities;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import torrozo.software.mesh.Vector2;
import torrozo.software.signin.SignInActivity;
import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.engine.GameEngine;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.ui.GameFragment;
import torrozo.software.spaceblobs.ui.MainMenuFragment;

/**
 * Main Game Activity.  
 * Handles lifecycle events (create, resume, window focus, backpress).
 * Handles application wide touch events and input processing (user interface and game).
 * Provides access to the main game engine and game state.
 * 
 */
public class Main extends SignInActivity {
	
	/** The main game engine instance */
	GameEngine engine;
	
	/** Touch info for analogue input */
	boolean touchOneDown = false;
	boolean touchTwoDown = false;
	
	/** Touch info for analogue input */
	int touchOneId = -1;
	int touchTwoId = -1;
	
	/** Touch info for analogue input */
	Vector2 touchOne = new Vector2();
	Vector2 touchOneLast = new Vector2();
	Vector2 touchTwo = new Vector2();
	Vector2 touchTwoLast = new Vector2();
	
	/** 
	 * Dealing with the backstack on back press.
	 * Pops reconfigured fragments and the score transition entry before the default handling.
	 */
	@Override
	public void onBackPressed() {
		// While a game is running, back pauses it. While idle, it cancels any pending state change
		// by setting it to IDLE.
		if(engine.state.mode != GameState2.IDLE) {
			engine.stop();
		} else {
			if(engine.state.pendingMode != GameState2.NONE) {
				// cancel pending state transition
				engine.state.pendingMode = GameState2.IDLE;
			}
		}
		
		// get fragment manager for inspecting backstack properties
		FragmentManager fm = getFragmentManager();
		if(fm.getBackStackEntryCount() > 0){
		    int top = fm.getBackStackEntryCount() - 1;
		    // check whether next backstack entry has a name marked for special attention
		    boolean match = false;
		    // Pops consecutive "Reconfigured Fragment" entries from the top. popBackStack is
		    // asynchronous, so top tracks the index by hand instead of rereading the count.
		    do {
		    	match = false;
		    	String tmp = fm.getBackStackEntryAt(top).getName();
			    if (tmp != null && tmp.compareTo("Reconfigured Fragment") == 0) {
			        fm.popBackStack();
			        top--;
			        match = true;
			    }
		    } while(top > 0 && match == true);
		    // A score transition entry directly below the popped entries is popped as well.
		    String check = top >= 0 ? fm.getBackStackEntryAt(top).getName() : null;
	        if (check != null && check.compareTo("TRANSITION_TO_SCORE_FRAGMENT") == 0) {
		        fm.popBackStack();
		    }
		}
		// Default handling runs last and pops one more entry or finishes the activity.
		super.onBackPressed();
	}

	/**
	 * Initialise all components.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null discards saved fragment state, so the fragments added below are not
		// restored a second time after recreation.
		super.onCreate(null);
		
		// inflate
		setContentView(R.layout.activity_main);
		
		// load persistent data
		Settings.load(this);
		HighScores.load(this);
		
		// initialise
		engine = new GameEngine();
		MainMenuFragment mainMenu = new MainMenuFragment(engine);
		GameFragment game = new GameFragment(engine);
		// The state and its listeners must exist before LoadTask starts, because that thread
		// resets engine.state.
		engine.state = new GameState();
		engine.state.achievements = game;
		engine.state.sounds = game;
		
		// load the engine and reset the game state off the UI thread
		Thread load = new Thread(new LoadTask(this));
		// engine.load and state.reset run on their own thread and may still be running after
		// onCreate returns.
		load.start();
		
		// register leaderboards
		setLeaderboardIds(new String[] { this.getResources().getString(R.string.leaderboard_id_normal), this.getResources().getString(R.string.leaderboard_id_survival) });
		
		// insert both fragments into the view hierarchy:
		// main menu fragment
		// game fragment
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The menu is added after the game, so it comes later in the container's child order.
		ft.add(R.id.activityMain, game);
		ft.add(R.id.activityMain, mainMenu);
		ft.commit();
	}
	
	/**
	 * Pops the single backstack entry when resuming into a paused game.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The single entry is popped only when a paused game resumes with exactly one backstack
		// entry.
		if((engine.state.mode == GameState2.PLAYING_NORMAL || engine.state.mode == GameState2.PLAYING_SURVIVAL) && (engine.state.stopped == true) && getFragmentManager().getBackStackEntryCount() == 1) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Handle application wide touch responses.
	 * Process input to be passed to the game engine.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean moved = false;
		
		// input is ignored while idle or paused
		if(engine.state.mode == GameState2.IDLE || engine.state.stopped == true) {
			return super.onTouchEvent(motionEvent);
		}

		// scale the touch coordinates to a 1080 pixel reference on the shorter side
		float screenScaleFactor = 1080.0f / Math.min(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());
		
		// handle all the touch pointers
		for(int c = 0; c < motionEvent.getPointerCount(); c++) {
			// handling for multitouch and filtering original unscaled coords  
			int action = motionEvent.getActionMasked();
			int pointerId = motionEvent.getPointerId(c);
			int actionIndex = motionEvent.getActionIndex();
			float x = motionEvent.getX(c) * screenScaleFactor;
			float y = motionEvent.getY(c) * screenScaleFactor;
			
			// touch down message
			if((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && c == actionIndex) {
				if(touchOneDown == false) {
					touchOneDown = true;
					touchOneId = pointerId;
					touchOne.set(x, y);
					
					// update engine input
					engine.touchDown(x / screenScaleFactor, y / screenScaleFactor);
				} else if(touchTwoDown == false) {
					touchTwoDown = true;
					touchTwoId = pointerId;
					touchTwo.set(x, y);
				}
			}
			
			// touch move message
			if(action == MotionEvent.ACTION_MOVE && pointerId == touchOneId && touchOneDown == true) {
				touchOne.set(x, y);
				moved = true;
			}
			if(action == MotionEvent.ACTION_MOVE && pointerId == touchTwoId && touchTwoDown == true) {
				touchTwo.set(x, y);
				moved = true;
			}
			
			// touch up message
			if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && c == actionIndex) {
				if(pointerId == touchOneId) {
					touchOneDown = false;
					touchOneId = -1;
					
					// update engine input
					engine.scheduleMotion();
				} if(pointerId == touchTwoId) {
					touchTwoDown = false;
					touchTwoId = -1;
				}
			}
		}

		// handle analogue input drag calculation
		if(moved == true && touchOneDown == true) {
			// The drag delta is in scaled units and the position in raw pixels. With factor 1.5, a
			// 10 pixel move gives a delta of 15.
			engine.touchMove(0.0f, 0.0f, 0.0f, 0.0f, (touchOne.u - touchOneLast.u), (touchOne.v - touchOneLast.v), touchOne.u / screenScaleFactor, touchOne.v / screenScaleFactor);
		}
		
		// Last positions are copied on every event, so the next delta is measured from here even
		// when nothing moved.
		touchOneLast.set(touchOne);
		touchTwoLast.set(touchTwo);
		
		return super.onTouchEvent(motionEvent);
	}
	
	/**
	 * Hide the system UI every time the view regains window focus.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
			// The flags are reapplied on every focus gain, since the bars can be shown again while
			// focus is away.
			if(hasFocus) {
			// hide the navigation and status bars
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// API level exceeds or matches 19
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
						View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			} else
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// 16 is Jelly Bean (4.1 and up)
					getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else {
				// less than 16 is 3.x, 4.0 and below
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}
}
