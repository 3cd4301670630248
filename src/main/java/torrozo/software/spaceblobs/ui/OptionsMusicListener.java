/*
 * Writes the music check box state into the shared settings, saves the settings through the
 * options fragment's activity, then asks the game state's achievements listener to refresh its
 * settings.
 */
package torrozo.software.spaceblobs.ui;

import android.widget.CompoundButton;

import torrozo.software.spaceblobs.model.Settings;

class OptionsMusicListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsFragment options;
	
	OptionsMusicListener(SettingsFragment options) {
		this.options = options;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// user changing the settings for music
		Settings.getInstance().musicEnabled = isChecked;
		Settings.save(options.getActivity());
		options.game.state.achievements.refreshSettings();
	}
}
