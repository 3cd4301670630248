/*
 * Menu handler that replaces the main menu with a SettingsFragment sharing the same GameEngine.
 */
package torrozo.software.spaceblobs.ui;

import android.app.FragmentTransaction;
import android.view.View;

import torrozo.software.spaceblobs.R;

class SettingsListener implements View.OnClickListener {

    final MainMenuFragment owner;

    SettingsListener(MainMenuFragment owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        FragmentTransaction f = owner.getFragmentManager().beginTransaction();
        f.remove(owner);

        f.add(R.id.activityMain, new SettingsFragment(owner.host));
        // Recorded under "Load Menu", so popping this entry removes the settings screen and
        // restores the menu that was removed above.
        f.addToBackStack("Load Menu");

        f.commit();
    }
}
