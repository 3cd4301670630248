/*
 * Applies the control-mode spinner choice to the shared Settings and saves it at once. The
 * selected position is used directly as a ControlMode ordinal, so the spinner entries must stay in
 * enum order (DRAG, then FOLLOW); Settings.load must already have run.
 */
package torrozo.software.spaceblobs.ui;

import android.view.View;
import android.widget.AdapterView;

import torrozo.software.spaceblobs.model.ControlMode;
import torrozo.software.spaceblobs.model.Settings;

class ControlSpinnerListener implements AdapterView.OnItemSelectedListener
{
    //=======
    // FIELDS
    //=======

    // reference
    final SettingsFragment fragment;

    //=======
    // CONSTRUCTOR
    //=======

    ControlSpinnerListener(SettingsFragment fragment)
    {
        // store
        this.fragment = fragment;
    }

    //=======
    // AdapterView.OnItemSelectedListener
    //=======

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // handle control mode selection (spinner order matches enum order)
        Settings.getInstance().controlMode = ControlMode.values()[pos];

        // save changes
        Settings.save(this.fragment.getActivity());
    }

    /**
     * With nothing selected, the stored controlMode stays as it is and nothing is saved.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // do nothing
    }
}
