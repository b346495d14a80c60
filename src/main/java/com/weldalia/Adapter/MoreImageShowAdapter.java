/*
 * Shows a list of images given as Base64 strings and marks one of them as selected. The selection
 * starts on the last image. Tapping an image moves the selection there, redraws every row and
 * reports the tapped position to the ClickAdapterListener.
 */
package com.weldalia.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldalia.R;
import com.weldalia.interfaces.ClickAdapterListener;

import java.util.ArrayList;

public class MoreImageShowAdapter extends RecyclerView.Adapter<MoreImageShowAdapter.MyHolder> {

    Context mContext;
    ArrayList<String> mImage;
    ClickAdapterListener mListener;
    private int selectedPosition;

    public MoreImageShowAdapter(Context mContext, ArrayList<String> mImage, ClickAdapterListener mListener) {
        this.mContext=mContext;
        this.mImage=mImage;
        this.mListener=mListener;
        // The last image starts out selected. With an empty list this gives -1, which matches no
        // position, so no row is marked.
        selectedPosition=mImage.size()-1;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.more_image_ry_layout,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {

        // The whole string is decoded again on every bind. Malformed Base64 makes Base64.decode
        // throw IllegalArgumentException.
        byte[] decodedString = Base64.decode(mImage.get(position), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        Glide.with(mContext)
                .load(decodedByte)
                .placeholder(R.drawable.receipt)
                .into(holder.bil);

        // Exactly one of the two indicator views is visible. Both branches set both views because
        // holders are recycled.
        if (selectedPosition == position) {
            holder.selectPos.setVisibility(View.VISIBLE);
            holder.notSelect.setVisibility(View.GONE);
        } else {
            holder.selectPos.setVisibility(View.GONE);
            holder.notSelect.setVisibility(View.VISIBLE);
        }
            holder.bil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("","");
                // Example: with three images the selection starts at 2. Tapping position 0 sets it
                // to 0, and notifyDataSetChanged rebinds all rows, so row 2 loses its marker.
                selectedPosition = position;
                notifyDataSetChanged();
                // This call always passes true as the second argument.
                mListener.onclickEvent(position,true);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list gives 0.
        if (mImage.size()!=0){
            return mImage.size();
        }
        return 0;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView bil;
        View selectPos,notSelect;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            bil = itemView.findViewById(R.id.bill_more_image);

            selectPos = itemView.findViewById(R.id.viewItemSelected_service);
            notSelect = itemView.findViewById(R.id.viewItem_not_Selected);

        }
    }
}
