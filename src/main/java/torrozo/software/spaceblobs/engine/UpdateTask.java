package torrozo.software.spaceblobs.engine;

/**
 * Resumes the audio and then runs the engine's tick.
 */
class UpdateTask implements Runnable {
	
	final GameEngine engine;
	
	UpdateTask(GameEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public void run() {
		// Audio is resumed before the tick runs.
		engine.state.achievements.resumeAudio();
		engine.runLoop();
	}
}
