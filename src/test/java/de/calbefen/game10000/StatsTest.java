/*
 * Builds a small game history at a server in this JVM and checks the group statistics in GameStats
 * and the head-to-head table in TotalStats. The setup joins three players as ids 2, 3 and 4 of
 * group 1, then records game 1 won by player 2 over player 3, games 2 and 3 won by player 3, and
 * game 4 started by player 2 but never finished. Every insert and every finished game use the same
 * fixed figures except the lap, so the expected rows are sums and ratios of those figures. Some
 * tests feed game lines straight into GameStats through its intent instead of going through the
 * server.
 */
package de.calbefen.game10000;

import static de.calbefen.game10000.TestSupport.click;
import static de.calbefen.game10000.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private GameServer server;

    @Before
    public void playGamesOfClub() throws Exception {
        server = GameServer.start();
        for (String name : new String[] {"Ann", "Bob", "Cid"}) {    // ids 2, 3, 4 in group 1
            server.answer("api.php", "mode=join&group_name=club&user_name=" + name);
        }
        play(1, "2", "done", "3", "lost");
        play(2, "3", "done", "2", "lost");
        // Player 4 is inserted but never finished, so they take part in game 3 without a result.
        play(3, "3", "done", "4", null);
        insert(4, "2");     // not finished
    }

    @After
    public void stop() {
        server.stop();
    }

    private void insert(int game, String player) {
        server.answer("scores.php", "mode=insert&group_id=1&game=" + game + "&player_id=" + player
                + "&lap=5&score=10000&target=10000&dash=1&confirm=2");
    }

    /**
     * Inserts both players before finishing either; a null otherState leaves the second player
     * unfinished.
     */
    private void play(int game, String winner, String state, String other, String otherState) {
        insert(game, winner);
        insert(game, other);
        done(game, winner, state);
        if (otherState != null) done(game, other, otherState);
    }

    private void done(int game, String player, String state) {
        // The lap is 4 plus the game number, so games 1, 2 and 3 end in laps 5, 6 and 7;
        // totalStatsOfBothPlayers sums these.
        server.answer("scores.php", "mode=game_done&group_id=1&game=" + game + "&player_id=" + player
                + "&state=" + state + "&lap=" + (4 + game) + "&score=10000&dash=1&confirm=2&pairs=1&streets=0"
                + "&three_eq=3&three_eq_pairs=0&four_eq=1&five_eq=0&six_eq=0&game_goal=10000&player_points=5"
                + "&player_ids=2-3-4-");
    }

    private GameStats openGroupStats() {
        Spiel10000Activity launcher = TestSupport.joinClub("Ann");
        click(launcher, R.id.stats);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameStats.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameStats.class, intent).setup().get();
    }

    private static String rows(Adapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) rows.append(adapter.getItem(i)).append('\n');
        return rows.toString();
    }

    @Test
    public void groupStatsListTheWinners() {
        GameStats stats = openGroupStats();
        ListView list = stats.findViewById(R.id.stats_listView);
        // Rows are ordered by wins and end with the player id: player 3 with two wins, then player
        // 2 with one. The 4 and 6 in the first row add to the 2 and 3 in the second to give the
        // conf=6 and 3s=9 of the message below.
        assertEquals("3 2 2 4 6 2 0 0 0 2 Bob 3\n3 1 1 2 3 1 0 0 0 1 Ann 2\n", rows(list.getAdapter()));
        assertEquals("Ann, you are at winner position 2 in this group", text(stats, R.id.win_pos));
        assertEquals("winners: 2 won=3 conf=6  3s=9  4s=3  5s=0", text(stats, R.id.stats_msg));

        click(stats, R.id.stats_total);     // the top row
        Intent total = shadowOf(stats).getNextStartedActivity();
        assertEquals("3", total.getStringExtra("other_id"));
        // Clicking row 1 opens TotalStats against that row's player, id 2.
        list.performItemClick(null, 1, 1);
        total = shadowOf(stats).getNextStartedActivity();
        assertEquals(TotalStats.class.getName(), total.getComponent().getClassName());
        assertEquals("Ann", total.getStringExtra("other_name"));
        assertEquals("2", total.getStringExtra("other_id"));

        click(stats, R.id.stats_abs_rel);
        assertEquals("statistics of group 'club' - rel", text(stats, R.id.stats_list_text1));
        // In relative mode the second column is the share of won games, 2 of 3 = 66.7 and 1 of 3 =
        // 33.3, and the counts are per win, so 2 4 6 2 over two wins becomes 1.0 2.0 3.0 1.0.
        assertEquals("3 66.7 1.0 2.0 3.0 1.0 0.0 0.0 0.0 1.0 Bob 3\n3 33.3 1.0 2.0 3.0 1.0 0.0 0.0 0.0 1.0 Ann 2\n",
                rows(list.getAdapter()));
        click(stats, R.id.stats_sort);
        // The sort button moves the one-win row to the top.
        assertTrue(rows(list.getAdapter()).startsWith("3 33.3 1.0 2.0 3.0 1.0 0.0 0.0 0.0 1.0 Ann 2\n"));
    }

    private static GameStats groupStatsOf(String... games) {
        Intent intent = new Intent().putStringArrayListExtra("games", new ArrayList<>(Arrays.asList(games)))
                .putExtra("user_name", "Ann").putExtra("user_id", "-1").putExtra("group_name", "club")
                .putExtra("group_id", "1").putExtra("deviceId", "dev");
        return Robolectric.buildActivity(GameStats.class, intent).setup().get();
    }

    @Test
    public void groupStatsOfOlderRowsAndOfNoWinner() {
        // an older row, without the fields from 3s on, names no other player
        GameStats stats = groupStatsOf("1 1 2026-12-01 10:00 10:00 Bob 1 2 5 3 1 0 0 0 1 3",
                "2 1 2026-12-02 10:00 10:00 Ann 0 1 6");
        ListView list = stats.findViewById(R.id.stats_listView);
        // The row index is found by name, so the test does not depend on the row order.
        int ann = list.getAdapter().getItem(0).toString().contains(" Ann ") ? 0 : 1;
        list.performItemClick(null, ann, ann);
        // The click still opens a stats screen, with other_id "0".
        assertEquals("0", shadowOf(stats).getNextStartedActivity().getStringExtra("other_id"));

        // no game won yet: the total button has no top row to open
        stats = groupStatsOf("3 1 2026-12-03 10:00 10:00 0 ");
        click(stats, R.id.stats_total);
        assertNull(shadowOf(stats).getNextStartedActivity());
    }

    private Dialog openTotalStats(String userId, String userName) {
        Intent intent = new Intent().putExtra("user_id", userId).putExtra("user_name", userName)
                .putExtra("group_id", "1").putExtra("group_name", "club").putExtra("deviceId", "dev")
                .putExtra("other_id", "3").putExtra("other_name", "Bob");
        Robolectric.buildActivity(TotalStats.class, intent).setup();
        // TotalStats shows its table in a dialog, so the latest dialog is the one to inspect.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void totalStatsOfBothPlayers() {
        Dialog dialog = openTotalStats("2", "Ann");
        Adapter rows = ((ListView) dialog.findViewById(R.id.stats_view)).getAdapter();
        // Player 2 played games 1 and 2, and player 3 played games 1, 2 and 3, which gives the 2
        // and 3 of the games row.
        assertEquals(10, rows.getCount());
        assertEquals("games 2 2 3 3", rows.getItem(0));
        // Rounds sum the laps, 5 + 6 = 11 for player 2 and 5 + 6 + 7 = 18 for player 3; triples
        // are 3 per game, so 6 and 9.
        assertEquals("rounds 11 11 18 18", rows.getItem(1));
        assertEquals("triples 6 6 9 9", rows.getItem(4));
        assertEquals("absolute numbers", ((TextView) dialog.findViewById(R.id.stats_text2)).getText().toString());

        dialog.findViewById(R.id.stats_rel).performClick();
        assertEquals("games 2 2 3 3", rows.getItem(0));
        // Relative rounds are per game as a percent, 11 / 2 = 550.0% and 18 / 3 = 600.0%; triples
        // are per round, 6 / 11 = 0.545 and 9 / 18 = 0.500. The games row stays absolute.
        assertEquals("rounds 550.0% 550.0% 600.0% 600.0%", rows.getItem(1));
        assertEquals("triples 0.545 0.545 0.500 0.500", rows.getItem(4));
        assertEquals("relative numbers", ((TextView) dialog.findViewById(R.id.stats_text2)).getText().toString());
    }

    @Test
    public void totalStatsAskToWinAGameFirst() {
        Dialog dialog = openTotalStats("4", "Cid");
        // Player 4 never finished a game, so the table is empty and the text asks for a win.
        assertEquals(0, ((ListView) dialog.findViewById(R.id.stats_view)).getAdapter().getCount());
        assertEquals("Cid, win a game to see the stats",
                ((TextView) dialog.findViewById(R.id.stats_text2)).getText().toString());
    }
}
