/*
 * Plays one online game between two players of the same group, each in their own GameActivity,
 * against a GameServer in this JVM. Both activities start from the launcher's play intent with a
 * goal of 1500 added, so two banked rounds of 1000 win. After the win, the winner's mini list is
 * used to try removing players.
 */
package de.calbefen.game10000;

import static de.calbefen.game10000.TestSupport.answer;
import static de.calbefen.game10000.TestSupport.click;
import static de.calbefen.game10000.TestSupport.die;
import static de.calbefen.game10000.TestSupport.nextRoll;
import static de.calbefen.game10000.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    private GameServer server;

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        TestSupport.registerSound();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Joins the player to the group at the launcher and starts game 1 from there, with a goal of 1500. */
    private GameActivity joinAndPlay(String name) {
        Spiel10000Activity launcher = TestSupport.joinClub(name);
        click(launcher, R.id.play);
        return Robolectric.buildActivity(GameActivity.class,
                shadowOf(launcher).getNextStartedActivity().putExtra("game_goal", 1500)).setup().get();
    }

    /** Rolls three 1s, takes them and banks the 1000. */
    private void bankThousand(GameActivity game) throws Exception {
        nextRoll(game, 1, 1, 1, 2, 3, 4);
        click(game, R.id.wuerfel);
        // One click takes all three 1s and leaves the rest, so the round banks 1000.
        die(game.findViewById(R.id.spielbereich), 1).performClick();
        click(game, R.id.nextRound);
    }

    private String highscores() {
        return server.answer("scores.php", "mode=highscores&group_id=1&game=1");
    }

    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds, because some server requests finish
        // on other threads; the final assert fails if the condition never holds.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void twoPlayersOneWinner() throws Exception {
        GameActivity ann = joinAndPlay("Ann");
        bankThousand(ann);
        assertEquals("club+1+Ann+1+1000+0+0+2\n", highscores());
        GameActivity bob = joinAndPlay("Bob");
        bankThousand(bob);
        ListView bobsList = bob.findViewById(R.id.miniListView);
        // The second player's list holds both players, with that player's own entry on top.
        assertEquals(2, bobsList.getAdapter().getCount());
        assertEquals("club+1+Bob+1+1000+0+0+3", bobsList.getAdapter().getItem(0));

        // The first player's second 1000 makes 2000, past the goal of 1500, which ends the game.
        bankThousand(ann);
        // Waits until the server's game list shows the finished game with its winner before
        // reading the result dialog.
        awaitTrue(() -> server.answer("api.php", "mode=list_games&group_id=1").matches("(?s)1 1 .* Ann .* 2\n"));
        String result = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resultText)).getText().toString();
        assertTrue(result, result.startsWith("The winner is Ann!!!"));
        assertTrue(result, result.endsWith("bonus points: 5+0"));

        // Ann has reached the goal and stays; Bob can be removed
        ListView annsList = ann.findViewById(R.id.miniListView);
        // Row 0 is the winner, who cannot be removed; row 1 asks for confirmation and then sends
        // the removal.
        annsList.performItemClick(null, 0, 0);
        assertEquals("This player has reached the goal and stays", ShadowToast.getTextOfLatestToast());
        annsList.performItemClick(null, 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitTrue(() -> !highscores().contains("Bob"));
        assertEquals("remove request send to server", text(ann, R.id.user_info));
    }
}
