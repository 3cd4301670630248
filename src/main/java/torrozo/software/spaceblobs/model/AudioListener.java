/*
 * Callbacks the engine calls to drive sound and to report game events such as a finished level,
 * the tutorial's start and end, and the game's end with its score, level and mode.
 */
package torrozo.software.spaceblobs.model;

/**
 * Sound and game events the engine reports, on its own thread.
 */
public interface AudioListener
{
	void setVolume(float volume);
	void onGameOver(long score, int level, GameState2 mode);
	void playMusic();
	void pauseMusic();
	void pauseAudio();
	void refreshMusic();
	void playBlobHit();
	void playBlobIncorrectHit();
	void playBlobSpawn();
	void onTutorialStart();
	void onTutorialComplete();
	void onLevelComplete();
}
