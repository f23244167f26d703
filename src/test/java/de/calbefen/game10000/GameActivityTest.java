/*
 * Plays a beginner game, with user id -1 and a goal of 2000, through the real GameActivity, and
 * checks the scoring of scoreRoll case by case. TestSupport.nextRoll fixes the faces of the next
 * roll, so each click on the roll button gives a known throw, and die picks a shown die by its
 * face so it can be taken. The scoring tests skip the screen and write die counts straight into
 * the activity's fields.
 */
package de.calbefen.game10000;

import static de.calbefen.game10000.TestSupport.click;
import static de.calbefen.game10000.TestSupport.die;
import static de.calbefen.game10000.TestSupport.nextRoll;
import static de.calbefen.game10000.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity game;
    private ViewGroup playArea;
    private ViewGroup takenArea;

    @Before
    public void startBeginnerGame() {
        TestSupport.registerSound();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("user_name", "Ann").putExtra("user_id", "-1").putExtra("group_name", "")
                .putExtra("group_id", "").putExtra("language", "en").putExtra("spiel_nr", 3)
                .putExtra("game_goal", 2000);
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        playArea = game.findViewById(R.id.spielbereich);
        takenArea = game.findViewById(R.id.spielbereich2);
    }

    /**
     * The mini list shows the current entry at position 0, with its fields joined by '+'.
     */
    private String miniEntry() {
        return (String) ((ListView) game.findViewById(R.id.miniListView)).getAdapter().getItem(0);
    }

    @Test
    public void beginnerGameUpToTheResult() throws Exception {
        // round 1: roll, take the 1, roll again, take the three 5s, bank
        nextRoll(game, 1, 2, 3, 4, 6, 6);
        click(game, R.id.wuerfel);
        assertEquals(6, playArea.getChildCount());
        // Taking the 1 moves it from the play area to the taken area and leaves five dice to roll.
        die(playArea, 1).performClick();
        assertEquals(5, playArea.getChildCount());
        assertEquals(1, takenArea.getChildCount());
        nextRoll(game, 5, 5, 5, 2, 3);
        click(game, R.id.wuerfel);
        assertEquals(5, playArea.getChildCount());
        // Clicking one 5 takes all three, so the taken area grows from 1 to 4; with the earlier 1,
        // the round scores 100 + 500 = 600.
        die(playArea, 5).performClick();
        assertEquals(4, takenArea.getChildCount());
        click(game, R.id.nextRound);
        assertEquals("Round 1 : 100+500=600", text(game, R.id.score_adds));
        assertEquals("grp+3+Ann+1+600+0+0+1", miniEntry());

        // round 2: nothing scores, a Null, and banking it counts a dash
        nextRoll(game, 2, 3, 4, 6, 2, 3);
        click(game, R.id.wuerfel);
        assertTrue(text(game, R.id.user_msg).contains("Null"));
        click(game, R.id.nextRound);
        // Banking the Null round changes only the sixth field, from 0 to 1, and the score stays at
        // 600.
        assertEquals("grp+3+Ann+1+600+1+0+1", miniEntry());

        // round 3: take all (three 1s and two 5s score 2000, the 3 stays) and bank past the goal
        nextRoll(game, 1, 1, 1, 5, 5, 3);
        click(game, R.id.wuerfel);
        // Three 1s with a pair of 5s score 2000, as in tripleWithPairOrTriple, and the lone 3
        // stays in the play area; 600 + 2000 = 2600 passes the goal of 2000, so banking ends the
        // game.
        click(game, R.id.gather_all);
        assertEquals(1, playArea.getChildCount());
        assertEquals(5, takenArea.getChildCount());
        click(game, R.id.nextRound);

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Group '' Game=3", ((android.widget.TextView) result.findViewById(R.id.textView4)).getText().toString());
        result.findViewById(R.id.go_return).performClick();
        assertTrue(game.isFinishing());
        // The game finishes with result code 1, returns game number 3 unchanged and reports
        // game_lost 0.
        assertEquals(1, shadowOf(game).getResultCode());
        Intent back = shadowOf(game).getResultIntent();
        assertEquals(3, back.getIntExtra("spiel_nr", 0));
        assertEquals(0, back.getIntExtra("game_lost", -1));
    }

    /**
     * Writes the counts into countTaken, index 0 for face 1 up to index 5 for face 6, and zeroes
     * roundScore first so only this roll's points come back; countTaken needs at least six
     * entries.
     */
    private int score(int... counts) {
        System.arraycopy(counts, 0, game.countTaken, 0, 6);
        game.roundScore = 0;
        game.scoreRoll();
        return game.roundScore;
    }

    @Test
    public void streetsAndPairs() {
        assertEquals(1000, score(1, 1, 1, 1, 1, 1));   // 1-6
        assertEquals(1000, score(0, 2, 2, 0, 0, 2));   // three pairs
        // For example, counts 0,1,1,1,2,1 are the 2-6 street, 500, plus the spare 5, 50, which
        // gives 550.
        assertEquals(550, score(0, 1, 1, 1, 2, 1));    // 2-6 and a 5
        assertEquals(600, score(2, 1, 1, 1, 1, 0));    // 1-5 and a 1
        assertEquals(500, score(1, 1, 1, 1, 1, 0));    // 1-5
    }

    @Test
    public void ofAKind() {
        assertEquals(1000, score(3, 0, 0, 0, 0, 0));
        assertEquals(200, score(0, 3, 0, 0, 0, 0));
        assertEquals(600, score(0, 0, 4, 0, 0, 0));
        assertEquals(2000, score(0, 0, 0, 5, 0, 0));
        assertEquals(1000, score(0, 0, 0, 0, 4, 0));
        assertEquals(10000, score(0, 0, 0, 0, 0, 6));
        assertEquals(20000, score(6, 0, 0, 0, 0, 0));
    }

    @Test
    public void tripleWithPairOrTriple() {
        assertEquals(2000, score(3, 0, 0, 0, 2, 0));   // 111 55
        assertEquals(1200, score(0, 2, 0, 0, 0, 3));   // 666 22
        assertEquals(600, score(0, 0, 3, 2, 0, 0));    // 333 44
        assertEquals(2050, score(3, 0, 0, 0, 3, 0));   // 111 555
        assertEquals(1200, score(0, 0, 0, 0, 3, 3));   // 555 666
    }

    @Test
    public void singleOnesAndFivesElseNull() {
        // One 1 and one 5 give 100 + 50 = 150; the pair of 2s adds nothing.
        assertEquals(150, score(1, 2, 1, 0, 1, 1));
        assertEquals(200, score(2, 0, 1, 1, 0, 0));
        // Two pairs, a 4 and a 6 hold no 1, no 5, no triple, no street and not three pairs, so the
        // roll scores 0 and farkled is set.
        assertEquals(0, score(0, 2, 2, 1, 0, 1));
        assertTrue(game.farkled);
        assertTrue(game.userMessage.contains("Null"));
    }
}
