/*
 * Plays a looping how-it-works animation by swapping numbered drawables in an ImageView from a
 * Handler that reposts itself. Each message shows the current frame, then either steps one frame
 * after 25 ms or, at key frames, holds for a second and jumps ahead. onStart and onResume start
 * the loop, and clearing shouldRunAnimation in onPause, onBackPressed or onDestroy stops it after
 * the next message.
 */
package com.obvara.android.obvara.ui.postbutton.howitworks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

public class PostButtonHowItWorksActivity extends MitoActionBarActivity {

    private boolean shouldRunAnimation;
    private int animationFrame;
    private ImageView imageView;
    /**
     * Frame sequence traced from 0: show 0, hold 1 s, jump to 60; step 60 to 72; hold at 72 and
     * jump to 138; step to 154, hold, jump to 214; step to 233, hold, jump to 296; step up to 386,
     * after which the frame wraps to 0.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            displayBitmap();
            int time = 1;
            if (animationFrame == 0 || animationFrame == 72 || animationFrame == 154 || animationFrame == 233 || animationFrame == 387) {
                if (animationFrame == 0 || animationFrame == 154) {
                    animationFrame += 60;
                }
                if (animationFrame == 72) {
                    animationFrame += 66;
                }
                if (animationFrame == 233) {
                    animationFrame += 63;
                }
                time = 1000;
            } else {
                animationFrame++;
                time = 25;
            }

            if (animationFrame == 387) {
                animationFrame = 0;
            }

            // Once the flag is false, the loop stops after the pending message. onResume restarts
            // it when no message is pending.
            if (shouldRunAnimation) {
                sendEmptyMessageDelayed(0, time);
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_button_howitworks);
        shouldRunAnimation = true;
    }


    private void displayBitmap() {
        // Frame 72 loads drawable how_it_works_72; imageView must already be set by onStart before
        // the first message runs.
        int id = getResources().getIdentifier("how_it_works_" + animationFrame, "drawable", getPackageName());

        imageView.setImageResource(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        imageView = (ImageView) findViewById(R.id.animationImage);
        // Clearing pending messages first keeps a restart from running two loops at once.
        animationHandler.removeMessages(0);
        animationHandler.sendEmptyMessage(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        shouldRunAnimation = true;
        if (!animationHandler.hasMessages(0)) {
            animationHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        shouldRunAnimation = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MitoAnimationHelper.fade(this);
        shouldRunAnimation = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shouldRunAnimation = false;
    }

    @Override
    public String getScreenName() {
        return "how_switch_works";
    }
}
