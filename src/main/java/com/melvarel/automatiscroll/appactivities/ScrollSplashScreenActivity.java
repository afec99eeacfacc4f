/*
 * Shows the splash layout, then after 3000 ms opens ScrollMainActivity with FROM set to
 * SplashScreen and finishes itself.
 */
package com.melvarel.automatiscroll.appactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.melvarel.automatiscroll.R;

public class ScrollSplashScreenActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_splash);
        // The delayed task runs on the main thread's looper. Calling finish means back does not
        // return to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ScrollSplashScreenActivity.this, ScrollMainActivity.class);
                intent.putExtra("FROM", "SplashScreen");
                startActivity(intent);
                finish();
            }
        }, 3000);
    }
}
