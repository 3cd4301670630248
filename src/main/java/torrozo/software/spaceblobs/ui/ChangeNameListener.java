/*
 * Click handler that reopens the ScoreFragment name dialog, titled "Change Name", so the stored
 * player name can be edited.
 */
package torrozo.software.spaceblobs.ui;

import android.view.View;

class ChangeNameListener implements View.OnClickListener {

    final ScoreFragment owner;

    ChangeNameListener(ScoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showNameDialog("Change Name");
    }
}
