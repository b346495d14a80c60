/*
 * Shows the user's stored referral link and lets them copy it or share it. initUI fills the link
 * text from preferences once and wires three actions: copy on tapping the link row, share through
 * the system chooser, and close back to Home. The share message is the English or the non-English
 * sentence, picked by the stored language, followed by the displayed link. Closing and pressing
 * back both open Home and finish this activity with the same top-to-bottom animation.
 */
package com.weldalia.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

public class ShareAndEarnActivity extends MainActivity {
    ImageView mCopyImgBtn, mCross;
    TextView mRefaralLink;
    RelativeLayout mRefarlinkLayout;
    Button mInviteBtn;
    private SPreference mPreference;

    /**
     * Must run after setContentView because all views come from activity_share_and_earn. It
     * creates mPreference, which the invite listener reads later.
     */
    void initUI() {

        mPreference = new SPreference(getApplicationContext());
        mCross = findViewById(R.id.cross);
        mRefarlinkLayout = findViewById(R.id.faqs_layout);
        mCopyImgBtn = findViewById(R.id.copy_txt_btn);
        mRefaralLink = findViewById(R.id.referal_link_txt);
        mInviteBtn = findViewById(R.id.invite_btn);
        // Read once here; both copy and share later take the text from this TextView, not from
        // preferences.
        mRefaralLink.setText(mPreference.getReferralUrl());


        mCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareAndEarnActivity.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
                finish();
            }
        });


        mRefarlinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies whatever the TextView currently shows, which is the referral URL set in
                // initUI.
                setClipboard(ShareAndEarnActivity.this, mRefaralLink.getText().toString());

            }
        });


        mInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any stored language other than "en" gets the second message. Both messages end
                // with the link text after a space.
                if (mPreference.getLeng().equals("en")) {
                    customIntent( "Hey there! I am using Example App to earn rewards. " +mRefaralLink.getText().toString());
                } else {
                    customIntent("أهلا، أنا أستعمل تطبيق المثال للحصول على جوائز وقسائم شرائية " + mRefaralLink.getText().toString());
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_share_and_earn);
        changeStatusBarColor();
        initUI();
    }

    /**
     * Below API 11 only the older text clipboard exists, so it takes a plain string. Newer devices
     * get a ClipData. Both branches show the same confirmation toast.
     */
    private void setClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            Toast.makeText(this, getResources().getString(R.string.value_copied), Toast.LENGTH_SHORT).show();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label reuses the value_copied string; only the text argument is pasted.
            ClipData clip = ClipData.newPlainText(getResources().getString(R.string.value_copied), text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getResources().getString(R.string.value_copied), Toast.LENGTH_SHORT).show();
        }
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorBlue));
        }
    }

    @Override
    public void onBackPressed() {
        // Same action as the close button, so the system back key does not simply return to
        // whatever was underneath.
        Intent intent = new Intent(ShareAndEarnActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
        finish();
    }

    /*
     * Custom Intent
     * */
    private void customIntent(String shareBody) {


        // An ACTION_SEND intent of type text/plain carries the message in EXTRA_TEXT, so any app
        // that accepts shared text can receive it.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");

        // Wrapping the intent in a chooser with a null title shows the system picker with its
        // default heading every time, instead of reusing a remembered default app.
        startActivity(Intent.createChooser(sharingIntent, null));


    }


}
