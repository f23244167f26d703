/*
 * Shows a table of who won the games of one group, built from raw game rows passed in by the
 * launching Intent. onCreate reads the extras and first fills gameCounts with per-player game
 * totals over HTTP, blocking until done. computeStats then sums gameLines per winner into players,
 * sorts them and writes each as one space-separated string into rows. StatsListAdapter splits
 * those strings back into columns. The buttons switch between absolute and relative figures or
 * change the sort order, and each one re-runs computeStats and invalidates the adapter. Tapping a
 * row, or the total button, opens TotalStats for that row's name and last other id.
 */
package de.calbefen.game10000;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GameStats extends Activity {
    /**
     * false shows raw sums per winner; true shows wins as a percentage of games and every other
     * column as an average per win. computeStats reads it and the two header buttons flip it.
     */
    Boolean relativeMode;
    /**
     * Delegates to PlayerStats.compareTo, so players with more wins sort first.
     */
    Comparator<PlayerStats> wonComparator = new Comparator<PlayerStats>() {
        @Override
        public int compare(PlayerStats ps1, PlayerStats ps2) {  // highest wins first
            return (ps1.compareTo(ps2));
        }
    };
    /**
     * Orders by games, most games first. For example, 12 games against 7 gives 7 - 12 = -5, so the
     * 12-game player comes first.
     */
    Comparator<PlayerStats> gamesComparator = new Comparator<PlayerStats>() {
        @Override
        public int compare(PlayerStats ps1, PlayerStats ps2) {
            return (ps1.gamesDifference(ps2));
        }
    };
    /**
     * String.compareTo is case-sensitive and lexicographic, so names starting with an uppercase
     * letter sort before lowercase ones.
     */
    Comparator<PlayerStats> nameComparator = new Comparator<PlayerStats>() {
        @Override
        public int compare(PlayerStats ps1, PlayerStats ps2) {
            return (ps1.name.compareTo(ps2.name));
        }
    };
    /**
     * Filled by openTotalStats from the chosen row string just before it starts TotalStats.
     */
    String[] selectedRowParts;
    String selectedRow, otherId, otherName;
    final Context context = this;
    Boolean initialized = false;
    /**
     * The sort button cycles this 1 -> 2 -> 1, and computeStats picks the comparator from it.
     */
    int sortType = 1;      // 1 = by wins, 2 = by name
    /**
     * Totals over all listed players. The third pass of computeStats resets them to zero and sums
     * them again on every call.
     */
    int gameCount = 0, wonCount = 0, fiveCount = 0, fourCount = 0;
    int threeCount = 0, confCount = 0;    //  totals of won, conf, 3s, 4s, 5s

    /**
     * Set by getView to the list index of the last rendered row whose name equals userName.
     */
    int myPosition = -1;
    /**
     * The user's 1-based rank, set only while computeStats runs in absolute mode. It stays 0 until
     * the user is ranked, and otherwise keeps its last value across relative-mode recomputes.
     */
    Integer winnerPosition = 0;
    String lastMessage;
    String userName = "", groupName = "", groupId = "";
    String userId = "";
    String deviceId = "";
    String statusMessage = "";
    /**
     * This same list object is handed to the adapter, so it must be cleared and refilled in place,
     * never replaced.
     */
    private List<String> rows = new ArrayList<>();
    private List<String> extraRows = new ArrayList<>();
    private List<String> gameLines = new ArrayList<>();

    ListView listView;
    StatsListAdapter adapter;
    /**
     * players is keyed by the winner token of each game row. gameCounts is keyed by player name as
     * the server returns it.
     */
    ArrayMap<String, PlayerStats> players = new ArrayMap<>();
    ArrayMap<String, Integer> gameCounts = new ArrayMap<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusMessage = "";
        lastMessage = "";
        Intent i = getIntent(); // read parameters from Intent
        // Raw game rows, one string per game, with fields separated by single spaces.
        gameLines = i.getStringArrayListExtra("games");
        userName = i.getStringExtra("user_name");
        groupName = i.getStringExtra("group_name");
        groupId = i.getStringExtra("group_id");
        userId = i.getStringExtra("user_id");
        deviceId = i.getStringExtra("deviceId");
        i.getStringExtra("total");
        setContentView(R.layout.stats_list_dialog);
        TextView tw1 = findViewById(R.id.stats_list_text1);
        relativeMode = false;                                      // start in absolute mode
        sortType = 1;
        tw1.setText("statistics of group '" + groupName + "' - abs");
        tw1 = findViewById(R.id.stats_list_text2);
        tw1.setText("games   won    null   conf       3s     4s    5s   fullh   str   pair winner");

        Log.i("calc_stats", " user=" + userName + " group=" + groupName + " size=" + gameLines.size());
        // Must run before computeStats, whose second pass reads gameCounts. It joins its worker
        // thread, so onCreate waits for the network reply.
        loadGameCounts(userId, groupId);
        computeStats();
        String message = getString(R.string.winner_count) + rows.size() + " won=" + wonCount +
                " conf=" + confCount + "  3s=" + threeCount + "  4s=" + fourCount + "  5s=" + fiveCount;
        TextView tw = findViewById(R.id.stats_msg);
        // A message set by loadGameCounts, such as the no-internet text or the short-name warning,
        // takes priority over the totals line.
        tw.setText(statusMessage = statusMessage.equals("") ? message : statusMessage);

        listView = findViewById(R.id.stats_listView);
        // Assign adapter to ListView
        adapter = new StatsListAdapter(context, R.layout.stats_list_dialog, rows);
        listView.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
        Log.i("stats_win_pos", " group=" + groupName + " win_pos=" + winnerPosition);
        tw = findViewById(R.id.win_pos);
        // A winnerPosition of 0 means the user never appeared as a winner, so the no-position
        // message is shown instead of a rank.
        tw.setText(winnerPosition.equals(0) ? userName +  getString(R.string.t_win_pos_msg) :
                userName + getString(R.string.t_win_pos) + " " + winnerPosition.toString() + " " + getString(R.string.t_win_pos2));
        Button stats_btn = findViewById(R.id.stats_return);
        stats_btn.setOnClickListener(    //  stats/return button -> return
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("list_stats_ret", " group=" + groupName + " group_id=" + groupId);
                        finish();
                    }
                });
        stats_btn = findViewById(R.id.stats_total);
        stats_btn.setOnClickListener(    //  stats/total button -> convert row to intent and call up total stats dialog
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("list_stats_total", " group=" + groupName + " group_id=" + groupId);
                        // Opens the first row, i.e. the top entry in the current sort order, if any.
                        if (!rows.isEmpty()) openTotalStats(0);
                    }
                });
        stats_btn = findViewById(R.id.stats_abs_rel);
        stats_btn.setOnClickListener(    //  stats/abs/rel button -> toggle and return
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = "";
                        String columns = "";
                        Log.i("stats_abs_rel", " group=" + groupName + " stats_rel=" + relativeMode);
                        // Flips the mode and prepares the matching title and column header. The
                        // header's second column is a percentage only in relative mode.
                        if (relativeMode == false) {
                            relativeMode = true;
                            title = "statistics of group '" + groupName + "' - rel";
                            columns = "games %won   null   conf     3s     4s    5s  fullh    str   pair winner";
                        } else {
                            relativeMode = false;
                            title = "statistics of group '" + groupName + "' - abs";
                            columns = "games     won   null   conf     3s     4s    5s  fullh    str   pair winner";
                        }
                        // Rebuilds rows in the new mode. Totals and ranks are recomputed as well,
                        // since computeStats resets them.
                        computeStats();
                        TextView tw = findViewById(R.id.win_pos);
                        tw.setText(userName + ", you are at winner position: " + winnerPosition.toString());
                        if (relativeMode) {
                            Log.i("stats_sort", " conf=" + confCount + " won=" + wonCount + " rel=" + (wonCount != 0 ? confCount / wonCount : 0));
                            // Each total is divided by the total wins. For example, confCount 30
                            // and wonCount 12 give "2.50".
                            statusMessage = getString(R.string.winner_count) + rows.size() + " won=" + wonCount + "  conf=" +
                                    String.format("%.2f", ((float)confCount/(float)wonCount)) + "  3s=" +
                                    String.format("%.2f", ((float)threeCount/(float)wonCount)) +
                                    "  4s=" + String.format("%.2f", ((float)fourCount/(float)wonCount)) +
                                    "  5s=" + String.format("%.3f", ((float)fiveCount/(float)wonCount));
                        } else {
                            statusMessage = getString(R.string.winner_count) + rows.size() + " won=" + wonCount +
                                    " conf=" + confCount + "  3s=" + threeCount + "  4s=" + fourCount + "  5s=" + fiveCount;
                        }
                        tw = findViewById(R.id.stats_msg);
                        tw.setText(statusMessage);
                        tw = findViewById(R.id.stats_list_text1);
                        tw.setText(title);
                        tw = findViewById(R.id.stats_list_text2);
                        tw.setText(columns);
                        adapter.notifyDataSetInvalidated();
                    }
                });
        stats_btn = findViewById(R.id.stats_sort);
        stats_btn.setOnClickListener(    //  stats/sort button -> change sort order and return
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = "";
                        String columns = "";
                        Log.i("stats_sort", " group=" + groupName + " sort_type=" + sortType + " win_pos=" + winnerPosition);
                        if (relativeMode == true) {
                            title = "statistics of group '" + groupName + "' - rel";
                            columns = "games %won   null   conf     3s     4s    5s  fullh    str   pair winner";
                        } else {
                            title = "statistics of group '" + groupName + "' - abs";
                            columns = "games     won   null   conf     3s     4s    5s  fullh    str   pair winner";
                        }
                        // Pre-increment, then wrap: 1 becomes 2, and 2 becomes 3, which is reset
                        // to 1. The title keeps the current mode because only the order changes.
                        if (++sortType > 2)
                            sortType = 1;
                        computeStats();
                        TextView tw = findViewById(R.id.stats_list_text1);
                        tw.setText(title);
                        tw = findViewById(R.id.stats_list_text2);
                        tw.setText(columns);
                        adapter.notifyDataSetInvalidated();
                    }
                });
        // The position matches an index into rows because the adapter is backed by that list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // click on GameStats details
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                openTotalStats(position);
            }
        });
        // end onCreate
    }

    private void computeStats() {   // compute absolute win and relative stats
        // Splits on every single space, so two adjacent spaces give an empty token. That is how an
        // empty gameInfo field is detected.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
        players.clear();
        String winner = "";
        String otherId = "";
        // Row layout: game id, group, date, created, started, winner. For finished games it
        // continues with nulls, confs and a game count, then optionally 3s, 4s, 5s, full houses
        // and straights, then optionally pairs and the other id.
        for (String serverRow : gameLines) { // first pass to compute raw stats
            splitter.setString(serverRow);
            // An empty row yields no token and ends the whole loop, so rows after it are not
            // counted.
            if (!splitter.hasNext())
                break;
            String gameId = splitter.next();        // 0 - not used
            String group = splitter.next();         // 1 - not used
            String date = splitter.next();          // 2 - not used
            String created = splitter.next();       // 3 - not used
            String started = splitter.next();       // 4 - not used
            winner = splitter.next();               // 5
            // The seventh token. It is non-empty only for a finished game, and all stat fields
            // after it are parsed only in that case.
            String gameInfo = splitter.next();    //  iff game is finished, the stats fields follow from here on
            otherId = "0";                          // rows without the other id field name none
            // Counts stay 0 when the optional trailing fields are absent, so older rows add
            // nothing to those columns.
            Integer nulls = 0, confs = 0, threes = 0, fours = 0, fives = 0, fullHouses = 0, straights = 0, pairs = 0;
            String gameCount = "";
            if (!gameInfo.equals("")) { // if finished
                nulls = Integer.parseInt(gameInfo);
                confs = Integer.parseInt(splitter.next());  // 7
                gameCount = splitter.next();  // 8
                if (splitter.hasNext()) {   // older rows end here, newer ones carry more fields
                    threes = Integer.parseInt(splitter.next());
                    fours = Integer.parseInt(splitter.next());
                    fives = Integer.parseInt(splitter.next());
                    fullHouses = Integer.parseInt(splitter.next());
                    straights = Integer.parseInt(splitter.next());
                    if (splitter.hasNext()) {
                        pairs = Integer.parseInt(splitter.next());
                        otherId = splitter.next();
                    }
                    Log.i("calc_stats", "otherId=" + otherId + " winner=" + winner + " rds=" + straights);
                }
            }
            // Rows whose winner token is "0" are skipped entirely, even if stat fields were parsed
            // for them.
            if (!winner.equals("0")) {         // process game only if finished, i.e. no winner=0 found
                // The first game of a winner creates its entry with games=1. Later games only add
                // counts, because the second pass overwrites games anyway.
                if (players.containsKey(winner)) {  // search by name ...
                    PlayerStats tmp = players.get(winner);
                    tmp.wins++;
                    tmp.nulls += nulls;
                    tmp.confs += confs;
                    tmp.threes += threes;
                    tmp.fours += fours;
                    tmp.fives += fives;
                    tmp.fullHouses += fullHouses;
                    tmp.straights += straights;
                    tmp.pairs += pairs;
                    // Ends up as the other id of the last row for this winner, in gameLines order.
                    tmp.lastOtherId = otherId;
                    players.put(winner, tmp);
                } else {   // .. or add this new player
                    PlayerStats tmp = new PlayerStats(winner);
                    tmp.info = gameCount;
                    tmp.games = 1;
                    tmp.wins = 1;
                    tmp.nulls = nulls;
                    tmp.confs = confs;
                    tmp.threes = threes;
                    tmp.fours = fours;
                    tmp.fives = fives;
                    tmp.fullHouses = fullHouses;
                    tmp.straights = straights;
                    tmp.pairs = pairs;
                    tmp.lastOtherId = otherId;
                    players.put(winner, tmp);
                    Log.i("calc_stats", "winner=" + winner);
                }
            }  //  end add new player
        }    //  end main loop
        // The second pass replaces each player's games with the server count looked up by name. If
        // gameCounts is empty or has no entry for the name, games falls back to 1.
        for (Map.Entry<String, PlayerStats> entry : players.entrySet()) {   // second pass
            PlayerStats data = entry.getValue();
            String name = data.name;
            String key = entry.getKey();
            Integer games = 1;
            if (gameCounts.size() > 0) {
                games = gameCounts.get(name);
            }
            if (games != null) {
                data.games = games;
            } else {
                data.games = 1;
            }
            // Games is raised to at least the win count, so the relative %won never exceeds 100.
            // For example, 5 wins with no server entry: games 1 becomes 5, giving 100.0%.
            if (data.games < data.wins) {
                data.games = data.wins;
            }
            Log.i("calc_stats", "key=" + key + " games=" + games + " otherId=" + otherId);
        }
        // Collections.sort is stable, so players with equal wins keep the order in which the
        // ArrayMap iterates them.
        List<PlayerStats> list = new ArrayList<>();     // sort by wins or by name
        for (Map.Entry<String, PlayerStats> entry : players.entrySet()) {
            list.add(entry.getValue());
        }
        if (sortType == 1)
            Collections.sort(list, wonComparator);
        else if (sortType == 2)
            Collections.sort(list, nameComparator);

        rows.clear();
        // Chained assignment resets all six totals before the third pass adds them up again.
        fiveCount = fourCount = threeCount = confCount = wonCount = gameCount = 0;
        int position = 0;   // for counting
        // position becomes the 1-based rank of each player in the sorted list.
        for (PlayerStats data : list) {     //  third pass to compute rows
            String entry = "";
            gameCount += data.games;
            wonCount += data.wins;
            fiveCount += data.fives;
            fourCount += data.fours;
            threeCount += data.threes;
            confCount += data.confs;
            position++;
            String gameStr = "", nullsStr = "", confsStr = "", threesStr = "", foursStr = "", fivesStr = "";
            String fullHousesStr = "", straightsStr = "", pairsStr = "";
            // For example, 4 wins out of 10 games gives "40.0", and 6 confs over 4 wins gives
            // "1.5". String.format uses the default locale, so the decimal mark may be a comma,
            // but never a space, which keeps the columns splittable.
            if (relativeMode == true) {
                float games = data.games, won = data.wins, nulls = data.nulls, confs = data.confs, threes = data.threes;
                float fours = data.fours, fives = data.fives, fullHouses = data.fullHouses, straights = data.straights;
                float pairs = data.pairs;
                gameStr = String.format("%.1f", 100F * won / games);
                nullsStr = String.format("%.1f", nulls / won);
                confsStr = String.format("%.1f", confs / won);
                threesStr = String.format("%.1f", threes / won);
                foursStr = String.format("%.1f", fours / won);
                fivesStr = String.format("%.1f", fives / won);
                fullHousesStr = String.format("%.1f", fullHouses / won);
                straightsStr = String.format("%.1f", straights / won);
                pairsStr = String.format("%.1f", pairs / won);
            } else {
                gameStr = data.wins.toString();
                nullsStr = data.nulls.toString();
                confsStr = data.confs.toString();
                threesStr = data.threes.toString();
                foursStr = data.fours.toString();
                fivesStr = data.fives.toString();
                fullHousesStr = data.fullHouses.toString();
                straightsStr = data.straights.toString();
                pairsStr = data.pairs.toString();
                // The rank is taken only in absolute mode.
                if (data.name.equals(userName))
                    winnerPosition = position;
            }
            // Twelve space-separated tokens. Index 10 is the name and index 11 is the last other
            // id, and openTotalStats and getView depend on those positions. Names must contain no
            // spaces or the columns shift.
            entry = data.games + " " + gameStr + " " + nullsStr + " " + confsStr + " " + threesStr + " " +
                    foursStr + " " + fivesStr + " " + fullHousesStr + " " + straightsStr + " " + pairsStr +
                    " " + data.name + " " + data.lastOtherId;
            Log.i("Statslist", "reco=" + entry);
            rows.add(entry);
        }  //  third loop
    } // end computeStats

    private void loadGameCounts(String userId, String groupId) {
        // The user id "-1" skips the request, leaving gameCounts as it is, so the games column
        // falls back to the values set in the second pass.
        if (userId.equals("-1")) {
            return;
        }
        // Android forbids network I/O on the main thread, so the request runs on a worker thread,
        // which the caller then joins.
        Thread tr = new Thread(new Runnable() {
            String mode = "list_game_counts";
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');

            @Override
            public void run() {
                try {
                    // GET request carrying the mode, the player id and the group id as query
                    // parameters.
                    String file = "https://dice-server.example/server/api.php?mode=" + mode + "&player_id=" + userId + "&group_id=" + groupId;
                    URL url = new URL(file);
                    Log.i("list_games_count", file);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader ir = new InputStreamReader(conn.getInputStream(), "utf-8");
                    BufferedReader br = new BufferedReader(ir, 2000);
                    String line;
                    statusMessage = "";
                    // Cleared only after the connection is opened, so a failure before this point
                    // leaves the previous counts in place.
                    gameCounts.clear();
                    while ((line = br.readLine()) != null) {
                        // Each reply line is: player id, game count, player name.
                        splitter.setString(line);                  // player id, game count, player name
                        String userId = splitter.next();
                        Integer gameCount = Integer.parseInt(splitter.next());
                        String userName = splitter.next();
                        // Several ids can share a name. Their counts are summed, for example 3 + 4
                        // = 7, and the name is added to statusMessage.
                        if (gameCounts.containsKey(userName)) {
                            gameCount += gameCounts.get(userName);
                            gameCounts.put(userName, gameCount);
                            Log.i("xxx4", userId + " " + userName + " " + gameCount);
                            statusMessage += " " + userName;
                        } else {
                            Log.i("xxx3", userId + " " + userName + " " + gameCount);
                            gameCounts.put(userName, gameCount);
                        }
                        Log.i(mode, "GamesCountList, line=" + line);
                    }
                    // The warning is kept only if the duplicated names contain the current user
                    // name, using a substring match. Otherwise the message is cleared.
                    if (!statusMessage.equals("")) {
                        if (statusMessage.contains(userName))
                            statusMessage = userName + ", for correct stats you need to modify your shortname at AccountPage";
                        else
                            statusMessage = "";
                    }
                    br.close();
                    ir.close();
                    conn.disconnect();
                } catch (IOException e) {
                    // When the request fails, the no-internet text replaces the totals line. Any
                    // counts read before the failure stay in gameCounts.
                    statusMessage = getString(R.string.no_internet);    // games fall back to the wins
                    Log.e(mode + " ex", "caught exception on Http open");
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    Log.e(mode + " ex", "caught exception on a malformed line");
                }
            }
        });
        tr.start();
        // join makes this call synchronous, so computeStats sees the filled map.
        try {tr.join();}  catch (Exception e) {Log.e("list_games_count", "caught exception");}
    }

    private void openTotalStats(int sel) {   // open TotalStats dialog, called from listView click and Total_Stats button
        // The row string is fetched from the adapter and split on spaces. Token 10 is the winner
        // name and token 11 is the last other id.
        selectedRow = adapter.getItem(sel);
        selectedRowParts = selectedRow.split(" ");            //    selected winner ID, name
        otherId = selectedRowParts[11];
        otherName = selectedRowParts[10];
        Log.i("call total stats", " other_name=" + otherName + " other_id=" + otherId);
        // Passes the session values on, together with the chosen player, to the TotalStats screen.
        Intent intent = new Intent(context, TotalStats.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("other_id", otherId);
        intent.putExtra("other_name", otherName);
        startActivity(intent);
    }

    /**
     * Mutable per-winner totals. computeStats fills them and reads them back to build the row
     * strings.
     */
    private class PlayerStats implements Comparable<PlayerStats> {   // inner class for stats objects
        public String name;
        public String tag;
        public String info;
        public Integer games, wins, nulls, confs, threes, fours, fives, fullHouses, straights, pairs;
        public String lastOtherId;

        public PlayerStats(String nameParam) {
            name = nameParam;
            tag = "0";
            info = "";
            // All counters start at 0. games and wins are set by computeStats.
            games = wins = nulls = confs = threes = fours = fives = fullHouses = straights = pairs = 0;
            lastOtherId = "0";
        }

        /**
         * Reversed subtraction gives a descending order. For example, this.games 7 against
         * data.games 12 returns 5, so this sorts after data.
         */
        int gamesDifference(PlayerStats data) {     // sorts backwards, i.e. highest first
            return data.games - this.games;
        }

        @Override
        public int compareTo(PlayerStats data) {     // sorts backwards, i.e. highest first
            // Same reversed subtraction on wins, which gives the descending order used by
            // wonComparator.
            return data.wins - this.wins;
        }
    }  //  end Inner class PlayerStats

    /**
     * Renders each row string into the columns of stats_list_element, highlighting the current
     * user's row.
     */
    public class StatsListAdapter extends ArrayAdapter<String> {
        List<String> items;

        // Constructor
        public StatsListAdapter(Context context, int textViewResourceId,
                                List<String> objects) {
            super(context, textViewResourceId, objects);
            // items is the rows list of the activity, so getCount follows every refill of that
            // list.
            this.items = objects;
            Log.i("ctor", "StatsListAdapter");
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate a View Template
            if (convertView == null) {
                // A recycled view is reused as it is; only a new one is inflated.
                convertView = getLayoutInflater().inflate(R.layout.stats_list_element, parent, false);
            }

            if (position >= getCount()) {
                Log.e("err4", "position out of bounds at StatsListAdapter, size=" + getCount() + " pos=" + position);
                return convertView;
            }

            // split this position's row into its columns
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
            // Columns are read in the same order computeStats wrote them. Token 11, the other id,
            // is not displayed.
            splitter.setString(getItem(position));
            String column = splitter.next();
            ((TextView) convertView.findViewById(R.id.games)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.won)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.nulls)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.conf)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.dreier)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.vierer)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.fuenfer)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.fullhouse)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.streets)).setText(column);
            column = splitter.next();
            ((TextView) convertView.findViewById(R.id.pairs)).setText(column);
            String winner = splitter.next();
            ((TextView) convertView.findViewById(R.id.winner)).setText(winner);
            if (winner.equals(userName)) {
                // ARGB colour: alpha 0x88 over blue 0x88, a half-transparent blue marking the
                // user's own row.
                convertView.setBackgroundColor(0x88000088);
                Log.i("my_pos", "user=" + winner + " at pos=" + position);
                myPosition = position;
            } else {
                // Recycled views can carry the highlight from an earlier row, so every other row
                // resets to fully transparent.
                convertView.setBackgroundColor(0x00000000);
            }
            return convertView;
        }
    }

}
