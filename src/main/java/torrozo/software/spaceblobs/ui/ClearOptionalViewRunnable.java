/*
 * Runnable that hides the owning GameFragment's tutorialText by setting it GONE.
 */
package torrozo.software.spaceblobs.ui;

import android.view.View;

class ClearOptionalViewRunnable implements Runnable {

    final GameFragment owner;

    ClearOptionalViewRunnable(GameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The null check turns this into a no-op when the fragment has no tutorial view.
        if (owner.tutorialText != null) {
            owner.tutorialText.setVisibility(View.GONE);
        }
    }
}
