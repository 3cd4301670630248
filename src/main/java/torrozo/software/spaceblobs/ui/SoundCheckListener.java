/*
 * Checkbox handler that stores the sound toggle in Settings and persists it.
 */
package torrozo.software.spaceblobs.ui;

import android.widget.CompoundButton;

import torrozo.software.spaceblobs.model.Settings;

class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {

    final GameFragment owner;

    SoundCheckListener(GameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saving only when the stored value differs avoids a write when setChecked repeats the
        // current value. Unlike the music toggle, this handler raises no soundDirty flag on the
        // engine.
        if (Settings.getInstance().soundEnabled != isChecked) {
            Settings.getInstance().soundEnabled = isChecked;
            Settings.save(owner.getActivity());
        }
    }
}
