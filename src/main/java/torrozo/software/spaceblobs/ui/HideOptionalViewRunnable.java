/*
 * Runnable that hides the owning GameFragment's tutorialText. It behaves the same as
 * ClearOptionalViewRunnable.
 */
package torrozo.software.spaceblobs.ui;

import android.view.View;

class HideOptionalViewRunnable implements Runnable {

    final GameFragment owner;

    HideOptionalViewRunnable(GameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing when tutorialText is null.
        if (owner.tutorialText != null) {
            owner.tutorialText.setVisibility(View.GONE);
        }
    }
}
