/*
 * Shows the FAQ text from the server in a web view that ignores touch. onCreate builds the views,
 * reads where the screen was opened from, and requests the list of text blocks, whose reply fills
 * the web view. The "intentValue" extra decides the way back: "home" returns to the home screen
 * and anything else returns to settings. The back arrow and the system back key both follow this
 * rule.
 */
package com.weldalia.activity;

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

public class FaqsActivity extends MainActivity {
    ImageView mBack;
    WebView mFaqText;
    String mIntentValue;
    private ApiMangerImp mApiManagerImp;
    private SPreference mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_faqs);
        changeStatusBarColor();
        initUI();
        getFaq();
    }

    void initUI() {
        mPreference = new SPreference(getApplicationContext());
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mBack = findViewById(R.id.back);
        mFaqText = findViewById(R.id.webFaq);
        // Consume all touches so the web view cannot be interacted with
        mFaqText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Read once here. Both back handlers compare it with "home".
        mIntentValue = getIntent().getStringExtra("intentValue");


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntentValue.equals("home")) {
                    Intent intent = new Intent(FaqsActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FaqsActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                }
                finish();
            }
        });
    }

    void getFaq() {
        // The token is passed as stored, without the "Token " prefix that the profile screen adds.
        mApiManagerImp.textBlockList(mPreference.getUserToken()).enqueue(new Callback < PolicyModel > () {
            @Override
            public void onResponse(Call < PolicyModel > call, Response < PolicyModel > response) {
                Log.d("", "");
                final PolicyModel mResponse = response.body();
                if (mResponse != null) {
                    // Each block with slug "faq" is loaded into the view. If several match, the
                    // last one loaded stays shown.
                    for (int i = 0; i < mResponse.getResults().size(); i++) {
                        if (mResponse.getResults().get(i).getSlug().equals("faq")) {
                            // English is used only when the language is "en" and English text
                            // exists. Otherwise the Arabic text is used if present, and with
                            // neither the view stays empty.
                            if (mPreference.getLeng().equals("en") && mResponse.getResults().get(i).getTextEn() != null) {
                                // The text is wrapped in a page that declares a font-face from the
                                // app's font resources, a font size of 14 and 90% width.
                                String text = "<html><head>"
                                        + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_res/font/poppins_semibold\")}body {font-family: MyFont;font-size: " + 14 + ";width:90%}</style></head>"
                                        + "<body>"
                                        + mResponse.getResults().get(i).getTextEn()
                                        + "</body></html>";
                                mFaqText.getSettings().setJavaScriptEnabled(true);
                                mFaqText.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                // No base URL and no history URL are given, so the page is built
                                // from the string alone.
                                mFaqText.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                            } else if (mResponse.getResults().get(i).getTextAr() != null) {
                                String text = "<html><head>"
                                        + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_res/font/almarai_light.ttf\")}body {font-family: MyFont;font-size: " + 14 + ";width:90%}</style></head>"
                                        + "<body>"
                                        + mResponse.getResults().get(i).getTextAr()
                                        + "</body></html>";
                                mFaqText.getSettings().setJavaScriptEnabled(true);
                                mFaqText.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                mFaqText.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call < PolicyModel > call, Throwable t) {
                // A failure is only logged, and the view stays blank.
                Log.d("", "");
            }
        });
    }


    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(FaqsActivity.this, R.color.colorbg));
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same routing and animation choice as the back arrow in initUI.
        if (mIntentValue.equals("home")) {
            Intent intent = new Intent(FaqsActivity.this, HomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(FaqsActivity.this, SettingActivity.class);
            startActivity(intent);
        }
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
        finish();

    }
}
