/*
 * Runnable that records a finished game and moves to the score screen. It builds a ScoreEntry
 * under the current player name, adds it to HighScores for its mode and saves the table. It then
 * adds a ScoreFragment on top, passing along the rank it received.
 */
package torrozo.software.spaceblobs.ui;

import android.app.FragmentTransaction;

import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.ScoreEntry;

class StartGameRunnable implements Runnable {
    private final long score;
    private final int level;

    private final GameState2 mode;
    final GameFragment owner;

    StartGameRunnable(GameFragment owner, long score, int level, GameState2 mode) {
        this.owner = owner;
        this.score = score;
        this.level = level;

        this.mode = mode;
    }

    @Override
    public void run() {
        ScoreEntry result = new ScoreEntry(HighScores.getInstance().playerName, score, level, mode);

        // ScoreFragment receives the rank returned here, not the level.
        int scoreRank = HighScores.getInstance().addScore(result, mode);
        // The table is saved before the score screen is created, so the stored scores already hold
        // the entry when that screen shows them.
        HighScores.save(owner.getActivity());

        FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
        // The ScoreFragment is added rather than replacing the game view. The back-stack entry
        // lets the score screen's pop remove it again.
        transaction.add(R.id.activityMain, new ScoreFragment(owner.engine, result, scoreRank, mode)).addToBackStack("TRANSITION_TO_SCORE_FRAGMENT");

        transaction.commit();
    }
}
