/*
 * Changes every setting through its widget on the settings screen, leaves, restarts the game and
 * checks the values read back. The restart in the middle makes the checks prove each change was
 * written to storage, not only held in the Settings instance.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import torrozo.software.spaceblobs.model.ControlMode;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.ui.MainMenuFragment;
import torrozo.software.spaceblobs.ui.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends GameTest
{
	@Test
	public void eachSettingIsSavedAtOnceAndLoadedAtNextStart() throws Exception
	{
		g = new Games();
		g.click(R.id.buttonSettings);
		assertTrue(g.top() instanceof SettingsFragment);
		Spinner spinner = (Spinner) g.main.findViewById(R.id.spinnerControl);
		// Exactly two control modes are offered, and index 1 is expected to come back as FOLLOW.
		assertEquals(2, spinner.getCount());
		spinner.setSelection(1);
		// Spinner selection callbacks are posted, so the looper is run before the next click.
		ShadowLooper.idleMainLooper();
		g.click(R.id.checkBoxInvertControl);
		SeekBar bar = (SeekBar) g.main.findViewById(R.id.seekBarSensitivity);
		bar.setProgress(80);
		// setProgress does not call onStopTrackingTouch, so the test calls it as a finger lift
		// would; progress 80 is read back as 0.8.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		g.click(R.id.checkBoxSoundEnabled);
		g.click(R.id.checkBoxMusicEnabled);
		g.click(R.id.buttonDone);
		assertTrue(g.top() instanceof MainMenuFragment);
		// The checks below follow a fresh start, so they test what was saved.
		g.close();
		g = new Games();
		Settings settings = Settings.getInstance();
		assertEquals(ControlMode.FOLLOW, settings.controlMode);
		assertTrue(settings.invertControl);
		assertEquals(0.8f, settings.sensitivity, 0.001f);
		assertFalse(settings.soundEnabled);
		assertFalse(settings.musicEnabled);
	}
}
