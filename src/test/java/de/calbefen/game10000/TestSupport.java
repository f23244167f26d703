package de.calbefen.game10000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

/** What the tests and the start share: the host's media, dice to roll and waiting for the screen. */
final class TestSupport {
    private TestSupport() {
    }

    /** Robolectric's MediaPlayer knows no media until told: this tells it the winner sound. */
    static void registerSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.winner_english_2),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Makes the next roll of a game show these faces, in this order. */
    static void nextRoll(GameActivity game, Integer... faces) throws ReflectiveOperationException {
        final ArrayDeque<Integer> queue = new ArrayDeque<>(Arrays.asList(faces));
        Field random = GameActivity.class.getDeclaredField("random");
        random.setAccessible(true);
        // rollOneDie draws a left and a top position, then the face
        random.set(game, new Random() {
            int calls;

            @Override
            public int nextInt(int bound) {
                return ++calls % 3 == 0 ? queue.remove() - 1 : 0;
            }
        });
    }

    /** Starts the launcher and joins the player to the group "club" there. */
    static Spiel10000Activity joinClub(String name) {
        Spiel10000Activity launcher = Robolectric.buildActivity(Spiel10000Activity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.user_name)).setText(name);
        ((EditText) launcher.findViewById(R.id.group_name)).setText("club");
        click(launcher, R.id.join);
        shadowOf(launcher).getNextStartedActivity();    // the purchase check of the start
        return launcher;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses a button of the dialog on top, as DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first die of the area that shows this face. */
    static View die(ViewGroup area, int face) {
        for (int i = 0; i < area.getChildCount(); i++) {
            if ((int) area.getChildAt(i).getTag(R.id.dieZahl) == face - 1) return area.getChildAt(i);
        }
        throw new AssertionError("no die " + face);
    }
}
