/*
 * Supplies eleven rows, each inflated from the FAQ row layout. Binding sets nothing on a row, so
 * every row shows the layout's own content.
 */
package com.weldalia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.R;

public class FaqsRecyclerAdapter extends RecyclerView.Adapter<FaqsRecyclerAdapter.ViewHolder> {
    Context mContext;

    public FaqsRecyclerAdapter(Context mContext) {
        this.mContext=mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its layout params from
        // the RecyclerView. The RecyclerView then adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faqs_recycler_view_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }
    @Override
    public int getItemCount() {
        // The row count is fixed and does not depend on any data, so the list always shows eleven
        // rows.
        return 11;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
