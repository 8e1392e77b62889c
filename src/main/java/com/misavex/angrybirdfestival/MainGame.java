/*
 * Runs a portrait arcade game on a Screen base, with a four-value `state` (menu, gameplay, game
 * over, restart prompt) that decides what Step updates, what onTouch reacts to, what Draw paints
 * and what Back does. During play the gift manager spawns gifts and bombs. Tapping a gift adds
 * points by its tag, while tapping a bomb or letting a non-bomb object's y drop below the spike
 * height sets game_over. After gameover_delay more frames, GameOver submits the score and shows
 * the game-over screen. onCreate sets up ads, analytics, leaderboard and sounds, and Start builds
 * the paints, buttons, sprites and gift manager that Step, Draw and onTouch rely on. Music and
 * effects share mute flags across the toggles and the lifecycle callbacks.
 */
package com.misavex.angrybirdfestival;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.gms.ads.AdListener;
import com.neurondigital.nudge.Instance;
import com.neurondigital.nudge.LeaderboardManager;
import com.neurondigital.nudge.ObjectManager;
import com.neurondigital.nudge.Rate;
import com.neurondigital.nudge.Screen;
import com.neurondigital.nudge.Share;
import com.neurondigital.nudge.Sprite;

public class MainGame extends Screen {

    /**
     * Created and positioned in Start from the screen size. Each screen updates and draws only its
     * own subset of these.
     */
    Instance btn_start, btn_leaderboard, btn_sound, btn_exit, btn_restart, btn_share, btn_yes, btn_no;

    // Paints
    Paint Title_Paint = new Paint();
    Paint subTitle_Paint = new Paint();
    Paint Background_Paint = new Paint();
    Paint score_paint = new Paint();
    Paint score_text_Paint = new Paint();
    Paint menu_background_Paint = new Paint();
    Paint red_Paint = new Paint();
    Paint black_Paint = new Paint();
    Paint restart_Paint = new Paint();

    //Objects Manager
    ObjectManager giftManager;

    //Leaderboard
    LeaderboardManager leaderboardmanager;

    //Sprites
    Sprite sound_on_sprite, sound_off_sprite, pipe, spike;

    //Gift Instances
    Instance[] gifts;

    //Screenshot
    Bitmap screenshot;

    //Sound
    SoundPool sp;
    /**
     * SoundPool sample IDs from load. Every play call is skipped while an ID is 0, so a sample
     * that failed to load stays silent instead of being played.
     */
    int sound_button, sound_gameover;
    MediaPlayer music;
    /**
     * Three pop effects; onTouch picks one at random for each tapped object.
     */
    int[] sound_gifts = new int[3];

    //Game States
    final int MENU = 1;
    final int GAMEPLAY = 2;
    final int GAMEOVER = 3;
    final int RESTART = 4;
    /**
     * Starts at MENU, so the first frame shows the menu.
     */
    int state = MENU;
    /**
     * Reset to 0 by StartGame and raised only by taps on gifts during GAMEPLAY.
     */
    int score = 0;

    //Scores
    int best_score = 0;

    //Ads
    int ad_counter = 0;

    //Sound settings
    boolean sound_muted = false;
    /**
     * PlayMusic does nothing while this is true. It is set by the mute toggles, and onPause also
     * sets it for the time the activity is paused.
     */
    boolean music_muted = false;
    /**
     * True only after onPause stopped music during GAMEPLAY; onResume or the closing of an
     * interstitial ad clears it.
     */
    boolean musicpaused = false;

    //GameOver Stats
    int gameover_delay = 15;
    /**
     * Counts consecutive Step frames with game_over set. With gameover_delay 15, GameOver runs on
     * the 16th such frame, because the counter must exceed 15, not reach it.
     */
    int gameover_counter = 0;
    /**
     * Set by a bomb tap or a missed gift. While set, Step stops updating the gift manager and
     * onTouch ignores taps, so the field freezes until the delay ends. Only StartGame clears it.
     */
    boolean game_over = false;

    //Gift IDs
    final int GIFT1 = 0;
    /**
     * Each ID is both the index of its template in the Gift array and the tag tested in Step and
     * onTouch. BOMB is 4 and GIFT5 is 5, so points follow the GIFTn number, not the index.
     */
    final int GIFT2 = 1;
    final int GIFT3 = 2;
    final int GIFT4 = 3;
    final int BOMB = 4;
    final int GIFT5 = 5;

    int button_time;

    public MainGame() {

    }

