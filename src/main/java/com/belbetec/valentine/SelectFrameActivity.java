/*
 * Shows a two-column grid of frame images read from the Firebase Realtime Database, then opens the
 * photo editor for the one tapped once an interstitial ad closes. loadFrames fetches the 14
 * highest keys under the frames node. showFrames reverses them so the largest key comes first and
 * binds them to FrameAdapter. The scroll listener calls loadMoreFrames at the bottom of the grid
 * to append older pages. The fields lastKey, loadingMore and frames carry paging state between
 * these callbacks, and the adapter holds the same frames list, so appending to it and notifying is
 * enough to show a new page. An adaptive banner goes into the ad container and follows the
 * activity's pause, resume and destroy.
 */
package com.belbetec.valentine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belbetec.valentine.model.FrameItem;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class SelectFrameActivity extends AppCompatActivity {

    /**
     * Frames in display order, largest key first; the adapter holds this same list, so
     * loadMoreFrames appends to it directly.
     */
    private ArrayList<FrameItem> frames;
    private RecyclerView recyclerView;
    private LinearLayout adContainer;
    private AdView adView;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private GridLayoutManager layoutManager;
    private FrameAdapter adapter;
    /**
     * Set while a next-page request is pending so the scroll listener does not send another;
     * cleared only when a page brings new items or the request is cancelled.
     */
    private boolean loadingMore = false;
    /**
     * Size of the first page, set in showFrames and used in the scroll threshold; it is not
     * updated as more pages are appended.
     */
    private int loadedCount = 1;
    /**
     * Smallest key received so far and the endAt bound of the next page query, so the next page
     * contains this key again.
     */
    private String lastKey = "";
    /**
     * True until the first child of a snapshot has been read, so only that first, smallest key is
     * stored in lastKey.
     */
    private boolean firstPage = true;

    /**
     * URL of the tapped frame, kept in a field because the editor is opened later from the
     * interstitial callback.
     */
    private String selectedFrameUri;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if (!loadingMore) {
                // True when the last item is in view: with 14 items, first visible 12 and 2
                // visible, 12 + 2 >= 14. The list must also hold more than 12 items and at least
                // loadedCount - 2, so a first page of 12 or fewer never asks for more.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= loadedCount - 2 && totalItemCount > 12) {
                    // Set before the request so further scroll events at the bottom are ignored
                    // until the result arrives.
                    loadingMore = true;
                    loadMoreFrames();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_frame);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Select Frame");
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        recyclerView = findViewById(R.id.mRecycleview);
        adContainer = findViewById(R.id.ll_adview);
        progressBar = findViewById(R.id.mainprogress);
        errorLayout = findViewById(R.id.lldisplaymessage);
        Button btnRetry = findViewById(R.id.buttonretry);
        // Two columns, vertical; the scroll listener reads its counts and positions from this
        // manager.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        loadFrames();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetryClick(view);
            }
        });
        loadBannerAd();
    }

    @Override
    public void onDestroy() {
        // adView is only assigned in loadBannerAd at the end of onCreate, hence the null check.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void loadFrames() {
        // Without a network no query is made and the error layout is shown at once.
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getApplicationContext()))) {
            progressBar.setVisibility(View.VISIBLE);
            ValentineFrameApplication.databaseReference
                    .child(AppUtils.frameDirName)
                    .orderByKey().limitToLast(14).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // A fresh list is built on every delivery, so a repeat delivery
                            // replaces the shown frames, including pages appended after them, and
                            // showFrames sets a new adapter.
                            frames = new ArrayList<>();
                            firstPage = true;
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                FrameItem frameItem = new FrameItem();

                                // Children arrive in ascending key order, so the first one holds
                                // the page's smallest key.
                                if (firstPage) {
                                    lastKey = ds.getKey();
                                    firstPage = false;
                                }
                                frameItem.setKey(ds.getKey());
                                Object url = ds.getValue();
                                // Each child's value becomes the image URL through toString; a
                                // null value throws here.
                                frameItem.setUrl(Objects.requireNonNull(url).toString());
                                frames.add(frameItem);
                            }
                            showFrames();
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            showError();
                        }
                    });
        } else {
            showError();
        }
    }

    public void loadMoreFrames() {
        Toast.makeText(getApplicationContext(), "Please wait..", Toast.LENGTH_SHORT).show();
        ValentineFrameApplication.databaseReference
                .child(AppUtils.frameDirName)
                .orderByKey().endAt(lastKey).limitToLast(14).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Reset so the loop below records this page's smallest key as the next
                        // bound.
                        firstPage = true;
                        ArrayList<FrameItem> newframes = new ArrayList<>();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            if (firstPage) {
                                lastKey = ds.getKey();
                                firstPage = false;
                            }
                            FrameItem frameItem = new FrameItem();
                            frameItem.setKey(ds.getKey());
                            Object url = ds.getValue();
                            frameItem.setUrl(Objects.requireNonNull(url).toString());
                            newframes.add(frameItem);
                        }
                        // The first item of every page repeats one already shown, so a single item
                        // means nothing new arrived. loadingMore stays set after the last page.
                        if (newframes.size() > 1) {
                            loadingMore = false;
                            // Reversed to largest key first, which puts the old lastKey at index 0
                            // and matches the order of the list already shown.
                            reverseFrames(newframes);
                            // the first item repeats the last one already shown
                            newframes.remove(0);
                            frames.addAll(newframes);
                            // The adapter shares the frames list, so notifying is enough to show
                            // the appended items.
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), "No more item available", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Cleared so the next scroll to the bottom can request the page again.
                        loadingMore = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.dataloadfailed), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showFrames() {
        // Largest key first: keys a, b, c arrive in that order and are shown c, b, a.
        reverseFrames(frames);
        loadedCount = frames.size();
        progressBar.setVisibility(View.GONE);
        // A new adapter each time, built on the same frames list that loadMoreFrames later appends
        // to.
        adapter = new FrameAdapter(getApplicationContext(), frames);
        recyclerView.setAdapter(adapter);
        errorLayout.setVisibility(View.GONE);
    }

    public void showError() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner takes its width in dp: 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Binds each FrameItem to a cell whose image Glide loads from the item's URL, with a per-cell
     * progress bar.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<FrameItem> items;
        private Context context;

        private class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            private FrameViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.ivImage);
                progressBar = itemView.findViewById(R.id.progressbar);
                itemView.setOnClickListener(view -> onItemClick(view));
            }

            /**
             * Only an in-range position stores the URL and starts the interstitial.
             */
            private void onItemClick(View view) {
                // Guards against a position past the end of the list, such as a stale click after
                // the list changed, and against no position (-1) before the next layout.
                if (getBindingAdapterPosition() != RecyclerView.NO_POSITION && items.size() > getBindingAdapterPosition()) {
                    selectedFrameUri = items.get(getBindingAdapterPosition()).getUrl();
                    showInterstitialAd();
                }
            }
        }

        private FrameAdapter(Context context, ArrayList<FrameItem> items) {
            this.items = items;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_item, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            FrameItem item = items.get(position);
            Glide
                    .with(context)
                    .load(item.getUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            frameViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            frameViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(frameViewHolder.imageView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private void openPhotoEditor() {
        Intent intent = new Intent(getApplicationContext(), PhotoEditorActivity.class);
        // The editor receives the chosen frame URL under frameUri, with isFromFrame set to true.
        intent.putExtra("frameUri", selectedFrameUri);
        intent.putExtra("isFromFrame", true);
        startActivity(intent);
    }

    private void onRetryClick(View v) {
        errorLayout.setVisibility(View.GONE);
        loadFrames();
    }

    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        // Clears the container so the new AdView is its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size is set before loadAd and matches the current orientation and screen width.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // The photo editor opens only from onAdClosed; the other callbacks only show or dismiss
        // the progress dialog.
        InterstitialAdManager.getInstance().showOrLoadAd(this, new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                openPhotoEditor();
            }

            @Override
            public void onAdUnavailable() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(SelectFrameActivity.this, 3);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);
    }

    private void reverseFrames(ArrayList<FrameItem> data) {
        // Reverses in place, so callers see the change in the list they passed.
        Collections.reverse(data);
    }
}
