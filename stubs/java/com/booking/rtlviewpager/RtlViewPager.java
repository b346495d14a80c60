package com.booking.rtlviewpager;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the RtlViewPager library, which no registry serves: a plain ViewPager with the one
 * constructor the app calls.
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }
}
