/*
 * Main-menu button handler on the score screen.
 */
package torrozo.software.spaceblobs.ui;

import android.app.FragmentManager;
import android.view.View;

class ScoreMainMenuListener implements View.OnClickListener {

    final ScoreFragment owner;

    ScoreMainMenuListener(ScoreFragment owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        // A null name combined with the inclusive flag pops the whole back stack, undoing every
        // recorded transaction back to the first screen.
        owner.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
