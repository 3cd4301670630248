package torrozo.software.spaceblobs.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import torrozo.software.spaceblobs.model.HighScores;

/**
 * Handles the name dialog's button: stores the typed name as the player name, applies it to the
 * entry at fragment.rank in fragment.mode, then saves the high scores.
 */
class NameDialogClickListener implements DialogInterface.OnClickListener
{
    //=======
    // FIELDS
    //=======

    // controls
    final ScoreFragment fragment;
    private final EditText nameInput;

    //=======
    // CONSTRUCTOR
    //=======

    NameDialogClickListener(ScoreFragment fragment, EditText nameInput)
    {
        this.fragment = fragment;
        this.nameInput = nameInput;
    }

    //=======
    // DialogInterface.OnClickListener
    //=======

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        // note: user could have typed in a blank/bad name, but no validation

        // store entered name and rename the ranked score
        HighScores.getInstance().playerName = this.nameInput.getText().toString();
        // nameSet starts false beside the "Player 1" default, and setting it here records that a
        // name has been entered.
        HighScores.getInstance().nameSet = true;
        // renameScore ignores a rank outside the list, so an entry that did not place (rank -1)
        // leaves the scores unchanged.
        HighScores.getInstance().renameScore(this.nameInput.getText().toString(), this.fragment.rank, this.fragment.mode);

        // save changes
        HighScores.save(this.fragment.getActivity());
    }
}
