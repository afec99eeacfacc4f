/*
 * Shows a two-step instruction screen with a banner ad. The first tap on the Next image switches
 * to the second instruction image and an OK image. The second tap takes the back path, which opens
 * ScrollMainActivity with FROM set to Instruction and then finishes this activity. When the shared
 * AppController shows an interstitial ad, that navigation waits until the ad is closed. The
 * toolbar up arrow appears only when the INTENT_FROM extra is MainMultipleTime or is absent.
 */
package com.melvarel.automatiscroll.appactivities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melvarel.automatiscroll.AppController;
import com.melvarel.automatiscroll.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ScrollInstructionActivity extends AppCompatActivity implements View.OnClickListener {

    public String from;

    public Toolbar toolbar;
    public ImageView imginstructionHelp, NextOkImage;
    public boolean next = true;

    /**
     * Must run after setContentView and after from has been set, because it reads views and
     * compares from.
     */
    private void findById() {

        toolbar = findViewById(R.id.instructions_toolbar);
        toolbar.setTitle(getResources().getString(R.string.text_activity_instruction));
        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);

        // The comparison ignores case; any other value leaves the toolbar without an up arrow.
        if (from.equalsIgnoreCase("MainMultipleTime")) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            //Change Back Button Color
            Drawable upArrow = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_img_back, null));
            DrawableCompat.setTint(upArrow, getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationIcon(upArrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The up arrow goes through onBackPressed, so it takes the same ad and
                    // navigation path as the back key.
                    onBackPressed();
                }
            });
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        imginstructionHelp = findViewById(R.id.imginstructionHelp);
        NextOkImage = findViewById(R.id.NextOkImage);
        NextOkImage.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_instructions);

        from = getIntent().getStringExtra("INTENT_FROM");
        // A missing extra is treated as MainMultipleTime, so the up arrow is shown.
        if (from == null) {
            from = "MainMultipleTime";
        }

        findById();

        AdView adView = findViewById(R.id.banner1);
        AdRequest adRequest= new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Returns true only when the shared counter reaches a multiple of four and an ad was
        // loaded and shown.
        if (AppController.getInstance().requestNewInterstitial()) {
            // This listener replaces the controller's reload-on-close listener, which is why it
            // calls LoadAds itself.
            AppController.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AppController.getInstance().LoadAds();
                    // Navigation waits until the ad is closed, so this activity stays beneath the
                    // ad until then.
                    Intent intent = new Intent(ScrollInstructionActivity.this, ScrollMainActivity.class);
                    intent.putExtra("FROM", "Instruction");
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });
        } else {
            // When no ad was shown, this opens the same screen with the same extra immediately.
            Intent intent = new Intent(ScrollInstructionActivity.this, ScrollMainActivity.class);
            intent.putExtra("FROM", "Instruction");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.NextOkImage:
                // next is true only before the first tap, and clearing it sends the second tap to
                // onBackPressed.
                if (next) {
                    // Clears the image first, then sets the second-step drawable.
                    imginstructionHelp.setImageResource(0);
                    imginstructionHelp.setImageResource(R.drawable.instction_image_two);

                    NextOkImage.setImageResource(0);
                    NextOkImage.setImageResource(R.drawable.img_help_ok);
                    next = false;
                } else {
                    onBackPressed();
                }
                break;
        }
    }
}
