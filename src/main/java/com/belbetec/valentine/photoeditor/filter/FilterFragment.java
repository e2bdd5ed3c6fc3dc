/*
 * Builds five colour matrices in onCreate and keeps them in a list parallel to the FilterModel
 * list, so one index selects both. onCreateView scales the source bitmap down to a thumbnail and
 * gives it to FilterAdapter, whose rows show that one thumbnail tinted by each matrix. A tap
 * renders the full source bitmap through the chosen matrix, passes the result and the model's
 * isads value to the listener, then calls the activity's onBackPressed. sourceBitmap and listener
 * are set only by newInstance.
 */
package com.belbetec.valentine.photoeditor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;

import java.util.ArrayList;

/**
 * A strip of colour filters shown on a thumbnail of the bitmap. A tap applies the filter to the
 * full bitmap, hands it to the listener with the filter's premium code (1 = premium) and goes back.
 */
public class FilterFragment extends Fragment {
    private Bitmap sourceBitmap;
    private FilterListener listener;
    private final ArrayList<FilterModel> filters = new ArrayList<>();
    /**
     * Same length and order as filters, and addFilter is the only place either list grows.
     */
    private final ArrayList<ColorMatrix> matrices = new ArrayList<>();

    /**
     * Both callers pass false for flag, and nothing in them tells what true would select, so it
     * is not read.
     */
    public static FilterFragment newInstance(FilterListener listener, Bitmap sourceBitmap, boolean flag) {
        FilterFragment fragment = new FilterFragment();
        fragment.sourceBitmap = sourceBitmap;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorMatrix mono = new ColorMatrix();
        mono.setSaturation(0);
        // Sepia and vintage start from a copy of mono, so each is the grey conversion followed by
        // a channel scale. Vintage then scales by 0.8 and adds 40; for example, white has red 255
        // after sepia and 244 after vintage.
        ColorMatrix sepia = new ColorMatrix(mono);
        sepia.postConcat(scale(1f, 0.95f, 0.82f, 0));
        ColorMatrix vintage = new ColorMatrix(sepia);
        vintage.postConcat(scale(0.8f, 0.8f, 0.8f, 40));
        addFilter(R.string.filter_mono, false, mono);
        addFilter(R.string.filter_sepia, false, sepia);
        addFilter(R.string.filter_warm, false, scale(1.1f, 1f, 0.85f, 0));
        addFilter(R.string.filter_cool, true, scale(0.85f, 1f, 1.15f, 0));
        addFilter(R.string.filter_vintage, true, vintage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_fragment, container, false);
        int size = (int) getResources().getDimension(R.dimen.sevenzero);
        // The ratio makes the shorter side equal the size but is capped at 1, so small bitmaps are
        // never enlarged. For example, a 1000 × 700 bitmap with a 140 px size gives 0.2 and a 200
        // × 140 thumbnail, and Math.max keeps each side at least 1 px.
        float ratio = Math.min(1f, (float) size / Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, Math.round(sourceBitmap.getWidth() * ratio)), Math.max(1, Math.round(sourceBitmap.getHeight() * ratio)), true);
        RecyclerView recyclerView = view.findViewById(R.id.rvFilterView);
        recyclerView.setAdapter(new FilterAdapter(thumbnail));
        return view;
    }

    private void addFilter(int nameRes, boolean premium, ColorMatrix matrix) {
        FilterModel model = new FilterModel();
        model.setCat_name(getString(nameRes));
        // Only non-premium filters get isads and ispro set to 0; premium filters keep whatever
        // values FilterModel starts with.
        if (!premium) {
            model.setIsads(0);
            model.setIspro(0);
        }
        filters.add(model);
        matrices.add(matrix);
    }

    /** Scales the colour channels and adds the same offset to each. */
    private static ColorMatrix scale(float r, float g, float b, float add) {
        // A row-major 4 × 5 matrix: the diagonal scales red, green and blue, the fifth column adds
        // the offset in 0–255 units, and alpha passes through unchanged.
        return new ColorMatrix(new float[]{r, 0, 0, 0, add, 0, g, 0, 0, add, 0, 0, b, 0, add, 0, 0, 0, 1, 0});
    }

    private void applyFilter(int position) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrices.get(position)));
        // The result is drawn into a new ARGB_8888 bitmap of the same size, so sourceBitmap itself
        // is left as it was.
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(sourceBitmap, 0, 0, paint);
        listener.onEffectApplied(result, (int) filters.get(position).getIsads());
        // The listener receives the result before the back press pops the fragment.
        getActivity().onBackPressed();
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        private final Bitmap thumbnail;

        private FilterAdapter(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.thumb.setImageBitmap(thumbnail);
            // Every row shares the one thumbnail bitmap, and the ImageView applies the filter at
            // draw time, so no bitmap is made per filter.
            holder.thumb.setColorFilter(new ColorMatrixColorFilter(matrices.get(position)));
            holder.name.setText(filters.get(position).getCat_name());
            holder.lock.setVisibility(filters.get(position).getIsads() == 1 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyFilter(holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb;
            ImageView lock;
            TextView name;

            private FilterViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.ivFilterThumb);
                lock = itemView.findViewById(R.id.ivFilterLock);
                name = itemView.findViewById(R.id.tvFilterName);
            }
        }
    }

    public interface FilterListener {
        void onEffectApplied(Bitmap bitmap, int isPremium);
    }
}
