/*
 * Builds a table of local high scores, one row per rank, pairing the normal-mode entry at an index
 * with the survival-mode entry at the same index. The row count is the longer of the two
 * HighScores lists. Where one list runs out, its cells are filled with empty but still bordered
 * TextViews so the columns stay aligned. A Done button pops back to the screen that opened this
 * one. A configuration change swaps this instance for a fresh one, so the table is rebuilt from
 * the current scores.
 */
package torrozo.software.spaceblobs.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.ScoreEntry;

public class LocalLeaderboardFragment extends Fragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reconstruct the fragment with the new params
        FragmentTransaction f = getFragmentManager().beginTransaction();
        f.remove(this);

        f.add(R.id.activityMain, new LocalLeaderboardFragment());
        // This entry sits above "Load LocalLeaderboard", so the Done button's inclusive pop of
        // that tag also unwinds this reconfiguration entry.
        f.addToBackStack("Reconfigured Fragment");
        // commitAllowingStateLoss lets the swap proceed even after the activity has saved its
        // state. If the activity is recreated from that saved state, this transaction is lost.
        f.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework itself adds the returned view to container.
        View v = inflater.inflate(R.layout.fragment_local_leader_board, container, false);

        Button button = (Button) v.findViewById(R.id.buttonDone);
        button.setOnClickListener(new LeaderboardBackListener(this));

        TableLayout table = (TableLayout) v.findViewById(R.id.tableLayoutLocalLeaderBoard);

        // Runs to the larger of the two sizes. For example, 3 normal and 5 survival scores give 5
        // rows, and rows 3 and 4 have blank normal cells. If both lists are empty, no rows are
        // added.
        for (int i = 0; i < HighScores.getInstance().normalScores.size() || i < HighScores.getInstance().survivalScores.size(); i++) {

            TableRow tr = new TableRow(getActivity());
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(params);

            // Converts 3dp to pixels, rounded to the nearest whole pixel. At density 2.0 this is
            // (int)(6 + 0.5) = 6; at density 1.5 it is (int)(4.5 + 0.5) = 5.
            int padding = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);

            // Normal mode contributes three cells per row: name, level and score.
            if (i < HighScores.getInstance().normalScores.size()) {
                ScoreEntry entry = HighScores.getInstance().normalScores.get(i);


                TextView nameText = new TextView(getActivity());
                nameText.setBackgroundResource(R.drawable.cell_shape);
                nameText.setPadding(padding, padding, padding, padding);
                nameText.setText(entry.name);
                nameText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(nameText);

                TextView levelText = new TextView(getActivity());
                levelText.setBackgroundResource(R.drawable.cell_shape);
                levelText.setPadding(padding, padding, padding, padding);
                levelText.setText(String.valueOf(entry.level));
                levelText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(levelText);


                TextView scoreText = new TextView(getActivity());
                scoreText.setBackgroundResource(R.drawable.cell_shape);
                scoreText.setPadding(padding, padding, padding, padding);
                // Locale.US with %,d groups digits with commas whatever the device locale, so
                // 1234567 becomes "1,234,567".
                scoreText.setText(String.valueOf(String.format(Locale.US, "%,d", entry.score)));
                scoreText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(scoreText);
            } else {
                TextView nameText = new TextView(getActivity());
                nameText.setBackgroundResource(R.drawable.cell_shape);
                nameText.setPadding(padding, padding, padding, padding);
                nameText.setText("");
                nameText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(nameText);

                TextView levelText = new TextView(getActivity());
                levelText.setBackgroundResource(R.drawable.cell_shape);
                levelText.setPadding(padding, padding, padding, padding);
                levelText.setText("");
                levelText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(levelText);


                TextView scoreText = new TextView(getActivity());
                scoreText.setBackgroundResource(R.drawable.cell_shape);
                scoreText.setPadding(padding, padding, padding, padding);
                scoreText.setText("");
                scoreText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(scoreText);
            }

            // Survival mode contributes only two cells, name and score, so every row has five
            // cells in total.
            if (i < HighScores.getInstance().survivalScores.size()) {
                ScoreEntry entry = HighScores.getInstance().survivalScores.get(i);


                TextView nameText = new TextView(getActivity());
                nameText.setBackgroundResource(R.drawable.cell_shape);
                nameText.setPadding(padding, padding, padding, padding);
                nameText.setText(entry.name);
                nameText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(nameText);


                TextView scoreText = new TextView(getActivity());
                scoreText.setBackgroundResource(R.drawable.cell_shape);
                scoreText.setPadding(padding, padding, padding, padding);
                scoreText.setText(String.valueOf(String.format(Locale.US, "%,d", entry.score)));
                scoreText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(scoreText);
            } else {
                TextView nameText = new TextView(getActivity());
                nameText.setBackgroundResource(R.drawable.cell_shape);
                nameText.setPadding(padding, padding, padding, padding);
                nameText.setText("");
                nameText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(nameText);


                TextView scoreText = new TextView(getActivity());
                scoreText.setBackgroundResource(R.drawable.cell_shape);
                scoreText.setPadding(padding, padding, padding, padding);
                scoreText.setText("");
                scoreText.setTextColor(Color.parseColor("#FFFFFFFF"));
                tr.addView(scoreText);
            }

            table.addView(tr);
        }

        return v;
    }

}
