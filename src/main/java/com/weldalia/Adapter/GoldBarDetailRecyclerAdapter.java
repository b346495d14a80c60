/*
 * Lists the gift card types of one issuer. Each row shows the card's price, a currency label, its
 * gold bar cost and the issuer name in the saved language. Every bind compares the user's gold
 * coin balance from DataManager with the card's gbNeeded. Rows the user cannot afford are dimmed,
 * and only affordable rows open ConfirmActivity when tapped. The confirm screen receives the cost,
 * the currency code, the card's url and the price, trimmed by the same rule used for display.
 */
package com.weldalia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.R;
import com.weldalia.activity.ConfirmActivity;
import com.weldalia.model.IssuerListModel;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;

import java.util.ArrayList;

public class GoldBarDetailRecyclerAdapter extends RecyclerView.Adapter<GoldBarDetailRecyclerAdapter.ViewHolder> {
    Context mContext;
    ArrayList<IssuerListModel.GiftCardType> mData;
    private SPreference mPreference;

    public GoldBarDetailRecyclerAdapter(Context mContext, ArrayList<IssuerListModel.GiftCardType> mData) {
        this.mContext=mContext;
        this.mData=mData;
        // One SPreference is built per adapter and read on every bind for the language setting.
        mPreference=new SPreference(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goldbar_detail_recycler, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
     int goldValue;
        // The balance is read and parsed again on every bind. A value that is not an integer makes
        // parseInt throw NumberFormatException, and the bind fails.
        goldValue = Integer.parseInt(DataManager.getInstance().getGoldCoin());

        int realValue;
        realValue = mData.get(position).getGbNeeded();

        // Example: a balance of 40 against a card needing 50 gives alpha 0.5, while a balance of
        // 50 or more gives full opacity. Both branches set the alpha because holders are recycled
        // and would otherwise keep the previous row's value.
        if(goldValue < realValue) {
            holder.mGoldBarDetail.setAlpha(0.5f);
        } else {
            holder.mGoldBarDetail.setAlpha(1f);
        }

        // KWD amounts are shown in full. Other currencies are cut at the decimal point, so "12.50"
        // is shown as "12"; an amount without one is shown as it is.
        if (mData.get(position).getAmountCurrency().equals("KWD")) {
            holder.mPrice.setText(mData.get(position).getAmount());
        } else {
            String amount=mData.get(position).getAmount();
            holder.mPrice.setText(amount.contains(".") ? amount.substring(0,amount.indexOf(".")) : amount);
        }

        // Known currency codes map to localized labels from resources. Any other code is shown as
        // the raw code string.
        switch (mData.get(position).getAmountCurrency()) {
            case "USD":
                holder.mDoller.setText(mContext.getResources().getString(R.string.usDoller));

                break;
            case "KWD":
                holder.mDoller.setText(mContext.getResources().getString(R.string.KD));

                break;
            case "BHD":
                holder.mDoller.setText(mContext.getResources().getString(R.string.BahrainiDinar));

                break;
            case "SAR":
                holder.mDoller.setText(mContext.getResources().getString(R.string.SaudiRiyal));

                break;
            case "QAR":
                holder.mDoller.setText(mContext.getResources().getString(R.string.QatariRial));

                break;
            case "OMR":
                holder.mDoller.setText(mContext.getResources().getString(R.string.OmaniRial));

                break;
            case "AED":
                holder.mDoller.setText(mContext.getResources().getString(R.string.UAEDirham));

                break;
            case "JOD":
                holder.mDoller.setText(mContext.getResources().getString(R.string.JordanianDinar));
                break;
            case "EGP":
                holder.mDoller.setText(mContext.getResources().getString(R.string.EgyptianPound));
                break;
            default:
                holder.mDoller.setText(mData.get(position).getAmountCurrency());
                break;
        }
        // The gold bar cost is shown as its plain decimal string.
        holder.mGoldValue.setText(String.valueOf(mData.get(position).getGbNeeded()));

        // Only "en" selects the English issuer name; every other language setting uses the Arabic
        // one. A null name leaves whatever text the view already holds.
        if(mPreference.getLeng().equals("en")) {

            if(mData.get(position).getIssuerEn() != null)
                holder.ReferName.setText(mData.get(position).getIssuerEn());

        } else {
            if(mData.get(position).getIssuerAr() != null)
                holder.ReferName.setText(mData.get(position).getIssuerAr().toString());

        }



        // The listener captures this bind's goldValue, realValue and position. A tap therefore
        // uses the balance as it was at bind time.
        holder.mGoldBarDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row the user cannot afford does nothing and shows no message.
                if(goldValue >= realValue) {
                    Intent intent = new Intent(mContext, ConfirmActivity.class);
                    // Values go under the keys "g", "c", "giftTyp" and "p". Whatever reads this
                    // intent needs these exact keys.
                    intent.putExtra("g", mData.get(position).getGbNeeded().toString());
                    intent.putExtra("c", mData.get(position).getAmountCurrency());
                    intent.putExtra("giftTyp", mData.get(position).getUrl());
                    // This is the same trimming as the price text, so a non-KWD amount of "12.50"
                    // reaches the confirm screen as "12".
                    if (mData.get(position).getAmountCurrency().equals("KWD")) {
                        intent.putExtra("p", mData.get(position).getAmount());
                    } else {
                        String amount = mData.get(position).getAmount();
                        intent.putExtra("p", amount.contains(".") ? amount.substring(0,amount.indexOf(".")) : amount);
                    }

                    mContext.startActivity(intent);
                }

            }
        });




    }
    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        if(mData !=null){
            return mData.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        /**
         * This is the whole row container. Its alpha marks whether the card is affordable, and it
         * receives the click.
         */
        RelativeLayout mGoldBarDetail;
        private TextView mGoldValue,mDoller,ReferName,mPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mGoldBarDetail =itemView.findViewById(R.id.golbar_detail_by_recycler);


            mPrice=itemView.findViewById(R.id.priceText);
            mGoldValue=itemView.findViewById(R.id.gold_value_Text);
            ReferName=itemView.findViewById(R.id.refername);
            mDoller =itemView.findViewById(R.id.Doller);





        }
    }

}
