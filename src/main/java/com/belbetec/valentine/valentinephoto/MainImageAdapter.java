/*
 * Fills a RecyclerView with images: positions 0 and 1 show fixed drawables, and later positions
 * load through Glide from AppUtils.assetRoot joined to that array entry. The array length sets the
 * item count, so entries 0 and 1 are counted but their strings are never read. Each item's click
 * goes to the listener given to the constructor, along with the holder's position.
 */
package com.belbetec.valentine.valentinephoto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.belbetec.valentine.AppUtils;

public class MainImageAdapter extends RecyclerView.Adapter<MainImageAdapter.ImageViewHolder> {
    private Context context;
    private String[] imageUrls;
    private OnItemClickListener listener;

    public MainImageAdapter(Context context, String[] imageUrls, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.listener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int position) {
        // The first two slots ignore imageUrls and always show bundled resources.
        if(position == 0) {
            imageViewHolder.imageView.setImageResource(com.skyphotoeditor.valentinedayphotoframes.R.drawable.more_background);
        } else if(position == 1) {
            imageViewHolder.imageView.setImageResource(com.skyphotoeditor.valentinedayphotoframes.R.drawable.ic_background);

        } else {
            // Builds the path by plain string concatenation, e.g. position 2 with imageUrls[2]
            // "a.png" loads assetRoot + "a.png".
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(AppUtils.assetRoot + imageUrls[position]);

            // Center crop fills the view. Both callbacks return false, so Glide still does its
            // default work of setting the drawable or the error result.
            requestBuilder.apply(RequestOptions.centerCropTransform())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            return false;

                        }
                    })
                    .into(imageViewHolder.imageView);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.skyphotoeditor.valentinedayphotoframes.R.layout.item_list_main_image, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Counts every array entry, including the two fixed slots, so a two-entry array shows only
        // the fixed drawables.
        return this.imageUrls.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        private ImageViewHolder(View view) {
            super(view);

            // The inflated layout must contain a view with this id, or imageView stays null and
            // binding fails.
            this.imageView = view.findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener can be null because the constructor accepts any value.
                    if (MainImageAdapter.this.listener != null) {
                        // Reads the position when the click happens, not at bind time, so it
                        // matches the holder's current place in the list.
                        MainImageAdapter.this.listener.onItemClick(view, ImageViewHolder.this.getPosition());
                    }
                }
            });
        }
    }
}
