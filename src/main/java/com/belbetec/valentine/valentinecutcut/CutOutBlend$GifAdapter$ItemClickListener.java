package com.belbetec.valentine.valentinecutcut;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.skyphotoeditor.valentinedayphotoframes.R;

/**
 * Click handler for an unlocked grid cell. It loads the full image of the item at the holder's
 * current position.
 */
class CutOutBlend$GifAdapter$ItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v2) {
        int pos = holder.getBindingAdapterPosition();
        // A position of -1 means the holder is no longer bound, and the size check covers a list
        // that was cleared after binding. Both cases show a load error instead.
        if (pos != -1 && adapter.gifs.size() > pos) {
            imageHolder.loadingBar.setVisibility(View.VISIBLE);
            Glide.with(adapter.getCutOutBlend()).i().L0(adapter.gifs.get(pos).getFimgurl()).z0(new CutOutBlend$GifAdapter$ItemClickListener$ImageTarget(this));
        } else {
            Toast.makeText(adapter.getCutOutBlend().getApplicationContext(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
        }
    }

    final CutOutBlend.GifAdapter adapter;

    CutOutBlend$GifAdapter$ItemClickListener(CutOutBlend.GifAdapter adapter, RecyclerView.ViewHolder holder, CutOutBlend.GifAdapter.ImageViewHolder imageHolder) {
        this.adapter = adapter;
        this.holder = holder;
        this.imageHolder = imageHolder;
    }

    final RecyclerView.ViewHolder holder;
    final CutOutBlend.GifAdapter.ImageViewHolder imageHolder;
}