    /**
     * Sets up the parts that need no screen size: portrait lock, interstitial ad, banner,
     * analytics, leaderboard sign-in and sounds. Sprites and layout wait for Start, which reads
     * ScreenWidth and ScreenHeight.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Interstitial ad
        if (initialiseInterstitialAd()) {
            // The listener is attached only when initialiseInterstitialAd reports success;
            // otherwise this method does nothing more with interstitial.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // Load the next ad so it is ready for a later game over. The game pauses behind
                    // the ad, so GameOver() may not have run yet; it submits the score and moves
                    // the screen to GAMEOVER. Music stays off after the ad, but the mute that a
                    // pause behind the ad set is lifted, as onResume will no longer lift it.
                    interstitial.loadAd(adRequest);
                    ShowingAd = false;
                    GameOver();
                    if (musicpaused) {
                        music_muted = false;
                    }
                    musicpaused = false;
                }
            });
        }
        BANNER_AD_UNIT_ID = getResources().getString(R.string.BannerAd_unit_id);//Banner Ad ID
        showBanner(false);
        initialiseAnalytics(getResources().getString(R.string.trackingId));
        AnalyticsView();

        //Leaderboard
        leaderboardmanager = new LeaderboardManager(this, getResources().getString(R.string.app_id));
        leaderboardmanager.LogIn(getResources().getString(R.string.google_Play_signed_in_error), getResources().getString(R.string.google_Play_signed_in_successfully), new String[]{getResources().getString(R.string.leaderboard_id)});//connect
        //Setting up sound
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // At most five effects can sound at once; a sixth play call takes the place of one that is
        // still playing.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // This first player is only a placeholder: PlayMusic releases it and creates a new one
        // each time music starts.
        music = MediaPlayer.create(activity, R.raw.music);
        // Loading is asynchronous, so a play call made before a sample finishes loading may stay
        // silent.
        sound_button = sp.load(activity, R.raw.button, 1);
        sound_gameover = sp.load(activity, R.raw.gameover, 1);
        sound_gifts[0] = sp.load(activity, R.raw.bubble1, 1);
        sound_gifts[1] = sp.load(activity, R.raw.bubble2, 1);
        sound_gifts[2] = sp.load(activity, R.raw.bubble3, 1);
    }

    /**
     * Builds every paint, button, sprite and gift template from the screen size, then sets up the
     * gift manager with its spawn periods. Step, Draw and onTouch use these fields, so they need
     * this method to have run first.
     */
    @Override
    public void Start() {
        super.Start();
        // Forte is used for titles, score and the large buttons; the sans font is used for the
        // small "Top" line and the yes/no prompt.
        Typeface Forte = Typeface.createFromAsset(getAssets(), "FORTE.TTF");
        Typeface SOURCESANSPRO = Typeface.createFromAsset(getAssets(), "SOURCESANSPRO-REGULAR.TTF");

        //Initializing paint
        Title_Paint.setTextSize((int) getResources().getDimension(R.dimen.title));
        Title_Paint.setTextScaleX(1.2f);
        Title_Paint.setAntiAlias(true);
        Title_Paint.setColor(getResources().getColor(R.color.red));
        Title_Paint.setTypeface(Forte);

        subTitle_Paint.setTextSize((int) getResources().getDimension(R.dimen.subtitle));
        subTitle_Paint.setAntiAlias(true);
        subTitle_Paint.setColor(getResources().getColor(R.color.red));
        subTitle_Paint.setTypeface(Forte);

        score_paint.setColor(getResources().getColor(R.color.green));
        score_paint.setAntiAlias(true);
        score_paint.setTextSize((int) getResources().getDimension(R.dimen.score));
        score_paint.setTypeface(Forte);

        // The label under the score is one third of the score's text size.
        score_text_Paint.setTextSize((int) getResources().getDimension(R.dimen.score) / 3);
        score_text_Paint.setAntiAlias(true);
        score_text_Paint.setColor(getResources().getColor(R.color.green));
        score_text_Paint.setTypeface(SOURCESANSPRO);

        restart_Paint.setTextSize((int) getResources().getDimension(R.dimen.yes_no));
        restart_Paint.setAntiAlias(true);
        restart_Paint.setColor(getResources().getColor(R.color.black));
        restart_Paint.setTypeface(SOURCESANSPRO);

        Background_Paint.setAntiAlias(true);
        Background_Paint.setColor(getResources().getColor(R.color.peach));

        menu_background_Paint.setColor(getResources().getColor(R.color.trans_white_background));
        menu_background_Paint.setAntiAlias(true);

        red_Paint.setColor(getResources().getColor(R.color.red));
        red_Paint.setAntiAlias(true);

        black_Paint.setColor(getResources().getColor(R.color.black));
        black_Paint.setAntiAlias(true);

        setOrigin(1);
        //init buttons sprites
        Sprite btn_start_sprite = new Sprite(getResources().getString(R.string.Start), (int) getResources().getDimension(R.dimen.start), Forte, getResources().getColor(R.color.green));
        btn_start_sprite.addBackground(1, getResources().getColor(R.color.black), ScreenWidth() / 2, ScreenWidth() / 2);
        btn_start = new Instance(btn_start_sprite, 0, 0, this, false);
        // Centred on both axes: x = W/2 − w/2. For example, W = 1080 and w = 540 give x = 270.
        btn_start.y = (ScreenHeight() / 2 - btn_start.getHeight() / 2);
        btn_start.x = (ScreenWidth() / 2 - btn_start.getWidth() / 2);

        Sprite btn_leaderboard_sprite = new Sprite(BitmapFactory.decodeResource(getResources(),
                R.drawable.highscore), ScreenWidth() * 0.15f);
        btn_leaderboard_sprite.addBackground(1, getResources().getColor(R.color.green), ScreenWidth() / 4, ScreenWidth() / 4);
        btn_leaderboard = new Instance(btn_leaderboard_sprite, 0, 0, this, false);
        // Bottom row: the top edge sits 1.2 button heights above the bottom. For example, H = 1920
        // and h = 200 give y = 1680, which leaves a 40 px margin under the button.
        btn_leaderboard.y = (ScreenHeight() - btn_leaderboard.getHeight() * 1.2f);
        btn_leaderboard.x = (ScreenWidth() / 2 - btn_leaderboard.getWidth() / 2);

        sound_off_sprite = new Sprite(BitmapFactory.decodeResource(getResources(),
                R.drawable.sound_off), ScreenWidth() * 0.1f);
        sound_off_sprite.addBackground(1, getResources().getColor(R.color.green), ScreenWidth() / 5, ScreenWidth() / 5);
        sound_on_sprite = new Sprite(BitmapFactory.decodeResource(getResources(),
                R.drawable.sound_on), ScreenWidth() * 0.1f);
        sound_on_sprite.addBackground(1, getResources().getColor(R.color.green), ScreenWidth() / 5, ScreenWidth() / 5);
        btn_sound = new Instance(sound_on_sprite, 0, 0, this, false);
        btn_sound.y = (ScreenHeight() - btn_sound.getHeight() * 1.2f);
        // Placed left of the leaderboard button with a gap of half its own width. For example, W =
        // 1080, leaderboard width 270 and sound width 216 give x = 540 − 135 − 324 = 81, so the
        // right edge is at 297, 108 px left of the leaderboard's left edge at 405.
        btn_sound.x = (ScreenWidth() / 2 - btn_leaderboard.getWidth() / 2 - btn_sound.getWidth() * 1.5f);

        Sprite btn_exit_sprite = new Sprite(BitmapFactory.decodeResource(getResources(),
                R.drawable.exit), ScreenWidth() * 0.1f);
        btn_exit_sprite.addBackground(1, getResources().getColor(R.color.green), ScreenWidth() / 5, ScreenWidth() / 5);
        btn_exit = new Instance(btn_exit_sprite, 0, 0, this, false);
        btn_exit.y = (ScreenHeight() - btn_exit.getHeight() * 1.2f);
        // Mirrors the sound button: the left edge is the leaderboard's right edge plus half a
        // sound width, which is 540 + 135 + 108 = 783 in the same example.
        btn_exit.x = (ScreenWidth() / 2 + btn_leaderboard.getWidth() / 2 + btn_sound.getWidth() * 0.5f);

        Sprite btn_restart_sprite = new Sprite(BitmapFactory.decodeResource(getResources(),
                R.drawable.replay), ScreenWidth() * 0.1f);
        btn_restart_sprite.addBackground(1, getResources().getColor(R.color.green), ScreenWidth() / 5, ScreenWidth() / 5);
        btn_restart = new Instance(btn_restart_sprite, 0, 0, this, false);
        btn_restart.y = (ScreenHeight() - btn_exit.getHeight() * 1.2f);
        // Takes the exit button's slot; the game-over screen draws restart there and does not draw
        // exit.
        btn_restart.x = (ScreenWidth() / 2 + btn_leaderboard.getWidth() / 2 + btn_sound.getWidth() * 0.5f);

        btn_yes = new Instance(new Sprite(getResources().getString(R.string.Yes), (int) getResources().getDimension(R.dimen.yes_no), SOURCESANSPRO, getResources().getColor(R.color.black)), 0, 0, this, false);
        btn_yes.y = (ScreenHeight() * 0.55f);
        // The yes button ends two of its widths left of centre, and the no button starts one of
        // its widths right of centre.
        btn_yes.x = (ScreenWidth() / 2 - btn_yes.getWidth() * 2);

        btn_no = new Instance(new Sprite(getResources().getString(R.string.No), (int) getResources().getDimension(R.dimen.yes_no), SOURCESANSPRO, getResources().getColor(R.color.black)), 0, 0, this, false);
        btn_no.y = (ScreenHeight() * 0.55f);
        btn_no.x = (ScreenWidth() / 2 + btn_no.getWidth());

        btn_share = new Instance(new Sprite(getResources().getString(R.string.Share), (int) getResources().getDimension(R.dimen.share), Forte, getResources().getColor(R.color.red)), 0, 0, this, false);
        // Puts the share text under the black circle Draw paints on the game-over screen. That
        // circle has centre H/2 and radius W/4, so y = H/2 + W/4 + h/2 leaves half a text height
        // of gap below it.
        btn_share.y = (ScreenHeight() / 2 + ScreenWidth() / 4 + btn_share.getHeight() / 2);
        btn_share.x = (ScreenWidth() / 2 - btn_share.getWidth() / 2);

        pipe = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.pipe), ScreenWidth() * 0.7f);
        spike = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.spike), ScreenHeight() * 0.06f, true);

        // Gift Instances
        Instance[] Gift = new Instance[6];
        Gift[GIFT1] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift1), ScreenWidth() * 0.2f), 500, 300, this, true, GIFT1);
        Gift[GIFT1].speedy = -ScreenHeight() * 0.01f;
        Gift[GIFT2] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift2), ScreenWidth() * 0.19f), 500, 300, this, true, GIFT2);
        Gift[GIFT2].speedy = -ScreenHeight() * 0.012f;
        Gift[GIFT3] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift3), ScreenWidth() * 0.21f), 500, 300, this, true, GIFT3);
        Gift[GIFT3].speedy = -ScreenHeight() * 0.014f;
        Gift[GIFT4] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift4), ScreenWidth() * 0.19f), 500, 300, this, true, GIFT4);
        Gift[GIFT4].speedy = -ScreenHeight() * 0.016f;
        Gift[BOMB] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.bomb), ScreenWidth() * 0.18f), 500, 300, this, true, BOMB);
        Gift[BOMB].speedy = -ScreenHeight() * 0.022f;
        Gift[GIFT5] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift5), ScreenWidth() * 0.19f), 500, 300, this, true, GIFT5);
        Gift[GIFT5].speedy = -ScreenHeight() * 0.018f;


        //Create gift Manager
        giftManager = new ObjectManager(Gift, this, true, GIFT1);
        //Time periods with the gifts they can spawn
        giftManager.add_timeperiod(0, 500, new Integer[]{GIFT1, GIFT2, GIFT3, GIFT4, GIFT5}, 70);
        giftManager.add_timeperiod(500, 2000, new Integer[]{GIFT1, GIFT3, GIFT2, GIFT4}, 90);
        giftManager.add_timeperiod(2000, 3000, new Integer[]{GIFT4, GIFT2, GIFT5, GIFT3}, 90);
        giftManager.add_timeperiod(3000, 4000, new Integer[]{GIFT1, GIFT5, GIFT4, BOMB}, 90);
        giftManager.add_timeperiod(4000, 5000, new Integer[]{GIFT2, GIFT3, BOMB, GIFT4}, 90);
        giftManager.add_timeperiod(5000, 7000, new Integer[]{GIFT3, GIFT2, BOMB, GIFT4, GIFT5}, 90);
        giftManager.add_timeperiod(7000, 9000, new Integer[]{GIFT1, GIFT2, GIFT3, BOMB, GIFT5}, 90);
        giftManager.add_timeperiod(9000, 10000000, new Integer[]{GIFT1, GIFT2, GIFT3, BOMB, GIFT4, GIFT5}, 90);
        //Bombs
        giftManager.add_timeperiod(0, 10000000, new Integer[]{BOMB}, 10);
    }

    /**
     * Called once per frame. Step, onTouch, BackPressed and GameOver all lock on this object, so a
     * touch never changes the live list or game_over while a frame is updating them.
     */
    @Override
    public synchronized void Step() {
        super.Step();
        if (state == MENU) {
            btn_leaderboard.Update();
            btn_start.Update();
            btn_sound.Update();
            btn_exit.Update();
            btn_share.Update();
        } else if (state == GAMEPLAY) {
            // Resetting on every frame without game_over means only an unbroken run of game-over
            // frames counts toward the delay.
            if (game_over == true) {
                gameover_counter++;
            } else {
                gameover_counter = 0;
            }
            if (gameover_counter > gameover_delay) {
                GameOver();
            }
            // Once game_over is set the manager is not updated, so objects hold still while the
            // delay runs.
            if (!game_over) {
                giftManager.update();
                for (int i = 0; i < giftManager.Objects_live.size(); i++) {
                    // A miss is any non-bomb object whose y is below the spike height. The
                    // game_over test inside the condition makes a second miss in the same frame
                    // skip the sound and the ad count.
                    if (giftManager.Objects_live.get(i).y < spike.getHeight() && giftManager.Objects_live.get(i).tag != BOMB && game_over == false) {
                        //If missed a gift
                        game_over = true;
                        if (sound_gameover != 0 && sound_muted == false) {
                            sp.play(sound_gameover, 1, 1, 0, 0, 1);
                        }
                        // Counts game overs. With the integer resource set to 3, for example, the
                        // third, sixth and every third game over after that open the interstitial,
                        // and each one resets the count.
                        ad_counter++;
                        if (ad_counter >= getResources().getInteger(R.integer.ad_shows_every_X_gameovers)) {
                            openInterstitialAd();
                            ad_counter = 0;
                        }
                    }
                    //If off-screen
                    if (giftManager.Objects_live.get(i).x > ScreenWidth() || giftManager.Objects_live.get(i).x < -giftManager.Objects_live.get(i).getWidth()) {
                        giftManager.Objects_live.remove(i);
                    }
                }
            }
        } else if (state == GAMEOVER) {
            btn_leaderboard.Update();
            btn_restart.Update();
            btn_sound.Update();
            btn_exit.Update();
        } else if (state == RESTART) {
            btn_yes.Update();
            btn_no.Update();
        }
    }

    @Override
    public synchronized void onAccelerometer(PointF Velocity) {

    }

    /**
     * Because Step only updates yes/no in RESTART, gifts freeze while the prompt shows, and Draw
     * still paints them under the overlay. Pressing Back again resumes the round where it stopped.
     */
    @Override
    public synchronized void BackPressed() {
        if (state == MENU) {
            Exit();
        } else if (state == GAMEPLAY) {
            state = RESTART;
            StopMusic();
        } else if (state == RESTART) {
            state = GAMEPLAY;
            if (music_muted == false) {
                PlayMusic();
            }
        } else if (state == GAMEOVER) {
            state = MENU;
        }
    }

    /**
     * On the menu and game-over screens, a press starts each button's mode-1 scale animation and a
     * release starts its mode-2 one. Start and sound act only in the listener once mode 2 is
     * reported, while leaderboard, exit, restart and share act at once on release.
     */
    @Override
    public synchronized void onTouch(float TouchX, float TouchY, MotionEvent me) {
        if (state == MENU) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (btn_start.isTouched(me)) {
                    btn_start.animateScale(120, 5, 1);
                }
                if (btn_sound.isTouched(me)) {
                    btn_sound.animateScale(120, 8, 1);
                }
                // The leaderboard button only reacts when the app_id string is non-empty, the same
                // test Draw uses to show it.
                if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_leaderboard.isTouched(me)) {
                        btn_leaderboard.animateScale(120, 8, 1);
                    }
                }
                if (btn_exit.isTouched(me)) {
                    btn_exit.animateScale(120, 8, 1);
                }
            }
            if (me.getAction() == MotionEvent.ACTION_UP) {
                // The release animation runs on every button whether or not the finger is on it;
                // isTouched or the listener decides whether anything happens.
                btn_leaderboard.animateScale(100, 10, 2);
                if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_leaderboard.isTouched(me)) {
                        if (sound_button != 0 && sound_muted == false) {
                            sp.play(sound_button, 1, 1, 0, 0, 1);
                        }
                        leaderboardmanager.OpenLeaderboard(getResources().getString(R.string.leaderboard_id));
                    }
                }
                btn_start.animateScale(100, 10, 2);
                btn_start.setAnimationReadyListener(new Instance.AnimationReadyListener() {
                    @Override
                    public void onAnimationReady(int mode) {
                        if (mode == 2) {
                            // StartGame runs only when rateWithCounter returns false; when it
                            // returns true the game does not start on this tap.
                            if (Rate.rateWithCounter(activity) == false) {//time to start game
                                StartGame();
                            }
                            if (sound_button != 0 && sound_muted == false) {
                                sp.play(sound_button, 1, 1, 0, 0, 1);
                            }
                        }
                    }
                });
                btn_sound.animateScale(100, 8, 2);
                btn_sound.setAnimationReadyListener(new Instance.AnimationReadyListener() {
                    @Override
                    public void onAnimationReady(int mode) {
                        if (mode == 2) {
                            toggleSound();
                        }
                    }
                });
                btn_exit.animateScale(100, 8, 2);
                // Unlike start, exit does not wait for the animation to finish.
                if (btn_exit.isTouched(me)) {
                    Exit();
                }
            }
        } else if (state == RESTART) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (btn_no.isTouched(me)) {
                    btn_no.Highlight(getResources().getColor(R.color.red));
                }
                if (btn_yes.isTouched(me)) {
                    btn_yes.Highlight(getResources().getColor(R.color.red));
                }
            }
            if (me.getAction() == MotionEvent.ACTION_UP) {
                btn_no.unHighlight();
                btn_yes.unHighlight();
                // Both highlights are cleared before the tests, so a release outside both buttons
                // still removes the red from whichever was pressed.
                if (btn_no.isTouched(me)) {
                    state = GAMEPLAY;
                    if (sound_button != 0 && sound_muted == false) {
                        sp.play(sound_button, 1, 1, 0, 0, 1);
                    }
                    if (music_muted == false) {
                        PlayMusic();
                    }
                }
                if (btn_yes.isTouched(me)) {
                    // Returning to the menu skips GameOver, so the score of the abandoned round is
                    // not submitted. Music stays stopped, because BackPressed already stopped it.
                    state = MENU;
                    if (sound_button != 0 && sound_muted == false) {
                        sp.play(sound_button, 1, 1, 0, 0, 1);
                    }
                }
            }
        } else if (state == GAMEOVER) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (btn_sound.isTouched(me)) {
                    btn_sound.animateScale(120, 8, 1);
                }
                if (btn_leaderboard.isTouched(me)) {
                    btn_leaderboard.animateScale(120, 8, 1);
                }
                if (btn_restart.isTouched(me)) {
                    btn_restart.animateScale(120, 8, 1);
                }
                if (btn_share.isTouched(me)) {
                    btn_share.Highlight(getResources().getColor(R.color.green));
                }
            }
            if (me.getAction() == MotionEvent.ACTION_UP) {
                btn_leaderboard.animateScale(100, 10, 2);
                if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_leaderboard.isTouched(me)) {
                        if (sound_button != 0 && sound_muted == false) {
                            sp.play(sound_button, 1, 1, 0, 0, 1);
                        }
                        leaderboardmanager.OpenLeaderboard(getResources().getString(R.string.leaderboard_id));
                    }
                }
                btn_sound.animateScale(100, 8, 2);
                btn_sound.setAnimationReadyListener(new Instance.AnimationReadyListener() {
                    @Override
                    public void onAnimationReady(int mode) {
                        if (mode == 2) {
                            toggleSound();
                        }
                    }
                });
                btn_restart.animateScale(100, 8, 2);
                if (btn_restart.isTouched(me)) {
                    StartGame();
                }
                btn_share.unHighlight();
                if (btn_share.isTouched(me)) {
                    share();
                }
            }
        } else if (state == GAMEPLAY) {
            // Taps are ignored from the moment game_over is set until StartGame clears it.
            if (game_over == false) {
                // getAction covers the first finger. Extra fingers send ACTION_POINTER_DOWN with
                // the pointer index packed into the action, so that case needs getActionMasked.
                if (me.getAction() == MotionEvent.ACTION_DOWN || me.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {//if screen is touched
                    // Every live object under the touch is handled, so one tap can score several
                    // overlapping gifts.
                    for (int i = 0; i < giftManager.Objects_live.size(); i++) {
                        if (giftManager.Objects_live.get(i).isTouched(me)) {
                            // A tag of GIFTn is worth n points; for example, a GIFT5 tap adds 5.
                            // BOMB's tag is 4 but it scores nothing, since no points branch tests
                            // it.
                            if (giftManager.Objects_live.get(i).tag == GIFT1) {
                                score++;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT2) {
                                score += 2;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT3) {
                                score += 3;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT4) {
                                score += 4;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT5) {
                                score += 5;
                            }
                            if (giftManager.Objects_live.get(i).tag == BOMB) {
                                game_over = true;
                                if (sound_gameover != 0 && sound_muted == false) {
                                    sp.play(sound_gameover, 1, 1, 0, 0, 1);
                                }
                                ad_counter++;
                                if (ad_counter >= getResources().getInteger(R.integer.ad_shows_every_X_gameovers)) {
                                    openInterstitialAd();
                                    ad_counter = 0;
                                }
                            }
                            //Push it sideways in a random direction
                            if (Math.random() > 0.5) {
                                giftManager.Objects_live.get(i).accelerationx = -dpToPx(10);
                            } else {
                                giftManager.Objects_live.get(i).accelerationx = dpToPx(10);
                            }
                            //Highlight it
                            giftManager.Objects_live.get(i).Highlight(getResources().getColor(R.color.red));

                            // Math.random is below 1, so the index is 0 to 2; for example, 0.99 ×
                            // 3 = 2.97 truncates to 2.
                            int random_sound = (int) (Math.random() * sound_gifts.length);
                            if (sound_gifts[random_sound] != 0 && sound_muted == false) {
                                sp.play(sound_gifts[random_sound], 1, 1, 0, 0, 1);
                            }
                        }
                    }
                }
                // Lifting any finger clears the highlight on every live object, not only the ones
                // that were tapped.
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < giftManager.Objects_live.size(); i++) {
                        giftManager.Objects_live.get(i).unHighlight();
                    }
                }
            }
        }
    }

    //Start New Game
    public void StartGame() {
        // The manager's restart and the cleared list make sure no object from the last round
        // remains. game_over must be cleared before state becomes GAMEPLAY, or Step would count
        // the old game over and end the new round after the delay.
        giftManager.restart();
        giftManager.Objects_live.clear();
        score = 0;
        cameraY = 0;
        cameraX = 0;
        // Read from the leaderboard to fill the "Top" line shown during play.
        best_score = leaderboardmanager.getTopScore(getResources().getString(R.string.leaderboard_id));
        game_over = false;
        state = GAMEPLAY;
        if (music_muted == false) {
            PlayMusic();
        }
    }

    //Game over
    synchronized public void GameOver() {
        // Reached from Step after the delay and from the ad-close listener. It rereads the top
        // score after submitting, so the game-over screen can show a new best at once. Setting
        // GAMEOVER stops Step from calling this again.
        StopMusic();
        leaderboardmanager.updateScore(score, true, getResources().getString(R.string.leaderboard_id));
        best_score = leaderboardmanager.getTopScore(getResources().getString(R.string.leaderboard_id));
        state = GAMEOVER;
    }

    //Sharing
    public void share() {
        // Draws the play field with its score into an off-screen bitmap by briefly setting state
        // to GAMEPLAY, so Draw paints the field instead of the game-over screen. The state is then
        // restored before anything else reads it. A full-screen ARGB_8888 bitmap takes 4 bytes per
        // pixel, about 8.3 MB at 1080 × 1920.
        Share sharer = new Share();
        //Take a screenshot of the game
        screenshot = Bitmap.createBitmap(ScreenWidth(), ScreenHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(screenshot);
        int temp_state = state;
        state = GAMEPLAY;
        Draw(canvas);
        state = temp_state;
        //Share screenshot
        sharer.share_screenshot(this, screenshot);
    }

    // Sound controllers
    //Play music
    public void PlayMusic() {
        if (music_muted == false) {
            // A fresh player is created on every call, so the old one is released first, and
            // music loops at 40% volume.
            if (music != null) {
                music.release();
            }
            music = MediaPlayer.create(activity, R.raw.music);
            music.start();
            music.setVolume(0.4f, 0.4f);//music volume
            music.setLooping(true);
        }
    }

    //Stop music
    public void StopMusic() {
        // A stopped MediaPlayer cannot start again without being prepared, which is why PlayMusic
        // makes a new player instead of restarting this one.
        if (music != null) {
            music.stop();
        }
    }

    //Toggle music
    public void toggleMusic() {
        // Affects music only; unmuting starts playback right away.
        if (music_muted == true) {
            music_muted = false;
            PlayMusic();
        } else {
            music_muted = true;
            StopMusic();
        }
    }

    //Toggle SoundFx
    public void toggleSoundFx() {
        // Affects effects only, and swaps the button's sprite to match.
        if (sound_muted == true) {
            sound_muted = false;
            btn_sound.sprite = sound_on_sprite;
        } else {
            sound_muted = true;
            btn_sound.sprite = sound_off_sprite;
        }
    }

    //Toggle Sound
    public void toggleSound() {
        // Mutes or unmutes effects and music together. Unmuting does not start music by itself;
        // music plays the next time PlayMusic is called, for example by StartGame.
        if (sound_muted == true) {
            sound_muted = false;
            music_muted = false;
            btn_sound.sprite = sound_on_sprite;
        } else {
            sound_muted = true;
            music_muted = true;
            btn_sound.sprite = sound_off_sprite;
            StopMusic();
        }
    }

    /**
     * Repaints the whole screen each call: background first, then the parts for the current state,
     * then super.Draw on top of them.
     */
    @Override
    public void Draw(Canvas canvas) {
        //Draw Background
        canvas.drawRect(0, 0, ScreenWidth(), ScreenHeight(), Background_Paint);

        if (state == MENU) {
            // A red band across the full width, from 20% to 80% of the start button's height,
            // behind the button. The game-over screen draws the same band at the same spot.
            canvas.drawRect(0, btn_start.y + btn_start.getHeight() * 0.2f, ScreenWidth(), btn_start.y + btn_start.getHeight() * 0.8f, red_Paint);
            btn_start.draw(canvas);
            if (getResources().getString(R.string.app_id).length() > 0) {
                btn_leaderboard.draw(canvas);
            }
            btn_sound.draw(canvas);
            btn_exit.draw(canvas);
            //Draw Title
            canvas.drawText(getResources().getString(R.string.Title), ScreenWidth() / 2 - Title_Paint.measureText(getResources().getString(R.string.Title)) / 2, ScreenHeight() * 0.1f, Title_Paint);

            Rect bounds = new Rect();
            Title_Paint.getTextBounds(getResources().getString(R.string.Title), 0, getResources().getString(R.string.Title).length(), bounds);
            //Draw subTitle
            canvas.drawText(getResources().getString(R.string.Subtitle), ScreenWidth() / 2 - subTitle_Paint.measureText(getResources().getString(R.string.Subtitle)) / 2, ScreenHeight() * 0.1f + bounds.height() * 1.5f, subTitle_Paint);
        } else if (state == GAMEPLAY || state == RESTART) {
            //Draw spikes
            for (int x = 0; x < ScreenWidth() / spike.getWidth() + 1; x++) {
                spike.draw(canvas, spike.getWidth() * x, ScreenHeight() - spike.getHeight());
            }
            //Draw Objects
            giftManager.drawObjects(canvas);

            //Draw pipe
            pipe.draw(canvas, ScreenWidth() / 2 - pipe.getWidth() / 2, 0);

            Rect bounds = new Rect();
            score_paint.getTextBounds("" + score, 0, ("" + score).length(), bounds);

            Rect bounds_2 = new Rect();
            score_text_Paint.getTextBounds(getResources().getString(R.string.Top) + " " + best_score, 0, (getResources().getString(R.string.Top) + " " + best_score).length(), bounds_2);
            //Draw Score
            canvas.drawText("" + score, ScreenWidth() / 2 - bounds.width() / 2, pipe.getHeight() / 2, score_paint);
            //Draw best score
            canvas.drawText(getResources().getString(R.string.Top) + " " + best_score, ScreenWidth() / 2 - bounds_2.width() / 2, pipe.getHeight() / 2 + bounds.height() / 2 + bounds_2.height() * 0.5f, score_text_Paint);

            // The prompt is drawn over the frozen play field, which the overlay paint covers
            // first.
            if (state == RESTART) {
                //Cover the screen under the restart popup
                canvas.drawRect(0, 0, ScreenWidth(), ScreenHeight(), menu_background_Paint);
                //Draw restart question
                canvas.drawText(getResources().getString(R.string.exit_question), ScreenWidth() / 2 - restart_Paint.measureText(getResources().getString(R.string.exit_question)) / 2, ScreenHeight() * 0.45f, restart_Paint);//Restart text
                //Draw buttons
                btn_no.draw(canvas);
                btn_yes.draw(canvas);
            }
        } else if (state == GAMEOVER) {
            canvas.drawRect(0, btn_start.y + btn_start.getHeight() * 0.2f, ScreenWidth(), btn_start.y + btn_start.getHeight() * 0.8f, red_Paint);

            Rect bounds = new Rect();
            Title_Paint.getTextBounds(getResources().getString(R.string.game_over), 0, getResources().getString(R.string.game_over).length(), bounds);
            //Draw Title
            canvas.drawText(getResources().getString(R.string.game_over), ScreenWidth() / 2 - bounds.width() / 2, pipe.getHeight() / 2 + bounds.height() / 2, Title_Paint);

            //Draw circle
            canvas.drawCircle(ScreenWidth() / 2, ScreenHeight() / 2, ScreenWidth() / 4, black_Paint);

            // The same Rect is reused, and its title measurement is overwritten by the score's.
            score_paint.getTextBounds("" + score, 0, ("" + score).length(), bounds);
            //Draw Score
            canvas.drawText("" + score, ScreenWidth() / 2 - bounds.width() / 2, ScreenHeight() * 0.5f + bounds.height() * 0.5f, score_paint);

            Rect bounds_2 = new Rect();
            score_text_Paint.getTextBounds(getResources().getString(R.string.Top) + " " + best_score, 0, (getResources().getString(R.string.Top) + " " + best_score).length(), bounds_2);
            //Draw best score
            canvas.drawText(getResources().getString(R.string.Top) + " " + best_score, ScreenWidth() / 2 - bounds_2.width() / 2, ScreenHeight() * 0.5f + bounds.height() / 2 + bounds_2.height() * 2.0f, score_text_Paint);

            // The game-over screen offers restart, leaderboard, sound and share; exit is not drawn
            // here.
            btn_restart.draw(canvas);
            if (getResources().getString(R.string.app_id).length() > 0) {
                btn_leaderboard.draw(canvas);
            }
            btn_sound.draw(canvas);
            btn_share.draw(canvas);
        }
        super.Draw(canvas);
    }

    //Receive callbacks from leaderboards
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on to the leaderboard manager after the base class has handled
        // it.
        super.onActivityResult(requestCode, resultCode, data);
        leaderboardmanager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Music comes back only if onPause stopped it during play. A pause on any other screen, or
        // with music already muted, leaves nothing to restore.
        super.onResume();
        //Check if the game was paused and continue the music
        if (musicpaused) {
            music_muted = false;
            PlayMusic();
            musicpaused = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No game field is written to the bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        //Whenever game pause while in game mode. stop music
        if (music_muted == false && state == GAMEPLAY) {
            music_muted = true;
            StopMusic();
            musicpaused = true;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released and the pool is released; neither may be used after
        // this.
        StopMusic();
        if (music != null) {
            music.release();
        }
        sp.release();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the start event to the leaderboard manager after the base class.
        leaderboardmanager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop event to the leaderboard manager after the base class.
        leaderboardmanager.onStop();
    }

}
