/*
 * Done-button handler for LocalLeaderboardFragment.
 */
package torrozo.software.spaceblobs.ui;

import android.app.FragmentManager;
import android.view.View;

class LeaderboardBackListener implements View.OnClickListener {

    final LocalLeaderboardFragment owner;

    LeaderboardBackListener(LocalLeaderboardFragment owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        // Pops back to the entry tagged "Load LocalLeaderboard". The inclusive flag also undoes
        // that entry, which restores the fragment it removed.
        owner.getFragmentManager().popBackStack("Load LocalLeaderboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
