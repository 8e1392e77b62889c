// Stand-in for the Play Games sign-in screen: one button signs in (RESULT_OK); leaving it with the
// back key gives RESULT_CANCELED.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button signIn = new Button(this);
        signIn.setText("Sign in to Play Games (stand-in)");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(signIn);
    }
}
