/*
 * Game modes; HighScores keeps PLAYING_NORMAL scores apart from every other value.
 */
package torrozo.software.spaceblobs.model;

public enum GameState2
{
    NONE,

    IDLE,
    PLAYING_NORMAL,
    PLAYING_SURVIVAL
}
