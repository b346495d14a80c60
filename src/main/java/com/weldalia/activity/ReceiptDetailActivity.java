/*
 * Shows one receipt's name and image, both passed as intent extras, and returns to the receipt
 * list or to DollerActivity according to the "find" extra. onCreate reads the extras before
 * initUI, which uses them to fill the header and to load the image with Glide.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

public class ReceiptDetailActivity extends MainActivity {
    View mBackBtn;
    ImageView mReceiptImg;
    String mHeaderName, mReceiptImageUrl, match;
    TextView mReceiptTxt;
    private SPreference mPreference;


    void initUI() {
        mPreference = new SPreference(getApplicationContext());

        mReceiptTxt = findViewById(R.id.receipt_name_header);
        // Without a "receiptName" extra the header keeps the text from the layout.
        if (mHeaderName != null) {
            mReceiptTxt.setText(mHeaderName);
        }

        mBackBtn = findViewById(R.id.back_a);
        mReceiptImg = findViewById(R.id.receiptDetailImage);
        Glide.with(this).load(mReceiptImageUrl).into(mReceiptImg);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the exact value "ViewAll" goes back to the full receipt list; any other
                // value goes to DollerActivity.
                if (match.equals("ViewAll")) {
                    Intent intent = new Intent(ReceiptDetailActivity.this, ViewAllReceiptActivity.class);
                    startActivity(intent);
                    // For Arabic the slide runs right to left and otherwise left to right, so the
                    // motion follows the reading direction.
                    if (mPreference.getLeng().equals("ar")) {
                        overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                    } else {
                        overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    }
                    finish();
                } else {
                    Intent intent = new Intent(ReceiptDetailActivity.this, DollerActivity.class);
                    startActivity(intent);
                    if (mPreference.getLeng().equals("ar")) {
                        overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                    } else {
                        overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    }
                    finish();
                }


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(ReceiptDetailActivity.this);
        setContentView(R.layout.activity_receipt_detail);

        // Read before initUI because initUI uses all three values when it builds the screen.
        mHeaderName = getIntent().getStringExtra("receiptName");
        mReceiptImageUrl = getIntent().getStringExtra("receiptImage");
        match = getIntent().getStringExtra("find");


        changeStatusBarColor();
        initUI();

    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The flag lets the window draw the status bar background, so the colour set on the
            // next line shows.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorBlue));
        }
    }
}
