/*
 * When clicked, pops the back stack down to and including the entry named "Load Menu", since the
 * inclusive flag also removes the named entry.
 */
package torrozo.software.spaceblobs.ui;

import android.app.FragmentManager;
import android.view.View;

class LoadMenuClickListener implements View.OnClickListener {
	
	final SettingsFragment options;
	
	LoadMenuClickListener(SettingsFragment options) {
		this.options = options;
	}
	
	@Override
	public void onClick(View clicked) {
		options.getFragmentManager().popBackStack("Load Menu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
