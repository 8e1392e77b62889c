// Stand-in for Google Play Games services, which cannot be had here: its own sign-in and leaderboard
// screens, and boards kept on the device that hold the best score submitted to each.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Games {

    static SharedPreferences boards(Context context) {
        return context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
    }

    public static Intent getSignInIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    public static Intent getLeaderboardIntent(Context context, String leaderboardId) {
        return new Intent(context, LeaderboardActivity.class).putExtra("leaderboard", leaderboardId);
    }

    public static void submitScore(Context context, String leaderboardId, long score) {
        // A higher score always wins here, though a real leaderboard can rank lower scores first.
        if (!boards(context).contains(leaderboardId) || score > boards(context).getLong(leaderboardId, 0)) {
            boards(context).edit().putLong(leaderboardId, score).apply();
        }
    }
}
