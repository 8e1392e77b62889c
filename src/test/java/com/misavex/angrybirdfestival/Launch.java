/*
 * One test that, after launch and after each tap, runs a second of steps and draws the decor view
 * into a PNG. NATIVE graphics mode makes the draw produce real pixels. The qualifiers give 360x640
 * dp at xhdpi, twice the base density, which is the 720x1280 pixels of the saved images.
 */
package com.misavex.angrybirdfestival;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the game as Android does, for a person to look at: the manifest's launcher activity runs
 * under Robolectric on a 720x1280 screen, gets the taps given as -Dtaps=x:y,x:y (press and release,
 * then a second of steps each), and the screen is saved after launch and after each tap to
 * target/screen-N.png. Run: mvn -B test -Dtest=Launch -Dtaps=360:640
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends LaunchedGame {

    @Test
    public void tapAndSaveScreens() throws Exception {
        save(0);
        int n = 1;
        // An unset property gives an empty string, which split turns into one empty entry that is
        // skipped, so only the launch screen is saved.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            String[] xy = tap.split(":");
            float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
            // Down and up are sent with no steps between them, unlike LaunchedGame.tap, so the
            // press is as short as possible.
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_UP, x, y);
            save(n++);
        }
    }

    // A second of steps, then the screen as it is drawn
    void save(int n) throws Exception {
        // 30 steps of 33 ms is about one second at 30 steps a second.
        steps(30);
        View screen = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen-" + n + ".png");
    }
}
