/*
 * Runs Spiel10000Activity against a GameServer started in this JVM, so joins, deletions and member
 * lists go through real server requests. Each test starts a fresh server and launcher and stops
 * the server afterwards. members asks the server directly for group 1's players, one line per
 * player, which makes server-side effects visible apart from the launcher's own fields.
 */
package de.calbefen.game10000;

import static de.calbefen.game10000.TestSupport.answer;
import static de.calbefen.game10000.TestSupport.click;
import static de.calbefen.game10000.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private GameServer server;
    private Spiel10000Activity launcher;

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        launcher = Robolectric.buildActivity(Spiel10000Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) launcher.findViewById(id)).setText(text);
    }

    private String members() {
        return server.answer("api.php", "mode=list_game_counts&group_id=1");
    }

    @Test
    public void joinThenDeleteAccount() {
        type(R.id.user_name, "Ann");
        type(R.id.group_name, "club");
        type(R.id.email, "ann@example.org");
        click(launcher, R.id.join);
        // On an empty server, the first join yields player 2 in group 1.
        assertEquals("2", launcher.selectedUserId);
        assertEquals("1", launcher.groupId);
        assertEquals("[club]", launcher.groupEntries.toString());
        assertEquals(1, launcher.groupAdapter.getCount());
        assertEquals("joined group 'club'", text(launcher, R.id.status));
        assertEquals("2 0 Ann\n", members());

        // no: nothing changes
        click(launcher, R.id.delete_account);
        // Declining the confirmation leaves both the local ids and the server's member list as
        // they were.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", launcher.selectedUserId);
        assertEquals("2 0 Ann\n", members());

        // yes: the player is gone at the server and here
        click(launcher, R.id.delete_account);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", members());
        assertEquals("-1", launcher.selectedUserId);
        // Joins the four fields into one string, so a single assertion proves they are all empty
        // after the deletion.
        assertEquals("", launcher.userName + launcher.groupId + launcher.groupName + launcher.email);
        assertTrue(launcher.groupEntries.isEmpty());
        assertEquals("Your account is deleted", text(launcher, R.id.status));
    }

    @Test
    public void deleteWithoutEmailShowsTheErrorAndSendsNothing() {
        type(R.id.user_name, "Ann");
        type(R.id.group_name, "club");
        click(launcher, R.id.join);
        // Clears any dialog left from earlier, so the null check below can only fail on a dialog
        // opened by the delete click.
        ShadowAlertDialog.reset();
        click(launcher, R.id.delete_account);
        assertEquals("Enter your email", text(launcher, R.id.email_error));
        assertEquals("Enter your email", text(launcher, R.id.status));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The player is still listed at the server, so no delete request was sent.
        assertEquals("2 0 Ann\n", members());
    }

    @Test
    public void playAndBuyHandTheirResultsBack() {
        // onCreate started the pay_ack check first, so it is the next started activity.
        Intent payAck = shadowOf(launcher).getNextStartedActivity();
        assertEquals("game10000_full pay_ack", payAck.getStringExtra("request"));
        // The answer is routed by the BUY_REQUEST code of the started intent, and the status line
        // joins PayName and PayState with ": ".
        shadowOf(launcher).receiveResult(payAck, 2, new Intent().putExtra("PayName", "game10000_full")
                .putExtra("PayState", "acknowledged"));
        assertEquals("game10000_full: acknowledged", text(launcher, R.id.status));

        type(R.id.user_name, "Ann");
        click(launcher, R.id.play);
        Intent play = shadowOf(launcher).getNextStartedActivity();
        assertEquals("-1", play.getStringExtra("user_id"));     // not joined: a beginner game
        assertEquals("Ann", play.getStringExtra("user_name"));
        assertEquals(1, play.getIntExtra("spiel_nr", 0));
        // The game number the game returns, 2, is used for the next start.
        shadowOf(launcher).receiveResult(play, 1, new Intent().putExtra("spiel_nr", 2));
        click(launcher, R.id.play);
        assertEquals(2, shadowOf(launcher).getNextStartedActivity().getIntExtra("spiel_nr", 0));
    }
}
