package torrozo.software.spaceblobs.ui;

import android.app.FragmentTransaction;

import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.ScoreEntry;

/**
 * Records a finished game's score, saves it, then adds the score screen on top of the current
 * fragment.
 */
class StartGameRunnable implements Runnable {
    private final long score;
    private final int rank;

    private final GameState2 mode;
    final GameFragment owner;

    StartGameRunnable(GameFragment owner, long score, int rank, GameState2 mode) {
        this.owner = owner;
        this.score = score;
        this.rank = rank;

        this.mode = mode;
    }

    @Override
    public void run() {
        ScoreEntry result = new ScoreEntry(HighScores.getInstance().playerName, score, rank, mode);

        // ScoreFragment receives the position returned here, not the rank field.
        int scoreRank = HighScores.getInstance().addScore(result, mode);
        HighScores.save(owner.getActivity());

        FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
        transaction.add(R.id.activityMain, new ScoreFragment(owner.engine, result, scoreRank, mode)).addToBackStack("TRANSITION_TO_SCORE_FRAGMENT");

        transaction.commit();
    }
}
