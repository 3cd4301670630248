/*
 * Menu handler that removes the main menu in a recorded transaction, then calls start on the
 * menu's GameEngine to continue the stopped game.
 */
package torrozo.software.spaceblobs.ui;

import android.app.FragmentTransaction;
import android.view.View;

class ResumeGameListener implements View.OnClickListener {

    final MainMenuFragment owner;

    ResumeGameListener(MainMenuFragment owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        FragmentTransaction f = owner.getFragmentManager().beginTransaction();
        f.remove(owner);
        // Recording the removal lets a back-stack pop bring the menu back.
        f.addToBackStack(null);

        f.commit();

        owner.host.start();
    }
}
