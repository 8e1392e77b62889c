/*
 * Every test starts from the launched menu and drives the game only through taps, the back key,
 * touches on gifts and lifecycle calls. It then checks state, score, music, and the activities,
 * dialogs and toasts the game started. Started activities are read from shadowOf(game), dialogs
 * from ShadowDialog and toasts from ShadowToast.
 */
package com.misavex.angrybirdfestival;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.games.LeaderboardActivity;
import com.google.android.gms.games.SignInActivity;
import com.neurondigital.nudge.Instance;
import com.neurondigital.nudge.Rate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of the game, as a player meets it.
 */
public class MainGameTest extends LaunchedGame {

    /**
     * Sends both halves of the key, so the activity sees a full back press.
     */
    void back() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // Starts a game and leaves its first gift, GIFT1, alone on the screen
    Instance startWithOneGift() {
        // tap runs 10 steps and these 20 more, so the first gift has spawned.
        tap(game.btn_start);
        steps(20);
        List<Instance> live = game.giftManager.Objects_live;
        Instance gift = live.get(0);
        // Keeps the same list object but only this gift, so a touch can hit nothing else that was
        // already live.
        live.retainAll(List.of(gift));
        return gift;
    }

    @Test
    public void launchShowsMenuAndStartsServices() {
        assertEquals(game.MENU, game.state);
        assertNotEquals(0, game.sound_button);
        // The first recorded hit carries the screen name that AnalyticsView takes from the
        // subclass's simple name.
        assertEquals("MainGame", game.tracker.hits.get(0).get("&cd"));
        // The fresh preferences hold no recorded sign-in, so LogIn starts the sign-in activity for
        // a result.
        assertEquals(SignInActivity.class.getName(), shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void startButtonStartsGameWithMusic() {
        MediaPlayer before = game.music;
        tap(game.btn_start);
        assertEquals(game.GAMEPLAY, game.state);
        assertTrue(musicPlaying());
        // The player it replaced is let go
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    @Test
    public void rateCounterShowsPromptInsteadOfGame() {
        // Four calls leave the count at 4, so the start button's call is the fifth, shows the
        // prompt, and the state stays MENU.
        for (int i = 0; i < 4; i++) {
            Rate.rateWithCounter(game);
        }
        tap(game.btn_start);
        assertEquals(game.MENU, game.state);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappedGiftScoresAndLeavesTheScreen() {
        Instance gift = startWithOneGift();
        // onScreen turns the gift's world position into canvas pixels for the touch.
        touch(MotionEvent.ACTION_DOWN, onScreen(gift));
        assertEquals(1, game.score);
        // A non-zero sideways acceleration shows the tapped gift was sent off; 30 steps later it
        // is gone from the live list.
        assertNotEquals(0, gift.accelerationx, 0);
        steps(30);
        assertFalse(game.giftManager.Objects_live.contains(gift));
    }

    @Test
    public void secondFingerTapsGiftToo() {
        Instance gift = startWithOneGift();
        float[] at = onScreen(gift);
        // The first finger misses at the corner, so only the second pointer, found by its action
        // index, can score.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, at[0], at[1]);
        assertEquals(1, game.score);
    }

    @Test
    public void giftOnSpikesEndsGameOnSixteenthStep() {
        tap(game.btn_start);
        game.score = 7;
        playUntilGameOver();
        // The gift's y after game over is kept, to show it no longer moves.
        float frozen = game.giftManager.Objects_live.get(0).y;
        // Fifteen more steps still give GAMEPLAY; the sixteenth reaches GAMEOVER, where score 7
        // becomes best_score.
        steps(15);
        assertEquals(game.GAMEPLAY, game.state);
        assertEquals(frozen, game.giftManager.Objects_live.get(0).y, 0);
        steps(1);
        assertEquals(game.GAMEOVER, game.state);
        assertFalse(musicPlaying());
        assertEquals(7, game.best_score);
    }

    @Test
    public void tappedBombEndsGame() {
        Instance bomb = startWithOneGift();
        // Only the tag changes, so tapping this same gift must now end the game.
        bomb.tag = game.BOMB;
        touch(MotionEvent.ACTION_DOWN, onScreen(bomb));
        assertTrue(game.game_over);
        steps(16);
        assertEquals(game.GAMEOVER, game.state);
    }

    @Test
    public void everyThirdGameOverShowsAdThenGameOverScreen() {
        tap(game.btn_start);
        loseGame();
        tap(game.btn_restart);
        loseGame();
        // The first two game overs show no ad dialog.
        assertNull(ShadowDialog.getLatestDialog());
        tap(game.btn_restart);
        game.score = 7;
        playUntilGameOver();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing() && game.ShowingAd);
        // On a device the ad is its own screen, and the game pauses behind it
        controller.pause();
        ((AlertDialog) ad).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Closing the ad while paused, then resuming, must clear ShowingAd, land on GAMEOVER, have
        // the next ad loaded and keep best score 7.
        steps(1);
        controller.resume();
        assertFalse(game.ShowingAd);
        assertEquals(game.GAMEOVER, game.state);
        assertTrue(game.interstitial.isLoaded());
        assertEquals(7, game.best_score);
        tap(game.btn_restart);
        assertTrue(musicPlaying());
    }

    @Test
    public void backKeyMovesBetweenScreens() {
        tap(game.btn_start);
        // Back in gameplay opens the restart prompt and stops the music; back again resumes play
        // and music.
        back();
        assertEquals(game.RESTART, game.state);
        assertFalse(musicPlaying());
        back();
        assertEquals(game.GAMEPLAY, game.state);
        assertTrue(musicPlaying());
        loseGame();
        // From game over, back goes to the menu, and from the menu it finishes the activity.
        back();
        assertEquals(game.MENU, game.state);
        back();
        assertTrue(game.isFinishing());
    }

    @Test
    public void restartPromptNoResumesYesLeavesWithoutScore() {
        tap(game.btn_start);
        back();
        // No resumes the game; yes goes to the menu without keeping score 5 on the board.
        tap(game.btn_no);
        assertEquals(game.GAMEPLAY, game.state);
        assertTrue(musicPlaying());
        game.score = 5;
        back();
        tap(game.btn_yes);
        assertEquals(game.MENU, game.state);
        assertEquals(0, game.leaderboardmanager.getTopScore(game.getString(R.string.leaderboard_id)));
    }

    @Test
    public void soundButtonMutesAndUnmutes() {
        // One button mutes both sound and music and swaps its sprite, and it works again from the
        // game-over screen.
        tap(game.btn_sound);
        assertTrue(game.sound_muted && game.music_muted);
        assertSame(game.sound_off_sprite, game.btn_sound.sprite);
        tap(game.btn_start);
        assertFalse(musicPlaying());
        loseGame();
        tap(game.btn_sound);
        assertFalse(game.sound_muted || game.music_muted);
        assertSame(game.sound_on_sprite, game.btn_sound.sprite);
    }

    @Test
    public void signInResultAndLeaderboardButton() {
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        // receiveResult replays the sign-in result: a cancel toasts the error string and OK toasts
        // the success string.
        shadowOf(game).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(game.getString(R.string.google_Play_signed_in_error), ShadowToast.getTextOfLatestToast());
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals(game.getString(R.string.google_Play_signed_in_successfully), ShadowToast.getTextOfLatestToast());
        // Once signed in, the leaderboard button opens the board directly, with the board id in
        // the leaderboard extra.
        tap(game.btn_leaderboard);
        Intent board = shadowOf(game).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(game.getString(R.string.leaderboard_id), board.getStringExtra("leaderboard"));
    }

    @Test
    public void shareSendsScreenshot() {
        tap(game.btn_start);
        loseGame();
        // Sharing wraps a PNG stream send in a chooser and leaves the game on GAMEOVER.
        tap(game.btn_share);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(game.GAMEOVER, game.state);
    }

    @Test
    public void replayStartsNewGameAndExitCloses() {
        tap(game.btn_start);
        game.score = 4;
        loseGame();
        // Replay resets score to 0 and goes to GAMEPLAY; back then yes return to the menu, where
        // exit finishes the activity.
        tap(game.btn_restart);
        assertEquals(game.GAMEPLAY, game.state);
        assertEquals(0, game.score);
        back();
        tap(game.btn_yes);
        tap(game.btn_exit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseStopsMusicAndResumeRestartsIt() {
        tap(game.btn_start);
        // Pausing mid-game stops the music, and resuming starts it again.
        controller.pause();
        assertFalse(musicPlaying());
        controller.resume();
        assertTrue(musicPlaying());
    }
}
