/*
 * Binds receipt records into the rows of a receipts list, showing each row's image, status badge,
 * gold count, price with a currency label, store name in the current language and a day/month/year
 * date. The list handed to the constructor is held by reference, so pages added through
 * fetchPageData land in the caller's list too, and every row is then rebound. Tapping a row that
 * has no referring user opens ReceiptDetailActivity with the store name, the first full-size image
 * and a "find" extra chosen from the activity name given at construction. Referral rows show a
 * fixed label and ignore taps.
 */
package com.weldalia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weldalia.R;
import com.weldalia.activity.ReceiptDetailActivity;
import com.weldalia.model.ReceiptListModel;
import com.weldalia.utils.AllReceiptAdapterInterface;
import com.weldalia.utils.SPreference;

import java.util.ArrayList;

/**
 * Implements AllReceiptAdapterInterface so that paging code can push further result pages into
 * this adapter through fetchPageData.
 */
public class ViewAllReceiptsAdapter extends RecyclerView.Adapter<ViewAllReceiptsAdapter.MyHolder> implements AllReceiptAdapterInterface {
    Context mContext;
    ArrayList<ReceiptListModel.Result> mModel;
    /**
     * Only the value "Act" sends "ViewAll" as the "find" extra on tap; any other value, including
     * this empty default, sends "Dollar".
     */
    String mActivityName = "";
    /**
     * Read on every bind and every tap, so a language change shows up on the next rebind without a
     * new adapter.
     */
    SPreference mPreference;

