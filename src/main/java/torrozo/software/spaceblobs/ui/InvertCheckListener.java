/*
 * Copies the invert checkbox state into Settings.invertControl and saves immediately, using the
 * fragment's activity as the context.
 */
package torrozo.software.spaceblobs.ui;

import android.widget.CompoundButton;

import torrozo.software.spaceblobs.model.Settings;

/**
 * setChecked fires this listener only when the state actually changes, so building the view saves
 * again only if the stored value differs from the layout's initial state.
 */
class InvertCheckListener implements CompoundButton.OnCheckedChangeListener
{
    //=======
    // FIELDS
    //=======

    // reference
    final SettingsFragment fragment;

    //=======
    // CONSTRUCTOR
    //=======

    InvertCheckListener(SettingsFragment fragment)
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
        // handle change
        Settings.getInstance().invertControl = isChecked;

        // save updates
        Settings.save(this.fragment.getActivity());
    }
}
