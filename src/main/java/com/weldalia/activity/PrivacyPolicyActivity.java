/*
 * Shows the server's privacy-policy text in a WebView and sends the user back to registration or
 * to settings depending on the "mTag" extra. onCreate reads that extra before initUI runs, because
 * initUI uses it to choose which of the two close controls is visible. The back button, the cross
 * and system back all route by the same test. getPrivacyPolicy fetches the text blocks
 * asynchronously, picks the block with slug "privacy-policy", wraps its English or Arabic text in
 * a small HTML page with a matching font and loads that page into the WebView.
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

public class PrivacyPolicyActivity extends MainActivity {
    WebView web;
    private ApiMangerImp mApiManagerImp;
    private SPreference mPreference;
    TextView mPrivacyPolicy;
    ImageView mBack, mCross;
    /**
     * Defaults to an empty string so the equals checks never run on null when no extra is passed;
     * any value other than "notLogin" takes the settings path.
     */
    String mTag = "";

    void initUI() {
        mPreference = new SPreference(getApplicationContext());

        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mBack = findViewById(R.id.back);
        mCross = findViewById(R.id.cross_btn);
        web = findViewById(R.id.web);
        // Swallow all touches so the policy page can't be interacted with
        web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Exactly one close control shows: the cross for "notLogin" and the back arrow otherwise.
        // Both handlers below still test the tag, so either one leads to the same screen whichever
        // is visible.
        if (mTag.equals("notLogin")) {
            mBack.setVisibility(View.GONE);
            mCross.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.VISIBLE);
            mCross.setVisibility(View.GONE);
        }

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTag.equals("notLogin")){
                    Intent intent = new Intent(PrivacyPolicyActivity.this, Register.class);
                    startActivity(intent);
                    finish();

                }else {
                Intent intent = new Intent(PrivacyPolicyActivity.this, SettingActivity.class);
                startActivity(intent);
                // Only the settings path plays a slide animation; the registration path keeps the
                // default transition.
                overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                finish();
                }

            }
        });
        mCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTag.equals("notLogin")){
                    Intent intent = new Intent(PrivacyPolicyActivity.this, Register.class);
                    startActivity(intent);
                    finish();

                }else {
                    Intent intent = new Intent(PrivacyPolicyActivity.this, SettingActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(PrivacyPolicyActivity.this);
        setContentView(R.layout.activity_privacy_policy);
        // The null check keeps the empty default when the extra is absent.
        if (getIntent().getStringExtra("mTag") != null) {
            mTag = getIntent().getStringExtra("mTag");
        }
        changeStatusBarColor();
        initUI();
        getPrivacyPolicy();
    }

    void getPrivacyPolicy() {

        mApiManagerImp.textBlockList(
                mPreference.getUserToken())
                .enqueue(new Callback<PolicyModel>() {
                    @Override
                    public void onResponse(Call<PolicyModel> call, Response<PolicyModel> response) {
                        Log.d("", "");
                        final PolicyModel model = response.body();
                        // A null body, as with an error response, leaves the WebView blank; the
                        // response code itself is not checked.
                        if (model != null) {
                            // Every block with the policy slug is loaded in turn, so if several
                            // match, the last one loaded stays on screen.
                            for (int i = 0; i < model.getResults().size(); i++) {
                                if (model.getResults().get(i).getSlug().equals("privacy-policy")) {
                                    // English is used only when the saved language is "en" and
                                    // English text exists. Otherwise Arabic text is used if
                                    // present, so an English user with no English text sees
                                    // Arabic, and if both texts are null nothing loads.
                                    if (mPreference.getLeng().equals("en") && model.getResults().get(i).getTextEn() != null) {
                                        // The server text goes straight into the body as HTML. The
                                        // style block points at a bundled font through the
                                        // android_res file URL and narrows the body to 90% width.
                                        String htmlData = "<html><head><style type=\"text/css\">" +
                                                "@font-face {font-family: MyFont;src: url(\"file:///android_res/font/poppins_semibold\")}body {font-family: MyFont;font-size: 14;width:90%}</style></head><body>" + model.getResults().get(i).getTextEn() + "</body></html>";

                                        web.getSettings().setJavaScriptEnabled(true);
                                        web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                        // With a null base URL and a null history URL, the page
                                        // loads as inline data decoded as UTF-8.
                                        web.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);

                                    } else if (model.getResults().get(i).getTextAr() != null) {

                                        String htmlData = "<html><head><style type=\"text/css\">" +
                                                "@font-face {font-family: MyFont;src: url(\"file:///android_res/font/almarai_light.ttf\")}body {font-family: MyFont;font-size: 14;width:90%}</style></head><body>" + model.getResults().get(i).getTextAr() + "</body></html>";

                                        web.getSettings().setJavaScriptEnabled(true);
                                        web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                        web.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<PolicyModel> call, Throwable t) {
                        // A failed request is only logged, so the page stays empty.
                        Log.d("", "");
                    }
                });
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists from Lollipop on and shows only when the window draws the
        // system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorbg));
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the button handlers instead of calling super, so the activity ends only through
        // finish after the target screen has started.
        if (mTag.equals("notLogin")){

            startActivity(new Intent(this, Register.class));
            finish();
        }else {
            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
            finish();
        }
    }
}
