/*
 * Pages are built from two string resource arrays: titles sets the page count, and texts is read
 * at the same index. The Next button steps forward, and its label changes to the done text on the
 * last page. Next on the last page, Skip and Back all go through leaveTour, which clears the
 * first-start flag and then picks an exit based on the intent extras.
 */
package com.obvara.android.obvara.ui.tour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.AppHelper;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.WelcomeActivity;

/**
 * The app's tour: a few pages the user swipes or steps through. Leaving it records that it was
 * seen; opened at first start (no extra) it then leads to the welcome screen, opened from the
 * welcome screen or the settings it goes back there.
 */
public class TourActivity extends MitoActionBarActivity {

    private ViewPager pager;
    private TextView nextButton;
    /**
     * Its length is the page count used by both getCount and isLastPage.
     */
    private String[] titles;
    /**
     * Read at the same index as titles, so it must have at least as many entries or a missing page
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] texts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        titles = getResources().getStringArray(R.array.tour_page_titles);
        texts = getResources().getStringArray(R.array.tour_page_texts);

        pager = (ViewPager) findViewById(R.id.tour_pager);
        nextButton = (TextView) findViewById(R.id.tour_next);
        pager.setAdapter(new TourPagerAdapter());
        // Keeps the label in step when the user swipes, not only when the button is pressed.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });
        // Sets the label for the starting page; with a single page it already shows the done text.
        updateNextButton();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastPage()) {
                    leaveTour();
                } else {
                    // Reached only when the current page is not the last, so this never steps past
                    // the end.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        findViewById(R.id.tour_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTour();
            }
        });
    }

    private boolean isLastPage() {
        // With 4 titles the last page is index 3.
        return pager.getCurrentItem() == titles.length - 1;
    }

    private void updateNextButton() {
        nextButton.setText(isLastPage() ? R.string.tour_done : R.string.tour_next);
    }

    private void leaveTour() {
        // Runs before the branch, so every exit path clears the flag.
        AppHelper.getInstance(this).setFirstStartUpFlag(false);
        Intent intent = getIntent();
        // The settings extra is checked first, so it wins if both extras are true.
        if (intent.getBooleanExtra("extra_from_settings", false)) {
            finishWithSlideFromTop();
        } else if (intent.getBooleanExtra("extra_from_welcome", false)) {
            // No new activity is started; the screen that launched the tour is shown again.
            finish();
            MitoAnimationHelper.fade(this);
        } else {
            // The welcome screen is started before finish so that a screen is ready, and fade
            // applies to this transition.
            startActivity(new Intent(this, WelcomeActivity.class));
            MitoAnimationHelper.fade(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the tour the same way Skip does instead of going to the previous page.
        leaveTour();
    }

    @Override
    public String getScreenName() {
        return "tour";
    }

    /**
     * One centred text page per title.
     */
    private class TourPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(TourActivity.this);
            page.setGravity(Gravity.CENTER);
            // Padding is in pixels, while setTextSize(18) uses scaled pixels.
            page.setPadding(48, 48, 48, 48);
            page.setTextSize(18);
            page.setText(titles[position] + "\n\n" + texts[position]);
            // The adapter must add the view itself; returning the same view as the key is what
            // lets isViewFromObject match it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
