/*
 * launch runs before every test and builds MainGame from the launcher intent. setup takes it
 * through create, start, resume and visible, so the view gets its size and the loop begins. The
 * helpers then move the game only by idling the main looper, where the loop posts its steps, and
 * by sending touches through the decor view as a device would.
 */
package com.misavex.angrybirdfestival;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.neurondigital.nudge.Instance;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * MainGame launched through the manifest's launcher intent, with a player's ways to drive it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedGame {
    ActivityController<MainGame> controller;
    MainGame game;

    @Before
    public void launch() {
        // A device decodes the sounds; Robolectric's media player is told how long they are.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1600, 0));
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the test starts
        // whatever activity a launcher would.
        controller = Robolectric.buildActivity(MainGame.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        game = controller.get();
    }

    // Runs n steps of the game loop
    void steps(int n) {
        // 33 ms per step matches Screen's 1000 / 30 delay rounded down, so idling this long runs
        // about n loop passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * n));
    }

    // An event with a pointer at each x, y pair
    static MotionEvent event(int action, float... xy) {
        // Pointers get ids 0, 1, … in order; with an odd count of values, the last one is dropped.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x and y precision are 1, and meta state, buttons,
        // device, edges, source and flags are 0.
        return MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    void touch(int action, float... xy) {
        game.getWindow().getDecorView().dispatchTouchEvent(event(action, xy));
    }

    // Presses a button, holds it for a few steps, releases it and lets it settle
    void tap(Instance button) {
        // Aims at the centre, reading x and y as canvas pixels, so this fits non-world buttons;
        // world gifts go through onScreen.
        float x = button.x + button.getWidth() / 2, y = button.y + button.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        steps(5);
        touch(MotionEvent.ACTION_UP, x, y);
        steps(5);
    }

    // Where a falling gift shows: world y counts up from the bottom edge to the gift's bottom
    float[] onScreen(Instance gift) {
        // Mirrors Instance.box for origin 1 with the camera at 0: on a 1280-high screen, a 10-high
        // gift at y 20 has its centre at y 1255.
        return new float[]{gift.x + gift.getWidth() / 2, game.ScreenHeight() - gift.y - gift.getHeight() / 2};
    }

    // Lets the gifts fall until one is on the spikes
    void playUntilGameOver() {
        // Gives up after 300 steps, about ten seconds, even if the game never ends.
        for (int i = 0; i < 300 && !game.game_over; i++) {
            steps(1);
        }
    }

    // Plays until game over, then steps to the game-over screen
    void loseGame() {
        playUntilGameOver();
        // 16 steps after game_over is the delay giftOnSpikesEndsGameOnSixteenthStep checks before
        // GAMEOVER.
        steps(16);
    }

    boolean musicPlaying() {
        // Only STARTED counts, so a paused, stopped or released player reads as not playing.
        return game.music != null && shadowOf(game.music).getState() == ShadowMediaPlayer.State.STARTED;
    }
}
