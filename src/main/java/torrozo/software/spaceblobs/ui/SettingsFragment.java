/*
 * Builds the settings screen. onCreateView inflates the layout, gives each control a listener that
 * writes into the shared Settings and saves, and then sets the control from Settings, so
 * Settings.load must have run first. On a configuration change the fragment swaps itself for a new
 * instance holding the same GameEngine, which rebuilds the layout for the new screen dimensions.
 */
package torrozo.software.spaceblobs.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.model.Settings;

/**
 * The stored GameEngine lets SoundCheckListener2 reach game state and is handed on to the
 * replacement fragment.
 */
public class SettingsFragment extends Fragment
{
    //=======
    // FIELDS
    //=======

    // reference
    torrozo.software.spaceblobs.engine.GameEngine game;

    //=======
    // CONSTRUCTOR
    //=======

    public SettingsFragment(torrozo.software.spaceblobs.engine.GameEngine game)
    {
        // store
        this.game = game;
    }

    //=======
    // Fragment
    //=======

    // handle screen rotation and resize
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // perform any default
        super.onConfigurationChanged(newConfig);

        // reload fragment (replace old with new one due to screen dimensions)
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // Removing this fragment and adding a fresh one in the same transaction rebuilds the view
        // from scratch.
        transaction.remove(this);
        transaction.add(R.id.activityMain, new SettingsFragment(this.game));
        // Because the swap is on the back stack, a back press reverses it and restores this
        // removed fragment.
        transaction.addToBackStack("Reconfigured Fragment");
        // Allows the commit even after the activity's state has been saved; the transaction may
        // then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    //=======
    // Fragment
    //=======

    // build the settings view from the current settings
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // obtain the view
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // init controls
        Spinner controlSpinner = (Spinner)view.findViewById(R.id.spinnerControl);
        // Alpha ranges from 0 to 255, so 215 leaves the background slightly see-through; the done
        // button uses the same value.
        controlSpinner.getBackground().setAlpha(215);
        controlSpinner.setOnItemSelectedListener(new ControlSpinnerListener(this));
        // Each listener is attached before its control is set from Settings, so a value that
        // differs from the layout's initial state can trigger a save during setup. The ordinal
        // used here is the same mapping that ControlSpinnerListener reverses.
        controlSpinner.setSelection(Settings.getInstance().controlMode.ordinal());

        // init invert checkbox
        CheckBox invertBox = (CheckBox)view.findViewById(R.id.checkBoxInvertControl);
        invertBox.setOnCheckedChangeListener(new InvertCheckListener(this));
        invertBox.setChecked(Settings.getInstance().invertControl);

        // init sensitivity gauge
        SeekBar sensitivityBar = (SeekBar)view.findViewById(R.id.seekBarSensitivity);
        sensitivityBar.setOnSeekBarChangeListener(new SensitivityListener(this));
        // Maps sensitivity from 0..1 onto the bar; with a max of 100, the default 0.2 gives 20,
        // and SensitivityListener divides by max to turn it back into a fraction. The int cast
        // drops any fractional progress.
        sensitivityBar.setProgress((int)(Settings.getInstance().sensitivity * sensitivityBar.getMax()));

        // init sound checkbox
        CheckBox soundBox = (CheckBox)view.findViewById(R.id.checkBoxSoundEnabled);
        soundBox.setOnCheckedChangeListener(new SoundCheckListener2(this));
        soundBox.setChecked(Settings.getInstance().soundEnabled);

        // init music checkbox
        CheckBox musicBox = (CheckBox)view.findViewById(R.id.checkBoxMusicEnabled);
        musicBox.setOnCheckedChangeListener(new OptionsMusicListener(this));
        musicBox.setChecked(Settings.getInstance().musicEnabled);

        // init done button
        Button doneButton = (Button)view.findViewById(R.id.buttonDone);
        doneButton.getBackground().setAlpha(215);
        doneButton.setOnClickListener(new LoadMenuClickListener(this));

        // return the new view
        return view;
    }
}
