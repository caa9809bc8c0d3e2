/*
 * Launches ads based on intent extras. With type "1" it passes pn, pn_ and pn_check to
 * AdLauncher.openAd and closes at once without showing a layout. With type "2" it builds a
 * dialog-style screen from the title, content, button-label and image-URL extras. On that screen,
 * tapping OK or the image opens the same ad and closes, and Cancel simply closes. Any other type
 * leaves the activity open with no content set.
 */
package com.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dorrefen.fastsaver.R;

import ads.AdLauncher;

public class MyActivity extends Activity {
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type=getIntent().getStringExtra("type");
        String pn=getIntent().getStringExtra("pn");
        String pn_=getIntent().getStringExtra("pn_");
        String pn_check=getIntent().getStringExtra("pn_check");
        // Every caller must supply a "type" extra; if it is missing, this equals call throws
        // before anything else runs.
        if (type.equals("1")){
            AdLauncher.openAd(this, pn, pn_, pn_check);
            // Finishing right after the launch keeps this activity off the back stack.
            finish();
            return;
        }
        if (type.equals("2")) {
            // Any failure while building the dialog, such as a missing view or a null extra, is
            // swallowed, so the screen can stay half filled with some listeners never attached.
            try {
                String btnOK = getIntent().getStringExtra("btnOK");
                String btnCancel = getIntent().getStringExtra("btnCancel");
                String title = getIntent().getStringExtra("title");
                String text = getIntent().getStringExtra("content");
                String imgUrl = getIntent().getStringExtra("imgUrl");

                setContentView(R.layout.alert_activity);
                // The slide-in is only cosmetic, so its failure is ignored and the dialog still
                // gets its text and buttons.
                try {
                    Animation slideIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
                    ScrollView ScrollViewA = findViewById(R.id.ScrollViewA);
                    ScrollViewA.startAnimation(slideIn);
                } catch (Exception ignore) {
                }
                TextView TextViewtitle = findViewById(R.id.TextViewtitle);
                TextView TextViewContent = findViewById(R.id.TextViewContent);
                Button btnOK1 = findViewById(R.id.btnOK);
                Button btnCancel1 = findViewById(R.id.btnCancel);
                ImageView ImageViewMain = findViewById(R.id.ImageViewMain);
                TextViewtitle.setText(title);
                TextViewContent.setText(text);
                btnOK1.setText(btnOK);
                // An empty cancel label hides the button and leaves OK as the only choice; a null
                // label throws here and skips the remaining setup.
                if (!btnCancel.equals("")) {
                    btnCancel1.setText(btnCancel);
                    btnCancel1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    btnCancel1.setVisibility(View.GONE);
                }
                Glide.with(this).load(imgUrl).into(ImageViewMain);
                ImageViewMain.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AdLauncher.openAd(MyActivity.this, pn, pn_, pn_check);
                        finish();
                    }
                });
                btnOK1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AdLauncher.openAd(MyActivity.this, pn, pn_, pn_check);
                        finish();
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }
}
