/*
 * Holds three adjustment states, each with its range and current value, shows their titles and
 * colours the selected one. A tap makes that state the selected one and passes it to the
 * callback's restoreState. currentValue is public, and getFilterConfig writes the current value of
 * every state, selected or not, into one rule string.
 */
package com.belbetec.valentine.photoeditor.adjust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The list of adjustments. Each keeps its own value, and the filter config combines all of them,
 * so switching between adjustments keeps the earlier ones.
 */
public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustViewHolder> {
    private final Context context;
    private final AdjustCallback callback;
    private final ArrayList<AdjustState> states = new ArrayList<>();
    private int selectedIndex = 0;

    public AdjustAdapter(Context context, AdjustCallback callback) {
        this.context = context;
        this.callback = callback;
        // Each starts in the middle of its range, where the seek bar's 0 puts it.
        states.add(new AdjustState("brightness", R.string.brightness, -0.5f, 0.5f));
        states.add(new AdjustState("contrast", R.string.contrast, 0.5f, 1.5f));
        states.add(new AdjustState("saturation", R.string.saturation, 0f, 2f));
    }

    public AdjustState getSelectedState() {
        return states.get(selectedIndex);
    }

    /** The rules for the view, e.g. "@adjust brightness 0.10 @adjust contrast 1.00 ...". */
    public String getFilterConfig() {
        StringBuilder config = new StringBuilder();
        for (AdjustState state : states) {
            // Locale.US keeps a dot as the decimal mark whatever the device language. With the
            // starting values this gives "@adjust brightness 0.000 @adjust contrast 1.000 @adjust
            // saturation 1.000", and trim drops the final space.
            config.append(String.format(Locale.US, "@adjust %s %.3f ", state.rule, state.currentValue));
        }
        return config.toString().trim();
    }

    @Override
    public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdjustViewHolder(LayoutInflater.from(context).inflate(R.layout.item_adjust, parent, false));
    }

    @Override
    public void onBindViewHolder(AdjustViewHolder holder, int position) {
        holder.name.setText(states.get(position).titleRes);
        holder.name.setTextColor(context.getResources().getColor(position == selectedIndex ? R.color.text_selected_color : R.color.text_unselected_color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken at tap time. notifyDataSetChanged then rebinds every row,
                // so the old selection loses its highlight colour and the new one gains it.
                selectedIndex = holder.getBindingAdapterPosition();
                notifyDataSetChanged();
                callback.restoreState(getSelectedState());
            }
        });
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    /**
     * One adjustment: the rule name written into the filter config, its title resource, its range,
     * and its current value, which is not clamped to the range here.
     */
    public static class AdjustState {
        public float minValue;
        public float maxValue;
        public float currentValue;
        private final String rule;
        private final int titleRes;

        AdjustState(String rule, int titleRes, float minValue, float maxValue) {
            this.rule = rule;
            this.titleRes = titleRes;
            this.minValue = minValue;
            this.maxValue = maxValue;
            // The midpoint of the range, e.g. (0.5 + 1.5) / 2 = 1.0 for contrast and (-0.5 + 0.5)
            // / 2 = 0 for brightness.
            this.currentValue = (minValue + maxValue) / 2;
        }
    }

    class AdjustViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        private AdjustViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvAdjustName);
        }
    }
}
