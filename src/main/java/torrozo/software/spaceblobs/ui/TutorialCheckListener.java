/*
 * Checkbox handler for the main menu's tutorial box; it stores the box's state in
 * Settings.effectsEnabled.
 */
package torrozo.software.spaceblobs.ui;

import android.widget.CompoundButton;

import torrozo.software.spaceblobs.model.Settings;

class TutorialCheckListener implements CompoundButton.OnCheckedChangeListener {

    final MainMenuFragment owner;

    TutorialCheckListener(MainMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike the sound and music toggles, this writes and saves on every call, even when the
        // value has not changed.
        Settings.getInstance().effectsEnabled = isChecked;
        Settings.save(owner.getActivity());
    }
}
