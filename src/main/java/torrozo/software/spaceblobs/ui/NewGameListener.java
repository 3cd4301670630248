/*
 * Menu handler that removes the main menu in a transaction recorded on the back stack, then starts
 * a normal game on the menu's GameEngine.
 */
package torrozo.software.spaceblobs.ui;

import android.app.FragmentTransaction;
import android.view.View;

class NewGameListener implements View.OnClickListener {

    final MainMenuFragment owner;

    NewGameListener(MainMenuFragment owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        FragmentTransaction f = owner.getFragmentManager().beginTransaction();
        f.remove(owner);
        // Recording the removal lets a back-stack pop bring the menu back.
        f.addToBackStack(null);

        f.commit();

        owner.host.startNormal();
    }
}
