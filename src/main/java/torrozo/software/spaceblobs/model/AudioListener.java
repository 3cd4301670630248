package torrozo.software.spaceblobs.model;

/**
 * Sound and game events the engine reports, on its own thread.
 */
public interface AudioListener
{
	void setVolume(float volume);
	void onGameEvent(long score, int level, GameState2 mode);
	void playMusic();
	void pauseMusic();
	void pauseAudio();
	void refreshMusic();
	void playBlobHit();
	void playBlobIncorrectHit();
	void playBlobSpawn();
	void onScoreUpdated();
	void onGameReset();
	void onTick();
}
