/*
 * Writes the sound checkbox into Settings.soundEnabled, saves, and then calls refreshSettings on
 * the engine's achievements object, reached through the fragment's game field.
 */
package torrozo.software.spaceblobs.ui;

import android.widget.CompoundButton;

import torrozo.software.spaceblobs.model.Settings;

/**
 * Settings is updated before refreshSettings is called, and fragment.game is dereferenced without
 * a check, so the fragment must have been built with a non-null engine.
 */
class SoundCheckListener2 implements CompoundButton.OnCheckedChangeListener
{
    //=======
    // FIELDS
    //=======

    // reference
    final SettingsFragment fragment;

    //=======
    // CONSTRUCTOR
    //=======

    SoundCheckListener2(SettingsFragment fragment)
    {
        // store
        this.fragment = fragment;
    }

    //=======
    // CompoundButton.OnCheckedChangeListener
    //=======

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // handle box update
        Settings.getInstance().soundEnabled = isChecked;

        // save changes
        Settings.save(this.fragment.getActivity());

        // start/stop the sound effects
        fragment.game.state.achievements.refreshSettings();
    }
}
