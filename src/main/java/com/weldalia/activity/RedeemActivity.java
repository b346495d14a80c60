/*
 * Shows the user's gold coin balance, the list of gift-card issuers and a paged history of
 * redemption requests. onCreate fires three independent requests: the issuer list, page 1 of the
 * history and a refresh of the balance. The first history response builds the adapter and the
 * NoPaginate loader. Later pages are counted by mPageNO and appended through adapterInterface, and
 * noMore, the UpateRecycler callback handed to the adapter, hides the loading row.
 * redemptionHistoryPageApi relies on noPaginate and adapterInterface, so load-more can begin only
 * after page 1 has arrived.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.Adapter.IssuerListAdapter;
import com.weldalia.Adapter.ReceiptsAdapter;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.model.IssuerListModel;
import com.weldalia.model.ReceiptHistoryModel;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.AdapterInterface;
import com.weldalia.utils.CustomLoadingItem;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class RedeemActivity extends MainActivity implements ReceiptsAdapter.UpateRecycler {

    ImageView mBack;
    TextView mGoldCoin ;
    private RecyclerView mIssuerRV,mRedemptionHistory;
    private ApiMangerImp mApiManagerImp;
    ReceiptsAdapter adapter;
    private SPreference mPreference;
    /**
     * Last history page requested. It starts at 1 for the first call, and redemptionHistoryPageApi
     * advances it and steps it back.
     */
    private Integer mPageNO = 1;

    NoPaginate noPaginate;
    /**
     * The same adapter seen through AdapterInterface, used only to append later pages.
     */
    AdapterInterface adapterInterface;

    void initUI(){

        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());

        mBack = findViewById(R.id.back);
        mGoldCoin = findViewById(R.id.redeem_gold_coin);
        mIssuerRV = findViewById(R.id.issuerRV);
        mRedemptionHistory = findViewById(R.id.my_redemption_historyRV);
        // Shows the balance held in DataManager at once, and refreshGoldBars overwrites it when
        // the server answers. The trailing space is part of the displayed text.
        mGoldCoin.setText(DataManager.getInstance().getGoldCoin() + " ");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(RedeemActivity.this,DollerActivity.class);
                startActivity(intent);
                // English leaves with a left-to-right slide and any other language with right to
                // left; customIntent uses the opposite pair when moving forward.
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);

                }
                finish();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(RedeemActivity.this);
        setContentView(R.layout.activity_redeem);
        changeStatusBarColor();
        initUI();
        getIssuerList();
        // Page 1 is sent as the string "1".
        redemptionHistoryApi(mPageNO.toString());
        refreshGoldBars();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    void getIssuerList() {

        // Dismissed in both callbacks, so the bar closes whether the request succeeds or fails.
        myProgressBar.show();

        mApiManagerImp.giftCardIssuerList(

                "Token " + mPreference.getUserToken())
                .enqueue(new Callback<IssuerListModel>() {
                    @Override
                    public void onResponse(Call<IssuerListModel> call, Response<IssuerListModel> response) {
                        Log.d("", String.valueOf(response));

                        myProgressBar.dismiss();
                        // A missing body or any status other than 200 leaves the issuer list
                        // empty.
                        if (response.body() == null || response.code() != 200) {
                            return;
                        }
                        IssuerListModel model = response.body();
                        // The adapter is attached only when there is at least one issuer.
                        if (model.getResults().size() != 0) {
                            IssuerListAdapter adapter = new IssuerListAdapter(RedeemActivity.this, model);
                            mIssuerRV.setLayoutManager(new LinearLayoutManager(RedeemActivity.this));
                            mIssuerRV.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<IssuerListModel> call, Throwable t) {
                        Log.d("", String.valueOf(t));
                        myProgressBar.dismiss();
                    }
                });
    }

    /**
     * Does not call super. It opens DollerActivity with the same language-dependent slide as the
     * back arrow and then finishes.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DollerActivity.class));
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1,R.anim.overlayt_second);
        }else {
            overridePendingTransition(R.anim.right_to_left1,R.anim.overlayt_second);

        }
        finish();
    }
    /**
     * Opens the given screen with the gift card code under the "name" extra, then finishes this
     * one.
     */
    void customIntent(Class destinationClass, String giftCardCode) {

        Intent intent = new Intent(RedeemActivity.this, destinationClass);
        intent.putExtra("name",giftCardCode);
        startActivity(intent);

        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);

        }
        finish();

    }


    void refreshGoldBars() {

        mApiManagerImp.getuserList(
                "Token " + mPreference.getUserToken())
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.d("ress", String.valueOf(response));

                        // A null body skips the update, so the balance already on screen stays.
                        if (response.body() != null) {

                            try {
                                // Reads goldBars from the first element of results. toString gives
                                // the JSON form, so the number 25 becomes "25", while a JSON
                                // string value would keep its quotes.
                                String answer = response.body().getAsJsonObject().get("results").getAsJsonArray().get(0).getAsJsonObject().get("goldBars").toString();
                                DataManager.getInstance().setGoldCoin(answer);
                                mGoldCoin.setText(DataManager.getInstance().getGoldCoin() + " ");
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.d("ress", String.valueOf(t));

                    }
                });
    }

    /**
     * s is the page number as a string; the saved language is sent along with it.
     */
    void redemptionHistoryApi(String s) {
        myProgressBar.show();
        mApiManagerImp.giftCardRedemptionRequestList(
                "Token " + mPreference.getUserToken(),
                mPreference.getLeng(),
                s)
                .enqueue(new Callback<ReceiptHistoryModel>() {
                    @Override
                    public void onResponse(Call<ReceiptHistoryModel> call, Response<ReceiptHistoryModel> response) {
                        Log.d("", "");
                        myProgressBar.dismiss();
                        final ReceiptHistoryModel model = response.body();
                        if (model != null) {
                            // The results are copied into a new list and handed to the adapter
                            // together with the server's total count.
                            ArrayList list = new ArrayList<>(model.getResults());
                            adapter = new ReceiptsAdapter(RedeemActivity.this, list, model.getCount(), RedeemActivity.this);
                            mRedemptionHistory.setLayoutManager(new LinearLayoutManager(RedeemActivity.this));
                            mRedemptionHistory.setAdapter(adapter);
                            adapterInterface = adapter;

                            // Built only here, after page 1 arrives. Load-more fires as the list
                            // nears its end, using a trigger threshold of 10 and CustomLoadingItem
                            // as the loading row.
                            noPaginate = NoPaginate.with(mRedemptionHistory)
                                    .setOnLoadMoreListener(new OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            // The argument is not used; the page to fetch comes
                                            // from mPageNO.
                                            redemptionHistoryPageApi("");
                                        }
                                    })
                                    .setLoadingTriggerThreshold(10)
                                    .setCustomLoadingItem(new CustomLoadingItem())
                                    .build();
                        }
                    }

                    @Override
                    public void onFailure(Call<ReceiptHistoryModel> call, Throwable t) {
                        Log.d("", "");
                        myProgressBar.dismiss();
                    }
                });

    }

    /**
     * mPageNO advances before the request, so the first scroll asks for page 2. A failed request,
     * or one without a body, steps it back so that page is asked for again, and hides the loading
     * row.
     */
    void redemptionHistoryPageApi(String s) {
        mPageNO = mPageNO + 1;

        mApiManagerImp.giftCardRedemptionRequestList(
                "Token " + mPreference.getUserToken(),
                mPreference.getLeng(),
                mPageNO.toString())
                .enqueue(new Callback<ReceiptHistoryModel>() {
                    @Override
                    public void onResponse(Call<ReceiptHistoryModel> call, Response<ReceiptHistoryModel> response) {
                        Log.d("", "");
                        myProgressBar.dismiss();
                        final ReceiptHistoryModel model = response.body();
                        if (model != null) {
                            ArrayList singleArrayList = new ArrayList<>(model.getResults());

                            // Appends the new page to the existing list instead of replacing the
                            // adapter, then hides the loading row.
                            adapterInterface.fetchPageData(singleArrayList);
                            noPaginate.showLoading(false);
                        } else {
                            mPageNO = mPageNO - 1;
                            noPaginate.showLoading(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReceiptHistoryModel> call, Throwable t) {
                        Log.d("", "");
                        myProgressBar.dismiss();
                        mPageNO = mPageNO - 1;
                        noPaginate.showLoading(false);
                    }
                });

    }

    @Override
    public void noMore() {
        noPaginate.showLoading(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // noPaginate is still null if page 1 never arrived, so unbind is wrapped to keep onDestroy
        // from throwing.
        try {
            noPaginate.unbind();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
