/*
 * Plays a game to its end and checks the score screen: the formatted score, its rank, the name
 * dialog, saving and reloading high scores, the local leaderboard, the ad's lifecycle and the
 * flavour line chosen by score. Each test starts with the high score file deleted. The name dialog
 * is driven through Robolectric's latest AlertDialog, and its text field is reached by reflection.
 * RealBack is installed as a shadow for the whole class.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.ads.AdView;

import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.ScoreEntry;
import torrozo.software.spaceblobs.ui.LocalLeaderboardFragment;
import torrozo.software.spaceblobs.ui.MainMenuFragment;
import torrozo.software.spaceblobs.ui.ScoreFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealBack.class)
public class ScoreTest extends GameTest
{
	@Before
	public void freshScores()
	{
		// The stored file is deleted before each test, so no file left by an earlier test is read
		// when the game starts.
		RuntimeEnvironment.getApplication().deleteFile("HIGH_SCORE_FILE");
	}

	@Test
	public void scoreScreenRanksSavesNamesAndReturnsToMenu() throws Exception
	{
		g = new Games();
		ScoreFragment score = g.gameOver();
		long points = g.state.score;
		// US grouping is used, so 1234567 must show as "1,234,567" whatever the host locale.
		assertEquals(String.format(Locale.US, "%,d", points), text(R.id.textViewScore));
		ScoreEntry entry = HighScores.getInstance().normalScores.get(0);
		assertEquals(points, entry.score);
		// a ranked score with no name set asks for one, 16 characters at most
		assertEquals(16, ok("Ada Lovelace of Analytical Engines").length());
		// The kept name is the first 16 characters, trailing space included.
		assertEquals("Ada Lovelace of ", entry.name);
		assertTrue(HighScores.getInstance().nameSet);
		// Change Name asks again
		g.click(R.id.buttonChangeName);
		ok("Ada");
		assertEquals("Ada", entry.name);
		g.click(R.id.buttonMainMenu);
		assertTrue(g.top() instanceof MainMenuFragment);
		// Going to the main menu empties the fragment back stack instead of pushing onto it.
		assertEquals(0, g.main.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void highScoresAreReadBackAtNextStartAndShownInLocalBoard() throws Exception
	{
		g = new Games();
		g.gameOver();
		long points = g.state.score;
		g.close();
		// Only the in-memory list is cleared, so the score found after the restart must come from
		// the saved file.
		HighScores.getInstance().normalScores.clear();
		g = new Games();
		HighScores scores = HighScores.getInstance();
		assertTrue(scores.normalScores.stream().anyMatch(e -> e.score == points));
		g.click(R.id.buttonLeaderboard);
		assertTrue(g.top() instanceof LocalLeaderboardFragment);
		TableLayout table = (TableLayout) g.main.findViewById(R.id.tableLayoutLocalLeaderBoard);
		// There is one table row per rank, so the row count follows the longer list: 3 normal and
		// 5 survival scores give 5 rows.
		assertEquals(Math.max(scores.normalScores.size(), scores.survivalScores.size()), table.getChildCount());
		g.click(R.id.buttonDone);
		assertTrue(g.top() instanceof MainMenuFragment);
	}

	@Test
	public void adIsLoadedPausedResumedAndDestroyedWithScoreScreen() throws Exception
	{
		g = new Games();
		g.gameOver();
		AdView ad = (AdView) g.main.findViewById(R.id.adView);
		assertTrue(ad.loaded);
		// The controller's pause and resume must reach the ad view shown on the score screen.
		g.controller.pause();
		assertTrue(ad.paused);
		g.controller.resume();
		assertFalse(ad.paused);
		g.click(R.id.buttonMainMenu);
		assertTrue(ad.destroyed);
	}

	@Test
	public void flavourLineFollowsScoreThresholds() throws Exception
	{
		g = new Games();
		String[] lines = g.main.getResources().getStringArray(R.array.flavor_text);
		long[] scores = {1000001, 1000000, 250000, 75000, 33000, 15001};
		for (int i = 0; i < scores.length; i++)
		{
			show(scores[i]);
			assertEquals(lines[Math.min(i, 4)], text(R.id.textViewFlavor));
		}
		// At 15000 the flavour line is hidden instead of showing a line.
		show(15000);
		assertEquals(View.GONE, g.main.findViewById(R.id.textViewFlavor).getVisibility());
	}

	/**
	 * Replaces the whole activity content with a score screen built straight from an entry, so
	 * each flavour threshold is checked without playing to that score.
	 */
	private void show(long points)
	{
		g.main.getFragmentManager().beginTransaction().replace(R.id.activityMain,
				new ScoreFragment(g.engine, new ScoreEntry("P", points, 1, GameState2.PLAYING_NORMAL), -1, GameState2.PLAYING_NORMAL)).commitNow();
	}

	private String text(int id)
	{
		return ((TextView) g.main.findViewById(id)).getText().toString();
	}

	/** Types the name into the latest name dialog and presses OK; returns the text it kept. */
	private static String ok(String name) throws Exception
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = findEdit(dialog);
		edit.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK click posted to the main looper before the name is read back.
		ShadowLooper.idleMainLooper();
		// The field's text is returned so a caller can see what was cut from a long name.
		return edit.getText().toString();
	}

	private static EditText findEdit(AlertDialog dialog) throws Exception
	{
		// The custom view is read through the private mAlert and mView fields because AlertDialog
		// has no public getter for it. These are framework internals, so a framework change breaks
		// this with NoSuchFieldException.
		Field field = AlertDialog.class.getDeclaredField("mAlert");
		field.setAccessible(true);
		Object alert = field.get(dialog);
		Field view = alert.getClass().getDeclaredField("mView");
		view.setAccessible(true);
		EditText edit = (EditText) view.get(alert);
		assertNotNull(edit);
		return edit;
	}
}
