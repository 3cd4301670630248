package torrozo.software.spaceblobs.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import torrozo.software.core.storage.PrefsStore;

/**
 * Singleton saved as one serialized object under "HIGH_SCORE_FILE". getInstance returns null until
 * load has run.
 */
public class HighScores implements Serializable
{
    //=======
    // FIELDS
    //=======

    // common
    private static transient HighScores instance = null;

    // state
    public String playerName;
    public boolean nameSet;
    public ArrayList<ScoreEntry> normalScores;
    public ArrayList<ScoreEntry>  survivalScores;

    //=======
    // CONSTRUCTOR
    //=======

    private HighScores()
    {
        // set defaults
        this.playerName = "Player 1";
        this.nameSet = false;
        this.normalScores = new ArrayList<ScoreEntry>();
        this.survivalScores = new ArrayList<ScoreEntry>();
    }

    //=======
    // QUERIES
    //=======

    public static HighScores getInstance()
    {
        // return instance
        return HighScores.instance;
    }

    //=======
    // COMMANDS
    //=======

    public static boolean load(Context context)
    {
        // load saved high scores
        boolean result = false;
        // load returns true only when a stored object was read. A null result creates defaults and
        // returns false.
        HighScores.instance = (HighScores)PrefsStore.loadObject(context, "HIGH_SCORE_FILE");

        // Restores lists that came back null, so later code can index them without checks.
        if(HighScores.instance == null)
        {
            // create default instance
            HighScores.instance = new HighScores();
        }
        else
        {
            // confirm valid structure
            if(HighScores.instance.normalScores == null)
                HighScores.instance.normalScores = new ArrayList<ScoreEntry>();
            if(HighScores.instance.survivalScores == null)
                HighScores.instance.survivalScores = new ArrayList<ScoreEntry>();

            // indicate success
            result = true;
        }

        // return the high scores
        return result;
    }

    /**
     * Writes whatever instance currently holds, so it must be called after load.
     */
    public static boolean save(Context context)
    {
        // store score data
        return PrefsStore.saveObject(context, HighScores.instance, "HIGH_SCORE_FILE", 0);
    }

    /**
     * Inserts the score keeping the list in descending order, capped at 10 entries. Returns the
     * 0-based rank, or -1 if the score did not place.
     */
    public int addScore(ScoreEntry score, GameState2 mode)
    {
        // add score to correct section
        int result = -1;
        ArrayList<ScoreEntry> scores = (mode == GameState2.PLAYING_NORMAL) ? this.normalScores :
                this.survivalScores;

        // game uses GUI to get proper name

        // check if first one
        if(scores.size() == 0)
        {
            // add to start (ranked at 0)
            scores.add(score);
            result = 0;
        }
        else
        {
            // add score in order, clip list to 10
            for(int i = 0; i < scores.size(); i++)
            {
                // Strict > places a tie after the equal entries, so older scores keep their rank.
                // A full list whose lowest score is 500 rejects a new 500.
                if(score.score > scores.get(i).score)
                {
                    // found spot
                    scores.add(i, score);
                    // Inserting into a full list makes 11 entries, so the lowest is dropped to
                    // keep the cap.
                    if(scores.size() > 10)
                        scores.remove(scores.size() - 1);
                    result = i;
                    break;
                }
            }

            // if nothing higher than score, (and less than 10) add to end
            if((result == -1) && (scores.size() < 10))
            {
                // add to end
                scores.add(score);
                // Reached only with fewer than 10 entries. A full list where every entry is at
                // least the new score returns -1.
                result = scores.size() - 1;
            }
        }

        // return resulting indexed rank
        return result;
    }

    /**
     * A rank outside the list, including -1 from addScore, is ignored.
     */
    public void renameScore(String newName, int rank, GameState2 mode)
    {
        // rename top of rank and correct mode
        ArrayList<ScoreEntry> scores = (mode == GameState2.PLAYING_NORMAL) ? this.normalScores :
                this.survivalScores;

        // rename specified score
        if((rank >= 0) && (rank < scores.size()))
            scores.get(rank).name = newName;
    }
}
