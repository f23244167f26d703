package de.calbefen.game10000;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * The activity is its own click listener for every rolled die and its own Runnable for the timed
 * roll loop, so handler.postDelayed(this, ...) re-enters run().
 */
public class GameActivity extends Activity implements View.OnClickListener, Runnable

// structure of dice playground:
//    ______________________________________
//  | o | o | o | o | o  left part, moving (5 * snippet)
//  |_______________ _________________________
//  | o | o | o | o | o | o | o | o | o | o |
//  |___|___|___|___|___|___|___|___|___|___|
//

{  String userName;
   /**
    * The value "-1" switches to a local single-player mode: loadHighscores then builds one local
    * entry instead of contacting the server, showResultDialog skips determineWinner and
    * sendRemoveFromGame does nothing.
    */
   String userId;
   String groupName;
   String groupId;
   String statusCode;
   /**
    * Read from the "spiel_nr" extra; the return button increments it while it is below 999, and
    * saveResult hands it back to the calling activity.
    */
   Integer gameNumber;
   /**
    * Set by parseScoreEntry only when the score list holds an entry whose id equals userId; at
    * game start startNewRound opens the result dialog only when this is true.
    */
   boolean playerInGame;
   String response;
   String userInfo;
   String userMessage;
   /**
    * Rebuilt by determineWinner from every parsed entry as ids each followed by "-", for example
    * "7-9-" for ids 7 and 9, and sent with the game_done request.
    */
   String playerIds;
   String language; // en, fr ...
   /**
    * Banked game score. startNewRound adds a round of 300 or more to it, and parseScoreEntry
    * overwrites it with the server's value for this player, so after each server round trip the
    * server copy wins.
    */
   private int score;
   private int previousScore;
   /**
    * Never incremented directly: parseScoreEntry sets it to this player's server lap plus one, and
    * startNewRound lifts 0 to 1 when no server entry exists.
    */
   private int round;
   /**
    * Dice views moved to the taken area and not yet scored; protectSelectedDice counts and empties
    * it, and onClick uses membership to decide whether a click moves a die back to the table.
    */
   Vector<View> selectedDice;
   /**
    * One entry per recordThrow in the current round, holding that selection's partialScore;
    * showScoreAdds sums it for display and startNewRound clears it.
    */
   private Vector<Integer> throwValues = new Vector<>();
   private Vector<PlayerScore> playerScores = new Vector<>();
   /**
    * Dice moved to the taken area since the last fresh set of six; moveDieToTaken and onClick keep
    * diceCount equal to 6 minus this value.
    */
   private int takenCount = 0;
   PlayerScore winner;
   /**
    * Counts the times all six dice were used up with no worthless die, after which a fresh set of
    * six is rolled; it is sent to the server and adds to the bonus points.
    */
   private int confirmCount = 0;
   /**
    * Rounds that ended in a farkle; startNewRound increments it before writing the round, and
    * parseScoreEntry restores it from the server.
    */
   private int dashCount = 0;
   /**
    * These combination counters are raised by scoreRoll and only reported in the game_done
    * request.
    */
   private int pairsCount;
   private int streetCount;
   private int threeOfAKindCount;
   private int threeOfAKindPairs;
   private int fourOfAKindCount;
   private int fiveOfAKindCount;
   private int sixOfAKindCount;
   /**
    * Number of dice the next roll puts on the table, normally 1 to 6, with 0 meaning every die is
    * taken; run() keeps rolling until diceRolled reaches it.
    */
   private int diceCount;
   /**
    * Set by scoreRoll to the number of scored dice that earn nothing; any non-zero value blocks
    * the fresh-six-dice path, and take-all is refused when it exceeds one.
    */
   private int badDiceCount;
   public int gameGoal = 0;
   /**
    * Smallest lap among players whose score is at or above gameGoal, or 1000 when none has reached
    * it; determineWinner sets it, and the list click handlers compare an entry's fourth field
    * against it.
    */
   Integer minRoundToWin = 1000;
   Integer maxScore = 0;
   private boolean winnerExists = false;
   private boolean gameRunning;
   private boolean winnerSoundEnabled;
   private boolean zeroSoundEnabled;
   private boolean diceSoundEnabled;
   private boolean beginnerMode;
   TextView resultText;
   String resultTextContent;
   Boolean returnRequested;
   public PlayerAdapter playerAdapter;
   public ListView playerListView;
   public List<String> playerList;
   private int playerCount;
   /**
    * Keeps startNewRound from opening the result dialog a second time after the game has ended.
    */
   Boolean resultShown = false;
   Boolean firstRound = true;
   MediaPlayer winnerPlayer;
   /**
    * Bonus points earned in this game, assigned in determineWinner only while bonusAwarded is
    * true, and returned to the caller as "points_earned".
    */
   Integer playerPoints = 0;

   /**
    * Overwritten in onCreate by the real display width, from which dieWidth is derived.
    */
   int screenWidth = 500;
   private ViewGroup playArea;
   int layoutHeight = 0;
   private ViewGroup takenArea;
   private int dieWidth;
   private int dieHeight;
   /**
    * Index (face minus one) of one die that scoreRoll found worthless, which removeUnselectedDice
    * leaves on the table; 99 means none.
    */
   private int selectedValue;
   public ListView miniListView;
   public PlayerAdapter miniAdapter;
   /**
    * All three arrays are indexed by face minus one, so index 0 holds ones and index 5 holds
    * sixes, matching the 0..5 value stored in each die's dieZahl tag.
    */
   private int[] countRolled = new int[6];        // # of dices i rolled per value
   private int[] countAppeared = new int[6];      // # of dices displayed per value
   /**
    * Per-value counts of the dice being scored: protectSelectedDice fills it from the taken dice
    * and finishRoll from the whole table, and callers clear it before each fill because both only
    * add.
    */
   public int[] countTaken = new int[6];
   private int[] slotIndex = new int[6];
   int[] slotOffsets = new int[]{0, 0, 0, 0, 0, 0};
   /**
    * These flags gate the buttons: rollRequested makes the roll button return early and is set
    * when a roll starts and by some dialogs, collectRequested blocks a second collect,
    * gatherRequested blocks take-all and die clicks, diceClicked records a manual selection since
    * the last roll, and confirmPending marks that all six dice were used.
    */
   private Boolean runningRoll;
   private Boolean rollRequested;
   private Boolean collectRequested;
   private Boolean gatherRequested;
   private Boolean diceClicked;
   private Boolean confirmPending;
   private Boolean pendingSelect;
   private boolean gameDone;
   /**
    * Set by finishRoll to whether the last roll left anything scoreable; collect scores and checks
    * the selection only when it is true.
    */
   private Boolean canCollect = false;
   /**
    * Set by scoreRoll when the scored dice earn nothing; it makes startNewRound count a dash and
    * showScoreAdds append "+0=0".
    */
   Boolean farkled = false;
   /**
    * True from startNewGame until sendGameDone runs, so the game_done request goes out at most
    * once per game even though determineWinner runs after every round and on every refresh.
    */
   private Boolean bonusPending = false;
   /**
    * Gates the bonus branches in determineWinner; startNewRound sets it just before opening the
    * result dialog at game end, and the refresh button clears it for its recomputation.
    */
   private Boolean bonusAwarded = false;
   private int resumeRound;
   private int savedRound = 0;
   private int diceRolled;
   /**
    * Set to 1 by determineWinner when another player won; saveResult returns it as "game_lost".
    */
   private int gameLostFlag = 0;
   private int takenAreaHeight;
   /**
    * Next slot in the taken area, cycling 1..6 from the right edge; moveDieToTaken advances it and
    * onClick steps it back when a die returns.
    */
   private int takenSlotIndex;
   private float density; // pixeling
   String scoreAdds;
   /**
    * Shared singleton list; here only its size is logged.
    */
   StatsListHolder session = StatsListHolder.getInstance();
   List<String> playerNames = session.getList();
   /**
    * Value of the most recent scoring alone, without the earlier throws of the round; recordThrow
    * appends it to throwValues.
    */
   private int partialScore;
   /**
    * Running total of the current round: scoreRoll adds each new result to the previous value, and
    * collect banks it only from 300 upward.
    */
   public int roundScore = 0;
   private Random random = new Random();
   final Context context = this;
   Animation moveAnimation;
   ProgressDialog progressDialog;
   private VideoView videoView;
   /**
    * Created with the activity on the main thread, so the posted roll steps run on the UI thread
    * and may touch views.
    */
   private Handler handler = new Handler();

   /**
    * Shows an informational dialog with a single "ok" button that cancels it, titled with the
    * beginner-mode title string.
    */
   public void showMessage(String info) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
      builder.setMessage(info)
              .setNegativeButton("ok",
                      new DialogInterface.OnClickListener() {
                         public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                         }
                      });
      AlertDialog alert = builder.create();
      alert.create();    // makes the buttons, so the colour below applies
      final Button button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
      if (button != null) button.setBackgroundColor(0xffffff60);
      alert.setTitle(getString(R.string.t_beginner));
      alert.show();
   }

   /**
    * Builds the screen, reads the game setup from the launching intent, wires the mini list and
    * the four buttons, and ends with startNewGame, which loads the server scores and may resume a
    * game in progress.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Loaded once and started on every new die in rollOneDie.
      moveAnimation = AnimationUtils.loadAnimation(this, R.anim.dice_anim);
      // winner sound, played when the player wins the game
      winnerPlayer = MediaPlayer.create(this, R.raw.winner_english_2);
      // Shown and dismissed by startNewRound around the blocking server write.
      progressDialog = new ProgressDialog(this);
      progressDialog.setTitle("reading from server");
      progressDialog.setMessage("wait for response ...");
      // Defaults set before the intent is read; response and language are overwritten by the
      // intent extras below.
      response = "open";
      statusCode = "1";
      scoreAdds = "";
      playerIds = "";
      language = "en";
      userMessage = "";
      runningRoll = false;
      rollRequested = false;
      collectRequested = false;
      gatherRequested = false;
      diceClicked = false;
      gameLostFlag = 0;
      // 99 is the "no die kept back" value that removeUnselectedDice and scoreRoll use.
      selectedValue = 99;

      density = getResources().getDisplayMetrics().density;
      screenWidth = getResources().getDisplayMetrics().widthPixels;
      Intent intent = this.getIntent();
      // The layout must be set before any findViewById call below.
      setContentView(R.layout.game);
      playArea = findViewById(R.id.spielbereich);
      takenArea = findViewById(R.id.spielbereich2);

      TextView textView3 = findViewById(R.id.game_info3);
      textView3.setText(getString(R.string.t_notation));
      textView3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
              R.drawable.icon_1, 0);
      textView3.setCompoundDrawablePadding(10);

      userName = intent.getStringExtra("user_name");
      userId = intent.getStringExtra("user_id");
      groupName = intent.getStringExtra("group_name");
      groupId = intent.getStringExtra("group_id");
      response = intent.getStringExtra("response");
      language = intent.getStringExtra("language");
      // Switching the locale here makes the getString calls for button labels and messages below
      // resolve in the chosen language.
      applyLanguage();
      gameNumber = intent.getIntExtra("spiel_nr", 0);
      diceSoundEnabled = intent.getBooleanExtra("dice_sound", true);
      zeroSoundEnabled = intent.getBooleanExtra("zero_sound", true);
      winnerSoundEnabled = intent.getBooleanExtra("winner_sound", true);
      beginnerMode = intent.getBooleanExtra("beginner", true);
      resumeRound = intent.getIntExtra("resume", 0);
      // Points needed to end the game; 10000 unless the caller passes another goal.
      gameGoal = intent.getIntExtra("game_goal", 10000);
      // Initial winner with an empty name, so PlayerAdapter.getView can compare names before
      // determineWinner has found a winner.
      winner = new PlayerScore("", 1, 0, "", 0, 0, 0);
      Log.i("onCreate", "group_id=" + groupId + " game_goal=" + gameGoal + " bereich=" + playArea);

      // One list backs both the mini list here and the result dialog's list; loadHighscores clears
      // and refills it in place.
      playerList = new ArrayList<>();
      miniListView = findViewById(R.id.miniListView);
      if (miniListView == null) Log.i("err", "miniListView null Object - a program bug");
      else {
         miniAdapter = new PlayerAdapter(this, R.layout.game, playerList);
         miniListView.setAdapter(miniAdapter);
      }

      // Tapping a row offers to remove that player from the game. The row string is split on '+',
      // where index 2 is the name and index 7 the id, and a row whose fourth field is at or above
      // minRoundToWin is refused with a toast. With nobody at the goal minRoundToWin is 1000, so
      // any row with a value below 1000 there can be offered for removal.
      miniListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> adapter, final View component, final int position, long i) {
            final String item = miniAdapter.getItem(position);
            String[] parts = item.split("\\+");
            final String grp = parts[0];
            final String game = parts[1];
            final String other_name = parts[2];
            final String score = parts[3];
            final String runde = parts[4];
            final String other_id = parts[7];
            if (Integer.parseInt(score) >= minRoundToWin) {
               Toast toast = Toast.makeText(context, getString(R.string.remove_ignored), Toast.LENGTH_LONG);
               toast.show();
               return;
            }
            // The removal itself runs on a background thread in sendRemoveFromGame; the text and
            // toast only confirm that the request was started.
            String msg = "really want remove " + other_name + " from game?";
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  sendRemoveFromGame(grp, game, other_id, other_name);
                  resultTextContent = "remove request send to server";
                  userInfo = "remove request send to server";
                  Toast.makeText(context, "remove request send to server", Toast.LENGTH_LONG).show();
                  Log.i("remove player1", "info=" + userInfo);
                  refreshTexts();
                  dialog.dismiss();
               }
            };
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
               }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this.context, R.style.AlertDialogStyle);
            AlertDialog dialog = builder.setMessage(msg)
                    .setPositiveButton("yes", yesListener)
                    .setNegativeButton("no", noListener).show();
            Log.i("select player 1", "item=" + item + " pos=" + position + " grp=" + parts[0] + " id=" + parts[7] + " minRunde=" + minRoundToWin);
         }
      });
      selectedDice = new Vector<>();
      // Die size from the screen width: subtract a thirty-second, then divide by eight. With 1080
      // px, 1080 >> 5 = 33 and 1047 >> 3 = 130 px per die side.
      dieWidth = screenWidth - (screenWidth >> 5);
      dieWidth = dieWidth >> 3;                      // /8      width of dice
      dieHeight = dieWidth;                          // a *longer* dice look bad
      Log.i("dicex", "breite1=" + dieWidth + " massstab=" + density + " width=" + screenWidth);
      // Zero means not measured yet; moveDieToTaken reads the real height lazily once the layout
      // exists.
      takenAreaHeight = 0;

      // Confirms the beginner-mode question and runs the same roll sequence as the roll button:
      // reset the partial round, clear the table, start the roll loop, then score the dice taken
      // before the roll if any were clicked.
      DialogInterface.OnClickListener beginYesListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            rollRequested = true;
            collectRequested = false;
            resetPartialRound();
            clearPlayArea();
            // run() rolls only the first die synchronously and posts the rest, so finishRoll
            // happens later on the handler while recordThrow below already runs now.
            GameActivity.this.run();
            if (diceClicked) recordThrow();
            dialog.dismiss();
         }
      };
      // Declines the risky roll and leaves both buttons usable.
      DialogInterface.OnClickListener beginNoListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            rollRequested = false;
            collectRequested = false;
            dialog.dismiss();
         }
      };
      // Used after collect found a farkled selection. Setting both rollRequested and
      // collectRequested makes the roll and collect buttons return early until a die click or
      // take-all clears them, so the player has to change the selection first.
      DialogInterface.OnClickListener badSelectionListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            userMessage = getString(R.string.fix_selection);
            userInfo = getString(R.string.select_with_value);
            resetRollState();
            diceClicked = false;
            rollRequested = true;
            collectRequested = true;
            refreshTexts();
            dialog.dismiss();
         }
      };
      // Used after a single taken die scored nothing on a roll; clears the farkle and the counts
      // and lets the roll button work again.
      DialogInterface.OnClickListener fixSelectionListener = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
             userMessage = getString(R.string.fix_selection);
             userInfo = getString(R.string.select_with_value);
             resetRollState();
             rollRequested = false;
             Log.i("würfel 14", "wert=" + roundScore + " scores=" + scoreAdds);
             dialog.dismiss();
          }
      };
      Button button = findViewById(R.id.wuerfel);
      button.setText(getString(R.string.button_roll));
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(final View v) {
            // Together with the rollRequested check below, a roll starts only when no roll is
            // pending; ok is also true after a die click, a collect or a take-all.
            Boolean ok = gatherRequested || collectRequested || diceClicked || !rollRequested;
            Log.i("würfel 01", "dice_count=" + diceCount + " dices_used=" + selectedDice.size()
                    + " confirm=" + confirmPending + " ok=" + ok + " roll=" + rollRequested);
            if (!ok) return;
            if (!gameRunning) return;
            if (rollRequested) return;
            // In beginner mode, with one die left and at least 300 points at stake, the player is
            // asked before risking the round on one die.
            if (diceCount == 1 && roundScore >= 300 && beginnerMode) {
               String info = getString(R.string.dice_with_one) + roundScore + " Points";
               AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
               builder.setMessage(info)
                       .setPositiveButton("yes", beginYesListener)
                       .setNegativeButton("no", beginNoListener)
                       .setTitle(getString(R.string.t_beginner)).show();
            } else {
               Log.i("würfel 11", "dice_count=" + diceCount + " used=" + selectedDice.size()
                       + " wert=" + roundScore + " teilwert=" + partialScore);
               rollRequested = true;
               collectRequested = false;
               // After all six dice were used the old taken dice are removed, so the fresh six
               // start from an empty taken area.
               if (confirmPending) clearTakenArea();
               // Order matters: the counts are cleared before the table is emptied and the loop
               // started, and recordThrow then rebuilds countTaken from selectedDice alone.
               resetPartialRound();
               clearPlayArea();
               GameActivity.this.run();
               if (diceClicked) recordThrow();
            }
            // Here farkled can only come from recordThrow's scoring of the taken dice, since
            // resetPartialRound cleared it and finishRoll for the new dice runs later.
            if (farkled) {
               Log.i("würfel 12", "dice_count=" + diceCount + " used=" + selectedDice.size()
                       + " wert=" + roundScore + " strich=" + farkled);
               // diceCount 5 means exactly one die was taken and it scored nothing: the round
               // value is dropped and the dialog asks for a new selection. Otherwise the round is
               // lost and the player must collect to move on.
               if (diceCount == 5) {
                  roundScore = 0;
                  partialScore = 0;
                  String info = getString(R.string.bad_selection);
                  rollRequested = true;
                  AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                  builder.setMessage(info)
                          .setPositiveButton("okay", fixSelectionListener)
                          .show();
               } else {
                  Log.i("würfel 121", "dice_count=" + diceCount + " used=" + selectedDice.size());
                  userMessage = getString(R.string.farkle_next_round);
                  userInfo = getString(R.string.continue_with_collect);
                  roundScore = 0;
                  partialScore = 0;
                  collectRequested = false;
               }
            } else if (diceCount < 1 && badDiceCount == 0) {
               Log.i("würfel 13", "dice_count=" + diceCount + "confirm !!");
               confirmPending = true;
               rollRequested = false;
               clearTakenArea();
               clearPlayArea();
               selectedDice.clear();
               diceCount = 6;
               takenCount = 0;
               confirmCount++;
               resetPartialRound();
               userMessage = getString(R.string.t_confirm);
               userInfo = getString(R.string.continue_with_roll);
            }
            refreshTexts();
            Log.i("würfel 15", "dice_count=" + diceCount + " collect=" + collectRequested
                    + " wert=" + roundScore);
         }
      });
      // Collect button: scores and checks the selection, banks the round when possible and starts
      // the next round.
      button = findViewById(R.id.nextRound);
      button.setText(getString(R.string.button_accu));
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(final View v) {
            final Boolean ok = gatherRequested || diceClicked || farkled; // may collect only after something was selected
            Log.i("bank 1", "ok=" + ok + " dice_clicked=" + diceClicked + " bank=" + collectRequested
                    + " wert=" + roundScore + " dice_count=" + diceCount + " strich=" + farkled);
            if (!ok) return;
            if (!gameRunning) return;
            // Guards against a second collect before anything changes; a die click, take-all or a
            // finished roll clears it again.
            if (collectRequested) return;
            collectRequested = true;
            rollRequested = false;
            String warning1;
            // When the last roll left something scoreable the selection is scored and checked
            // below; otherwise the banking steps run directly.
            if (canCollect) {
               // After take-all the selection was already recorded by the take-all button, so it
               // is not scored twice.
               if (!gatherRequested) recordThrow();
               Log.i("collect 1", "dice_count=" + diceCount + " dices_bad=" + badDiceCount +
                       " has value=" + canCollect);
               // The selection earned nothing; the dialog's listener then forces a new selection.
               if (farkled) {
                  String info = getString(R.string.bad_selection);
                  AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                  builder.setMessage(info)
                          .setPositiveButton("okay", badSelectionListener)
                          .show();
                  Log.i("collect 37", "dice_count=" + diceCount + " wert=" + roundScore
                          + " teilw=" + partialScore);
                  return;
               }
               // A round below 300 cannot be banked. With no dice left the round is lost: the
               // total is zeroed, farkled is set and startNewRound then counts a dash. Otherwise a
               // warning is shown and collectRequested is reset so the player can keep rolling.
               if (roundScore < 300) {
                  if (diceCount < 1) {
                     roundScore = 0;
                     partialScore = 0;
                     throwValues.clear();
                     farkled = true;
                     userInfo = getString(R.string.continue_with_collect);
                     userMessage = getString(R.string.farkle_next_round);
                     Log.i("collect 371", "dice_count=" + diceCount + " wert="
                             + roundScore + " teilw=" + partialScore);
                     startNewRound();
                  } else {
                     userInfo = getString(R.string.continue_with_roll);
                     warning1 = getString(R.string.less300);
                     DialogInterface.OnClickListener okayListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           Log.i("würfel 1133", "");
                           dialog.dismiss();
                        }
                     };
                     AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                     builder.setMessage(warning1)
                             .setPositiveButton("ok", okayListener)
                             .setTitle(getString(R.string.t_beginner)).show();
                     refreshTexts();
                     collectRequested = false;
                  }
                  Log.i("collect 34", "dice_count=" + diceCount + " wert=" + roundScore
                          + " teilw=" + partialScore);
                  return;
               }
               Log.i("collect 4", "wert added=" + partialScore + " wert=" + roundScore);
            } else {
               Log.i("collect 5", "wert added=" + partialScore + " wert=" + roundScore);
            }
            Log.i("collect6", "dice count=" + diceCount + " bad=" + badDiceCount
                    + " strich=" + farkled);
            // Banking: startNewRound adds roundScore to score when it is 300 or more, writes the
            // round to the server and resets the dice.
            showScoreAdds();
            userInfo = getString(R.string.continue_with_roll);
            userMessage = getString(R.string.t_play_game);
            refreshTexts();
            startNewRound();
         }
      });
      // Take-all button: moves every die on the table to the taken area except at most one
      // worthless die, and scores them all at once.
      button = findViewById(R.id.gather_all);
      button.setText(getString(R.string.button_collect));
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (!gameRunning) return;
            if (gatherRequested) return;
            if (farkled) return;
            rollRequested = false;
            collectRequested = false;
            gatherRequested = true;
            // The manual selection is discarded first, so the taken area and the counts hold only
            // what take-all moves.
            clearValueCounts();
            selectedDice.clear();
            clearTakenArea();
            Log.i("nimm alle1", "dice_count=" + diceCount + " dices_bad=" + badDiceCount);
            // Allowed only when no die was clicked since the roll and scoreRoll found at most one
            // worthless die, which removeUnselectedDice leaves on the table through selectedValue.
            // For example a roll of 2, 3, 5 has two worthless dice, so take-all is refused.
            if (!diceClicked && (badDiceCount <= 1)) {
               removeUnselectedDice();
               recordThrow();
            } else {
               showMessage(getString(R.string.t_gather_bad));
               userInfo = getString(R.string.t_click_dice);
               gatherRequested = false;
            }
            Log.i("nimm alle2", "dice_count=" + diceCount + " dices_bad=" + badDiceCount);
            // Take-all used up all six dice with no worthless die: a fresh set of six follows and
            // confirmCount rises, and collectRequested makes collect wait for the next roll.
            if (diceCount < 1 && badDiceCount == 0) {
               Log.i("gather x3", "dice_count=" + diceCount + "confirm !!");
               selectedDice.clear();
               diceCount = 6;
               takenCount = 0;
               userMessage = getString(R.string.t_confirm);
               userInfo = getString(R.string.continue_with_roll);
               confirmCount++;
               collectRequested = true;
            } else {
               userInfo = "tipp: " + getString(R.string.continue_with_collect);
            }
            refreshTexts();
            Log.i("nimm alle2", "dice_count=" + diceCount + " dices_used=" + selectedDice.size()
                    + " dices_bad=" + badDiceCount + " dice_clicked=" + diceClicked);
         }
      });
      // Go RETURN
      button = findViewById(R.id.go_return);
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            Log.i("go_return", "vor finish spiel=" + gameNumber + "+1");
            // Capped so gameNumber never goes past 999.
            if (gameNumber < 999) gameNumber = gameNumber + 1;
            // saveResult must run before finish so the caller receives the result.
            saveResult();
            finish();
         }
      });
      startNewGame();
   }

   @Override
   protected void onDestroy()
   {
      Log.i("onDestroy", " runde=" + round + " punkte=" + score);
      // Releases the winner sound created in onCreate.
      winnerPlayer.release();
      super.onDestroy();
   }

   @Override
   public void onBackPressed()
   {
      Log.i("onBackPr", "group_id=" + groupId + " size=" + playerList.size());
      // Back leaves with the current result but without advancing gameNumber, unlike the return
      // button.
      saveResult();
      finish();
   }

   /**
    * Resets every game counter and flag, then lets startNewRound with round 0 read the server
    * list, where parseScoreEntry restores score, lap, dashes and confirms of a game already in
    * progress.
    */
   private void startNewGame() {
      gameRunning = true;
      winnerExists = false;
      confirmPending = false;
      firstRound = true;
      playerPoints = 0;
      // Re-arms the one-time game_done notification.
      bonusPending = true;
      farkled = false;
      resultShown = false;
      confirmCount = 0;
      dashCount = 0;
      threeOfAKindCount = 0;
      threeOfAKindPairs = 0;
      fourOfAKindCount = 0;
      fiveOfAKindCount = 0;
      sixOfAKindCount = 0;
      pairsCount = 0;
      streetCount = 0;
      round = 0;
      userInfo = getString(R.string.continue_with_roll);
      userMessage = getString(R.string.t_play_game);
      refreshTexts();
      diceCount = 6;
      takenSlotIndex = 1;
      roundScore = 0;
      Log.i("starte_spiel", "runde=" + round);
      clearRolledCounts();
      clearValueCounts();
      // countRolled is cleared only here, so it counts every die rolled in the game.
      for (int i = 0; i < 6; i++) countRolled[i] = 0;
      for (int i = 0; i < 6; i++) slotIndex[i] = i + 1;
      startNewRound();
   }

   /**
    * Opens the full-screen result dialog with the score list, the game title and the result text
    * that determineWinner builds.
    */
   private void showResultDialog()
   {
      resultShown = true;
      final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
      dialog.setContentView(R.layout.user_list);
      resultText = dialog.findViewById(R.id.resultText);
      videoView = dialog.findViewById(R.id.videoView);
      Log.i("spielstand", " vid=" + videoView);
      Button refreshButton = dialog.findViewById(R.id.refresh);
      // Refresh reloads the list and recomputes the winner with bonusAwarded briefly false, so
      // playerPoints and the bonus line are not recomputed; the old value is restored afterwards.
      refreshButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            loadHighscores(null);
            Boolean old_bonus = bonusAwarded; // save it
            bonusAwarded = false; // no bonus points on refresh
            determineWinner();
            bonusAwarded = old_bonus; // restore it
            playerAdapter.notifyDataSetInvalidated();
            }
      });
      Button returnButton = dialog.findViewById(R.id.go_return);
      returnButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // Returning from the result dialog sets the result, saves it and closes the activity.
            Intent result = new Intent();
            result.putExtra("points_earned", playerPoints);
            Log.i("spielstand_return", "spielstand (+1) spiel=" + gameNumber + " l.size=" + playerNames.size());
            setResult(1, result);
            returnRequested = false;
            userInfo = "";
            saveResult();
            finish();
            dialog.dismiss();
         }
      });
      loadHighscores(null);
      // Winner and result text are computed only online; offline the dialog shows only the local
      // entry.
      if (!userId.equals("-1")) determineWinner();  // no result in beginner mode !!!
      String str2 = "Group '" + groupName + "' Game=" + Integer.toString(gameNumber);
      TextView text3 = dialog.findViewById(R.id.textView4);
      text3.setText(str2);
      playerListView = dialog.findViewById(R.id.listView);
      // A second adapter over the same playerList, so both lists show the same rows.
      playerAdapter = new PlayerAdapter(GameActivity.this, R.layout.user_list, playerList);
      playerListView.setAdapter(playerAdapter);
      // Same removal flow as the mini list, except that the confirmation is appended to the result
      // text and the list is reloaded.
      playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> adapter, final View component, final int position, long i) {
            final String item = playerAdapter.getItem(position);
            final String[] parts = item.split("\\+");
            final String grp = parts[0];
            final String game = parts[1];
            final String other_name = parts[2];
            final String score = parts[3];
            final String runde = parts[4];
            final String other_id = parts[7];
            if (Integer.parseInt(score) >= minRoundToWin) {
               Toast toast = Toast.makeText(context, getString(R.string.remove_ignored), Toast.LENGTH_LONG);
               toast.show();
               return;
            }
            final String msg = "really want remove " + other_name + " from game?";
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  sendRemoveFromGame(grp, game, other_id, other_name);
                  resultTextContent += "\n - remove request send to server";
                  resultText.setText(resultTextContent);
                  userInfo = resultTextContent;
                  Log.i("remove player2", "info=" + userInfo);
                  loadHighscores(null);
                  miniAdapter.notifyDataSetInvalidated();
                  playerAdapter.notifyDataSetInvalidated();
                  dialog.dismiss();
               }
            };
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
               }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this.context, R.style.AlertDialogStyle);
            AlertDialog dialog = builder.setMessage(msg)
                    .setPositiveButton("yes", yesListener)
                    .setNegativeButton("no", noListener).show();
            Log.i("select player 2", "item=" + item + " pos=" + position + " grp=" + parts[0] + " id=" + parts[7] + " minRunde=" + minRoundToWin);
         }
      });
      // resultTextContent was filled by determineWinner above.
      resultText.setText(resultTextContent);
      dialog.show();
   }

   /**
    * Ends the previous round and prepares the next: resets the per-round dice state, banks a round
    * of 300 or more into score, and then either reads the list at game start (round 0) or writes
    * the finished round with score, dash and confirm counts to the server and rereads it.
    * determineWinner may stop the game, and score reaching gameGoal stops it too. At game end the
    * result is saved and the result dialog opened with bonusAwarded set; otherwise the table is
    * cleared for the next roll.
    */
   private void startNewRound()
   {
      clearRolledCounts();
      clearValueCounts();
      gameRunning = true;
      diceCount = 6;
      takenCount = 0;
      takenSlotIndex = 1;
      pendingSelect = false;
      confirmPending = false;
      diceClicked = false;
      gatherRequested = false;
      gameDone = false;
      userInfo = getString(R.string.continue_with_roll);
      refreshTexts();
      // Only rounds of 300 or more count; otherwise, after the first round, the farkle text is
      // appended unless the message already contains "Null".
      if (roundScore >= 300) score += roundScore;
      else {
         if (round != 0) {
            if (!userMessage.contains("Null"))
               userMessage += getString(R.string.farkle_next_round);
         }
      }
      Log.i("starte_runde a1", "runde=" + round + " strich=" + farkled + " punkte=" + score + " wert=" + roundScore);
      // round is still 0 only on the first call after startNewGame, so nothing is written: the
      // list is read, and parseScoreEntry may restore this player's game from the server.
      if (round == 0)
      {
         Log.i("starte_runde=0", "runde=" + round + " strich=" + dashCount);
         loadHighscores(null);
         bonusAwarded = false;
         determineWinner();
         // Without a server entry for this player round is still 0 here and is lifted to 1.
         if (round == 0) round = 1;
         showScoreAdds();
         Log.i("starte_runde c", "runde=" + round + " win_exists=" + winnerExists + " iam_mem=" + playerInGame + " spielLft=" + gameRunning);
         // A game that determineWinner already ended for this player opens the result dialog at
         // once and skips the rest of the setup.
         if (!gameRunning & playerInGame) {
            showResultDialog();
            return;
         }
      } else {
         // The farkle of the round just finished is counted before the round is written.
         if (farkled) {
            Log.i("dash7", "punkte=" + score + " vorher=" + previousScore + " strich=" + dashCount);
            dashCount = dashCount + 1;
         }
         Log.i("write runde", "runde=" + round + " strich=" + dashCount + " score=" + score);
         // The parameters are appended as they are to the insert request; none of them is
         // URL-encoded.
         final String sendParams1 = "&game=" + gameNumber + "&group_id=" + groupId + "&player_id=" + userId
                 + "&lap=" + round + "&score=" + score + "&target=" + gameGoal
                 + "&dash=" + dashCount + "&confirm=" + confirmCount;
         progressDialog.show();
         // loadHighscores waits for its thread, so the list is complete when determineWinner reads
         // it; parseScoreEntry then sets round to this player's server lap plus one, which is how
         // round advances.
         loadHighscores(sendParams1);
         determineWinner();
         showScoreAdds();  // analyze how score added
         progressDialog.dismiss();
         saveResult();
         // The banked round is cleared only after it was written.
         roundScore = 0;
      }
      farkled = false;
      // Reaching the goal ends this player's game even when determineWinner has found no winner
      // yet.
      if (score >= gameGoal) {
         Log.i("game_over", "runde=" + round);
         gameRunning = false;
      }
      Log.i("starteRunde", "runde=" + round + " spielLäuft=" + gameRunning);
      diceRolled = 0;
      clearPlayArea();
      clearTakenArea();
      throwValues.clear();
      if (gameRunning) {
         if (!userMessage.contains("Null"))
            userInfo = userName + ", " + getString(R.string.t_click_dice);
      } else {
         // bonusAwarded is set before the dialog opens, so the determineWinner call in
         // showResultDialog computes the bonus points and text.
         saveResult();
         bonusAwarded = true;
         if (!resultShown) showResultDialog();
         userInfo = getString(R.string.click_return);
         userMessage = "have fun";
         refreshTexts();
      }
      Log.i("starteRunde", "end, runde=" + round);
   }

   /**
    * Clears the state of one roll before the next: the roll position counter, worthless dice,
    * partial value, both count arrays, and the farkle and take-all flags. The round total, the
    * taken-dice counters and selectedDice are kept.
    */
   private void resetPartialRound()
   {
      diceRolled = 0;
      badDiceCount = 0;
      partialScore = 0;
      userInfo = "";
      clearRolledCounts();
      clearValueCounts();
      gatherRequested = farkled = false;
      Log.i("starte_teil_runde 1", "runde=" + round + " dice_count=" + diceCount + " taken=" + takenCount
              + " dices_used=" + selectedDice.size() + " strich=" + farkled);
   }

   /**
    * Sets the activity result with game_lost, the game number and the bonus points; it runs after
    * each written round and before every finish, so the caller gets the latest state.
    */
   private void saveResult()
   {
      Intent result = new Intent();
      result.putExtra("game_lost", gameLostFlag);  // use not-gewonnen or gewonnen for colour bar
      result.putExtra("spiel_nr", gameNumber);
      result.putExtra("points_earned", playerPoints);
      setResult(1, result);
      Log.i("saveResult", "spiel_nr=" + gameNumber + " runde=" + round + " punkte=" + score
              + " game_lost=" + gameLostFlag + " points=" + playerPoints);
   }

   /**
    * Replaces playerList with the group's score list for this game. With a non-null parameter the
    * worker thread first sends it as an insert, then reads the list line by line, skipping entries
    * named "New" and swapping this player's entry to the front. The caller joins the thread and so
    * waits until both requests end; a failed request sets the no-internet message and leaves the
    * list empty or partial.
    */
   private void loadHighscores(String param)
   {
      playerList.clear();
      // Offline: one local entry with this player's round, score and counters, in the same field
      // order as the server entries.
      if (userId.equals("-1")) {
         final String entry = "grp" + "+" + gameNumber + "+" + userName + "+" + round + "+" +
                 score + "+" + dashCount + "+" + confirmCount + "+" + 1; // simulate id=1
         playerList.add(entry);
         if (miniAdapter != null) miniAdapter.notifyDataSetInvalidated();
         return;
      }
      // create a thread for retrieving highscore-data from online
      final String insertParams = param;
      final Thread thread = new Thread(new Runnable() {
         @Override
         public void run() // insert score
         {
            // A null parameter means read only, as used at game start and on refresh.
            if (insertParams != null) {
               try {
                  final String insertQuery = "https://dice-scores.example/server/scores.php?mode=insert" + insertParams;
                  Log.i("insert1", insertQuery);
                  URL url = new URL(insertQuery);
                  HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                  InputStreamReader stream = new InputStreamReader(urlConnection.getInputStream(), "utf-8");
                  BufferedReader in = new BufferedReader(stream, 2000);
                  String line;
                  line = in.readLine();
                  Log.i("insert2", "line=" + line);
                  in.close();
                  stream.close();
                  urlConnection.disconnect();
               } catch (IOException e) {
                  Log.e("http insert", "caught exception on Https open insert: " + e.getMessage());
                  userMessage = getString(R.string.no_internet) + " (3)";
                  runOnUiThread(GameActivity.this::refreshTexts);
                  return;
               }
            }
            // retrieve highscore
            final String queryString = "https://dice-scores.example/server/scores.php?mode=highscores"
                    + "&group_id=" + groupId + "&game=" + gameNumber + "&player_id=" + userId;
            try {
               Log.i("read0", queryString);
               URL url = new URL(queryString);
               HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
               InputStreamReader stream = new InputStreamReader(urlConnection.getInputStream(), "utf-8");
               BufferedReader in = new BufferedReader(stream, 2000);
               String line;
               while ((line = in.readLine()) != null) {
                  Log.i("read1", "line=" + line);
                  if (!isEntryForId(line, "New")) // entries named "New" are ignored
                     playerList.add(line);
               }
               in.close();
               stream.close();
               urlConnection.disconnect();
            } catch (IOException e) {
               Log.e("http highscores", "caught exception on Http mode=highscores " + e.getMessage());
               userMessage = getString(R.string.no_internet) + " (3)";
               runOnUiThread(GameActivity.this::refreshTexts);
               return;
            }
            // Each entry whose name field equals userName is swapped with the original first
            // entry, so this player's row shows at the top.
            if (playerList.size() > 0) { // put my own entry to the front
               String first = playerList.get(0);
               for (int i = 1; i < playerList.size(); i++) {
                  String entry = playerList.get(i);
                  if (isEntryForId(entry, userName)) {
                     playerList.set(0, entry);
                     playerList.set(i, first);
                  }
               }
            }
            // Callers run on the UI thread and are blocked in join, so this posted update runs
            // only after the caller has returned to the event loop.
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if (playerAdapter != null) playerAdapter.notifyDataSetInvalidated();
                  if (miniAdapter != null) miniAdapter.notifyDataSetInvalidated();
                  if (resultText != null) resultText.setText(resultTextContent);
               }
            });
         }
      });
      thread.start();
      // join makes this method synchronous for its caller.
      try {
         thread.join();
      } catch (Exception e) {
         Log.e("join", "caught exception");
      }
   }

   /**
    * Moves every die on the table to the taken area except the first one whose value equals
    * selectedValue; once that die is kept selectedValue goes back to 99, so further dice of the
    * same value are moved too.
    */
   private void removeUnselectedDice()
   {
      clearValueCounts();
      // i advances only when a die stays, because removeView shifts the following children down to
      // the same index.
      for (int i = 0; i < playArea.getChildCount(); ) {
         ImageView die = (ImageView) playArea.getChildAt(i);
         int das_wuerfel = (int) die.getTag(R.id.dieZahl);
         Log.i("move dice", "nummer=" + i + " würfel=" + das_wuerfel + " ex=" + selectedValue);
         if (das_wuerfel != selectedValue)    // dont move this dice (intent selected value)
         {
          playArea.removeView(die);
          moveDieToTaken(die);
         }
         else {
            i++;
            selectedValue = 99;
         }
      }
      refreshTexts();
   }

   private boolean takeMatchingDice(View v)
   // put a clicked dice of same number which appeired 3 times ore more times to the taken area
   {
      clearValueCounts();
      // When at least three dice on the table show the clicked value all of them move together,
      // for example clicking one of three fours takes all three; with fewer the method returns
      // false and the caller moves only the clicked die.
      int zahl2 = (int) v.getTag(R.id.dieZahl);
      int same_counter = 0;
      for (int i = 0; i < playArea.getChildCount(); ) {
         ImageView die = (ImageView) playArea.getChildAt(i);
         int das_wuerfel = (int) die.getTag(R.id.dieZahl);
         Log.i("move dice", "nummer=" + i + " würfel=" + das_wuerfel + " ex=" + selectedValue);
         if (das_wuerfel == zahl2) same_counter++;
         i++;
      }
      if (same_counter > 2){
         // Same removal-aware index handling as in removeUnselectedDice.
         for (int i = 0; i < playArea.getChildCount(); ) {
            ImageView die = (ImageView) playArea.getChildAt(i);
            int das_wuerfel = (int) die.getTag(R.id.dieZahl);
            Log.i("move dice", "nummer=" + i + " würfel=" + das_wuerfel + " ex=" + selectedValue);
            if (das_wuerfel == zahl2) {
               playArea.removeView(die);
               moveDieToTaken(die);
            }
            else { i++; }
         }
         collectRequested = rollRequested = false;
         refreshTexts();
         diceClicked = true;
         return true; }
      else return false;
   }

   private int protectSelectedDice()
   // protect dice which has been selected and taken by the user, count the as number values
   {
      // Marking taken dice protected stops onClick from moving them back once they are scored, and
      // clearing selectedDice keeps the next recordThrow from counting them again; the return
      // value is the number of dice counted.
      int dices_genommen = selectedDice.size();
      Log.i("process_dices_selected", "dices_used size = " + dices_genommen + " nach zaehler_genommen");
      for (int i = 0; i < dices_genommen; i++) {
         View dice = selectedDice.elementAt(i);
         int zahl2 = (int) dice.getTag(R.id.dieZahl); // fetch die new number
         dice.setTag(R.id.protect, 1);   // protect from throwing away and second scoring
         Log.i("protect_dices", "dice=" + zahl2);
         countTaken[zahl2]++;
      }
      selectedDice.clear();
      return dices_genommen;
   }

   private void clearPlayArea()
   // delete all dice from the play area
   {
      // Always removes index 0 until the area is empty, since each removal shifts the remaining
      // children.
      while (playArea.getChildCount() > 0) {
         ImageView die = (ImageView) playArea.getChildAt(0);
         playArea.removeView(die);
      }
      // Also resets countAppeared for the next roll.
      clearRolledCounts();
      Log.i("removeDices", "spielbereich, size=" + playArea.getChildCount());
   }

   private void clearTakenArea()
   // delete all dice from the taken area
   {
      while (takenArea.getChildCount() > 0) {
         ImageView die = (ImageView) takenArea.getChildAt(0);
         takenArea.removeView(die);
      }
      Log.i("removeDices2", "spielbereich2, size=" + playArea.getChildCount());
   }

   /**
    * Resets countAppeared only; countRolled keeps its counts for the whole game.
    */
   private void clearRolledCounts()
   {
      for (int i = 0; i < 6; i++) countAppeared[i] = 0;
   }

   /**
    * Resets countTaken, which must be empty before protectSelectedDice or finishRoll adds to it.
    */
   private void clearValueCounts()
   {
      for (int i = 0; i < 6; i++) countTaken[i] = 0;
   }

   /**
    * Makes dice on the table clickable: number is a value index 0..5, or 99 for every die.
    * rollOneDie protects each new die and scoreRoll, run from finishRoll, unprotects the values
    * that score, so only scoring dice can be taken.
    */
   private void unprotectDice(int number, String info)
   {
      for (int i = 0; i < playArea.getChildCount(); i++) {
         ImageView die = (ImageView) playArea.getChildAt(i);
         int das_wuerfel = (int) die.getTag(R.id.dieZahl);
         if (number == 99 || number == das_wuerfel) die.setTag(R.id.protect, 0);
       }
      Log.i("unprotect_dices", "dice=" + number + " info=" + info);
   }

   private boolean hasFourOfAKindExcept(int exception)
   // determine another value taken exactly 4 times
   {
      boolean z = false;
      // Checks every value index except exception for a count of exactly four in countTaken; five
      // or six of a kind does not count.
      for (int i = 0; i < 6; i++) {
         int cnt = countTaken[i];
         Boolean x = (cnt == 4) & (i != exception);
         if (x) z = true;
      }
      return z;
   }

   private boolean hasThreeOfAKindExcept(int exception)
   // determine another value taken exactly 3 times
   {
      boolean z = false;
      // Same check for exactly three; it decides whether a pair or triple can join another triple
      // in scoreRoll.
      for (int i = 0; i < 6; i++) {
         int cnt = countTaken[i];
         Boolean x = (cnt == 3) & (i != exception);
         if (x) z = true;
      }
      return z;
   }

   /**
    * Clears the farkle flag and countTaken; the bad-selection dialogs call it before the player
    * selects again.
    */
   private void resetRollState()
   {
      farkled = false;
      clearValueCounts();
   }

   private void recordThrow()
   // score the dice in the taken area and remember the value of this throw
   {
      Log.i("take_dice1", "wert added=" + partialScore + " strich=" + farkled + " dice_count=" + diceCount);
      // protectSelectedDice adds the taken dice to countTaken, so callers clear it first;
      // scoreRoll then sets partialScore and adds it to roundScore, and the value is stored even
      // when it is 0 after a farkle.
      protectSelectedDice();
      scoreRoll();                  // calc partialScore
      throwValues.add(partialScore);
      showScoreAdds();
      Log.i("take_dice2", "wert added=" + partialScore + " strich=" + farkled + " dice_count=" + diceCount);
      // All six dice used with no worthless die: the next roll gets six fresh dice.
      if (diceCount < 1 && badDiceCount == 0) {
         confirmPending = true;
         userInfo = getString(R.string.t_gather);
      }
      refreshTexts();
   }

   private void finishRoll()
   // analyze all dice of the finished roll without keeping the calculated value
   {
      // roundScore is saved and restored because scoreRoll adds its result to the round total;
      // only the flags, messages and unprotected dice it leaves behind are wanted here.
      int saved_score = roundScore;
      clearValueCounts();
      userMessage = "";
      int i;
      // Every die on the table is counted, so scoreRoll sees the whole roll.
      for (i = 0; i < playArea.getChildCount(); i++) {
         int das_wuerfel = (int) ((ImageView) playArea.getChildAt(i)).getTag(R.id.dieZahl);
         countTaken[das_wuerfel]++;
      }
      scoreRoll();
      if (diceCount < 1 && badDiceCount == 0) confirmPending = true;
      Log.i("was haben wir 1", "count=" + diceCount + " dices_bad=" + badDiceCount + " nummer=" + i
              + " wert=" + roundScore + " savewert=" + saved_score + " strich=" + farkled
              + " confirm=" + confirmPending);
      // Lets collect score a selection only when the roll had something to take.
      canCollect = false;
      if (!farkled) canCollect = true;
      if (farkled) {
         userInfo = getString(R.string.continue_with_collect);
         showScoreAdds();
      } else {
         userInfo = confirmPending
                 ? getString(R.string.t_confirm) + " " + getString(R.string.t_all_dice)
                 : getString(R.string.t_all_dice);
      }
      refreshTexts();
      // Cleared again so the next selection starts from zero counts.
      clearValueCounts();
      roundScore = saved_score;
   }

   /**
    * Places one random die in its own column of the table. The width minus one die is split into
    * six columns and the die goes at a random offset inside the free gap of column diceRolled;
    * width 1080 and dieWidth 130 give columns of 158 px and a gap of 28 px, so the third die lands
    * between 316 and 343. The vertical position is random within the height above one die.
    */
   private void rollOneDie()
   {
      final int screenHeight = playArea.getHeight();
      final int screenWidth = playArea.getWidth();
      // With no layout yet the method returns before diceRolled changes, so run() simply retries
      // on its next 200 ms step.
      if (screenWidth == 0) return; // layout of dice-ground not ready
      int diePos = (screenWidth - dieWidth) / 6;
      int distance = diePos - dieWidth;
      // Random.nextInt needs a positive bound, hence the minimum gap of 1 here and the minimum
      // height bound of 6 below.
      if (distance < 1) distance = 1;
      int left = random.nextInt(distance) + diePos * diceRolled;
      diceRolled = diceRolled + 1;

      int diePos2 = (screenHeight - dieHeight);
      if (diePos2 < 6) diePos2 = 6;

      int top = random.nextInt(diePos2);
      // The value 0..5 is face minus one; the drawable name adds one, giving dice_1 to dice_6.
      int zahl = random.nextInt(6);
      ImageView die = new ImageView(this);
      die.startAnimation(moveAnimation);
      int rid = getResources().getIdentifier("dice_" + Integer.toString(zahl + 1), "drawable", getPackageName());
      die.setImageResource(rid);
      die.setOnClickListener(this);
      // The tags carry the die's state: dieZahl its value index, derSlot its left position for
      // restoreDieToPlay, and protect 1 until scoreRoll unprotects its value.
      die.setTag(R.id.dieZahl, zahl);
      die.setTag(R.id.derSlot, left);
      die.setTag(R.id.protect, 1);
      die.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      countAppeared[zahl]++;
      countRolled[zahl]++;
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dieWidth, dieHeight);
      params.leftMargin = left;
      params.topMargin = top;
      params.gravity = Gravity.LEFT | Gravity.TOP;
      Log.i("rollDice", " dice_num=" + diceRolled + " zahl=" + zahl + " protect=1");
      playArea.addView(die, params);
   }

   /**
    * Writes userInfo, userMessage and the header line into their views; changes to those fields
    * appear on screen only after this is called.
    */
   private void refreshTexts()
   {
      TextView textView1 = findViewById(R.id.user_info);
      textView1.setText(userInfo);
      TextView textView2 = findViewById(R.id.user_msg);
      textView2.setText(userMessage);
      TextView textView3 = findViewById(R.id.game_head_line);
      textView3.setText("Game " + gameNumber + " in Playgroup '" + groupName + "'");
   }

   /**
    * One parsed score entry; determineWinner compares laps and scores across these.
    */
   private class PlayerScore
   {
      public String playerName;
      public Integer lap;
      public Integer score;
      public String playerId;
      public Integer dashCount;
      public Integer confirmCount;
      public Integer gameNumber;

      public PlayerScore(String name, Integer round, Integer score, String id, Integer dash,
                         Integer confirm, Integer gameNo)
      {
         this.playerName = name;
         this.lap = round;
         this.score = score;
         this.playerId = id;
         this.dashCount = dash;
         this.confirmCount = confirm;
         this.gameNumber = gameNo;
      }
   }

   /**
    * Shows '+'-separated score entries as rows of name, lap, score, dash and confirm count, with
    * the current winner's row on a coloured background.
    */
   public class PlayerAdapter extends ArrayAdapter<String>
   {
      List<String> entries;

      public PlayerAdapter(Context context, int resource, List<String> list)
      {
         super(context, resource, list);
         entries = list;
         Log.i("ctor", "Adapter");
      }

      @Override
      public int getCount()
      {
         // Counts the shared list directly, which loadHighscores refills in place.
         return entries.size();
      }

      @Override
      public View getView(int position, View view, ViewGroup parent)
      {
         // Rows are inflated once and then reused, which is why the background is reset below for
         // rows that are not the winner.
         if (view == null) {
            view = getLayoutInflater().inflate(R.layout.user_list_element, parent, false);
         }
         final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('+');
         if (position >= getCount()) {
            Log.e("err4", "position out of bounds at ListAdapter, size=" + getCount() + " pos=" + position);
            return view;
         }
         splitter.setString(getItem(position));
         // The first two fields, group and game, are skipped.
         if (splitter.hasNext()) splitter.next(); else return view; // grp_id
         if (splitter.hasNext()) splitter.next(); else return view; // game_number
         String user_name = splitter.next();
         // Names longer than 10 characters are cut to their first 11.
         if (user_name.length() > 10) user_name = user_name.substring(0, 11);
         ((TextView) view.findViewById(R.id.user_name)).setText(user_name);
         String winner_name = winner.playerName;
         if (winner_name != null) {
            if (user_name.equals(winner_name)) view.setBackgroundColor(0x88000088);
            else view.setBackgroundColor(0);
         }
         // Lap and score are filled only while those fields exist, so a short entry leaves the row
         // partly filled.
         if (!splitter.hasNext()) return view;
         TextView roundView = view.findViewById(R.id.user_runde);
         String user_runde = splitter.next();
         roundView.setText(user_runde);
         Integer.parseInt(user_runde);
         if (!splitter.hasNext()) return view;
         String user_punkte = splitter.next();
         ((TextView) view.findViewById(R.id.user_punkte)).setText(user_punkte);
         Log.i("Listadapter", "runde=" + round + " punkte=" + user_punkte + ":" + score);
         String user_strich = splitter.next();
         ((TextView) view.findViewById(R.id.user_strich)).setText(user_strich);
         String user_bestaetigung = splitter.next();
         ((TextView) view.findViewById(R.id.user_bestaet)).setText(user_bestaetigung);
         return view;
      }
   }

   private Boolean isEntryForId(String element, String element_id)
   // compares the player name field of a highscore entry
   {
      final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('+');
      splitter.setString(element);
      // An entry with fewer than three fields never matches.
      if (splitter.hasNext()) splitter.next(); else return false; // grp_id
      if (splitter.hasNext()) splitter.next(); else return false; // no game_number
      if (!splitter.hasNext()) return false; // no user_name
      if (element_id.equals(splitter.next())) return true;
      else return false;
   }

   // evaluates the highscore list, determines the winner and prepares the result text
   private void determineWinner()
   {
     // Parses every list entry, then finds the lowest lap at which someone reached gameGoal; among
     // the players at the goal with that lap the highest score wins, the first of equal best
     // entries becoming winner. With goal 10000, A at lap 10 with 10050, B at lap 10 with 10200
     // and C at lap 9 with 8000, minRoundToWin is 10, B wins, and any_pot_winner is true because C
     // has played fewer laps.
     maxScore = 0;
     playerInGame = false;
     playerCount = 0;
     playerScores.clear();
     playerIds = "";
     for (int i = 0; i < playerList.size(); i++) {
        parseScoreEntry(playerList.get(i));
     }
     Log.i("player_ids", "=" + playerIds);
     // 1000 stands for nobody at the goal; the winner lists then stay empty and no winner is set.
     minRoundToWin = 1000;
     // calculate player with minimum game rounds having >= goal points
     for (int i = 0; i < playerScores.size(); i++) {
        if (playerScores.elementAt(i).score >= gameGoal) {
           if (playerScores.elementAt(i).lap < minRoundToWin) {
              minRoundToWin = playerScores.elementAt(i).lap;
           }
        }
     }
     // True when some player has fewer laps than the best finishing lap; it chooses the winner's
     // video and bonus below.
     Boolean any_pot_winner = false;
     for (int i = 0; i < playerScores.size(); i++) {
        if (playerScores.elementAt(i).lap < minRoundToWin) {
           any_pot_winner = true;
        }
     }
     Log.i("c winner 1", " any pot winners=" + any_pot_winner + " minRunde10k=" + minRoundToWin);
     Vector<PlayerScore> winnerList = new Vector<>();
     // find players having enough runden and enough points
     for (int i = 0; i < playerScores.size(); i++) {
         if (playerScores.elementAt(i).score >= gameGoal) {
          if (playerScores.elementAt(i).lap <= minRoundToWin) winnerList.add(playerScores.elementAt(i));
         }
     }
     // determine max score in winner list, may be equal or greater than game goal
     maxScore = 0;
     for (int i = 0; i < winnerList.size(); i++) {
        if (winnerList.elementAt(i).score > maxScore) {
           maxScore = winnerList.elementAt(i).score;
        }
     }
     // if there are more than 1 winner. discard entries not matching this score
     Vector<PlayerScore> winner_list = new Vector<>();
     // Ties on the best score keep every tied entry, and the text below names them all.
     for (int i = 0; i < winnerList.size(); i++) {
        PlayerScore element = winnerList.elementAt(i);
        if (maxScore.equals(element.score)) winner_list.add(element);
     }
     Log.i("c winner 2", " win_list=" + winner_list.size() + " score_max=" + maxScore + " punkte=" + score);
     if (winner_list.size() > 0) {
        winner = winner_list.elementAt(0);
        Log.i("c winner 3", "user_id=" + userId + " winner_list.size=" + winner_list.size() + " winner.name=" + winner.playerName);
        // ended game was own game
        if (userId.equals(winner.playerId)) gameRunning = false;
        // playerCount counts parsed entries, so 1 means this player is the only one in the list.
        if (playerCount == 1) { // i am alone in this game
           if (!gameRunning) {
              resultTextContent = getString(R.string.the_winner_is) + " " + winner.playerName;
              resultTextContent += ",\n  " + getString(R.string.currently_the);
              if (winnerSoundEnabled && playerInGame && !gameDone) {
                 gameDone = true;
              }
              playVideo("ziel10000");
              // game_done is sent only while bonusPending is set, so once per game.
              if (bonusPending) sendGameDone("done", userId);
              if (bonusAwarded) {
                 // Solo bonus: 5 plus confirmCount, for example 5 + 3 = 8 after three confirms.
                 playerPoints = confirmCount + 5;
                 String bonus_points = "5+" + confirmCount;
                 resultTextContent += "\n  " + getString(R.string.t_bonus) + " " + bonus_points;
              }
           }
        } else {
           // more then 1 player
           Boolean iam_winner = false;
           Log.i("c winner 7", " runde=" + round + " winner_sound=" + winnerSoundEnabled + " done=" + gameDone);
           resultTextContent = getString(R.string.the_winner_is) + " " + winner.playerName + " !!!";  // initial
           if (winner_list.size() > 1) { // there are > 1 winners
              resultTextContent += " \n " + getString(R.string.there_are_more);
              Log.i("c winner xx", " more winners");
              for (int i = 0; i < winner_list.size(); i++) {
                 String element_name = winner_list.elementAt(i).playerName;
                 String element_id = winner_list.elementAt(i).playerId;
                 if (userId.equals(element_id)) iam_winner = true;
                 Log.i("c winner mult", "name=" + element_name + " iam_win=" + iam_winner);
                 resultTextContent += " " + element_name;
              }
           } else {  // only 1 winner
              String element_id = winner_list.elementAt(0).playerId;
              if (userId.equals(element_id)) iam_winner = true;
           }
           // This player is among the winners, so the game ends for them. If someone still has
           // fewer laps the short video and a bonus of 5 plus confirmCount apply; otherwise the
           // winner sound and video play and the bonus is 10 plus confirmCount plus dashCount.
           if (iam_winner) {
              gameRunning = false;
              if (any_pot_winner) {
                 playVideo("ziel10000_kurz");
                 if (bonusPending) sendGameDone("done", userId);
                 if (bonusAwarded) {
                    Log.i("c winner cats", " runde=" + round);
                    moveWinnerFirst(winner.playerName);
                    playerPoints = confirmCount + 5;
                    String bonus_points = "5+" + confirmCount;
                    resultTextContent = getString(R.string.the_winner_is) + " " + winner.playerName + "!!!";
                    resultTextContent += getString(R.string.other_player);
                    resultTextContent += "\n  " + getString(R.string.t_bonus) + " " + bonus_points;
                 }
              } else {
                 if (winnerSoundEnabled) {
                    winnerPlayer.seekTo(0);
                    winnerPlayer.start();
                    playVideo("winner_video");
                 } else playVideo("winner_video_silent");
                 if (bonusPending) sendGameDone("done", userId);
                 if (bonusAwarded) {
                    Log.i("c winner 77", " runde=" + round);
                    moveWinnerFirst(winner.playerName);
                    playerPoints = confirmCount + 10 + dashCount;
                    String bonus_points = "10+" + confirmCount + "+" + dashCount;
                    resultTextContent += "\n  " + getString(R.string.t_bonus) + " " + bonus_points;
                 }
              }
           } else {
              // Someone else leads: their row is moved up, and the game counts as lost once this
              // player's round has reached the winner's lap, with a bonus of 1 plus confirmCount.
              Log.i("c winner 78", " runde=" + round + " spiellft=" + gameRunning);
              moveWinnerFirst(winner.playerName);
              if (round >= minRoundToWin) gameRunning = false;
              if (!gameRunning) {
                 resultTextContent += "\n" + getString(R.string.congratulate) + " " + winner.playerName;
                 playVideo("smiley_loser");
                 Log.i("c winner 787", " runde=" + round + " game lost");
                 gameLostFlag = 1;
                 if (bonusPending) sendGameDone("lost", userId);
                 if (bonusAwarded) {
                    playerPoints = confirmCount + 1;
                    String bonus_points = "1+" + confirmCount;
                    resultTextContent += "\n  " + getString(R.string.t_bonus) + " " + bonus_points;
                 }
              }
           }
        }
        // Reached only when a winner exists; saveResult then passes gameLostFlag and playerPoints
        // back.
        winnerExists = true;
        gameDone = true;
        saveResult();
     }
    }

   /**
    * Reads one entry as group, game, name, lap, score, dash, confirm and id, appends it to
    * playerScores and playerIds and counts it in playerCount. For this player's own id it also
    * restores score, dashCount and confirmCount and sets round to lap plus one, so an entry at lap
    * 4 continues with round 5. Non-numeric lap, score, dash or confirm fields throw
    * NumberFormatException to the caller.
    */
   private void parseScoreEntry(String entry)
   {
      final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('+');
      splitter.setString(entry);
      // Entries with fewer than three fields are skipped.
      if (splitter.hasNext()) splitter.next(); else return; // grp_id
      if (splitter.hasNext()) splitter.next(); else return; // game_number
      if (!splitter.hasNext()) return;
      String user_name = splitter.next();
      Integer user_runde = Integer.parseInt(splitter.next());
      Integer user_punkte = Integer.parseInt(splitter.next());
      String user_strich = splitter.next();
      String user_bestaetigung = splitter.next();
      String user_id = splitter.next();
      if (userId.equals(user_id)) {
         playerInGame = true;
         score = user_punkte;
         round = user_runde + 1;
         dashCount = Integer.parseInt(user_strich);
         confirmCount = Integer.parseInt(user_bestaetigung);
      }
      int user_strich_i = Integer.parseInt(user_strich);
      int user_bestaetigung_i = Integer.parseInt(user_bestaetigung);
      playerScores.add(new PlayerScore(user_name, user_runde, user_punkte, user_id,
              user_strich_i, user_bestaetigung_i, gameNumber));
      playerIds += user_id + "-";
      playerCount++;
      Log.i("evalscore", " runde=" + round + " lap=" + user_runde + " score=" + user_punkte + " iam=" + playerInGame);
   }

   private void sendGameDone(final String state, final String playerId)
   // create game_done entry at server
   {
      // bonusPending is cleared on the calling thread before the thread starts, so later
      // determineWinner calls in the same game send nothing. The request runs on a thread nobody
      // waits for, and the query is built inside it, so it reads the field values at the time the
      // thread runs.
      bonusPending = false;
      // send end of game notification to server
      new Thread(new Runnable() {
         @Override
         public void run() { // asynchronous tasks
            try {
               final String getQuery = "https://dice-scores.example/server/scores.php"
                       + "?mode=game_done"
                       + "&game=" + gameNumber
                       + "&group_id=" + groupId
                       + "&player_id=" + playerId
                       + "&state=" + state
                       + "&lap=" + round
                       + "&score=" + score
                       + "&dash=" + dashCount
                       + "&confirm=" + confirmCount
                       + "&pairs=" + pairsCount
                       + "&streets=" + streetCount
                       + "&three_eq=" + threeOfAKindCount
                       + "&three_eq_pairs=" + threeOfAKindPairs
                       + "&four_eq=" + fourOfAKindCount
                       + "&five_eq=" + fiveOfAKindCount
                       + "&six_eq=" + sixOfAKindCount
                       + "&game_goal=" + gameGoal
                       + "&player_points=" + playerPoints
                       + "&player_ids=" + playerIds;
               Log.i("game_inform1", getQuery + " spiel=" + winner.gameNumber);
               URL url = new URL(getQuery);
               HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
               InputStreamReader stream = new InputStreamReader(urlConnection.getInputStream(), "utf-8");
               BufferedReader in = new BufferedReader(stream, 2000);
               String line;
               line = in.readLine();
               Log.i("game_inform2", "line=" + line);
               in.close();
               stream.close();
               urlConnection.disconnect();
            } catch (final IOException e) {
               // A failure only sets the no-internet message; nothing is retried.
               userMessage = getString(R.string.no_internet);
               runOnUiThread(GameActivity.this::refreshTexts);
               Log.e("dicegame", "caught exception on Https open game_done: " + e.getMessage());
            }
         }
      }).start();   // game end
   }

   private void sendRemoveFromGame(final String grp, final String game, final String other_id,
                                   final String other_name)
   // create remove_from_game entry at server
   {
      // Offline mode has no server, so no removal is sent.
      if (userId.equals("-1")) return; // not possible in beginner mode
      new Thread(new Runnable() {
         @Override
         public void run() { // asynchronous tasks
            try {
               // Only the group name and the other player's name are URL-encoded as UTF-8; ids and
               // numbers are appended as they are.
               final String getQuery = "https://dice-scores.example/server/scores.php"
                       + "?mode=remove_from_game"
                       + "&game=" + game
                       + "&group_name=" + URLEncoder.encode(grp, "UTF-8")
                       + "&group_id=" + groupId
                       + "&player_id=" + userId
                       + "&other_name=" + URLEncoder.encode(other_name, "UTF-8")
                       + "&other_id=" + other_id;
               Log.i("game_remove1", getQuery);
               URL url = new URL(getQuery);
               HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
               InputStreamReader stream = new InputStreamReader(urlConnection.getInputStream(), "utf-8");
               BufferedReader in = new BufferedReader(stream, 2000);
               String line;
               line = in.readLine();
               Log.i("game_remove2", "line=" + line);
               in.close();
               stream.close();
               urlConnection.disconnect();
            } catch (final IOException e) {
               userMessage = getString(R.string.no_internet);
               runOnUiThread(GameActivity.this::refreshTexts);
               Log.e("dicegame", "caught exception on Https open game_done: " + e.getMessage());
            }
         }
      }).start();
   }

   /**
    * Looks up a raw resource by name; getIdentifier returns 0 when no such resource exists.
    */
   public static int getResourceId(Context context, String resourceName)
   {
      String packageName = context.getPackageName();
      int resId = context.getResources().getIdentifier(resourceName, "raw", packageName);
      Log.i("here", "Res Name: " + resourceName + "==> Res ID = " + resId );
      return resId;
   }

    /**
     * True when the view is in selectedDice, that is in the taken area and not yet scored.
     */
    private Boolean isSelectedView(View dice)
    {
       return selectedDice.contains(dice);
    }

    private void moveWinnerFirst(String winner_name)
    // make best player visible on screen
    {
       // Position 0 holds this player's own row, placed there by loadHighscores, so the winner's
       // row is swapped into position 1, searching from index 2; nothing moves when this player is
       // the winner or the list has one entry.
       if ((playerList.size() > 1) && !userId.equals(winner.playerId)) {
          String first = playerList.get(1);
          // find best player in highscore list
          for (int i = 2; i < playerList.size(); i++) {
             String entry = playerList.get(i);
             if (isEntryForId(entry, winner_name)) {
                playerList.set(1, entry);
                playerList.set(i, first);
             }
          }
          if (miniAdapter != null) miniAdapter.notifyDataSetInvalidated();
       }
       Log.i("make_winner_first", "winner=" + winner_name + " user=" + userName +
               " user_id=" + userId + " winner.id=" + winner.playerId);
    }

    private void restoreDieToPlay(View dice)
    // put a clicked saved-dice back to the playground
    {
        // The die returns to its original column, derSlot from rollOneDie, but always one die
        // height from the top.
        int der_slot = (int) dice.getTag(R.id.derSlot); // fetch the stored position
        int top = dieHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dieWidth, dieHeight);
        params.leftMargin = der_slot;
        params.topMargin = top;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        playArea.addView(dice, params);
    }

    private void moveDieToTaken(View dice)
    // put a die into the next slot of the taken area
    {
      // Slots fill from the right: slot n sits n steps of dieWidth plus a sixteenth to the left of
      // the last die position. With a 1040 px area and dieWidth 130 the step is 138, so slot 1 is
      // at 772 and slot 6 at 82.
      int suggestedX = takenArea.getWidth()-dieWidth; // layoutWidthWithoutPadding
      if (takenAreaHeight == 0) takenAreaHeight = takenArea.getHeight();
      int slotX = (dieWidth + (dieWidth >> 4)) * takenSlotIndex;
      int der_slot = suggestedX-slotX;
      takenSlotIndex++;
      // After slot 6 the index wraps to 1.
      if (takenSlotIndex>6) takenSlotIndex = 1;
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dieWidth, dieHeight);
      params.leftMargin = der_slot;
      params.topMargin = 5;
      params.gravity = Gravity.LEFT | Gravity.TOP;
      takenArea.addView(dice, params);
      selectedDice.addElement(dice);
      // Every moved die joins selectedDice and lowers diceCount; with all six taken diceCount
      // becomes 0, which callers treat as all dice used.
      diceCount = 6 - (++takenCount);
    }

   /**
    * Sets the default locale and the activity's resource configuration to language, so later
    * getString calls use that language.
    */
   private void applyLanguage()
   {
      Locale en_locale = new Locale(language);
      Locale.setDefault(en_locale);
      Configuration config = new Configuration();
      config.setLocale(en_locale);
      getResources().updateConfiguration(config, getResources().getDisplayMetrics());
   }

    /**
     * Plays a raw video by name in the result dialog's VideoView; before showResultDialog has
     * created that view the call does nothing.
     */
    private void playVideo(String movie)
    {
        Log.i("show_video", "movie=" + movie);
        if (videoView != null)
        {
           int resId = getResourceId(context, movie);
           Uri videoUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
           Log.i("here", "Video URI: " + videoUri + " id=" + resId);
           videoView.setVideoURI(videoUri);
           videoView.requestFocus();
           MediaController mediaController = new MediaController(this);
           videoView.setMediaController(mediaController);
           videoView.start();
        }
    }

    @Override
    public void onClick(View v)
    // event handler for users click at any of the dice on screen.
    // i use their tags to calculate their status and organize storing or restoring them
    {
       Log.i("on_click", "dice clicked, dice_count=" + diceCount + " used=" + selectedDice.size() + " strich=" + farkled);
       // Clicks are ignored after take-all until a new roll resets gatherRequested.
       if (gatherRequested) return;
       collectRequested = false;
       int das_wuerfel = (int) v.getTag(R.id.dieZahl);
       int protect1 = (int) v.getTag(R.id.protect);
       Log.i("on_click", "zahl=" + das_wuerfel + " protect=" + protect1 + " used="+selectedDice.size());
       // New dice stay protected until scoreRoll unprotects scoring values, and recordThrow
       // protects taken dice, so only scoring dice on the table and unscored dice in the taken
       // area respond.
       if (protect1 != 0){  // protected dice cannot be selected
          showMessage(getString(R.string.select_with_value));
          return;
       }
       // A taken die that was not scored yet goes back: takenCount and the slot index step back
       // and diceCount grows by one.
       if (isSelectedView(v)) {  // dice was at taken area, must move it back to main area
          takenArea.removeView(v);
          selectedDice.removeElement(v);
          diceCount = 6 - (--takenCount);
          takenSlotIndex--;
          if (takenSlotIndex<1) takenSlotIndex = 1;
          Log.i("on_click", "bereich2, dice_count=" + diceCount + " used=" + selectedDice.size() + " throws=" + throwValues.size());
          restoreDieToPlay(v);
          rollRequested = false;
       } else {  // dice was at main/roll area, so move it to taken area
          diceClicked = true;
          rollRequested = false;
          collectRequested = false;
          if (!takeMatchingDice(v)) {  // no 3 of a kind, move only the clicked die
           playArea.removeView(v);  // dice obj is in memory and will move to taken area
           moveDieToTaken(v);
          }
          // The last die was taken with no worthless die: the selection is recorded now and six
          // fresh dice are offered, counted as a confirm.
          if (diceCount < 1 && badDiceCount == 0) { // all dices taken by the user
             Log.i("onclick x3", "dice_count=" + diceCount + " confirm !!");
             recordThrow();
             confirmPending = true;
             selectedDice.clear();
             diceCount = 6;
             takenCount = 0;
             diceClicked = false;
             userMessage = getString(R.string.t_confirm);
             userInfo = getString(R.string.continue_with_roll);
             collectRequested = true;
             confirmCount++;
          } else {
             userMessage = "";
             // Below 300 the hint asks for more dice or a roll; from 300 collecting is offered
             // too.
             userInfo = getString(roundScore < 300 ? R.string.click_dice_or_roll : R.string.continue_with_roll_or_collect);
             confirmPending = false;
          }
          Log.i("on_click", "bereich1, dice_count=" + diceCount + " dices_used=" + selectedDice.size() + " throws=" + throwValues.size());
       }
       refreshTexts();
    }

   @Override
   public void run()
   // rolls the dice one by one until diceCount dice are on the play area
   {
      if (gameRunning)
      {
         // Each call rolls one die and re-posts itself after 200 ms; with diceCount 6 the dice
         // appear at 0, 200, ... 1000 ms and the seventh call at 1200 ms runs finishRoll. When
         // gameRunning is false the loop stops without evaluating the roll.
         if (diceRolled < diceCount) {
            runningRoll = false;
            Log.i("run1", "dice_num=" + diceRolled + " dice_count=" + diceCount + " confirm=" + confirmPending);
            rollOneDie();
            // wait a period and throw the next die
            handler.postDelayed(this, 200);
            refreshTexts();
         } else {
            Log.i("run2", "dice_num=" + diceRolled + " dice_count=" + diceCount);
            runningRoll = true;
            finishRoll();
            Log.i("run22", "strich=" + farkled + " dices_bad=" + badDiceCount + " wert=" + roundScore + " roll_clicked=" + rollRequested);
            // The flags are released only after the roll has been evaluated, so the roll button
            // stays blocked while dice are still falling.
            rollRequested = false;
            collectRequested = false;
            gatherRequested = false;
            showScoreAdds();
         }
      }
   }

   /**
    * Shows the round's throws as a sum, skipping zero values. For throwValues 200, 0, 500 it
    * prints "200+500=700"; after a farkle "+0=0" is appended, and with no throws only the round
    * label remains.
    */
   public void showScoreAdds()
   {
      scoreAdds = "";
      // Round 0 before the first server read is shown as round 1.
      int rounde = round == 0? 1: round;
      String lap = getString(R.string.t_round) + " " + rounde + " : ";
      int sum = 0;
      for (int i = 0; i < throwValues.size(); i++) {
         if (i > 0) if (throwValues.elementAt(i) > 0) scoreAdds += "+";
         if (throwValues.elementAt(i) > 0) {
            int val = throwValues.elementAt(i);
            sum += val;
            scoreAdds += val;
         }
      }
      if (throwValues.size() > 1) scoreAdds += "=" + sum;
      if (farkled) {
         scoreAdds += "+0=0";
      }
      if (throwValues.size() == 0) scoreAdds = "";
      Log.i("show_score_adds", scoreAdds + " wert=" + roundScore + " sum=" + sum + " runde=" + rounde);
      TextView textView3 = findViewById(R.id.score_adds);
      textView3.setText(lap + scoreAdds);
   }

   public void scoreRoll()
    // analyze the counted dice values
    {
    // Scores countTaken and adds the result to the previous roundScore, keeping the new value
    // alone in partialScore. It also sets badDiceCount for dice that earn nothing, selectedValue
    // for one such die, unprotects the scoring values on the table and sets farkled when nothing
    // scores.
    Integer last_score = roundScore;
    roundScore = 0;
    String same = getString(R.string.same);
    selectedValue = 99;
    badDiceCount = 0;
    int genommen = 0;
    // genommen is the number of dice being scored.
    for (int i = 0; i < 6; i++) {
          int nimm = countTaken[i];
          genommen += nimm;
        }
    if (genommen == 0) // no dice to score
    {
      userMessage =  getString(R.string.farkle_next_round);
      userInfo = userName + ", " + getString(R.string.continue_with_collect);
      roundScore = 0;
      partialScore = 0;
      farkled = true;
      Log.i("ana begin1", "dices_genommen=" + genommen);
      return;
    }
    userMessage = "";
    // A single one or single five is added last, on top of whatever combination the branches below
    // find.
    boolean one_remains = countTaken[0] == 1;
    boolean five_remains = countTaken[4] == 1;
    boolean three_5 = countTaken[4] == 3; // 555
    boolean three_6 = countTaken[5] == 3; // 666
    boolean max_pair = false; // any pair
    for (int i = 0; i < 6; i++) {
       int pair = countTaken[i];
       if (pair == 2) max_pair = true;
    }
    Log.i("ana", "count=" + diceCount + " genom=" + genommen + " ein_fünfer=" + five_remains);
    // strasse 1-6  1000 punkte
    Boolean all_appeared = true; // 1234 56
    // A full street needs each value exactly once, so all six dice.
    for (int i = 0; i < 6; i++) {
     int cnt = countTaken[i];
     if (cnt != 1) all_appeared = false;
    }
    if (all_appeared)
    {
      roundScore = 1000;
      partialScore = 1000; // 1234 56
      roundScore = roundScore + last_score;
      userMessage = "full street 1-6 (große Straße) = 1000";
      userInfo = getString(R.string.t_gather);
      unprotectDice(99, userMessage);
      streetCount = streetCount + 1;
      return;
    }
    // Three pairs, such as 3,3,5,5,6,6, also score 1000.
    int pairs = 0; // 33 6699 55
    for (int i = 0; i<6; i++){
       int pair = countTaken[i];
       if (pair == 2) pairs++;
    }
    if (pairs == 3)
    {
       roundScore = 1000;
       partialScore = 1000; // 33 6699 55
       roundScore = roundScore + last_score;
       userMessage = "3 pairs(Paare)=1000";
       userInfo = getString(R.string.t_gather);
       unprotectDice(99, userMessage);
       pairsCount = pairsCount + 1;
       return;
    }
    // calculate street
    Boolean street_2_6 = true; // 23456
    // With six dice a small street leaves one extra die: a second five adds 50, a second one adds
    // 100 (1-5 only), and any other extra die is worthless and its index goes to selectedValue for
    // take-all. An extra one with 2-6 is the full street handled above.
    for (int i = 1; i<6; i++)
    {
       int pair = countTaken[i];
       if (pair < 1) street_2_6 = false;
    }
    Boolean street_1_5 = true; // 12345
    for (int i = 0; i<5; i++){
       int pair = countTaken[i];
       if (pair < 1) street_1_5 = false;
    }

    // 2-6 is checked before 1-5; a roll holding both is the full street and already handled.
    if (street_2_6) // small street 2-6  500 points
    {
       roundScore = 500;
       userMessage = "small street 2-6 (kleine Straße) = 500";
       if (countTaken[4] == 2) {
          roundScore = roundScore + 50;
          userMessage += " + 1*[5] = " + (500+50);
       } else // calc possible pairs, call them bad dices
       {
          for (int i=1; i<6; i++) {
             if (i != 4) {
                int cnt = countTaken[i];
                if (cnt == 2)
                {
                   selectedValue = i;
                   badDiceCount++;
                }
             }
          }
       }
       unprotectDice(99, userMessage);
       partialScore = roundScore;
       roundScore = roundScore + last_score;
       return;
    }
    if (street_1_5) // small street 1-5  500 points
    {
       roundScore = 500;
       userMessage = "small street 1-5 (kleine Straße) = 500";
       if (countTaken[0] == 2) {         // 1+1
          roundScore = roundScore + 100;   // 1*1
          userMessage+= " + 1*[1] = " + (500 + 100);
       }
       else if (countTaken[4] == 2) // 5+5
       {
          roundScore = roundScore + 50; // 1*5 (not 1*10)
          userMessage+= " + 1*[5] = " + (500 + 50);
       }
       // calculate possible pair, call them bad dices
       else if (countTaken[5] == 1) {
          selectedValue = 5;
          badDiceCount = 1;
       }
       else for (int i = 1; i < 4; i++) {
             int cnt = countTaken[i];
             if (cnt == 2) {
                selectedValue = i;
                badDiceCount = 1;
             }
          }
       unprotectDice(99, userMessage);
       partialScore = roundScore;
       roundScore = roundScore + last_score;
       return;
    }

    // j counts the dice accounted for; each later value is examined only while j is below
    // genommen, and values are tried in the order ones, fives, sixes, fours, threes, twos.
    int j;
    switch(countTaken[0])
    {
      case 2:
        // A pair of ones scores 200 only without a triple of another value; with such a triple the
        // ones are left to that triple's "& 2" branch, where they count as its pair, as in
        // 1,1,3,3,3 scoring 600.
        if (!hasThreeOfAKindExcept(0)) // [1][1] => 200
        {
          roundScore = 200;
          userMessage = "2*" + "[1]" + " = 200";
          unprotectDice(0, userMessage);
          j = 2;
        }
        else j = 0;
        break;
      case 3:  // [1][1][1]
        // Three ones combine with a pair or another triple into 2000, or with three fives into
        // 2050; alone they score 1000.
        if (three_5) // 3 times [1] + 3 times [5]
        {
          roundScore = 2050;
          userMessage = "3*" + getString(R.string.one) + " & 3*" + getString(R.string.fife) + " = 1000*2+50";
          threeOfAKindPairs++;
          unprotectDice(99, userMessage);
          j = 6;
        }
        else if (!hasThreeOfAKindExcept(0))
        {
          if (max_pair)
          {
            roundScore = 2000; // 3 times [1] + a pair => 2000
            userMessage = "3*" + getString(R.string.one) + " & 2" + same +" = 1000*2";
            threeOfAKindPairs++;
            unprotectDice(99, userMessage);
            j = 5;
          } else {
            roundScore = 1000; // 3 times [1] =>1000
            userMessage = "3*" + getString(R.string.one) + " = 1000";
            unprotectDice(0, userMessage);
            j = 3;
          }
        } else {
          roundScore = 2000; // 3 times [1] + 3 times another => 2000
          userMessage = "3*" + getString(R.string.one) + " & 3" + same +" = 1000*2";
          threeOfAKindPairs++;
          unprotectDice(99, userMessage);
          j = 6;
        }
        threeOfAKindCount++;
        break;
      // Four ones score 2000, or 4000 together with a pair.
      case 4: // [1][1][1][1]
        if (max_pair)
        {
          roundScore = 4000; // 4 times [1] + a pair => 1000*2*2
          userMessage = "4*" + getString(R.string.one) + " & 2" + same +" = 1000*2*2";
          unprotectDice(99, userMessage);
          j = 6;
        }
        else {
          roundScore = 2000; // 4 times [1] => 1000*2
          userMessage = "4*" + getString(R.string.one) + " = 1000*2";
          unprotectDice(0, userMessage);
          j = 4;
        }
        fourOfAKindCount++;
        break;
      case 5: // [1][1][1][1][1]
        roundScore = 10000;
        userMessage = "5*" + getString(R.string.one) + " = 10.000 !!";
        fiveOfAKindCount++;
        unprotectDice(99, userMessage);
        j = 5;
        break;
      case 6:  // [1][1][1][1][1][1]
        roundScore = 20000;
        userMessage = "6*" + getString(R.string.one) + " = 20.000 !!!";
        sixOfAKindCount++;
        unprotectDice(99, userMessage);
        j = 6;
        break;
      default:
        j = 0;
        break;
    }
    Log.i("ana5", "d-u=" + j + " genom=" + genommen);

    // Fives: a pair adds 100 unless another triple exists; three fives add 500, or 1000 with a
    // pair or another triple, and 1200 with three sixes; four add 1000 or make 2000 with a pair;
    // five give 2500 and six 10000.
    if (j < genommen)
    {
       switch (countTaken[4]) {
      case 2:
        if (!hasThreeOfAKindExcept(4)) // [5][5] => 100
        {
          roundScore = roundScore + 100;
          j = j + 2;
          if ((userMessage.equals(""))) userMessage = "2*" + "[5]" + " = 100";
          else userMessage = userMessage + " + 2*" + "[5]" + " = " + roundScore;
          unprotectDice(4, userMessage);
        }
        break;
      case 3: //   3 times [5] => 500
        if (three_6) // 3 times [6] + 3 times [5]
        {
          roundScore = 1200;
          userMessage = "3*" + "[6]" + " + 3*" + "[5]" + " = 600*2";
          unprotectDice(99, userMessage);
          threeOfAKindPairs++;
          j = 6;
        }
        else if (!hasThreeOfAKindExcept(4))
        {
          if (max_pair) {
             roundScore = roundScore + 1000;
             j = j + 5;
             unprotectDice(99, userMessage = "3*[5]" + " & 2" + same +" = 500*2");
             threeOfAKindPairs++;
          }
          else {
             roundScore = roundScore + 500;
             j = j + 3;
             unprotectDice(4, userMessage = "3*" + "[5]" + " = 500");
          }
        } else { // another 3 of a kind
          roundScore = 1000;
          userMessage = "3*" + "[5]" + " & 3" + same +" = 500*2";
          unprotectDice(99, userMessage);
          threeOfAKindPairs++;
          j = 6;
        }
        threeOfAKindCount++;
        break;
      case 4: // 4 times [5]
        if (max_pair)  // 4 times [5] + a pair => 500*2*2
        {
          roundScore = 2000;
          unprotectDice(99, userMessage = "4*[5]" + " & 2" + same +" = 500*2*2");
          j = 6;
        } else
        {
          roundScore = roundScore + 1000;
          j = j + 4;
          unprotectDice(4, userMessage = "4*" + "[5]" + " = 500*2");
        }
        fourOfAKindCount++;
        break;
      case 5: // 5 times [5] => 2500
        roundScore = 2500;
        j = j + 5;
        unprotectDice(99, userMessage = "5*" + "[5]" + " = 5*500");
        fiveOfAKindCount++;
        break;
      case 6:
        roundScore = 10000;
        unprotectDice(99, userMessage = "6*[5] = 10.000 !!");
        sixOfAKindCount++;
        j = 6;
        break;
      } // switch
    } // if
    Log.i("ana6", "d-u=" + j + " genom=" + genommen);
    // Sixes follow the same pattern at 600 per triple; a single six or a lone pair of sixes earns
    // nothing and counts as worthless dice, and a single six is the die that take-all leaves
    // behind.
    if (j < genommen)
    {
      switch(countTaken[5])
      {
        case 6:
          roundScore = 10000;
          j = j + 6;
          unprotectDice(99, userMessage =  "6*" + "[6]" + " = 10.000 !!");
          sixOfAKindCount++;
          break;
        case 5:
          roundScore = roundScore + 3000;
          j = j + 5;
          unprotectDice(99, userMessage = "5*" + "[6]" + " = 5*600");
          fiveOfAKindCount++;
          break;
        case 4:
          if (max_pair) { // 4 times [6] + a pair
             roundScore = 2400;
             j = j + 6;
             unprotectDice(99, userMessage = "4*[6] & 2" + same + " = 600*2*2");
          } else {
             roundScore = roundScore + 1200;
             j = j + 4;
             unprotectDice(5, userMessage = "4*" + "[6]" + " = 600*2");
          }
          fourOfAKindCount++;
          break;
        case 3:
          if (hasThreeOfAKindExcept(5)) {
             roundScore = 1200;
             userMessage = "3*[6] & 3" + same +" = 600*2";
             unprotectDice(99, userMessage);
             j = 6;
             threeOfAKindPairs++;
          } else {
             if (max_pair) {
                roundScore = roundScore + 1200;
                userMessage = "3*[6] & 2" + same + " = 600*2";
                unprotectDice(99, userMessage);
                j = j + 5;
                threeOfAKindPairs++;
             }
             else {
                roundScore = roundScore + 600;
                unprotectDice(5, userMessage = "3*" + "[6]" + " = 600");
                j = j + 3;
             }
          }
          threeOfAKindCount++;
          break;
        case 2:
          if (!hasThreeOfAKindExcept(5) && !hasFourOfAKindExcept(5)) {
             badDiceCount+=2;
             j+=2;
          }
          break;
        case 1:
          j++;
          badDiceCount++;
          selectedValue = 5;
          break;
      } // switch
    } // if

    Log.i("ana4", "d-u=" + j + " genom=" + genommen);
    // Fours use the same combination rules at 400 per triple; single or paired fours are worthless
    // dice.
    if (j < genommen)
    {
      switch(countTaken[3])
      {
        case 6:
            roundScore = 10000;
            j = j + 6;
            unprotectDice(99, userMessage =  "6*" + "[4]" + " = 10.000 !!");
            sixOfAKindCount++;
          break;
        case 5:  // 5 times 400
          roundScore = roundScore + 2000;
          j = j+5;
            unprotectDice(99, userMessage = "5*" + "[4]" + " = 5*400");
            fiveOfAKindCount++;
            break;
        case 4:  // 4 times 400
          if (max_pair) {
             roundScore = 1600;  // 4 times [4] + a pair
             j = j + 6;
             unprotectDice(99, userMessage = "4*[4] & 2" + same +" = 400*2*2");
          }
          else {
             roundScore = roundScore + 800;
             j = j + 4;
             unprotectDice(3, userMessage = "4*" + "[4]" + " = 400*2");
          }
          fourOfAKindCount++;
          break;
        case 3: // 3 times 400
          if (hasThreeOfAKindExcept(3)) {
             roundScore = roundScore + 800;  // 3 times [4] + 3
             userMessage = "3*[4] & 3" + same +" = 400*2";
             unprotectDice(99, userMessage);
             j = j + 6;
             threeOfAKindPairs++;
          } else {
             if (max_pair) {
                roundScore = roundScore + 800;
                userMessage = "3*[4] & 2" + same +" = 400*2";
                unprotectDice(99, userMessage);
                j = j + 5;
             }
             else {
                roundScore = roundScore + 400;
                unprotectDice(3, userMessage = "3*" + "[4]" + " = 400");
                j = j + 3;
             }
          }
          threeOfAKindCount++;
          break;
        case 2:
          if (!hasThreeOfAKindExcept(3) && !hasFourOfAKindExcept(3)) {
             j += 2;
             badDiceCount += 2;
          }
          break;
        case 1:
          j++;
          badDiceCount++;
          selectedValue = 3;
          break;
      } // switch
    } // if

    Log.i("ana3", "d-u=" + j + " genom=" + genommen);
    // Threes use the same rules at 300 per triple; single or paired threes are worthless dice.
    if (j < genommen)
    {
      switch(countTaken[2])
      {
        case 1:
          j++;
          badDiceCount++;
          selectedValue = 2;
          break;
        case 2:
          if (!hasThreeOfAKindExcept(2) && !hasFourOfAKindExcept(2)) {
             j += 2;
             badDiceCount += 2;
          }
          break;
        case 6:
            roundScore = 10000;
            j = j + 6;
            unprotectDice(99, userMessage = "6*" + "[3]" + " = 10.000 !");
            sixOfAKindCount++;
          break;
        case 5:
          roundScore = roundScore + 1500;
          j = j+5;
            unprotectDice(99, userMessage = "5*" + "[3]" + " = 5*300");
            fiveOfAKindCount++;
            break;
        case 4:
          if (max_pair) {
             roundScore = 1200;
             j = j + 6;
             unprotectDice(99, userMessage = "4*[3] & 2" + same +" = 300*2*2");
          }
          else {
             roundScore = roundScore + 600;
             j = j + 4;
             unprotectDice(2, userMessage = "4*" + "[3]" + " = 300*2");
          }
          fourOfAKindCount++;
          break;
        case 3:
          if (hasThreeOfAKindExcept(2)) {
             roundScore = roundScore + 600;
             j = j + 6;
             unprotectDice(99, userMessage = "3*" + "[3]" + " & 3" + same +" = 300*2");
             threeOfAKindPairs++;
          } else {
             if (max_pair) {
                roundScore = roundScore + 600;
                j = j + 5;
                unprotectDice(99, userMessage = "3*" + "[3]" + " & 2"+ same +" = 300*2");
                threeOfAKindPairs++;
             } else
             {
                roundScore = roundScore + 300;
                j = j + 3;
                unprotectDice(2, userMessage = "3*" + "[3]" + " = 300");
             }
          }
          threeOfAKindCount++;
          break;
      } // switch
    } // if

    Log.i("ana2", "d-u=" + j + " genom=" + genommen);
    // Twos at 200 per triple are checked last, so j is no longer needed after them; single or
    // paired twos are worthless dice.
    if (j < genommen)
    {
      switch(countTaken[1])
      {
        case 1:
          selectedValue = 1;
          badDiceCount++;
          break;
        case 2:
          if (!hasThreeOfAKindExcept(1) && !hasFourOfAKindExcept(1)) {
             badDiceCount += 2;
          }
          break;
        case 6:
          roundScore = 10000;
            unprotectDice(99, userMessage = "6*" + "[2]" + " = 10.000 !!");
            sixOfAKindCount++;
          break;
        case 5:
          roundScore = roundScore + 1000;
            unprotectDice(99, userMessage = "5*" + "[2]" + " = 5*200");
            fiveOfAKindCount++;
          break;
        case 4:
          if (max_pair) {
             roundScore = 800; // 4 times [2] + a pair
             unprotectDice(99, userMessage = "4*[2] & 2" + same +" = 200*2*2");
          }
          else {
             roundScore = roundScore + 400;
             unprotectDice(1, userMessage = "4*" + "[2]" + " = 200*2");
          }
          fourOfAKindCount++;
          break;
        case 3:
          if (hasThreeOfAKindExcept(1)) {
             roundScore = roundScore + 400;
             unprotectDice(99, userMessage = "3*" + "[2]" + " & 3" + same +" = 200*2");
             threeOfAKindPairs++;
          } else {
             if (max_pair) {
                roundScore = roundScore + 400;
                j = j + 3;
                unprotectDice(99, userMessage = "3*" + "[2]" + " & 2" + same +" = 200*2");
                threeOfAKindPairs++;
             } else
             {
                roundScore = roundScore + 200;
                j = j + 3;
                unprotectDice(1, userMessage = "3*" + "[2]" + " = 200");
             }
          }
          threeOfAKindCount++;
          break;
       } // switch
    } // if

    Log.i("ana 21", "d-u=" + j + " genom=" + genommen + " strich=" + farkled);
    // A single one adds 100 and a single five 50, each unprotecting that value on the table.
    // Example: taken 1,1,1,5 scores 1000 for the triple plus 50 for the single five, 1050.
    if (one_remains) {
       Log.i("ana 11", "dices_used=" + j  + " wert=" + roundScore );
       roundScore = roundScore + 100;
       if (userMessage.equals("")) userMessage = userMessage  + "1*";
          else userMessage = userMessage  + " + 1*";
       userMessage = userMessage  + "[1]" + " = " + roundScore;
       unprotectDice(0, userMessage);
    }
    if (five_remains) {
       roundScore = roundScore + 50;
       Log.i("ana 15", "dices_used=" + j + " wert=" + roundScore);
       if (userMessage.equals("")) userMessage = userMessage  + "1*";
          else userMessage = userMessage  + " + 1*";
       userMessage = userMessage  + "[5]" + " = " + roundScore;
       unprotectDice(4, userMessage);
    }
   // A non-zero result becomes partialScore and is added to the previous round total; zero means a
   // farkle, which also clears the round total.
   if (roundScore != 0) {
      partialScore = roundScore;
      roundScore = roundScore + last_score;
      userInfo = userName + ", " + getString(R.string.t_all_dice);
   } else {
      userMessage += getString(R.string.farkle_next_round);
      userInfo = userName + ", " + getString(R.string.continue_with_collect);
      roundScore = 0;
      partialScore = 0;
      farkled = true;
    Log.i("ana end", "dices_used="+j+" genommen="+genommen+" wert="+roundScore);
    }
  }

}
