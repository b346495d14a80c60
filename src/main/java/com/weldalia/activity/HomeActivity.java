/*
 * Home menu with six entries. onCreate applies the language, inflates the layout, colours the
 * status bar blue, wires the entries in initUI, and only for a signed-in user fetches the account
 * once through getUserDetail. Every entry goes through openScreen, which starts the target, picks
 * a slide by language and finishes Home, so Home is not left beneath the target. Account entries
 * first pass through openAccountScreen, which swaps the target for Register when the stored
 * sign-in flag is false. getUserDetail writes its results into DataManager and SPreference, not
 * into this screen's views.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen with the entries to every part of the app. For a signed-in user it loads the account
 * and keeps what the other screens read; a guest's account entries open Register instead.
 */
public class HomeActivity extends MainActivity {

    TextView mScan, mGoldBars, mShareEarn, mContact, mFaq, mSettings;
    private ApiMangerImp mApiManagerImp;
    private SPreference mPreference;

    void initUI() {
        // Both helpers are created before any listener is set, because the click handlers,
        // openScreen and getUserDetail all read them.
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        mScan = findViewById(R.id.home_scan);
        mGoldBars = findViewById(R.id.home_gold_bars);
        mShareEarn = findViewById(R.id.home_share_earn);
        mContact = findViewById(R.id.home_contact);
        mFaq = findViewById(R.id.home_faq);
        mSettings = findViewById(R.id.home_settings);

        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new Intent(HomeActivity.this, ScanActivity.class));
            }
        });
        mGoldBars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gold bars entry opens DollerActivity, and only for a signed-in user.
                openAccountScreen(DollerActivity.class);
            }
        });
        mShareEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountScreen(ShareAndEarnActivity.class);
            }
        });
        mContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new Intent(HomeActivity.this, ContactActivity.class));
            }
        });
        mFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, FaqsActivity.class);
                // FaqsActivity gets "intentValue" set to "home" as an extra.
                intent.putExtra("intentValue", "home");
                openScreen(intent);
            }
        });
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountScreen(SettingActivity.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_home);
        changeStatusBarColor();
        initUI();
        // This check comes after initUI, which creates mPreference; a guest makes no account
        // request at all.
        if (mPreference.getSignIn()) {
            getUserDetail();
        }
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlue));
        }
    }

    /**
     * Screens that need an account: a guest is sent to Register instead.
     */
    void openAccountScreen(Class<?> screen) {
        // The flag is read at click time. Example: signed in, settings opens SettingActivity; as a
        // guest it opens Register.
        openScreen(new Intent(HomeActivity.this, mPreference.getSignIn() ? screen : Register.class));
    }

    void openScreen(Intent intent) {
        startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply to this change; "en"
        // slides right to left and other languages the reverse.
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        }
        finish();
    }

    /**
     * Keeps the account's gold bars, id, first name, gender and referral link for the other
     * screens. The list holds the signed-in user only.
     */
    void getUserDetail() {
        // The token goes out with a "Token " prefix. Only a non-null body is read, so an error
        // response stores nothing, and a failure is only logged.
        mApiManagerImp.getuserList("Token " + mPreference.getUserToken()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("ress", String.valueOf(response));
                if (response.body() != null) {
                    // Only the first entry of "results" is read; gender comes from the nested
                    // "profile" object.
                    JsonObject user = response.body().getAsJsonArray("results").get(0).getAsJsonObject();
                    // The gold bar count is kept as a string in DataManager's shared instance; the
                    // other fields go through SPreference.
                    DataManager.getInstance().setGoldCoin(user.get("goldBars").getAsString());
                    mPreference.setUserDetailId(user.get("id").getAsString());
                    mPreference.setFirstName(user.get("firstName").getAsString());
                    mPreference.setGENDER(user.getAsJsonObject("profile").get("gender").getAsString());
                    mPreference.setReferralUrl(user.get("referralUrl").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("ress", String.valueOf(t));
            }
        });
    }
}
