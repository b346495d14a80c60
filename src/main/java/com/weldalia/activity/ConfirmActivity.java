/*
 * Asks the user to confirm redeeming gold bars for a gift card and, once confirmed, sends the
 * redemption request. onCreate reads the price, gold amount, currency and gift card type from the
 * launching intent. initUI then builds the confirmation sentence from those values and wires the
 * buttons. The yes button calls giftCardCreation. On a 201 reply it opens RedeemActivity and
 * closes this screen; on any other reply it re-enables the button and may show the server's first
 * non-field error. Every exit path picks its slide animation from the stored language, and "en"
 * uses the opposite direction to every other language.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmActivity extends MainActivity {

    ImageView mCross;
    TextView mConfirmText;
    TextView mCancel;
    Button mYesRedeemBtn;
    private ApiMangerImp mApiManagerImp;
    private SPreference mPreference;
    /**
     * These start empty, but onCreate replaces them with the intent extras, which are null when
     * the launching intent lacks that key.
     */
    String mGold = "";
    String mPrice = "";
    String mCurrency = "";
    String mGiftCardType ="";

    /**
     * Must run after onCreate has read the extras and created mPreference, because the sentence is
     * built from mCurrency, mPrice and mGold and the listeners call mPreference.
     */
    void initUI() {
        mCross = findViewById(R.id.cross);
        mConfirmText = findViewById(R.id.confirm_text);
        mCancel = findViewById(R.id.cancel);
        mYesRedeemBtn = findViewById(R.id.yes_redeem_btn);
        // A missing "c" extra leaves mCurrency null, and switching on null would throw a
        // NullPointerException. The check skips the text instead, leaving whatever the layout
        // holds.
        if (mCurrency != null) {
            // Each known code swaps in a localized currency name. For example, "KWD" with price
            // "5" and gold "100" joins wouldLikeRedeem, KD, "5", giftCardFor, "100" and goldBars
            // with single spaces.
            switch (mCurrency) {
                case "USD":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.usDoller) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                case "KWD":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.KD) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                case "BHD":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.BahrainiDinar) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                case "SAR":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.SaudiRiyal) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                case "QAR":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.QatariRial) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                case "OMR":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.OmaniRial) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                case "AED":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.UAEDirham) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                case "JOD":
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + getResources().getString(R.string.JordanianDinar) + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
                // An unlisted code such as "EUR" is shown as the raw code in place of a localized
                // name.
                default:
                    mConfirmText.setText(getResources().getString(R.string.wouldLikeRedeem).concat(" " + mCurrency + " " + mPrice + " " + getResources().getString(R.string.giftCardFor) + " " + mGold + " " + getResources().getString(R.string.goldBars)));
                    break;
            }
        }
        // Cross and cancel behave alike: they close this screen without calling the server,
        // sliding out in the direction opposite to the one onCreate used to bring it in.
        mCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    finish();
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                    finish();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    finish();
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                    finish();
                }
            }
        });
        mYesRedeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so a second tap cannot send a duplicate redemption.
                // giftCardCreation turns it back on for every outcome except success, where the
                // screen closes instead.
                mYesRedeemBtn.setEnabled(false);
                giftCardCreation(mGiftCardType);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_confirm);
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        if (mPreference.getLeng().equals("en")) {
            // This is the enter animation: "en" slides right-to-left and other languages
            // left-to-right, while the exit paths use the reverse pair.
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        }
        // The keys "p", "g", "c" and "giftTyp" must match what the launching screen puts in the
        // intent. Only the gift card type is sent to the server; the rest is for display.
        mPrice = getIntent().getStringExtra("p");
        mGold = getIntent().getStringExtra("g");
        mCurrency = getIntent().getStringExtra("c");
        mGiftCardType = getIntent().getStringExtra("giftTyp");
        initUI();
        changeStatusBarColor();
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, and the window paints a status bar color only
        // when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlue));
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same exit animation as the cross and cancel buttons, then finishes without
        // starting another screen.
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
        finish();
    }

    void giftCardCreation(String value) {
        // Sends the stored user token with a "Token " prefix, plus the current language and the
        // gift card type. The callback then updates this screen's views.
        mApiManagerImp.giftCardRedemptionRequestCreation("Token " + mPreference.getUserToken(), mPreference.getLeng(), value).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("", String.valueOf(response));
                // Only 201 counts as success; a 200 or any other code takes the error branch.
                if (response.code() == 201) {
                    Intent it = new Intent(ConfirmActivity.this, RedeemActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing RedeemActivity in the task is
                    // brought forward and the activities above it are removed, rather than a new
                    // copy being stacked on top.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
                    finish();
                } else {
                    try {
                        mYesRedeemBtn.setEnabled(true);
                        // The error body is parsed as JSON. If it is not JSON or cannot be read,
                        // the exception is only printed and the user sees no message.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        if (obj.has("nonFieldErrors")) {
                            // Shows only the first entry of the nonFieldErrors array. A body
                            // without that key re-enables the button with no message.
                            Toast.makeText(getApplicationContext(), obj.getJSONArray("nonFieldErrors").get(0).toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("", String.valueOf(t));
                // A network or conversion failure only re-enables the button so the user can
                // retry; no message is shown.
                mYesRedeemBtn.setEnabled(true);
            }
        });
    }
}
