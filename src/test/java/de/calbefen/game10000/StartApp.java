/*
 * Finds the launcher activity through the package's launch intent instead of naming a class,
 * builds it with that intent, and stops the server in a finally block even when building or
 * drawing fails.
 */
package de.calbefen.game10000;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import gameserver.GameServer;

/**
 * Starts the app in its host, Robolectric: the launcher of the manifest, with the stand-in game server in
 * this JVM. Prints the texts of the screen and saves a picture of it as target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            TestSupport.registerSound();
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            TestSupport.idle();
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            // The bitmap takes the decor view's laid-out size, which the w400dp-h800dp qualifier
            // fixes; a zero width or height would make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, so the target folder must exist;
            // try-with-resources closes the file even if compress fails.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of the screen: target/start.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints each TextView, including subclasses such as EditText and Button, by class
            // name; an empty text shows the hint in parentheses instead, for example "EditText:
            // (hint)".
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            // Walks the tree depth first, so texts appear in the order of the view hierarchy.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
