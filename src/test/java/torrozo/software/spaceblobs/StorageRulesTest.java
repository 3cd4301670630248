/*
 * Tests storage rules directly, with no game running: how high scores are ranked and trimmed, that
 * a changed high score file is rejected, the mark that makes stored settings count, and reflective
 * storing of wrapper-typed fields through PrefsStore. It uses the Robolectric application or a
 * bare Activity as context.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import torrozo.software.spaceblobs.model.ControlMode;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.ScoreEntry;
import torrozo.software.spaceblobs.model.Settings;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest
{
	private static final GameState2 NORMAL = GameState2.PLAYING_NORMAL;

	/**
	 * Names each entry "P" plus its score and returns the rank addScore gives, or -1 when the
	 * score is left out.
	 */
	private static int add(HighScores scores, long points, GameState2 mode)
	{
		return scores.addScore(new ScoreEntry("P" + points, points, 1, mode), mode);
	}

	@Test
	public void addScoreKeepsDescendingOrderTiesAfterAndTenAtMost()
	{
		// Deleting the file before loading makes the lists start from nothing saved.
		RuntimeEnvironment.getApplication().deleteFile("HIGH_SCORE_FILE");
		HighScores.load(RuntimeEnvironment.getApplication());
		HighScores scores = HighScores.getInstance();
		assertEquals(0, add(scores, 500, NORMAL));
		assertEquals(0, add(scores, 900, NORMAL));
		// 500 and 900 each rank first in turn, then 100 ranks third behind 900 and 500.
		assertEquals(2, add(scores, 100, NORMAL));
		// a tie ranks after the equal score
		assertEquals(2, add(scores, 500, NORMAL));
		// The first 500 keeps rank 1, so the newer one sits at rank 2.
		assertEquals("P500", scores.normalScores.get(1).name);
		for (int i = 0; i < 6; i++)
			add(scores, 300, NORMAL);
		// 900, 500, 500, six 300s and 100 make ten entries.
		assertEquals(10, scores.normalScores.size());
		// a full list drops its lowest for a better score and rejects one no better than its lowest
		assertEquals(0, add(scores, 1000, NORMAL));
		assertEquals(10, scores.normalScores.size());
		assertEquals(300, scores.normalScores.get(9).score);
		assertEquals(-1, add(scores, 300, NORMAL));
		// every mode but normal goes to the survival list
		assertEquals(0, add(scores, 5, GameState2.PLAYING_SURVIVAL));
		assertEquals(1, scores.survivalScores.size());
		scores.renameScore("Ada", 0, GameState2.PLAYING_SURVIVAL);
		assertEquals("Ada", scores.survivalScores.get(0).name);
		// Ranks -1 and 10 lie outside a ten-entry list, so these calls rename nothing.
		scores.renameScore("Bob", -1, NORMAL);
		scores.renameScore("Bob", 10, NORMAL);
		assertFalse(scores.normalScores.stream().anyMatch(e -> e.name.equals("Bob")));
	}

	@Test
	public void tamperedHighScoreFileIsRejectedWithToast() throws Exception
	{
		// A bare activity is enough for file access and the toast.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HighScores.load(activity);
		add(HighScores.getInstance(), 42, NORMAL);
		// save and load report success with true.
		assertTrue(HighScores.save(activity));
		assertTrue(HighScores.load(activity));
		assertEquals(42, HighScores.getInstance().normalScores.get(0).score);
		File file = new File(activity.getFilesDir(), "HIGH_SCORE_FILE");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
		{
			// Changes one byte in the middle of the file; XOR with 0x55 always gives a different
			// byte.
			raf.seek(file.length() / 2);
			int b = raf.read();
			raf.seek(file.length() / 2);
			raf.write(b ^ 0x55);
		}
		// A failed check leaves the normal list empty instead of keeping what was read.
		assertFalse(HighScores.load(activity));
		assertTrue(HighScores.getInstance().normalScores.isEmpty());
		// The toast is posted, so the looper is run before its text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Failed to validate file HIGH_SCORE_FILE .", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsKeepStoredValuesOnlyOnceCustomised()
	{
		android.content.Context context = RuntimeEnvironment.getApplication();
		// values stored without the customised mark are replaced by the defaults
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("SETTINGS_PREFERENCES.invertControl", true).commit();
		// load still reports true when it falls back to the defaults.
		assertTrue(Settings.load(context));
		assertFalse(Settings.getInstance().invertControl);
		Settings.getInstance().invertControl = true;
		Settings.getInstance().controlMode = ControlMode.FOLLOW;
		Settings.getInstance().sensitivity = 0.7f;
		// Saving sets the customised mark, so this time the stored values survive load.
		assertTrue(Settings.save(context));
		assertTrue(Settings.load(context));
		assertTrue(Settings.getInstance().invertControl);
		assertEquals(ControlMode.FOLLOW, Settings.getInstance().controlMode);
		assertEquals(0.7f, Settings.getInstance().sensitivity, 0f);
	}

	/**
	 * Holds wrapper and wrapper-array fields with non-default values, to check that PrefsStore
	 * stores and reads boxed types.
	 */
	public static class Boxed
	{
		public Integer count = 7;
		public Boolean on = true;
		public Character letter = 'q';
		public Long[] totals = {3L, 4L};
	}

	@Test
	public void wrapperFieldsAreStoredAndReadBack() throws Exception
	{
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		android.content.SharedPreferences.Editor editor = prefs.edit();
		torrozo.software.core.storage.PrefsStore.putFields(new Boxed(), editor, "BOXED");
		editor.commit();
		// Starts from different values, so each check below passes only if getFields overwrote
		// that field.
		Boxed read = new Boxed();
		read.count = 0;
		read.on = false;
		read.letter = 'a';
		read.totals = new Long[2];
		torrozo.software.core.storage.PrefsStore.getFields(read, prefs, "BOXED");
		assertEquals(7, (int) read.count);
		assertTrue(read.on);
		assertEquals('q', (char) read.letter);
		// totals[1] shows that array elements are read back by position.
		assertEquals(4L, (long) read.totals[1]);
	}
}
