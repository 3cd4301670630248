/*
 * One high-score record whose constructor copies name, score, level and mode into public fields;
 * HighScores orders entries by score and may replace name later.
 */
package torrozo.software.spaceblobs.model;

import java.io.Serializable;

public class ScoreEntry implements Serializable
{
    //=======
    // FIELDS
    //=======

    // stored scores
    public String name;
    public long score;
    public int level;
    public GameState2 mode;

    //=======
    // CONSTRUCTOR
    //=======

    public ScoreEntry(String name, long score, int level, GameState2 mode)
    {
        // store score parameters
        this.name = name;
        this.score = score;
        this.level = level;
        this.mode = mode;
    }
}
