/*
 * Holds a fixed list of seven crop ratios and binds each one to a text item. The 10 : 10 entry is
 * labelled with the free-crop string and every other entry as "w:h". selectedPosition is the only
 * state that changes: the click handler in RatioViewHolder moves it, rebinds the old and new rows,
 * then hands the new ratio to the listener.
 */
package com.belbetec.valentine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;

/**
 * The row of crop ratios on the crop screen. The first entry (10 : 10) is free cropping; the tapped
 * entry is shown selected and handed to the listener.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    /**
     * A ratio's place in this array is both its adapter position and the index read back on click,
     * so reordering the array reorders the row.
     */
    private final RatioModel[] ratios = {new RatioModel(10, 10), new RatioModel(1, 1), new RatioModel(4, 5),
            new RatioModel(3, 4), new RatioModel(4, 3), new RatioModel(9, 16), new RatioModel(16, 9)};
    private OnRatioSelectedListener listener;
    private int selectedPosition = 0;

    public void setListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new RatioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ratio_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RatioViewHolder holder, int position) {
        RatioModel ratio = ratios[position];
        // The check is by value, not by position, so free cropping is recognised wherever the 10 :
        // 10 entry sits.
        if (ratio.getWidth() == 10 && ratio.getHeight() == 10) {
            holder.textView.setText(R.string.crop_free);
        } else {
            holder.textView.setText(ratio.getWidth() + ":" + ratio.getHeight());
        }
        holder.textView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return this.ratios.length;
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(RatioModel ratio);
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        RatioViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.txt_ratio);
            view.setOnClickListener(v -> {
                // Both the old and the new position are rebound, so exactly one row stays
                // selected; tapping the row that is already selected rebinds it twice and changes
                // nothing.
                int previous = selectedPosition;
                selectedPosition = getBindingAdapterPosition();
                notifyItemChanged(previous);
                notifyItemChanged(selectedPosition);
                if (listener != null) {
                    listener.onRatioSelected(ratios[selectedPosition]);
                }
            });
        }
    }
}
