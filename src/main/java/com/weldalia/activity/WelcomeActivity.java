/*
 * Runs a three-slide introduction pager, then hands off to the home screen. onCreate inflates
 * activity_welcome and calls initUI, which binds the views, gives the pager an adapter that
 * inflates one layout per entry of mLayouts, and wires the Back, Skip and Next buttons. Each page
 * change goes through viewPagerPageChangeListener, which calls addBottomDots to redraw the dot row
 * and set Back and Skip visibility, then picks the Next label. Next on the last slide, or Skip,
 * starts HomeActivity and finishes this screen, while the system back key opens
 * SelectLanguageActivity instead.
 */
package com.weldalia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.booking.rtlviewpager.RtlViewPager;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

public class WelcomeActivity extends MainActivity {

    private SPreference mPref;
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    private TextView[] mDots;
    private ImageView mBack;
    private TextView mBtnSkip;
    private Button mBtnNext;

    /**
     * Slide layout ids in page order; its length sets the adapter's page count and the number of
     * dots, and the Next, Back and last-page checks all compare against it.
     */
    private int[] mLayouts;
    private MyViewPagerAdapter myViewPagerAdapter;


    /**
     * Must run after setContentView, since every findViewById here reads views from
     * activity_welcome.
     */
    void initUI() {
        mPref = new SPreference(getApplicationContext());
        if (mPref.getLeng().equals("ar")) {
            mViewPager = new RtlViewPager(this);
        }

        mBack = findViewById(R.id.back);
        mBack.setVisibility(View.GONE);
        mViewPager = findViewById(R.id.view_pager);
        mDotsLayout = findViewById(R.id.layoutDots);
        mBtnSkip = findViewById(R.id.skip_btn);
        mBtnNext = findViewById(R.id.next_btn);

        mLayouts = new int[]{
                R.layout.slide_collect_receipe,
                R.layout.slide_scan_receiptl,
                R.layout.slide_get_reward};

        myViewPagerAdapter = new MyViewPagerAdapter();
        mViewPager.setAdapter(myViewPagerAdapter);
        mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // ViewPager does not report the initial page to its listener, so the dots and button
        // states for page 0 are drawn here directly.
        addBottomDots(0);
        changeStatusBarColor();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem(+1) yields current + 1, so subtracting 2 lands on the page before the
                // current one: from page 2, 3 - 2 = 1.
                int currentPage = getItem(+1);
                if (currentPage <= mLayouts.length) {
                    // move to previous screen
                    mViewPager.setCurrentItem(currentPage - 2);
                }
            }
        });
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchHomeScreenBySkip();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 1 of three, currentPage is 2 and the pager advances; on page 2 it is 3,
                // which is not below 3, so the home screen opens instead.
                int currentPage = getItem(+1);
                if (currentPage < mLayouts.length) {
                    // move to next screen
                    mViewPager.setCurrentItem(currentPage);
                } else {
                    launchHomeScreen();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(WelcomeActivity.this);
        setContentView(R.layout.activity_welcome);
        initUI();
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Dots and Back/Skip visibility are refreshed first; the Next label is then chosen by
            // position.
            addBottomDots(position);
            if (position == mLayouts.length - 1) {
                // Last page
                mBtnNext.setText(getString(R.string.start));
            } else {
                mBtnNext.setText(getString(R.string.next));
                // With three slides this branch only runs on pages 0 and 1, where addBottomDots
                // has already shown Skip.
                mBtnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Rebuilds the whole dot row on each call rather than recoloring existing dots. Both color
     * arrays are indexed by the current page, so each needs at least as many entries as mLayouts;
     * every dot first takes colorsInactive[currentPage], then the current one is overwritten with
     * colorsActive[currentPage].
     */
    private void addBottomDots(int currentPage) {
        if (currentPage > 0) {
            mBack.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.GONE);
        }
        // The fixed bound 2 means that, with three slides, Skip is hidden only on the last slide.
        if (currentPage < 2) {
            mBtnSkip.setVisibility(View.VISIBLE);
        } else {
            mBtnSkip.setVisibility(View.GONE);
        }
        mDots = new TextView[mLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clears the previous page's dots so repeated calls do not keep appending to the row.
        mDotsLayout.removeAllViews();
        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(50);
            mDots[i].setTextColor(colorsInactive[currentPage]);
            mDotsLayout.addView(mDots[i]);
        }

        if (mDots.length > 0)
            mDots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Returns the pager index shifted by i; both button handlers pass +1.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    /**
     * Both launchers start HomeActivity and finish this activity, so pressing back on the home
     * screen does not return here; they differ only in the transition animation.
     */
    private void launchHomeScreen() {
        startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
        overridePendingTransition(R.anim.right_to_left1, R.anim.right_to_left2);
        finish();
    }

    private void launchHomeScreenBySkip() {
        startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
        overridePendingTransition(R.anim.overlay_bottom_to_top, R.anim.overlayt_second);
        finish();
    }

    /**
     * Inflates each slide on demand and adds it to the container itself; the returned view doubles
     * as the page key, which isViewFromObject matches by identity and destroyItem removes again.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Validation.rephraseLayout(WelcomeActivity.this);
            // attachToRoot is false because the view is added explicitly on the next line and then
            // returned as the page key.
            View view = layoutInflater.inflate(mLayouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return mLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists from API 21; the system-bar flag is needed for the window to
        // draw the status bar background, which is then set transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Replaces the default back behavior: instead of closing, it opens SelectLanguageActivity and
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(WelcomeActivity.this, SelectLanguageActivity.class));
        overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        finish();


    }
}
