/*
 * Shows the user's gold bar count and one merged, date-ordered list built from three requests:
 * receipts, referrals and referrals for installed apps. onCreate fires all three at once. Each
 * callback adds its results to the shared mData, gives each entry a Date taken from its timestamp,
 * sets its own completion flag and reports to allDataFetch through callBack. Only when all three
 * flags are true does sortingDate sort the list and bind it to the RecyclerView, so the list waits
 * for the slowest request. Buttons lead to the full receipt list, home and redemption, and each
 * one finishes this screen.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.Adapter.ViewAllReceiptsAdapter;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.interfaces.MeargDataCallBack;
import com.weldalia.model.ReceiptListModel;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DollerActivity extends MainActivity implements MeargDataCallBack {

    Button mRedeemBtn;
    TextView mGoldBarCount;
    RecyclerView mReceiptRV;
    ViewAllReceiptsAdapter mReceiptsAdapter;
    Button mViewAllReceiptBtn;
    FrameLayout mFrame;
    ImageView mBackBtn;
    private SPreference mPreference;
    /**
     * Shared by all three callbacks. Entries are appended in whatever order the replies arrive,
     * and only sortingDate puts them in order.
     */
    private ArrayList<ReceiptListModel.Result> mData = new ArrayList<>();
    ApiMangerImp mApiManagerImp;
    /**
     * Points at this activity itself. It is set in initUI, which must run before the requests
     * start because every callback reports through it.
     */
    MeargDataCallBack callBack;
    /**
     * One completion flag per request. Each callback sets only its own flag and passes all three;
     * nothing here resets them.
     */
    private boolean IsRefferel = false;
    private boolean IsReceipt = false;
    private boolean IsInstall = false;

    void initUI() {
        callBack = this;
        mRedeemBtn = findViewById(R.id.redeem_btn);
        mGoldBarCount = findViewById(R.id.goldbar_count);
        mReceiptRV = findViewById(R.id.receipt_recycler);
        mViewAllReceiptBtn = findViewById(R.id.view_all_receipt_btn);
        mFrame = findViewById(R.id.detail_container);
        mBackBtn = findViewById(R.id.back_arrow);

        // The count comes from the DataManager singleton, not from this screen's requests, and a
        // trailing space is appended to the number.
        mGoldBarCount.setText(DataManager.getInstance().getGoldCoin() + " ");



        mViewAllReceiptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(DollerActivity.this, ViewAllReceiptActivity.class);
                // Passes the "value" extra "doller" as is to ViewAllReceiptActivity.
                it.putExtra("value","doller");
                startActivity(it);
                if (mPreference.getLeng().equals("en")) {
                    // Forward navigation slides in the direction opposite to the back path: "en"
                    // uses right_to_left1, and other languages use left_to_right1.
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                }
                finish();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(DollerActivity.this, HomeActivity.class);
                startActivity(it);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                }
                finish();
            }
        });


        mRedeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(DollerActivity.this, RedeemActivity.class);
                startActivity(it);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_doller);
        changeStatusBarColor();
        mPreference = new SPreference(getApplicationContext());
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        // Order matters here: the helpers come first, then initUI, which sets callBack, and then
        // the three requests, whose callbacks use callBack, mData and mPreference.
        initUI();
        fetchReceiptList();
        getReferalList();
        getReferalListInstalledApp();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlue));
        }
    }


    @Override
    public void onBackPressed() {
        Intent it = new Intent(DollerActivity.this, HomeActivity.class);
        startActivity(it);
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
        finish();
    }

    void fetchReceiptList()
    {
        // Only the receipts request drives the progress bar; the two referral requests run without
        // it.
        myProgressBar.show();
        // Sends the user token with a "Token " prefix, and "1" as the second argument.
        mApiManagerImp.receiptList(("Token "+mPreference.getUserToken()),"1").enqueue(new Callback<ReceiptListModel>() {
            @Override
            public void onResponse(Call<ReceiptListModel> call, Response<ReceiptListModel> response) {
                Log.d("","");
                myProgressBar.dismiss();
                ReceiptListModel result = response.body();
                if(result!=null)
                {
                    if (response.code() == 200)
                    {
                        // A non-200 code or a null body leaves IsReceipt false. The list is then
                        // never drawn, even after both referral calls finish.
                        if (result.getResults() != null && result.getResults().size() != 0)
                        {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            // The objects are added before their dates are set. ArrayList.addAll
                            // copies references, so the dates set below are also seen through
                            // mData.
                            mData.addAll(result.getResults());
                            for (int i=0;i<result.getResults().size();i++)
                            {
                                String strDate;
                                if(result.getResults().get(i).getLastEditedOn()!=null)
                                {
                                    // Keeps the first ten characters, the yyyy-MM-dd part, and
                                    // drops any time that follows. The timestamp must hold at
                                    // least ten characters for substring to succeed.
                                    strDate = result.getResults().get(i).getLastEditedOn().substring(0, 10);
                                    try {

                                        Date date = formatter.parse(strDate);
                                        result.getResults().get(i).setDateTime(date);

                                    } catch (ParseException e) {
                                        // An unparsable date leaves that entry without a Date, and
                                        // the loop moves on to the next entry.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The assignment inside the call sets the field to true and passes true,
                        // so a 200 reply with an empty list still counts as loaded.
                        callBack.allDataFetch(IsReceipt=true,IsRefferel,IsInstall);
                    }

                }
            }

            @Override
            public void onFailure(Call<ReceiptListModel> call, Throwable t) {
                Log.d("sasa","");
                myProgressBar.dismiss();
                // Receipts that cannot be had count as loaded, so the referrals are still shown.
                callBack.allDataFetch(IsReceipt=true,IsRefferel,IsInstall);
            }
        });
    }
    public void getReferalList() {
        mApiManagerImp.referralsList(("Token " + mPreference.getUserToken())).enqueue(new Callback<ReceiptListModel>() {
            @Override
            public void onResponse(Call<ReceiptListModel> call, Response<ReceiptListModel> response) {
                ReceiptListModel result = response.body();
                if (result != null) {
                    if (result.getResults() != null) {

                        mData.addAll(result.getResults());
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        for (int i=0;i<result.getResults().size();i++)
                        {
                            String strDate;
                            if(result.getResults().get(i).getCreatedOn()!=null)
                            {
                                // Referral entries are dated by their creation time, whereas
                                // receipts are dated by their last edit time.
                                strDate = result.getResults().get(i).getCreatedOn().substring(0, 10);
                                try {

                                    Date date = formatter.parse(strDate);
                                    result.getResults().get(i).setDateTime(date);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Unlike the receipt path, this flag is set even when the body is null, and also
                // when the request fails outright.
                callBack.allDataFetch(IsReceipt, IsRefferel=true, IsInstall);

            }

            @Override
            public void onFailure(Call<ReceiptListModel> call, Throwable t) {
                callBack.allDataFetch(IsReceipt, IsRefferel=true, IsInstall);
            }
        });
    }
    public void getReferalListInstalledApp()
    {
        mApiManagerImp.referralsListInstallApp(("Token "+mPreference.getUserToken())).enqueue(new Callback<ReceiptListModel>() {
            @Override
            public void onResponse(Call<ReceiptListModel> call, Response<ReceiptListModel> response) {
                ReceiptListModel result = response.body();
                if(result!=null)
                {

                    if(result.getResults()!=null)
                    {
                        mData.addAll(result.getResults());
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        for (int i=0;i<result.getResults().size();i++)
                        {
                            String strDate;
                            if(result.getResults().get(i).getCreatedOn()!=null)
                            {
                                strDate = result.getResults().get(i).getCreatedOn().substring(0, 10);
                                try {

                                    Date date = formatter.parse(strDate);
                                    result.getResults().get(i).setDateTime(date);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
                // Same pattern as the other callbacks: set this request's flag, then pass all
                // three.
                callBack.allDataFetch(IsReceipt,IsRefferel,IsInstall=true);
            }

            // A failure here still counts as loaded, so the merged list is shown without them.
            @Override
            public void onFailure(Call<ReceiptListModel> call, Throwable t) {
                callBack.allDataFetch(IsReceipt,IsRefferel,IsInstall=true);
            }
        });

    }
    /**
     * Each request reports at most once, so this runs at most once: on the call that turns the
     * last of the three flags true.
     */
    void sortingDate()
    {

        // Sorts by the natural order that ReceiptListModel.Result defines, then reverses it, so
        // whatever that order puts last is shown first.
        Collections.sort(mData);
        Collections.reverse(mData);

        // Builds a new adapter on the merged list with the label "Dollar" and attaches it along
        // with a vertical layout manager.
        mReceiptsAdapter = new ViewAllReceiptsAdapter(DollerActivity.this, mData,"Dollar");
        mReceiptRV.setLayoutManager(new LinearLayoutManager(DollerActivity.this));
        mReceiptRV.setAdapter(mReceiptsAdapter);
    }
    @Override
    public void allDataFetch(boolean IsReceipt,boolean IsRefferel,boolean IsInstall) {
        if(IsReceipt && IsRefferel&& IsInstall)
        {
            sortingDate();
        }
    }
}
