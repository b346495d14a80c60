/*
 * Builds one list from three server lists: receipts, referrals and referrals from app installs.
 * The three requests start together from onCreate. Each callback adds its results to the shared
 * mData, stamps a parsed date on them and reports through allDataFetch with its own flag set. The
 * flag fields let sortingDate run when the last of the three reports, and sortingDate creates the
 * adapter, layout manager and NoPaginate paginator. Load-more paging, which asks only for further
 * receipt pages, therefore cannot start earlier, and mPageCount, mPageLoading and mLastPage
 * together decide which page is asked for next and whether any request goes out.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.Adapter.ViewAllReceiptsAdapter;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.interfaces.MeargDataCallBack;
import com.weldalia.model.ReceiptListModel;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.AllReceiptAdapterInterface;
import com.weldalia.utils.CustomLoadingItem;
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

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

/**
 * The activity is its own MeargDataCallBack: initUI stores this in callBack, and every fetch
 * callback reports through it.
 */
public class ViewAllReceiptActivity extends MainActivity implements MeargDataCallBack {
    ImageView mBack;
    RecyclerView mAllReceiptRv;
    AllReceiptAdapterInterface allReceiptAdapterInterface;
    ViewAllReceiptsAdapter mViewAllReceiptsAdapter;
    ApiMangerImp mApiManagerImp;
    private SPreference mPreference;
    LinearLayoutManager mLayoutManager;
    NoPaginate noPaginate;
    String mPage = "";
    /**
     * Number of the receipt page last asked for. It starts at 1 for fetchReceiptList, and each
     * load-more raises it before sending: the first load-more asks for 2 and drops back to 1 if
     * that request fails.
     */
    private Integer mPageCount = 1;
    /**
     * A page is on its way, or the last page is in: load-more then asks for nothing.
     */
    private boolean mPageLoading = false;
    /**
     * Set from every receipt response. It becomes true once a page comes back with no next link,
     * after which fetchReceiptListPageAPI sends nothing.
     */
    private boolean mLastPage = false;
    private int previousTotal = 0;
    /**
     * Only the scroll listener uses this. It turns false the first time the last item comes into
     * view and is never set back to true.
     */
    private boolean loading = true;
    private boolean isOneTime = true;
    int totalItemCount, visibleItemCount, firstVisibleItem;
    private int visibleThreshold = 5;
    /**
     * Shared by all three fetch callbacks and handed to the adapter in sortingDate, so receipts,
     * referrals and app-install referrals are mixed in one list.
     */
    private ArrayList<ReceiptListModel.Result> mData = new ArrayList<>();
    MeargDataCallBack callBack;
    /**
     * These three flags start false and are each set true by one fetch callback. Because they are
     * fields, allDataFetch sees every list that has already reported, whatever order the responses
     * arrive in.
     */
    private boolean IsReceipt = false;
    private boolean IsRefferel = false;
    private boolean IsAppInstall = false;
    String mIntentString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_view_all_receipt);
        changeStatusBarColor();
        initUI();
        fetchReceiptList();
        getReferalList();
        getReferalListInstalledApp();

    }

    void initUI() {
        // callBack must be set before onCreate sends the fetches, since every response reports
        // through it.
        callBack = this;
        mApiManagerImp = new ApiMangerImp(this.getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        mBack = findViewById(R.id.back);
        mAllReceiptRv = findViewById(R.id.all_receipts_rv);
        mIntentString = getIntent().getStringExtra("value");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewAllReceiptActivity.this, DollerActivity.class);
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                }
                finish();
            }
        });

        mAllReceiptRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These counts feed only the log check below; paging itself is driven by
                // NoPaginate's load-more listener, not by this listener.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Example: with 8 children visible from position 42 and 50 items in total, 8 +
                    // 42 ≥ 50, so the end of the list is on screen.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = false;
                        Log.v("...", "Last Item Wow !");
                    }
                }
            }
        });
    }

    void fetchReceiptList() {
        // The progress indicator covers only this first receipt request; the two referral calls do
        // not show it.
        myProgressBar.show();
        mApiManagerImp.receiptList("Token " + mPreference.getUserToken(), mPageCount.toString()).enqueue(new Callback<ReceiptListModel>() {
            @Override
            public void onResponse(Call<ReceiptListModel> call, Response<ReceiptListModel> response) {
                Log.d("", "");

                myProgressBar.dismiss();

                ReceiptListModel receiptListModel = response.body();
                if (receiptListModel != null) {
                    if (response.code() == 200) {
                        // A null next link means this was the only or the last receipt page, which
                        // stops load-more from asking for page 2.
                        mLastPage = receiptListModel.getNext() == null;
                        if (receiptListModel.getResults() != null && receiptListModel.getResults().size() != 0) {

                            // addAll copies references, so setting DateTime on the response's
                            // results in the loop below also updates the same objects already held
                            // in mData.
                            mData.addAll(receiptListModel.getResults());
                        }
                        if (receiptListModel.getResults() != null && receiptListModel.getResults().size() != 0) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            for (int i = 0; i < receiptListModel.getResults().size(); i++) {

                                if (receiptListModel.getResults().get(i).getLastEditedOn() != null) {
                                    Date mDate = null;
                                    try {
                                        // Only the first ten characters, the yyyy-MM-dd part, are
                                        // parsed, so the time of day is dropped. A parse failure
                                        // is printed and leaves that item's DateTime unset.
                                        mDate = format.parse(receiptListModel.getResults().get(i).getLastEditedOn().substring(0, 10));
                                        receiptListModel.getResults().get(i).setDateTime(mDate);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The assignment inside the argument both records that receipts are in and
                        // passes true, while the other two flags go through as they currently
                        // stand.
                        callBack.allDataFetch(IsReceipt = true, IsRefferel, IsAppInstall);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiptListModel> call, Throwable t) {

                Log.d("", "");
                myProgressBar.dismiss();
                // The list is built from what did load, and the first load-more asks for page 1
                // again.
                mPageCount = 0;
                callBack.allDataFetch(IsReceipt = true, IsRefferel, IsAppInstall);
            }
        });
    }

    public void getReferalList() {
        // Unlike receipts, this call sends no page number, so whatever the single response holds
        // is all that is merged.
        mApiManagerImp.referralsList("Token " + mPreference.getUserToken()).enqueue(new Callback<ReceiptListModel>() {
            @Override
            public void onResponse(Call<ReceiptListModel> call, Response<ReceiptListModel> response) {
                ReceiptListModel mBalanceModel = response.body();
                if (mBalanceModel != null) {
                    if (mBalanceModel.getResults() != null) {
                        mData.addAll(mBalanceModel.getResults());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        for (int i = 0; i < mBalanceModel.getResults().size(); i++) {

                            if (mBalanceModel.getResults().get(i).getCreatedOn() != null) {
                                Date mDate = null;
                                try {
                                    // Referrals are dated by their creation time rather than the
                                    // last-edited time used for receipts.
                                    mDate = format.parse(mBalanceModel.getResults().get(i).getCreatedOn().substring(0, 10));
                                    mBalanceModel.getResults().get(i).setDateTime(mDate);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // This runs even when the body or its results are null, so an empty referral
                // response still counts as loaded. So does a network failure, below.
                callBack.allDataFetch(IsReceipt, IsRefferel = true, IsAppInstall);
            }

            @Override
            public void onFailure(Call<ReceiptListModel> call, Throwable t) {
                callBack.allDataFetch(IsReceipt, IsRefferel = true, IsAppInstall);
            }
        });
    }

    public void getReferalListInstalledApp() {
        mApiManagerImp.referralsListInstallApp("Token " + mPreference.getUserToken()).enqueue(new Callback<ReceiptListModel>() {
            @Override
            public void onResponse(Call<ReceiptListModel> call, Response<ReceiptListModel> response) {
                ReceiptListModel mBalanceModel = response.body();
                if (mBalanceModel != null) {
                    if (mBalanceModel.getResults() != null) {

                        // An empty results list still passes the null check; adding it changes
                        // nothing in mData.
                        mData.addAll(mBalanceModel.getResults());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        for (int i = 0; i < mBalanceModel.getResults().size(); i++) {

                            if (mBalanceModel.getResults().get(i).getCreatedOn() != null) {
                                Date mDate = null;
                                try {
                                    mDate = format.parse(mBalanceModel.getResults().get(i).getCreatedOn().substring(0, 10));
                                    mBalanceModel.getResults().get(i).setDateTime(mDate);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Like the referral call, this marks app installs as loaded whether or not any
                // results came back, and on a network failure too.
                callBack.allDataFetch(IsReceipt, IsRefferel, IsAppInstall = true);
            }

            @Override
            public void onFailure(Call<ReceiptListModel> call, Throwable t) {
                callBack.allDataFetch(IsReceipt, IsRefferel, IsAppInstall = true);
            }
        });
    }


    // for status color
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorbg));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ViewAllReceiptActivity.this, DollerActivity.class);
        startActivity(intent);
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
        finish();
    }

    /**
     * Called only from NoPaginate's load-more listener, so it never runs before sortingDate has
     * built the adapter and paginator.
     */
    void fetchReceiptListPageAPI() {
        // Nothing is asked while a page is on its way or once the last page is in; the loading
        // row stays only for a page on its way.
        if (mPageLoading || mLastPage) {
            noPaginate.showLoading(mPageLoading);
            return;
        }
        mPageLoading = true;
        // The counter advances before the request is sent. If the request fails, it steps back
        // so that page is asked for again.
        mPageCount = mPageCount + 1;
        // The page number is sent as a string, and by this point mPageCount already holds the new
        // page.
        mApiManagerImp.receiptList("Token " + mPreference.getUserToken(), mPageCount.toString()).enqueue(new Callback<ReceiptListModel>() {
            @Override
            public void onResponse(Call<ReceiptListModel> call, Response<ReceiptListModel> response) {
                mPageLoading = false;
                ReceiptListModel receiptListModel = response.body();
                if (receiptListModel != null) {
                    if (response.code() == 200) {
                        mLastPage = receiptListModel.getNext() == null;
                        if (receiptListModel.getResults() != null && receiptListModel.getResults().size() != 0) {
                            // Only this page's results go to the adapter through fetchPageData;
                            // this method does not add them to mData.
                            ArrayList<ReceiptListModel.Result> mPageData = new ArrayList<>();
                            mPageData.addAll(receiptListModel.getResults());

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            for (int i = 0; i < receiptListModel.getResults().size(); i++) {

                                if (receiptListModel.getResults().get(i).getLastEditedOn() != null) {
                                    Date mDate = null;
                                    try {
                                        mDate = format.parse(receiptListModel.getResults().get(i).getLastEditedOn().substring(0, 10));
                                        receiptListModel.getResults().get(i).setDateTime(mDate);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // allReceiptAdapterInterface is the adapter assigned in sortingDate.
                            // Sorting mData afterwards reorders only what mData already held from
                            // the three first loads.
                            allReceiptAdapterInterface.fetchPageData(mPageData);
                            Collections.sort(mData);
                            Collections.reverse(mData);
                        }
                    }
                } else {
                    // A null body, as Retrofit gives for a non-2xx response, undoes the increment
                    // so the next load-more asks for the same page. mPageLoading was already
                    // cleared above, which lets that retry go out.
                    mPageCount = mPageCount - 1;
                    noPaginate.showLoading(false);
                }
            }

            @Override
            public void onFailure(Call<ReceiptListModel> call, Throwable t) {

                Log.d("", "");
                // The two first-page flags are cleared here as well, so a later load-more can ask
                // for this same page again.
                myProgressBar.dismiss();
                mPageLoading = false;
                mPageCount = mPageCount - 1;
                noPaginate.showLoading(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The paginator only exists once all three lists have been loaded
        if (noPaginate != null) {
            noPaginate.unbind();
        }
    }

    void sortingDate() {
        // Sorting then reversing gives the descending order of Result's own comparison. It runs
        // only once all three lists are in, so items from every source are ordered together.
        Collections.sort(mData);
        Collections.reverse(mData);
        mViewAllReceiptsAdapter = new ViewAllReceiptsAdapter(ViewAllReceiptActivity.this, mData, "Act");
        mLayoutManager = new LinearLayoutManager(ViewAllReceiptActivity.this);
        // The layout manager must be attached here, because the scroll listener added in initUI
        // reads mLayoutManager.
        mAllReceiptRv.setLayoutManager(mLayoutManager);
        mAllReceiptRv.setAdapter(mViewAllReceiptsAdapter);
        allReceiptAdapterInterface = mViewAllReceiptsAdapter;

        // Built last, after the adapter and layout manager are attached. Its load-more listener is
        // the only caller of fetchReceiptListPageAPI.
        noPaginate = NoPaginate.with(mAllReceiptRv)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        fetchReceiptListPageAPI();
                    }
                })
                .setLoadingTriggerThreshold(10)
                .setCustomLoadingItem(new CustomLoadingItem())
                .build();
    }

    @Override
    public void allDataFetch(boolean isReceipt, boolean isReferral, boolean isAppInstall) {
        // Each callback passes the current flag fields, so this check passes on whichever of the
        // three reports arrives last. With one source still missing, for example receipts, the
        // other two true flags are not enough, and nothing is built.
        if (isReceipt && isReferral && isAppInstall) {
            sortingDate();
        }
    }
}
