/*
 * Runnable that makes the owning GameFragment's tutorialText visible; it is the counterpart of the
 * two hide runnables.
 */
package torrozo.software.spaceblobs.ui;

import android.view.View;

class ShowOptionalViewRunnable implements Runnable {

    final GameFragment owner;

    ShowOptionalViewRunnable(GameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing when the fragment has no tutorial view.
        if (owner.tutorialText != null) {
            owner.tutorialText.setVisibility(View.VISIBLE);
        }
    }
}
