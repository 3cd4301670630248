package torrozo.software.spaceblobs.ui;

import android.widget.SeekBar;

import torrozo.software.spaceblobs.model.Settings;

/**
 * Sensitivity is written only when the finger lifts, so dragging does not save on every step. The
 * value is progress/max as a float, e.g. 35 of 100 gives 0.35. Without the float cast, integer
 * division would give 0.
 */
class SensitivityListener implements SeekBar.OnSeekBarChangeListener
{
    //=======
    // FIELDS
    //=======

    // reference
    final SettingsFragment fragment;

    //=======
    // CONSTRUCTOR
    //=======

    SensitivityListener(SettingsFragment fragment)
    {
        // store
        this.fragment = fragment;
    }

    //=======
    // SeekBar.OnSeekBarChangeListener
    //=======

    // called each time
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // do nothing (update on release)
    }

    // called once
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // do nothing
    }

    // called once
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // store new sensitivity
        Settings.getInstance().sensitivity = (float)seekBar.getProgress() / seekBar.getMax();

        // save changes
        Settings.save(this.fragment.getActivity());
    }
}
