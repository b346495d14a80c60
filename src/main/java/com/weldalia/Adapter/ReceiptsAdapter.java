/*
 * Shows receipt history rows with a date, price, currency label and issuer name, and grows as
 * pages arrive. fetchPageData appends a page to the shared list and redraws every row. mCount
 * holds the total number of receipts. Once the list's size equals that total, each bind calls
 * noMore on the activity passed in, signalling that no more pages remain.
 */
package com.weldalia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.R;
import com.weldalia.activity.RedeemActivity;
import com.weldalia.model.ReceiptHistoryModel;
import com.weldalia.utils.AdapterInterface;
import com.weldalia.utils.SPreference;

import java.util.ArrayList;

public class ReceiptsAdapter extends RecyclerView.Adapter<ReceiptsAdapter.MyHolder> implements AdapterInterface {

    Context mContext;
    ArrayList<ReceiptHistoryModel.Result> model;
    SPreference mPrefrance;
    /**
     * The total receipt count given at construction, compared with the list size on every bind.
     */
    private Integer mCount;
    UpateRecycler upateRecycler;

    /**
     * The activity is stored as an UpateRecycler, so RedeemActivity has to implement that
     * interface for this assignment to compile.
     */
    public ReceiptsAdapter(Context mContext, ArrayList<ReceiptHistoryModel.Result> model, Integer mCount , RedeemActivity upateRecycler) {
        this.mContext=mContext;
        this.model=model;
        mPrefrance=new SPreference(mContext);
        this.mCount=mCount;
        this.upateRecycler=upateRecycler;

    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.history_layout,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // intValue unboxes the total, so a null total throws NullPointerException. Example: with a
        // total of 25 and 25 loaded rows, every bind calls noMore; with 20 loaded rows, no bind
        // does.
        if (mCount.intValue()==model.size()){
            upateRecycler.noMore();
        }

        // Uses the same currency-to-label mapping as the gold bar list, and shows unknown codes as
        // the raw code.
        switch (model.get(position).getAmountCurrency()) {
                   case "USD" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.usDoller));
                      break;
                   case "KWD" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.KD));

                      break;
                   case "BHD" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.BahrainiDinar));
                       break;
                   case "SAR" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.SaudiRiyal));
                      break;
                   case "QAR" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.QatariRial));
                       break;
                   case "OMR" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.OmaniRial));
                       break;
                   case "AED" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.UAEDirham));
                      break;
                   case "JOD" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.JordanianDinar));
                       break;
                   case "EGP" :
                       holder.currencyType.setText(mContext.getResources().getString(R.string.EgyptianPound));
                       break;
        default :
            holder.currencyType.setText(model.get(position).getAmountCurrency());
            break;
         }
        if(model.get(position).getRequestedOn() != null) {

            // Keeps the first ten characters and reverses the last three dash-separated parts, so
            // a value beginning "YYYY-MM-DD" is shown as "DD/MM/YYYY". A string shorter than ten
            // characters makes substring throw StringIndexOutOfBoundsException. A null date leaves
            // the previous text.
            String receiptDate = model.get(position).getRequestedOn().substring(0, 10);
            String[] mDate = receiptDate.split("-");
            holder.receiptDateTxt.setText(mDate[mDate.length - 1] + "/" + mDate[mDate.length - 2] + "/" + mDate[mDate.length - 3]);
        }


        // Same display rule as the gold bar list: KWD amounts are shown whole, other currencies
        // lose everything from the decimal point on; an amount without one is shown as it is.
        if (model.get(position).getAmountCurrency().equals("KWD")) {
            holder.priceReceipt.setText(model.get(position).getAmount().toString());
        } else {
            String amount=model.get(position).getAmount();
            holder.priceReceipt.setText(amount.contains(".") ? amount.substring(0,amount.indexOf(".")) : amount);
        }


        // Only "en" shows the English issuer name; other languages show Arabic. The gift card type
        // must not be null. A missing name clears the text so a recycled row does not keep the
        // previous issuer.
        if (mPrefrance.getLeng().equals("en")){
            if(model.get(position).getGiftCardType().getIssuerEn() !=null)
                holder.itemName.setText(model.get(position).getGiftCardType().getIssuerEn());
            else
                holder.itemName.setText("");
        } else {
            if(model.get(position).getGiftCardType().getIssuerAr() !=null)
               holder.itemName.setText(model.get(position).getGiftCardType().getIssuerAr());
            else
               holder.itemName.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    @Override
    public void fetchPageData(ArrayList<ReceiptHistoryModel.Result> dum) {
        // The list given at construction is the one mutated, so the caller's reference also sees
        // the appended page. notifyDataSetChanged then rebinds every row, which reruns the noMore
        // check against the new size.
        model.addAll(dum);
        notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView receiptDateTxt,priceReceipt,currencyType,itemName;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            receiptDateTxt=itemView.findViewById(R.id.receiptdate);
            priceReceipt=itemView.findViewById(R.id.priceTxt);
            currencyType=itemView.findViewById(R.id.currencySymbol);
            // The id of the issuer name view is used as it stands in the layout.
            itemName=itemView.findViewById(R.id.amazon);

        }
    }
    /**
     * Callback for the end of paging. onBindViewHolder calls noMore whenever the loaded rows have
     * reached the total.
     */
    public interface UpateRecycler
    {
        void noMore();
    }


}
