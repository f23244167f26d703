package de.calbefen.game10000;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TotalStats extends Activity {
    private ProgressBar progressBar;
    String result, language;
    String row[],row_other[],my_tot_row[], tot_row[];
    String queryResult[] = { "0" };
    TextView statusText;
    String[] userStats;
    int requiredFields;
    public ListView statsList;
    public StatsListAdapter adapter;
    String empty_row[] = { "0", "0", "0", "0", "0", "0","0","0","0","0","0"  };
    final Context context = this;
    Boolean relativeMode = false;
    String userName = "", groupName = "", other_name = "";
    String groupId = "", userId = "", deviceId = "", other_id = "", extra="";
    private List<String> rows = new ArrayList<String>();


    // -----------------------------------------------------------------
    // query the stats of one player, within the group with this groupId
    // or over all games if groupId is null; the reply line goes to rv[0]
    // -----------------------------------------------------------------
    private void queryServer( final String playerId, final String groupId, final String rv[]) {
        // The request runs on its own thread and join() below waits for it, so rv[0] holds the
        // reply when queryServer returns. With no reply or an empty one, rv[0] is an empty line.
        Thread t = new Thread( new Runnable() {String mode= "query_user_stats"; private TextUtils.SimpleStringSplitter listSplitter = new TextUtils.SimpleStringSplitter(' ');
            @Override
            public void run()  {
                String server,sendString;
                try {
                    // A group id limits the query to that group. A null id leaves out the group_id
                    // parameter, so the reply holds the player's totals over all games.
                    if ( ! (groupId==null)) {
                        server = "https://stats-server.example/server/query.php" ;
                        sendString = server + "?mode=" + mode + "&player_id=" + playerId + "&group_id=" + groupId + "&dev_id=" + deviceId;
                    } else {
                        server = "https://stats-server.example/server/query.php" ;
                        sendString = server + "?mode=" + mode + "&player_id=" + playerId + "&dev_id=" + deviceId;
                    }

                    URL url = new URL(sendString);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                    InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "utf-8");
                    BufferedReader reader = new BufferedReader(isr, 2000);

                    // Only the first line of the reply is read, as one space-separated row of
                    // numbers. readLine returns null if the reply has no line at all.
                    rv[0] = reader.readLine();
                    if (rv[0] == null) rv[0] = "";
                    Log.i("send", sendString + " result=" + result + " userId=" + userId);

                    // clean up
                    reader.close();
                    isr.close();
                    conn.disconnect();
                } catch (IOException ioe) {
                    rv[0] = "";    // not the reply of the query before
                    Log.e(mode + " ex", "caught exception on Http open" );
                }
            }
        });
        t.start();
        try {t.join();
        } catch (Exception e) { Log.e("query_user_stats", "caught exception" ); }
    }
    // ----------------------------------------------------------------------
    private void showStatsDialog() { // stats
        // ---- row / row_other contain the group stats of this player and of the other player
        // ---- my_tot_row / tot_row contain the overall stats of this player and of the other player
    	//
        final Dialog dialog = new Dialog(context);     // Create custom dialog object
        dialog.setContentView(R.layout.stats_dialog);  // Include the stats_dialog layout
        TextView stats_headline = dialog.findViewById(R.id.stats_headline);

        // show the group and the names of both players
        TextView t1 = dialog.findViewById(R.id.stats_text1);
        statsList = dialog.findViewById(R.id.stats_view);

        // The adapter gets the activity's own rows list, so buildRows can fill it in place.
        // getView inflates stats_element itself, so the layout passed here is never used for the
        // rows.
        adapter = new StatsListAdapter( context, R.layout.stats_dialog, rows);

        statsList.setAdapter( adapter);
        Log.i( "total_stats", "statsyou size=" + rows.size() );

        // query the statistic database and display the statistics of a player
        userStats = getResources().getStringArray(R.array.user_stats);
        // Entry 0 of user_stats is a number, not a label. It is both the minimum field count of
        // the overall rows and the loop bound in buildRows. Row labels start at entry 1.
        requiredFields = Integer.parseInt( userStats[0] );
        // queryResult is shared by all four queries, so each reply must be split before the next
        // call overwrites it.
        queryServer( other_id, groupId, queryResult);
        row_other = queryResult[0].split(" ");
        // Group rows with fewer than eleven fields are replaced by eleven zeros, so buildRows can
        // always parse fields 0 and 1 of them.
        if ( row_other.length < 11 ) row_other = empty_row;
        Log.i( "select row_other", "row=" + queryResult[0] + " other_id=" + other_id );
        queryServer( userId, groupId, queryResult);
        row = queryResult[0].split(" ");
        if ( row.length < 11 ) row = empty_row;
        Log.i( "select my_row", "pos= row=" + queryResult[0] );
        queryServer( userId, null, queryResult);
        // split the server's reply to get a string array
        my_tot_row = queryResult[0].split(" ");
        Log.i( "select my_tot_row", " row="+ queryResult[0] );
        queryServer( other_id, null, queryResult);
        // split the server's reply to get a string array
        tot_row = queryResult[0].split(" ");
        Log.i( "select tot_row", " row="+ queryResult[0] );
        stats_headline.setText(userName + "                    " + other_name);
        t1.setText("        Group '" + groupName + "' \n   " + userName + " - versus - " + other_name);
        statusText = dialog.findViewById(R.id.stats_text2);
        // build the rows only if both overall rows are complete, else ask to win a game
        String text =  userName + ", " + getString(R.string.win_a_game );
        // buildRows reads fields 0 to requiredFields-2 of every row, so both overall rows need at
        // least requiredFields fields.
        if ( my_tot_row.length >= requiredFields & tot_row.length >= requiredFields) {
            buildRows();
        }
        else statusText.setText(text);
        progressBar = dialog.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);

        // if clicked we switch between two ui modes: totals and relative numbers
        Button relativeButton = dialog.findViewById(R.id.stats_rel);
        relativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i( "stats_rel", " group=" + groupName);
                // Each click toggles between absolute and relative numbers. The rows are rebuilt
                // from the stored replies without asking the server again.
                relativeMode = ! relativeMode;
                if (my_tot_row.length >= requiredFields & tot_row.length >= requiredFields) {
                   buildRows();
                } else statusText.setText(text);
                dialog.show();
            }
        });

        // close dialog
        Button dismissButton = dialog.findViewById(R.id.stats_return);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i( "stats_ret", " group=" + groupName);
                dialog.dismiss();
                // The activity shows nothing but this dialog, so closing the dialog also ends the
                // activity.
                finish();
            }
        });
        dialog.show();
    }
    // ----------------------------------------------------------------------
    public class StatsListAdapter extends ArrayAdapter<String> {
        List<String> rows;  // backing list
        // ----------------------------------------------------------------------
        public StatsListAdapter(Context context, int resource, List<String> list) {
            super(context, resource, list);
            rows = list;
            Log.i("ctor", "StatsListAdapter");
        }
        // ----------------------------------------------------------------------
        @Override
        public int getCount() {
            return rows.size();
        }
        // ----------------------------------------------------------------------
        // produces the view to produce the element at the argument position
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate( R.layout.stats_element, parent, false);
            }
            if (position < getCount()) {
                // split the space separated row and display its fields
                TextUtils.SimpleStringSplitter listSplitter = new TextUtils.SimpleStringSplitter(' ');
                // A row is "label mine_total mine_group other_total other_group", split on single
                // spaces. A label containing a space would shift every later field.
                listSplitter.setString(getItem(position));
                String field = listSplitter.next();         // name of the statistic
                // A row holding only a label leaves the recycled view as it is.
                if ( !listSplitter.hasNext()) return convertView;

                TextView cellView = convertView.findViewById(R.id.stats_item);
                cellView.setText(field);

                if ( !listSplitter.hasNext()) return convertView;
                field = listSplitter.next();
                cellView = convertView.findViewById(R.id.stats_total);
                cellView.setText(field);
                field = listSplitter.next();
                cellView = convertView.findViewById(R.id.stats_world);
                cellView.setText(field);
                field = listSplitter.next();
                cellView = convertView.findViewById(R.id.stats_total_other);
                cellView.setText(field);
                field = listSplitter.next();
                cellView = convertView.findViewById(R.id.stats_world_other);
                cellView.setText(field);
            } else {
                Log.e("err4", "position out of bounds at StatsListAdapter, size=" + getCount() + " pos=" + position);
            }
            // finally all view parameters set, return the view
            return convertView;
        }
    }
    // ----------------------------------------------------------------------
    public void buildRows( ) {
        // Clearing first makes every rebuild, such as a mode toggle, replace the rows instead of
        // appending to them.
        rows.clear(); // delete stored values

        // index 0 holds the number of games, index 1 the number of rolls
        int other_tot_num_games = Integer.parseInt( tot_row[0] );
        // Roll counts are kept as float so the averages below are not integer divisions. A
        // non-numeric field throws NumberFormatException.
        float other_tot_rolls = Integer.parseInt( tot_row[1] );
        int my_tot_num_games = Integer.parseInt( my_tot_row[0] );
        float my_tot_rolls = Integer.parseInt( my_tot_row[1] );
        int my_num_games= Integer.parseInt( row[0] );
        float my_rolls = Integer.parseInt( row[1] );
        int other_num_games = Integer.parseInt( row_other[0] );
        float other_rolls = Integer.parseInt( row_other[1] );

        // ---------------------------
        // avoid div by zero crash
        // ---------------------------
        if ( my_num_games == 0 ) my_num_games = 1;
        if ( other_num_games == 0 ) other_num_games = 1;
        if ( other_tot_num_games == 0 ) other_tot_num_games = 1;
        if ( my_tot_num_games == 0 ) my_tot_num_games = 1;
        if ( my_rolls == 0 ) my_rolls = 1f;
        if ( other_rolls == 0) other_rolls = 1f;
        if ( other_tot_rolls == 0) other_tot_rolls = 1;
        if ( my_tot_rolls == 0 ) my_tot_rolls = 1;
        // ---------------------------
        float other_tot_avg = other_tot_rolls / other_tot_num_games;
        float my_tot_avg = my_tot_rolls / my_tot_num_games;
        float my_avg = my_rolls / my_num_games;
        float other_avg = other_rolls / other_num_games;
        String s = "";
        // Row i uses label userStats[i] and field i-1 of each of the four rows. With requiredFields
        // 11 that gives labels 1..10 and fields 0..9.
        for ( int i=1; i < requiredFields; i++) {
            if ( relativeMode) {
               // In relative mode row 1 stays absolute. Row 2 becomes rolls per game times 100, so
               // 250 rolls in 100 games gives 250.0%.
               if ( i == 1 )  {
                   s = userStats[i]+ " " + my_tot_row[i-1] + " " + row[i-1] + " " + tot_row[i-1] + " " + row_other[i-1];
               } else if ( i == 2  )  {
                   s = userStats[i]+ " " + String.format( "%.1f", my_tot_avg*100.0)+ "% " + String.format( "%.1f", my_avg*100.0 )
                           + "% " + String.format( "%.1f",other_tot_avg*100.0) + "% " + String.format( "%.1f", other_avg*100.0)
                           + "%";
               } else {
                   // Later rows become counts per roll with three decimals, so 30 over 250 rolls
                   // gives 0.120. A zero roll count was replaced by 1 above.
                   float my_tot_num = Integer.parseInt(my_tot_row[i-1]) / my_tot_rolls;
                   float my_val = Integer.parseInt(row[i-1]) / my_rolls;
                   float other_tot_num = Integer.parseInt(tot_row[i-1]) / other_tot_rolls;
                   float other_val =  Integer.parseInt(row_other[i-1]) / other_rolls ;
                   s = userStats[i] + " " + String.format( "%.3f", my_tot_num ) + " " + String.format( "%.3f",my_val) + " "
                           + String.format( "%.3f", other_tot_num) + " " + String.format( "%.3f",other_val);
               }
           } else {
               // all absolute stats : simply join the rows to the string to display
               s = userStats[i] + " " + my_tot_row[i-1] + " " + row[i-1] + " " + tot_row[i-1] + " " + row_other[i-1];
           }
           // store the new row for the list
           Log.i("new row", "="+s );
           rows.add( s);
           s = getString( relativeMode? R.string.t_stats_rel : R.string.t_stats_abs);
           statusText.setText(s);
        }
        // Tells the list its data changed so it redraws from the rebuilt rows.
        adapter.notifyDataSetInvalidated();
    }
    // ----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extra = "";
        result = "";
        // A non-numeric placeholder. Each query replaces it; a reply of fewer than eleven fields
        // makes the group row fall back to empty_row.
        queryResult[0] = "xxx";
        language =  "de";
        
        Intent intent = getIntent();
        userName= intent.getStringExtra("user_name");
        userId= intent.getStringExtra("user_id");
        groupName= intent.getStringExtra("group_name");
        groupId = intent.getStringExtra("group_id");
        deviceId = intent.getStringExtra("deviceId");
        other_name = intent.getStringExtra("other_name");
        other_id = intent.getStringExtra("other_id");
        language = intent.getStringExtra("language");
        // All four server queries finish before onCreate returns.
        showStatsDialog();
    }
}
