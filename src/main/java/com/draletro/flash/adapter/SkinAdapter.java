/*
 * Shows each drawable of SkinManager.SKINS as a square image tile in a RecyclerView and hands a
 * tapped tile's drawable id to the listener given at construction. Tiles are built in code with no
 * layout inflation, and positions index straight into SKINS, so the count and order of tiles
 * follow that array.
 */
package com.draletro.flash.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draletro.flash.config.SkinManager;
import com.draletro.flash.util.PrefUtil;

public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final SkinSelectListener listener;

    public SkinAdapter(SkinSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView skinView = new ImageView(parent.getContext());
        // The tile is 64 dp square; at density 2.0 that is 128 px, giving a margin of 128 / 8 = 16
        // px on every side.
        int size = PrefUtil.dpToPx(parent.getContext(), 64.0F);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        int margin = size / 8;
        lp.setMargins(margin, margin, margin, margin);
        skinView.setLayoutParams(lp);
        skinView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The holder is an anonymous subclass because RecyclerView.ViewHolder is abstract and
        // these tiles need no extra fields.
        return new RecyclerView.ViewHolder(skinView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener can capture it; the listener is passed the drawable
        // id itself, not the adapter position.
        final int skin = SkinManager.SKINS[position];
        ((ImageView) holder.itemView).setImageResource(skin);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSkinSelected(skin);
            }
        });
    }

    @Override
    public int getItemCount() {
        return SkinManager.SKINS.length;
    }

    public interface SkinSelectListener
    {
        void onSkinSelected(int id);
    }
}
