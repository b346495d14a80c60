/*
 * Builds the settings screen: a language picker, links to profile, password, FAQ, terms and
 * privacy screens, sign-out, and three social buttons. initUI looks up the views, creates the API
 * and preference helpers, and wires a listener to each control. onCreate must call it after
 * setContentView and before reading the spinner or preferences. A language change and a sign-out
 * both talk to the server through the API helper, update the shared preferences, then replace this
 * activity. Almost every exit starts another activity and finishes this one, with a slide
 * animation chosen from the stored language.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.model.BodyObject;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends MainActivity {

    private ImageView mBack, mInstaBtn, mFaceBtn, mTwitterBtn;
    private RelativeLayout mEditProfile, mChangePass, mFaqs, mTerm_cond, mPrivacyPolicy, mLanguage;

    private ApiMangerImp mApiManagerImp;
    private LinearLayout mSignOut;
    private SPreference mPreference;
    int position;
    Spinner mSpinner;
    /**
     * Stays false until the spinner listener's first callback has run. Only selections after that
     * switch the language.
     */
    private boolean mSpinnerClickCheck = false;

    /**
     * Must run after setContentView, because every view is looked up in the activity_setting
     * layout. It also creates mApiManagerImp and mPreference, which every listener and onCreate
     * rely on.
     */
    void initUI() {

        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        mBack = findViewById(R.id.back_btn);
        mSpinner = findViewById(R.id.spinner);
        mInstaBtn = findViewById(R.id.insta_imgBtn);
        mFaceBtn = findViewById(R.id.facebook_btn);
        mTwitterBtn = findViewById(R.id.twitter_btn);


        mEditProfile = findViewById(R.id.edit_profile);
        mChangePass = findViewById(R.id.change_pass);
        mFaqs = findViewById(R.id.faqs_layout);
        mTerm_cond = findViewById(R.id.term_condition);
        mPrivacyPolicy = findViewById(R.id.privacy_policy);
        mLanguage = findViewById(R.id.language);
        mSignOut = findViewById(R.id.sign_out);


        // lang spinner
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_layout, getResources().getStringArray(R.array.selct_lang_array));
        arrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
        // Entry order matters: both the listener and onCreate treat position 0 as "en" and
        // position 1 as "ar".
        mSpinner.setAdapter(arrayAdapter);


        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                Log.d("", "");
                // the first call comes from the initial selection, not from the user
                if (mSpinnerClickCheck) {

                    // Any position other than 0 or 1 falls through both branches and changes
                    // nothing.
                    if (i == 0) {
                        // The server update is queued without waiting for its result, so the local
                        // switch below goes ahead even if the request fails.
                        updateLanguage(mPreference.getUserDetailId(), "en");
                        Locale locale;
                        locale = new Locale("en");
                        Resources resources = getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        Configuration configuration = resources.getConfiguration();
                        configuration.locale = locale;
                        // Changes the locale of this app's Resources in place, so activities
                        // started after this point load their strings in the chosen language.
                        resources.updateConfiguration(configuration, dm);

                        // Saving the code matters because onCreate and the animation choices read
                        // it again on later visits.
                        mPreference.setLeng("en");
                        // Home is started and this screen finished so the user sees views inflated
                        // under the new locale, not this screen's old text.
                        Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (i == 1) {
                        // Same steps as the "en" branch, with "ar" sent to the server, applied to
                        // Resources and stored.
                        updateLanguage(mPreference.getUserDetailId(), "ar");
                        Locale locale;
                        locale = new Locale("ar");
                        Resources resources = getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        Configuration configuration = resources.getConfiguration();
                        configuration.locale = locale;
                        resources.updateConfiguration(configuration, dm);
                        mPreference.setLeng("ar");
                        Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    mSpinnerClickCheck = true;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("", "");
            }
        });


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
                startActivity(intent);
                // Any stored language other than "en" takes the else branch, which uses a
                // different enter animation.
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.overlay_right_to_left, R.anim.overlayt_second);
                }
                finish();


            }
        });


        // Each navigation row starts its target and then finishes this activity, so Settings is
        // not left on the back stack.
        mEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingActivity.this, EditProfile.class);
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.overlay_left_to_right, R.anim.overlayt_second);
                }
                finish();
            }
        });


        mChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ChangePassActivity.class);
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.overlay_left_to_right, R.anim.overlayt_second);
                }
                finish();
            }
        });


        mFaqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FaqsActivity.class);
                intent.putExtra("intentValue", "setting");
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.overlay_left_to_right, R.anim.overlayt_second);
                }
                finish();
            }
        });


        mTerm_cond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TermAndConditionActivity.class);
                intent.putExtra("mTag", "");
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.overlay_left_to_right, R.anim.overlayt_second);
                }
                finish();

            }
        });


        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("mTag", "");
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.overlay_left_to_right, R.anim.overlayt_second);
                }
                finish();
            }
        });


        mSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled so repeated taps cannot queue more logout calls while one is pending.
                // A network failure, a non-200 reply or an empty body enables it again and leaves
                // the user signed in.
                mSignOut.setEnabled(false);
                mApiManagerImp.userLogout().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        Log.d("", "");
                        // Only a 200 reply with a non-null body counts as success; every other
                        // reply takes the else branch below.
                        if (response.body() != null && response.code() == 200) {
                            // The sign-in flag and the token are cleared before the login screen
                            // starts, so the next launch does not find a session.
                            mPreference.setSign_In(false);
                            mPreference.setUserToken("");


                            Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                            startActivity(intent);
                            if (mPreference.getLeng().equals("en")) {
                                overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                            } else {
                                overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                            }
                            finish();


                        } else {
                            mSignOut.setEnabled(true);
                        }


                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.d("", "");
                        mSignOut.setEnabled(true);
                    }
                });
            }
        });


        //mInstaBtn
        mInstaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "https://instagram.com/exampleshop";
                openBrowserUrl(url);
            }
        });

        //mFaceBtn
        mFaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "https://m.facebook.com/exampleshop";
                openBrowserUrl(url);
            }
        });

        //mTwitterBtn
        mTwitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.twitter.com/exampleshop";
                openBrowserUrl(url);

            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        // Layout must be set before initUI, or every findViewById there returns null.
        setContentView(R.layout.activity_setting);
        initUI();
        // Maps the stored language to a spinner position: "en" selects 0, and any other stored
        // value selects 1.
        if (mPreference.getLeng().equals("en")) {
            mSpinner.setSelection(0);
        } else {
            mSpinner.setSelection(1);
        }

        changeStatusBarColor();
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21. The window must draw system bar backgrounds
        // for the colour to show, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorbg));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
        startActivity(intent);
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.overlay_right_to_left, R.anim.overlayt_second);
        }
        finish();
    }

    private void openBrowserUrl(String url) {
        boolean validUrl = url.startsWith("http://") || url.startsWith("https://");
        if (validUrl) {
            try {
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // not a web address: search for it instead
            try {
                // The text is URL-encoded into the query. For example, "cats and dogs" becomes
                // "cats+and+dogs".
                Uri webpage = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(url, "UTF-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends a partial profile update with the stored first name and gender and the new language
     * code. It uses the stored token and the id passed in, which callers read from the stored user
     * detail id.
     */
    void updateLanguage(String id, String mLang) {

        BodyObject body = new BodyObject();
        body.firstName = mPreference.getFirstName();
        body.profile.put("gender", mPreference.getGENDER());
        body.profile.put("language", mLang);
        // The auth header has the form "Token " followed by the saved token. An empty saved token
        // still yields "Token ".
        String authToken = "Token " + mPreference.getUserToken();


        // Both callbacks only log, so the outcome of the update never reaches the user or the
        // saved preferences.
        mApiManagerImp.userPartialUpdate(authToken, id, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("r", "");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("r", "");
            }
        });
    }
}