    public ViewAllReceiptsAdapter(Context context, ArrayList<ReceiptListModel.Result> resultArraylist, String activityName) {
        this.mContext = context;
        this.mModel = resultArraylist;
        mPreference = new SPreference(mContext);
        this.mActivityName = activityName;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView, which adds
        // the returned holder's view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.receipts_layout, parent, false);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        // Only the first entry of the image list is used, and its thumbnail is loaded only when it
        // is non-null.
        if (mModel.get(position).getImages() != null) {
            if (mModel.get(position).getImages().get(0).getThumbnail() != null) {
                Glide.with(mContext).load(mModel.get(position).getImages().get(0).getThumbnail()).into(holder.Receipt_image);
            }
        } else {
            // With no image list, a bundled drawable is shown instead, fitted to the center and
            // sized to 200 by 100 pixels.
            Glide.with(mContext).load(R.drawable.share_earn_img).fitCenter().apply(new RequestOptions().override(200, 100)).into(holder.Receipt_image);
        }

        // Known statuses get a localized label and a colored background; "rejected" reuses the
        // cancelled background, and any other status shows the server's raw string as its text.
        switch (mModel.get(position).getStatus()) {
            case "pending":
                holder.mReceiptStatus.setText(mContext.getResources().getString(R.string.pending));
                holder.mReceiptStatus.setBackgroundResource(R.drawable.pending_background);
                break;
            case "cancelled":
                holder.mReceiptStatus.setText(mContext.getResources().getString(R.string.cancelled));
                holder.mReceiptStatus.setBackgroundResource(R.drawable.cancelled_background);
                break;
            case "rejected":
                holder.mReceiptStatus.setText(mContext.getResources().getString(R.string.rejected));
                holder.mReceiptStatus.setBackgroundResource(R.drawable.cancelled_background);
                break;
            case "flagged":
                holder.mReceiptStatus.setText(mContext.getResources().getString(R.string.flaggad));
                holder.mReceiptStatus.setBackgroundResource(R.drawable.flaged_background);
                break;
            case "approved":
                holder.mReceiptStatus.setText(mContext.getResources().getString(R.string.aprove));
                holder.mReceiptStatus.setBackgroundResource(R.drawable.valid_background);
                break;
            default:
                holder.mReceiptStatus.setText(mModel.get(position).getStatus());
        }

        // The assigned gold value wins over the referring user's value. It is cast to Double and
        // truncated toward zero, so 12.7 shows as "12". With neither value, the gold block is
        // hidden.
        if (mModel.get(position).getGbAssigned() != null) {
            holder.goldLayout.setVisibility(View.VISIBLE);
            Double d = (Double) mModel.get(position).getGbAssigned();
            int integerPart = (int) d.doubleValue();
            holder.goldCountForReceipt.setText(String.valueOf(integerPart));
        } else if (mModel.get(position).getGbForReferringUser() != null) {
            holder.goldLayout.setVisibility(View.VISIBLE);
            // The referring user's amount is parsed from text with Double.valueOf, so "5.0" shows
            // as "5".
            Double d = Double.valueOf(mModel.get(position).getGbForReferringUser());
            int integerPart = (int) d.doubleValue();
            holder.goldCountForReceipt.setText(String.valueOf(integerPart));
        } else {
            holder.goldLayout.setVisibility(View.GONE);
        }
        if (mModel.get(position).getTotalAmount() != null) {
            // Only the exact text "0.00" hides the price; "0" or "0.0" would still be shown as an
            // amount.
            if (mModel.get(position).getTotalAmount().equals("0.00")) {
                holder.priceLayout.setVisibility(View.GONE);
            } else {
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.priceReceipt.setText(mModel.get(position).getTotalAmount());

                // Maps the currency code to a localized label. Any code not listed is shown as it
                // came from the server.
                switch (mModel.get(position).getTotalAmountCurrency()) {
                    case "KWD":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.KD));
                        break;
                    case "USD":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.usDoller));
                        break;
                    case "OMR":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.OmaniRial));
                        break;
                    case "BHD":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.BahrainiDinar));
                        break;
                    case "SAR":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.SaudiRiyal));
                        break;
                    case "QAR":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.QatariRial));
                        break;
                    case "AED":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.UAEDirham));
                        break;
                    case "JOD":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.JordanianDinar));
                        break;
                    case "EGP":
                        holder.currencyType.setText(mContext.getResources().getString(R.string.EgyptianPound));
                        break;
                    default:
                        holder.currencyType.setText(mModel.get(position).getTotalAmountCurrency());
                }
            }
        } else {
            holder.priceLayout.setVisibility(View.GONE);
        }
        // Language code "en" picks the English store name, and every other code picks the Arabic
        // one. A missing name is set to empty text so that a reused row does not keep the previous
        // receipt's name.
        if (mPreference.getLeng().equals("en")) {

            /// li english hon 3a khsab ta3 storeen
            if (mModel.get(position).getStoreEn() != null) {
                holder.itemName.setText(mModel.get(position).getStoreEn());
            } else {
                holder.itemName.setText("");
            }
        } else {
            if (mModel.get(position).getStoreAr() != null) {
                holder.itemName.setText(mModel.get(position).getStoreAr().toString());
            } else {
                holder.itemName.setText("");
            }
        }
        // Runs after the store name is set so that the referral label replaces it for receipts
        // that came from a referral.
        if (mModel.get(position).getReferringUser() != null) {
            holder.itemName.setText(mContext.getResources().getString(R.string.referral));
        }

        // The last edit time is preferred over the creation time. The first ten characters, in the
        // form YYYY-MM-DD, are split on "-" and the last three parts are joined in reverse, so
        // "YYYY-MM-DD" becomes "DD/MM/YYYY". If both values are null, the date text is left
        // unchanged.
        if (mModel.get(position).getLastEditedOn() != null) {
            String date = mModel.get(position).getLastEditedOn();
            String dates = date.substring(0, 10);
            String[] newdate = dates.split("-");
            holder.receiptDateTxt.setText(newdate[(newdate.length - 1)] + "/" + newdate[(newdate.length - 2)] + "/" + newdate[(newdate.length - 3)]);
        } else if (mModel.get(position).getCreatedOn() != null) {
            String date = mModel.get(position).getCreatedOn();
            String dates = date.substring(0, 10);
            String[] newdate = dates.split("-");
            holder.receiptDateTxt.setText(newdate[(newdate.length - 1)] + "/" + newdate[(newdate.length - 2)] + "/" + newdate[(newdate.length - 3)]);

        }

        // The listener captures the position from the time of binding and rereads the record at
        // that index when tapped. It acts only for non-referral receipts.
        holder.mMainV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel.get(position).getReferringUser() == null) {
                    Intent intent = new Intent(mContext, ReceiptDetailActivity.class);
                    // The detail screen's title follows the same language rule as the row; when
                    // the chosen name is null, no "receiptName" extra is sent.
                    if (mPreference.getLeng().equals("en")) {
                        if (mModel.get(position).getStoreEn() != null) {
                            intent.putExtra("receiptName", mModel.get(position).getStoreEn());
                        }
                    } else {
                        if (mModel.get(position).getStoreAr() != null) {
                            intent.putExtra("receiptName", mModel.get(position).getStoreAr().toString());
                        }
                    }
                    // The detail screen receives the full-size first image, not the thumbnail
                    // shown in the row; a receipt without images sends none.
                    if (mModel.get(position).getImages() != null) {
                        intent.putExtra("receiptImage", mModel.get(position).getImages().get(0).getImage());
                    }

                    // Tells the detail screen which kind of list opened it, based on the activity
                    // name held since construction.
                    if (mActivityName.equals("Act")) {
                        intent.putExtra("find", "ViewAll");
                    } else {
                        intent.putExtra("find", "Dollar");
                    }
                    mContext.startActivity(intent);
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        // The row count is the live size of the shared list, so it includes every page appended so
        // far.
        return mModel.size();
    }

    @Override
    public void fetchPageData(ArrayList<ReceiptListModel.Result> activityModelArrayList) {
        // Appends rather than replaces, so earlier pages stay in place. notifyDataSetChanged
        // rebinds every row, not only the new ones.
        mModel.addAll(activityModelArrayList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so that onBindViewHolder only has
     * to set their contents.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView mReceiptStatus, goldCountForReceipt, receiptDateTxt, priceReceipt, currencyType, itemName;
        RelativeLayout mMainV;
        ImageView Receipt_image;
        LinearLayout priceLayout, goldLayout;


        public MyHolder(View itemView) {
            super(itemView);
            mReceiptStatus = itemView.findViewById(R.id.receipt_status_text);
            mMainV = itemView.findViewById(R.id.receipt_main_RL);
            goldLayout = itemView.findViewById(R.id.gold_layout);
            priceLayout = itemView.findViewById(R.id.price_layout);
            Receipt_image = itemView.findViewById(R.id.bill_image);
            goldCountForReceipt = itemView.findViewById(R.id.goldCountForReceipt);
            receiptDateTxt = itemView.findViewById(R.id.receiptDateTxt);
            priceReceipt = itemView.findViewById(R.id.priceReceipt);
            currencyType = itemView.findViewById(R.id.currencyType);
            itemName = itemView.findViewById(R.id.itemName);

        }
    }
}
