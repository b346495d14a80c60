/*
 * Eager singleton that holds app-wide in-memory state and shows the app's modal dialogs. The state
 * is read and written through plain accessors on the instance from getInstance: coin counts with
 * preset defaults, a gold-coin string, price and value string lists, image files and a has-image
 * flag. showProgressMessage opens a dimmed dialog the user cannot close and remembers it, so a
 * hideProgressMessage call must follow. limitExitedDialog shows a separate message dialog that
 * only its OK button closes.
 */
package com.weldalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldalia.R;

import java.io.File;
import java.util.ArrayList;

public class DataManager {
    
    /**
     * Static, so one value is shared by every DataManager object; setGoldCoin through any of them
     * changes what all of them return.
     */
    static String GoldCoin = "";
    private int AmazonCoin = 3000;
    private int iTuneCoin = 10000;
    private int GoogleCoin = 20000;
    private boolean isHavImage = false;
    private ArrayList<String> mPriceList = new ArrayList<>();
    private ArrayList<String> mValueList = new ArrayList<>();

    /**
     * Has no setter; callers change it through the live list that getmImageCollection returns.
     */
    private ArrayList<File> mImageCollection = new ArrayList<>();
    
    public boolean isHavImage() {
        return isHavImage;
    }

    public void setHavImage(boolean havImage) {
        isHavImage = havImage;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getmPriceList() {
        return mPriceList;
    }

    public void setmPriceList(ArrayList<String> mPriceList) {
        this.mPriceList = mPriceList;
    }

    public ArrayList<String> getmValueList() {
        return mValueList;
    }

    public void setmValueList(ArrayList<String> mValueList) {
        this.mValueList = mValueList;
    }

    public int getAmazonCoin() {
        return AmazonCoin;
    }

    public void setAmazonCoin(int amazonCoin) {
        AmazonCoin = amazonCoin;
    }

    public int getiTuneCoin() {
        return iTuneCoin;
    }

    public void setiTuneCoin(int iTuneCoin) {
        this.iTuneCoin = iTuneCoin;
    }

    public int getGoogleCoin() {
        return GoogleCoin;
    }

    public void setGoogleCoin(int googleCoin) {
        GoogleCoin = googleCoin;
    }

    public String getGoldCoin() {
        return GoldCoin;
    }

    public void setGoldCoin(String goldCoin) {
        GoldCoin = goldCoin;
    }

    /**
     * Built during class initialisation, so getInstance never returns null and needs no locking.
     */
    private static final DataManager OurInstance = new DataManager();

    public static DataManager getInstance() {
        return OurInstance;
    }

    public ArrayList<File> getmImageCollection() {
        return mImageCollection;
    }

    /*Progress bar*/
    private boolean isProgressDialogRunning;
    /**
     * Last dialog opened by showProgressMessage; hiding does not clear it, so it may hold a
     * dismissed dialog.
     */
    private Dialog mDialog;

    public void showProgressMessage(Activity activity, int value) {
        try {
            // Closes a dialog still marked as running before mDialog is overwritten, so only one
            // progress dialog is tracked at a time.
            if (isProgressDialogRunning) {
                hideProgressMessage();
            }           
            isProgressDialogRunning = true;
            mDialog = new Dialog(activity);
            mDialog.setContentView(R.layout.dialog_loading);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv = mDialog.findViewById(R.id.textView);
            ProgressBar progressbar = mDialog.findViewById(R.id.progress);
            progressbar.setIndeterminate(true);
            progressbar.setProgress(value);
            tv.setText(Html.fromHtml(activity.getResources().getString(R.string.loading)));
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // Together with FLAG_DIM_BEHIND below, darkens the screen behind to 0.8 on a scale
            // where 0 is no dimming and 1 is black.
            lp.dimAmount = 0.8f;          
            mDialog.getWindow().setAttributes(lp);
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside touches cannot close it, so each show needs a matching
            // hideProgressMessage.
            mDialog.setCancelable(false);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressMessage() {
        // Cleared before dismissing, so the state resets even when dismiss throws and the next
        // show skips its own hide step.
        isProgressDialogRunning = false;
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void limitExitedDialog(Context context, String msg) {
        // A fresh dialog per call that no field keeps, so hideProgressMessage cannot close it;
        // final lets the click listener reach it.
        final Dialog alertDialogBuilder = new Dialog(context);
        alertDialogBuilder.setContentView(R.layout.dialog_layout);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView okButton = alertDialogBuilder.findViewById(R.id.ok_btn);
        TextView alertMsg = alertDialogBuilder.findViewById(R.id.dialogMsg);
        alertMsg.setText(msg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });
        // Outside any try block, so a failure to show reaches the caller.
        alertDialogBuilder.show();
    }
}
