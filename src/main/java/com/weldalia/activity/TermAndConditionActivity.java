/*
 * Shows the terms-and-conditions text in a WebView. The text is fetched from the server when the
 * screen opens and wrapped in an HTML page whose font depends on the stored language. The optional
 * "mTag" extra is read before initUI, because it decides which of the back and cross buttons is
 * visible and where both buttons and the system back key lead: "notLogin" returns to Register, and
 * any other value goes to SettingActivity. Each exit starts the next screen and finishes this one,
 * so this activity never stays on the back stack beneath it.
 */
package com.weldalia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.model.PolicyModel;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermAndConditionActivity extends MainActivity {

    ImageView mBack, mCross;
    TextView mTermCondition;
    private SPreference mPreference;
    WebView webTerm;
    private ApiMangerImp mApiManagerImp;
    /**
     * Starts as an empty string so the equals checks below never meet null when the launching
     * intent carries no "mTag" extra.
     */
    String mTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_term_and_condition);
        // The null check keeps an absent extra from overwriting the empty default, so a missing
        // tag takes the SettingActivity path everywhere.
        if (getIntent().getStringExtra("mTag") != null) {
            mTag = getIntent().getStringExtra("mTag");
        }
        changeStatusBarColor();
        // initUI must run before getTermCondition, since the request uses mApiManagerImp and
        // mPreference, which initUI creates, and its callback writes into webTerm.
        initUI();
        getTermCondition();
    }

    @SuppressLint("ClickableViewAccessibility")
    void initUI() {
        mPreference = new SPreference(getApplicationContext());
        mApiManagerImp = new ApiMangerImp(this.getApplicationContext());
        mCross = findViewById(R.id.cross_btn);
        mTermCondition = findViewById(R.id.term_condition_txt);
        webTerm = findViewById(R.id.webTerm);
        // Returning true consumes every touch on the WebView, so the page cannot be scrolled,
        // zoomed or have its links followed; it only displays the text.
        webTerm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBack = findViewById(R.id.back_btn);

        // Exactly one of the two buttons is shown: the cross for "notLogin", the back arrow for
        // anything else.
        if (mTag.equals("notLogin")) {
            mBack.setVisibility(View.GONE);
            mCross.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.VISIBLE);
            mCross.setVisibility(View.GONE);
        }

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTag.equals("notLogin")) {
                    Intent intent = new Intent(TermAndConditionActivity.this, Register.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TermAndConditionActivity.this, SettingActivity.class);
                    startActivity(intent);
                    // Only "en" picks the left_to_right1 slide; any other stored language value
                    // picks right_to_left1.
                    if (mPreference.getLeng().equals("en")) {
                        overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    } else {
                        overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                    }
                    finish();
                }
            }
        });
        mCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTag.equals("notLogin")) {
                    Intent intent = new Intent(TermAndConditionActivity.this, Register.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TermAndConditionActivity.this, SettingActivity.class);
                    startActivity(intent);
                    // Unlike the back arrow, the cross always uses left_to_right1, whatever the
                    // stored language.
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    finish();
                }
            }
        });
    }

    void getTermCondition() {
        // The request is asynchronous. Retrofit on Android delivers the callback on the main
        // thread, which is why the WebView can be changed directly inside it.
        mApiManagerImp.textBlockList(mPreference.getUserToken()).enqueue(new Callback<PolicyModel>() {
            @Override
            public void onResponse(Call<PolicyModel> call, Response<PolicyModel> response) {
                Log.d("", "");
                PolicyModel policyModel = response.body();

                if (policyModel != null) {

                    // Every result is scanned, so if more than one carries the "terms-conditions"
                    // slug, each is loaded in turn and the last stays on screen; with none, the
                    // WebView stays blank.
                    for (int i = 0; i < policyModel.getResults().size(); i++) {
                        if (policyModel.getResults().get(i).getSlug().equals("terms-conditions")) {

                            // The English text is wrapped and loaded as it comes, while the Arabic
                            // branch loads nothing when getTextAr is null and leaves the WebView
                            // as it was.
                            if (mPreference.getLeng().equals("en")) {
                                @SuppressLint("all")
                                String fString = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_res/font/poppins_semibold\")}body {font-family: MyFont;font-size: 14;width:90%}</style></head><body>" + policyModel.getResults().get(i).getTextEn() + "</body></html>";
                                webTerm.getSettings().setJavaScriptEnabled(true);
                                webTerm.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                webTerm.loadDataWithBaseURL(null, fString, "text/html", "UTF-8", null);
                            } else {
                                if (policyModel.getResults().get(i).getTextAr() != null) {
                                    @SuppressLint("all")
                                    String fString = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_res/font/almarai_light.ttf\")}body {font-family: MyFont;font-size: 14;width:90%}</style></head><body>" + policyModel.getResults().get(i).getTextAr() + "</body></html>";
                                    webTerm.getSettings().setJavaScriptEnabled(true);
                                    webTerm.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                    webTerm.loadDataWithBaseURL(null, fString, "text/html", "UTF-8", null);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PolicyModel> call, Throwable t) {

                Log.d("", "");
            }
        });
    }

    // for status color
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The flag is needed before setStatusBarColor takes effect, and the version check
            // keeps both calls off devices below API 21, where they do not exist.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorbg));
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the cross button's routing, including its fixed
        // left_to_right1 slide.
        if (mTag.equals("notLogin")) {
            Intent intent = new Intent(this, Register.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
            finish();
        }
    }
}
