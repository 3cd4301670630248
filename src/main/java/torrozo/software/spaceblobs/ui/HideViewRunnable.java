/*
 * Runnable that hides the owning GameFragment's loadingText.
 */
package torrozo.software.spaceblobs.ui;

import android.view.View;

class HideViewRunnable implements Runnable {

    final GameFragment owner;

    HideViewRunnable(GameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // There is no null check here, so loadingText must be set before this runs.
        owner.loadingText.setVisibility(View.GONE);
    }
}
