package torrozo.software.spaceblobs.activities;

/**
 * Loads the engine and resets the game state off the UI thread.
 */
class LoadTask implements Runnable {
	
	final Main activity;
	
	LoadTask(Main activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// The engine loads before the state reset, both off the UI thread.
		activity.engine.load();
		
		// set up the game state
		activity.engine.state.reset();
	}
}
