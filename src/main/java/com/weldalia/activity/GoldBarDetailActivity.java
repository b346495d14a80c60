/*
 * Shows the gift card types handed over in the launching intent as a vertical list and closes with
 * a slide that depends on the stored language. onCreate applies the language, inflates the layout,
 * makes the status bar transparent, then runs initUI, which reads the "data" extra and binds it to
 * GoldBarDetailRecyclerAdapter. mPreference is set only in initUI and read in onBackPressed, so
 * initUI must run before back can be handled.
 */
package com.weldalia.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.Adapter.GoldBarDetailRecyclerAdapter;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.model.IssuerListModel;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

import java.util.ArrayList;

/**
 * Lists the gift cards of the issuer that RedeemActivity hands over in the "data" extra. Back
 * returns to the Redeem screen beneath it.
 */
public class GoldBarDetailActivity extends MainActivity {

    ImageView mBackArrow;
    RecyclerView mGiftCardsRV;
    private SPreference mPreference;

    @SuppressWarnings("unchecked")
    void initUI() {
        mPreference = new SPreference(getApplicationContext());
        mBackArrow = findViewById(R.id.back_arrow);
        mGiftCardsRV = findViewById(R.id.gift_cards_rv);
        // The cast is unchecked: the extra must be an ArrayList of GiftCardType put as a
        // Serializable. When the extra is absent, null is passed to the adapter unchanged.
        ArrayList<IssuerListModel.GiftCardType> giftCardTypes = (ArrayList<IssuerListModel.GiftCardType>) getIntent().getSerializableExtra("data");
        mGiftCardsRV.setLayoutManager(new LinearLayoutManager(this));
        mGiftCardsRV.setAdapter(new GoldBarDetailRecyclerAdapter(this, giftCardTypes));
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow takes the same path as the system back key, animation included.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity.onCreate already applied the language; it is applied again just before this
        // screen's layout is inflated.
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_gold_bar_detail);
        changeStatusBarColor();
        initUI();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        // finish comes first, and overridePendingTransition then sets the closing animation; "en"
        // slides one way and every other language uses the mirrored animation.
        finish();
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
    }
}
