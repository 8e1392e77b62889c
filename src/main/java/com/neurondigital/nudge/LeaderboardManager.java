/*
 * Tracks sign-in with a flag in a private preferences file. LogIn starts the sign-in activity,
 * onActivityResult records success and sets connected, and onStart and onStop raise and drop
 * connected from that flag. updateScore and getTopScore keep each board's best as an int under the
 * board's id in the same file. Scores are submitted, and the board screen is opened, only while
 * connected.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.gms.games.Games;

/**
 * Play Games sign-in and leaderboards for an activity, which hands on its onStart, onStop and
 * onActivityResult. The best score of each board is also kept on the device, so it is there
 * without sign-in and is submitted once signed in. An empty app id turns sign-in off.
 */
public class LeaderboardManager {
    /**
     * Request code for the sign-in activity; onActivityResult ignores results that carry any other
     * code.
     */
    static final int SIGN_IN = 9001;
    Activity activity;
    String appId;
    String error, success;
    String[] leaderboardIds;
    boolean connected = false;
    SharedPreferences prefs;

    public LeaderboardManager(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        prefs = activity.getSharedPreferences("leaderboards", Activity.MODE_PRIVATE);
    }

    // Signs in unless the player already has; the messages are toasted with the result, and the
    // kept best of each listed board is submitted then.
    public void LogIn(String error, String success, String[] leaderboardIds) {
        this.error = error;
        this.success = success;
        this.leaderboardIds = leaderboardIds;
        // Skips the sign-in screen once a past sign-in was recorded; onStart reconnects from that
        // flag instead.
        if (appId.length() > 0 && !prefs.getBoolean("signed_in", false)) {
            activity.startActivityForResult(Games.getSignInIntent(activity), SIGN_IN);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SIGN_IN) {
            return;
        }
        // Only RESULT_OK counts as success; any other result, a cancel included, toasts the error
        // message. This relies on LogIn having set the messages and board ids before the result
        // arrives. Boards with no kept score are skipped.
        if (resultCode == Activity.RESULT_OK) {
            prefs.edit().putBoolean("signed_in", true).apply();
            connected = true;
            Toast.makeText(activity, success, Toast.LENGTH_SHORT).show();
            for (String id : leaderboardIds) {
                if (prefs.contains(id)) {
                    Games.submitScore(activity, id, getTopScore(id));
                }
            }
        } else {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        }
    }

    public void onStart() {
        connected = appId.length() > 0 && prefs.getBoolean("signed_in", false);
    }

    public void onStop() {
        connected = false;
    }

    // Keeps score when it beats the kept best (higher or lower, as told), and submits the best.
    public void updateScore(int score, boolean higherIsBetter, String leaderboardId) {
        int best = getTopScore(leaderboardId);
        // An absent key always counts as beaten, because getTopScore returns 0 for it and a first
        // score of 0 or below would otherwise be lost. For example, scores 5, 3, 8 with higher
        // better keep 5, 5, 8.
        if (!prefs.contains(leaderboardId) || (higherIsBetter ? score > best : score < best)) {
            prefs.edit().putInt(leaderboardId, score).apply();
        }
        if (connected) {
            // Submits the kept best, not the score passed in, so a worse run resubmits the old
            // best.
            Games.submitScore(activity, leaderboardId, getTopScore(leaderboardId));
        }
    }

    public int getTopScore(String leaderboardId) {
        return prefs.getInt(leaderboardId, 0);
    }

    /**
     * When not connected, this opens sign-in instead; a successful sign-in then does not open the
     * board by itself.
     */
    public void OpenLeaderboard(String leaderboardId) {
        if (connected) {
            activity.startActivity(Games.getLeaderboardIntent(activity, leaderboardId));
        } else {
            activity.startActivityForResult(Games.getSignInIntent(activity), SIGN_IN);
        }
    }
}
