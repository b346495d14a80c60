/*
 * Language picker: tapping English or Arabic applies that locale to the app's resources, stores
 * "en" or "ar" in SPreference, and replaces this screen with WelcomeActivity. The layout is drawn
 * behind a status bar tinted blue.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

import java.util.Locale;

public class SelectLanguageActivity extends MainActivity {

    private TextView mEnglishBtn;
    private TextView mArabicbtn;
    private View mViewYellow;
    private SPreference mPreference;

    void initUI(){
        mEnglishBtn = findViewById(R.id.english_btn);
        mArabicbtn = findViewById(R.id.arabic_btn);
        mViewYellow = findViewById(R.id.view_yellow);
        mPreference = new SPreference(getApplicationContext());
        mEnglishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setLocale calls finish(), but this handler keeps running, so the preference is
                // still saved.
                setLocale("en");
                mPreference.setLeng("en");
            }
        });
        mArabicbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocale("ar");
                mPreference.setLeng("ar");
            }
        });
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_select_language);
        // Lets the content extend under the status bar while keeping the layout stable when system
        // bars change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        initUI();
        changeStatusBarColor();
    }


    /**
     * Sets the locale on the shared Resources configuration, so strings loaded afterwards,
     * including those on WelcomeActivity, use that language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
       startActivity(new Intent(SelectLanguageActivity.this,WelcomeActivity.class));
       overridePendingTransition(R.anim.right_to_left1,R.anim.overlayt_second);
       finish();
    }

    /**
     * Blue status bar. The flag has to be set for setStatusBarColor to apply.
     */
    private void changeStatusBarColor() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlue));
        }

    }

}
