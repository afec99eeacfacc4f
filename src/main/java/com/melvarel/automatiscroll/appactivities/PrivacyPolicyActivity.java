/*
 * Sets up a toolbar with a white-tinted back arrow above the privacy policy layout. Both that
 * arrow and the system back key lead to one path, which explicitly starts the main screen with a
 * FROM extra of PrivacyPolicy and finishes this one.
 */
package com.melvarel.automatiscroll.appactivities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melvarel.automatiscroll.R;

/**
 * Shows the app's privacy policy, a string resource, under a toolbar with a back arrow.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and null before it runs.
     */
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_privacy_policy);
        toolbar = findViewById(R.id.privacy_policy_toolbar);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy_title));
        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        // The getSupportActionBar calls below depend on this toolbar being installed as the action
        // bar first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The back icon is wrapped and tinted white, then set as the navigation icon, replacing
        // the default up arrow enabled by the two calls above.
        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_img_back, null));
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the overridden onBackPressed, so the arrow and the back key behave
                // the same.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen explicitly rather than using default back behaviour; the FROM
        // extra tells ScrollMainActivity which screen it came from.
        Intent intent = new Intent(this, ScrollMainActivity.class);
        intent.putExtra("FROM", "PrivacyPolicy");
        startActivity(intent);
        finish();
    }
}
