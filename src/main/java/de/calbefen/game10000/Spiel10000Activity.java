/*
 * Starts a player's session against the game server and hands control to the game, stats and
 * billing screens. onCreate wires each button to a handler and at once asks the billing screen
 * whether the product was bought before. Joining sends the entered name, group and email through
 * callApi and keeps the returned player and group ids in fields, which the play and stats buttons
 * then copy into their intents. Results come back through onActivityResult, routed by request
 * code: a finished game supplies the next game number, and a billing screen supplies the text for
 * the status line. Every server call blocks the caller until its worker thread has read the whole
 * answer.
 */
package de.calbefen.game10000;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

// the launcher: joins a player to a group, starts games, stats, the purchase and the account deletion
public class Spiel10000Activity extends Activity {
    /**
     * Sent as the "request" extra when buying; the start-up check sends it with " pay_ack"
     * appended.
     */
    static final String PRODUCT = "game10000_full";
    /**
     * Request codes that onActivityResult uses to tell a finished game from a billing answer.
     */
    static final int PLAY_REQUEST = 1;
    static final int BUY_REQUEST = 2;
    Context appContext;
    String userName = "";
    String selectedUserId = "-1";    // -1 until joined: GameActivity then plays a local beginner game
    /**
     * The device's ANDROID_ID, sent as dev_id when joining and when deleting a player.
     */
    String deviceId;
    String groupId = "";
    String groupName = "";
    String email = "";
    String enteredEmail = "";
    String joinMessage = "";
    String statusMessage = "";
    /**
     * Passed to the game as spiel_nr and replaced by the number the game returns, so it starts at
     * 1 and follows each finished game.
     */
    int gameNumber = 1;
    /**
     * Backs groupAdapter, so changes show only after notifyDataSetChanged; join adds a group name
     * only if it is not already listed.
     */
    List<String> groupEntries = new ArrayList<>();
    ArrayAdapter<String> groupAdapter;
    private EditText nameField;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.main);
        nameField = findViewById(R.id.user_name);
        final EditText groupField = findViewById(R.id.group_name);
        final EditText emailField = findViewById(R.id.email);
        statusView = findViewById(R.id.status);
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, groupEntries);
        ((ListView) findViewById(R.id.groups)).setAdapter(groupAdapter);

        findViewById(R.id.join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join(nameField.getText().toString().trim(), groupField.getText().toString().trim(),
                        emailField.getText().toString().trim());
            }
        });
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, GameActivity.class);
                // Before a join there is no stored name, so the field's current text is sent;
                // after a join, the name given at join is used even if the field has been edited
                // since.
                intent.putExtra("user_name", selectedUserId.equals("-1") ? nameField.getText().toString().trim() : userName);
                intent.putExtra("user_id", selectedUserId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("group_id", groupId);
                intent.putExtra("language", "en");
                intent.putExtra("spiel_nr", gameNumber);
                startActivityForResult(intent, PLAY_REQUEST);
            }
        });
        findViewById(R.id.stats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks until the server answers; null means the server was not reached, callApi
                // has already shown the message, and no stats screen opens.
                List<String> games = callApi("list_games&group_id=" + groupId);
                if (games == null) return;
                Intent intent = new Intent(appContext, GameStats.class);
                intent.putStringArrayListExtra("games", new ArrayList<>(games));
                intent.putExtra("user_name", userName);
                intent.putExtra("group_name", groupName);
                intent.putExtra("group_id", groupId);
                intent.putExtra("user_id", selectedUserId);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
            }
        });
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(appContext, InAppBillingActivity.class)
                        .putExtra("request", PRODUCT), BUY_REQUEST);
            }
        });
        findViewById(R.id.delete_account).setOnClickListener(new DeleteAccountListener(this, emailField,
                (TextView) findViewById(R.id.email_error), statusView));
        // ask once whether the product was bought before, and have its purchase acknowledged
        startActivityForResult(new Intent(this, InAppBillingActivity.class)
                .putExtra("request", PRODUCT + " pay_ack"), BUY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent changes nothing; the result code itself is never read, only
        // the request code.
        if (data == null) return;
        if (requestCode == PLAY_REQUEST) {
            gameNumber = data.getIntExtra("spiel_nr", gameNumber);
        } else if (requestCode == BUY_REQUEST) {
            // For example, PayName game10000_full with PayState acknowledged shows
            // "game10000_full: acknowledged".
            statusMessage = data.getStringExtra("PayName") + ": " + data.getStringExtra("PayState");
            statusView.setText(statusMessage);
        }
    }

    private void join(String name, String group, String mail) {
        try {
            // URLEncoder can throw UnsupportedEncodingException, an IOException, which the handler
            // below logs; network failures reach this method as a null list from callApi instead.
            List<String> lines = callApi("join&user_name=" + URLEncoder.encode(name, "UTF-8")
                    + "&group_name=" + URLEncoder.encode(group, "UTF-8")
                    + "&email=" + URLEncoder.encode(mail, "UTF-8") + "&dev_id=" + deviceId);
            if (lines == null) return;
            // The first answer line must hold the player id and the group id separated by one
            // space; for example, "2 1" gives player 2 in group 1.
            String[] ids = lines.get(0).split(" ");     // player id, group id
            selectedUserId = ids[0];
            groupId = ids[1];
            groupName = group;
            userName = name;
            email = mail;
            if (!groupEntries.contains(group)) groupEntries.add(group);
            groupAdapter.notifyDataSetChanged();
            joinMessage = getString(R.string.joined) + " '" + group + "'";
            statusMessage = joinMessage;
            statusView.setText(joinMessage);
        } catch (IOException e) {
            Log.e("join", "caught exception " + e.getMessage());
        }
    }

    void deletePlayer(String playerId, String deviceId) {
        // The server's answer is not read; if the server cannot be reached, callApi still puts the
        // no-internet message on the status line.
        callApi("delete_player&player_id=" + playerId + "&dev_id=" + deviceId);
    }

    // reads the lines of an api.php answer in a thread and waits for it; null if the server can't be reached
    private List<String> callApi(final String modeParams) {
        final List<String> lines = new ArrayList<>();
        // A one-element array lets the Runnable write to a captured final variable; it turns true
        // only after the whole answer has been read and closed.
        final boolean[] reached = {false};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://dice-server.example/server/api.php?mode=" + modeParams);
                    Log.i("api", url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStreamReader stream = new InputStreamReader(urlConnection.getInputStream(), "utf-8");
                    BufferedReader in = new BufferedReader(stream, 2000);
                    String line;
                    while ((line = in.readLine()) != null) lines.add(line);
                    in.close();
                    stream.close();
                    urlConnection.disconnect();
                    reached[0] = true;
                } catch (IOException e) {
                    Log.e("api", "caught exception on Https open: " + e.getMessage());
                }
            }
        });
        thread.start();
        try {
            // Waits on the calling thread until the request has finished or failed, which makes
            // callApi synchronous.
            thread.join();
        } catch (Exception e) {
            Log.e("join", "caught exception");
        }
        // A failed or partly read answer leaves reached false, so a half-filled list is never
        // returned.
        if (!reached[0]) {
            statusMessage = getString(R.string.no_internet);
            statusView.setText(statusMessage);
            return null;
        }
        return lines;
    }
}
