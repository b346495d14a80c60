/*
 * Shows one row per issuer from an IssuerListModel. Each row is labelled with the English or
 * Arabic name, following the saved language. Tapping a row starts GoldBarDetailActivity with that
 * issuer's gift card types in the intent.
 */
package com.weldalia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.R;
import com.weldalia.activity.GoldBarDetailActivity;
import com.weldalia.model.IssuerListModel;
import com.weldalia.utils.SPreference;


public class IssuerListAdapter extends RecyclerView.Adapter<IssuerListAdapter.MyHolder> {

    Context mContext;
    IssuerListModel model;
    SPreference mPreference;
    public IssuerListAdapter(Context mContext, IssuerListModel model) {
        this.mContext=mContext;
        this.model=model;
        mPreference=new SPreference(mContext);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, while still passing the
        // parent for layout params.
        View view= LayoutInflater.from(mContext).inflate(R.layout.isuuer_layout,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder,final int position) {
        // Only "en" uses the English name; other settings use the Arabic one. A null name leaves
        // the row's existing text in place.
        if(mPreference.getLeng().equals("en")) {

            if(model.getResults().get(position).getNameEn() != null)
                holder.itemName.setText(model.getResults().get(position).getNameEn().toString());

        } else {
            if(model.getResults().get(position).getNameAr() != null)
                holder.itemName.setText(model.getResults().get(position).getNameAr().toString());

        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses the position captured when the row was bound.
                if(model.getResults().get(position) !=null){
                    Intent intent=new Intent(mContext, GoldBarDetailActivity.class);

                    // The issuer's gift card types travel in the intent under the key "data".
                    intent.putExtra("data", model.getResults().get(position).getGiftCardTypes());
                    mContext.startActivity(intent);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
            // The row count comes from the model's count field, not from the size of its results
            // list. Binding indexes results by position, so count must not exceed the number of
            // results.
            return model.getCount();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        RelativeLayout mView;
        TextView itemName;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.MainIssuerLayout);
            itemName=itemView.findViewById(R.id.IssuerName);

        }
    }
}
