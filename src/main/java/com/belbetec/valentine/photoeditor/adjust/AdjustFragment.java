/*
 * Hosts an adjustment screen. The source bitmap is shown in a GL surface view, an adapter decides
 * which adjustment is selected, and a degree seek bar edits that adjustment's value. Each scroll
 * maps the degree onto the selected state's value range, writes it into that state and sends the
 * adapter's filter config to the view again. restoreState runs the inverse mapping so the bar
 * follows the state it is given. Confirming reads the filtered render back, masks it with the
 * source's alpha, hands it to the listener and leaves the screen, so newInstance must have set the
 * bitmap and listener first.
 */
package com.belbetec.valentine.photoeditor.adjust;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;

import org.wysaid.view.ImageGLSurfaceView;

public class AdjustFragment extends Fragment implements AdjustCallback {
    /**
     * Set through newInstance. It is drawn into the GL view once its surface exists, and it gives
     * the size and the alpha mask of the confirmed result.
     */
    private Bitmap sourceBitmap;
    private AdjustAdapter adapter;
    /**
     * Receives the masked result and must be non-null by the time the confirm button is tapped.
     */
    private AdjustListener listener;
    private DegreeSeekBar seekBar;

    public static AdjustFragment newInstance(AdjustListener listener, Bitmap sourceBitmap) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.setBitmap(sourceBitmap);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adjust_filter, container, false);
        final ImageGLSurfaceView glSurfaceView = view.findViewById(R.id.glImageview);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        // Loading the bitmap waits until the GL surface has been created.
        glSurfaceView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                glSurfaceView.setImageBitmap(sourceBitmap);
            }
        });
        // Draws the GL surface above the rest of the window.
        glSurfaceView.setZOrderOnTop(true);
        ImageView backBtn = view.findViewById(R.id.adjust_Back_Btn);
        ImageView okBtn = view.findViewById(R.id.adjust_True_Btn);
        RecyclerView recyclerView = view.findViewById(R.id.rvAdjustView);
        seekBar = view.findViewById(R.id.adjustLevel);
        // The plus or minus 50 here must stay in step with the 50 constants in onScroll and
        // restoreState, which treat 0 degrees as the middle of each state's range.
        seekBar.setDegreeRange(-50, 50);
        seekBar.setTextColor(getResources().getColor(R.color.color_ECECEC));
        seekBar.setCenterTextColor(getResources().getColor(R.color.white));

        int onezero = (int) getResources().getDimension(R.dimen.onezero);
        int onetwo = (int) getResources().getDimension(R.dimen.onetwo);
        seekBar.setTextSizes(onezero, onetwo);
        seekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() { }

            @Override
            public void onScroll(int degree) {
                // The adapter is assigned further down in onCreateView, before the view is
                // returned and so before any scroll can arrive.
                AdjustAdapter.AdjustState state = adapter.getSelectedState();
                // Map degrees -50..50 linearly onto the range minValue..maxValue
                float adjustValue = Math.abs(degree + 50);
                adjustValue *= (state.maxValue - (state.maxValue + state.minValue) / 2) / 50;
                adjustValue += state.minValue;
                state.currentValue = adjustValue;
                // The new value is stored in the shared state first, so the config read from the
                // adapter already carries it.
                glSurfaceView.setFilterWithConfig(adapter.getFilterConfig());
            }

            @Override
            public void onScrollEnd() { }
        });
        // The fragment passes itself as the AdjustCallback, which lets restoreState move the bar
        // to a state handed back by the adapter.
        adapter = new AdjustAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        backBtn.setOnClickListener(this::onBackClicked);
        okBtn.setOnClickListener(v -> applyAdjustment(glSurfaceView, v));
        return view;
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void applyAdjustment(ImageGLSurfaceView glSurfaceView, View view) {
        // Readback is asynchronous, so compositing, delivery and navigation are posted to the UI
        // thread.
        glSurfaceView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
            @Override
            public void get(final Bitmap bitmap) {
                getActivity().runOnUiThread(() -> {
                    Paint paint = new Paint();
                    // The result has the source's size, and the filtered bitmap is drawn at 0,0
                    // without scaling.
                    Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    // SRC_IN keeps filtered pixels only where the source drawn underneath has
                    // alpha, so transparent areas of the source stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    // The result is delivered before the back press closes this screen.
                    listener.onResult(resultBitmap);
                    getActivity().onBackPressed();
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void restoreState(AdjustAdapter.AdjustState state) {
        // This is the inverse of onScroll: (current - min) / factor gives back a value in 0..100,
        // and subtracting 50 turns it into degrees. With min 0, max 100 and current 30 that is 30
        // / 1 = 30, then -20; the int cast truncates toward zero.
        int progress = (int) ((state.currentValue - state.minValue) / ((state.maxValue - (state.maxValue + state.minValue) / 2) / 50));
        progress -= 50;
        seekBar.setCurrentDegrees(progress);
    }

    public void setBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    public interface AdjustListener {
        void onResult(Bitmap bitmap);
    }
}
