package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.R;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.myinterface.MyClickListener;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.model.PIPSubCategory;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

/**
 * The frame strip: the saved downloaded frames first, then the bundled ones.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    /**
     * Kept by reference; its size decides where bundled frames start, so changing it needs a
     * notify call.
     */
    private final ArrayList<PIPSubCategory> pipSubCategoriesList;
    private final MyClickListener listener;
    private final ImageSize imageSize;

    public HorizontalAdapter(ArrayList<PIPSubCategory> pipSubCategoriesList, Context context, ImageSize imageSize) {
        this.pipSubCategoriesList = pipSubCategoriesList;
        // Throws ClassCastException here if the context does not implement MyClickListener.
        this.listener = (MyClickListener) context;
        this.imageSize = imageSize;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pip_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String uri;
        if (position < pipSubCategoriesList.size()) {
            uri = pipSubCategoriesList.get(position).getOrigURL();
        } else {
            uri = "drawable://" + Utils.originalImageResource[position - pipSubCategoriesList.size()];
        }
        // imageSize makes the loader decode down to about the cell size.
        ImageLoader.getInstance().displayImage(uri, holder.ivFrameThumb, imageSize);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time rather than taken from the bound position, so it follows
                // moves; it is NO_POSITION (-1) during some layout changes.
                listener.onHorizontalListItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Saved plus bundled, e.g. 1 + 3 = 4.
        return pipSubCategoriesList.size() + Utils.originalImageResource.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFrameThumb;

        ViewHolder(View itemView) {
            super(itemView);
            ivFrameThumb = itemView.findViewById(R.id.ivFrameThumb);
        }
    }
}
