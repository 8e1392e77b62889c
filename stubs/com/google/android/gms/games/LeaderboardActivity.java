// Stand-in for the Play Games leaderboard screen: the board's name and the best score submitted to it.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LeaderboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String board = getIntent().getStringExtra("leaderboard");
        TextView text = new TextView(this);
        text.setTextSize(24);
        text.setText(board + "\n" + (Games.boards(this).contains(board) ? "Best: " + Games.boards(this).getLong(board, 0) : "No scores yet"));
        setContentView(text);
    }
}
