package torrozo.software.spaceblobs.ui;

import android.widget.CompoundButton;

import torrozo.software.spaceblobs.model.Settings;

class MusicCheckListener implements CompoundButton.OnCheckedChangeListener {

    final GameFragment owner;

    MusicCheckListener(GameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The save and the soundDirty flag happen only when the stored value actually flips.
        if (Settings.getInstance().musicEnabled != isChecked) {
            Settings.getInstance().musicEnabled = isChecked;
            Settings.save(owner.getActivity());

            owner.engine.state.soundDirty = true;
        }
    }
}
