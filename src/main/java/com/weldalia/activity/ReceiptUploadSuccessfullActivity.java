/*
 * Confirms a receipt upload and offers three ways out. The cross and the back text both open
 * HomeActivity, each with a different enter animation, and the view-all button opens
 * ViewAllReceiptActivity. Each path starts the next screen and then finishes this one, so this
 * screen does not stay in the back stack.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.utils.Validation;

public class ReceiptUploadSuccessfullActivity extends MainActivity {

    TextView mBackToMainTxt;
    Button mViewAllReceipt;
    ImageView mCrossBtn;


    void initUI() {

        mCrossBtn = findViewById(R.id.cross);
        mViewAllReceipt = findViewById(R.id.view_all_receipt_btn);
        mBackToMainTxt = findViewById(R.id.back);

        mCrossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same destination as the back text below, but the next screen slides in from the
                // top.
                Intent intent = new Intent(ReceiptUploadSuccessfullActivity.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
                finish();
            }
        });

        mViewAllReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ReceiptUploadSuccessfullActivity.this, ViewAllReceiptActivity.class);
                // Tags the launch with the value "success" for the receiving screen.
                intent.putExtra("value", "success");
                startActivity(intent);
                overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                finish();

            }
        });

        mBackToMainTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ReceiptUploadSuccessfullActivity.this, HomeActivity.class);
                startActivity(intent);
                // Slides in from the right, unlike the cross, which slides in from the top.
                overridePendingTransition(R.anim.overlay_right_to_left, R.anim.overlayt_second);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(ReceiptUploadSuccessfullActivity.this);
        setContentView(R.layout.activity_receipt_upload_successfull);
        changeStatusBarColor();
        initUI();
    }

    private void changeStatusBarColor() {
        // The status bar colour is set only from Lollipop on, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlue));
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then Home is started with the same animation the
        // cross uses, and this screen is finished.
        super.onBackPressed();
        Intent intent = new Intent(ReceiptUploadSuccessfullActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
        finish();
    }
}
