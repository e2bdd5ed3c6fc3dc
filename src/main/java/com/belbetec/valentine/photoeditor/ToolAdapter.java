/*
 * Binds a fixed set of seven tools to a strip of icon-and-label items and reports the tapped
 * ToolType to the listener given at construction. The tool, label and icon for a row come from
 * three parallel static arrays read at the same adapter position.
 */
package com.belbetec.valentine.photoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;

import app.overlay.ToolType;

/**
 * The editor's tool strip: one button (icon and label) per tool, handing the tapped tool to the
 * listener.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {

    public interface ToolListener {
        void onToolSelected(ToolType tool);
    }

    /**
     * TOOLS, LABELS and ICONS are indexed together by position, so an entry added to one must go
     * into the other two at the same place. getItemCount counts only TOOLS.
     */
    private static final ToolType[] TOOLS = {ToolType.FILTER, ToolType.ADJUST, ToolType.TEXT, ToolType.STICKER,
            ToolType.FLIP, ToolType.EFFECT, ToolType.OVERLAY};
    private static final int[] LABELS = {R.string.tool_filter, R.string.tool_adjust, R.string.tool_text,
            R.string.tool_sticker, R.string.tool_flip, R.string.tool_effect, R.string.tool_overlay};
    private static final int[] ICONS = {R.drawable.ic_tool_filter, R.drawable.ic_tool_adjust, R.drawable.ic_tool_text,
            R.drawable.ic_tool_sticker, R.drawable.ic_tool_flip, R.drawable.ic_tool_effect, R.drawable.ic_tool_overlay};

    private final Context context;
    private final ToolListener listener;

    public ToolAdapter(Context context, ToolListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's own context rather than the parent's context.
        return new ToolViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        holder.icon.setImageResource(ICONS[position]);
        holder.label.setText(LABELS[position]);
    }

    @Override
    public int getItemCount() {
        return TOOLS.length;
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ToolViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgToolIcon);
            label = view.findViewById(R.id.txtTool);
            // The position is read at tap time, so the tool matches the row as it is currently
            // bound. The listener is called without a null check, so the constructor must receive
            // one.
            view.setOnClickListener(v -> listener.onToolSelected(TOOLS[getBindingAdapterPosition()]));
        }
    }
}
