/*
 * Shows the app's saved images in a two-column grid, with a banner ad below and a rate, share and
 * more menu. onCreate binds the views and then calls loadBannerAd and loadMediaItems.
 * loadMediaItems fills mediaItems from a MediaStore query or from a folder listing, sorts it and
 * hands it to a new GalleryAdapter. The adapter's bind and click code read that same
 * activity-level list. Tapping a thumbnail goes through the interstitial ad manager and, once the
 * ad closes, opens SaveActivity with that image's URI, while the banner is paused, resumed and
 * destroyed with the activity.
 */
package com.belbetec.valentine;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import model.MediaItem;

public class GalleryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Filled by loadMediaItems and indexed directly by the adapter's bind and click code, so it
     * must stay the list the current adapter was built with.
     */
    public ArrayList<MediaItem> mediaItems;
    private GalleryAdapter adapter;
    private LinearLayout adContainer;
    /**
     * Null until loadBannerAd runs, which is why every lifecycle method checks it before use.
     */
    private AdView adView;


    // Converts a MediaStore timestamp in seconds to a yyyy-MM-dd date.
    private String formatDate(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds)*1000));
    }


    /**
     * Sizes an anchored adaptive banner to the full screen width in density-independent pixels:
     * 1080 px at density 3.0 gives 360 dp, with the float result truncated by the int cast.
     */
    private AdSize createAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    /**
     * Appends the row's _id to the external images collection URI, so id 42 yields that
     * collection's URI ending in /42. The cursor must contain an _id column, as queryMedia's
     * projection does.
     */
    private static Uri getUriFromCursor(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                cursor.getLong(cursor.getColumnIndex("_id")));
    }

    /**
     * Creates a new AdView on each call, and clearing adContainer first keeps at most one banner
     * in it. The unit id and size are both set before loadAd sends the request.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Builds the list, sorts it, toggles the empty message and attaches a new two-column adapter.
     * An exception reaching the outer catch is only printed, so the grid keeps its previous
     * adapter and the empty message is not updated.
     */
    private void loadMediaItems() {
        try {
            // Android 10 and later read saved images from MediaStore; older versions list the save folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaItems = queryMedia("ValentinePhotoFrame");
            } else {
                try {
                    mediaItems = new ArrayList<MediaItem>();
                    // Each file in the save folder becomes an item: a name ending in .mp4, in any
                    // letter case, gets type 1 and anything else type 2. No id or date is set on
                    // this path.
                    File frameSaveDir = AppUtils.getFrameSaveDir(this);
                    if (frameSaveDir.isDirectory()) {
                        File[] listFiles = frameSaveDir.listFiles();
                        for (int i = 0; i < listFiles.length; i++) {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setUri(Uri.fromFile(listFiles[i]));
                            mediaItem.setName(listFiles[i].getName());
                            if (listFiles[i].getAbsolutePath().toLowerCase().endsWith(".mp4")) {
                                mediaItem.setType(1);
                            } else {
                                mediaItem.setType(2);
                            }
                            mediaItems.add(mediaItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sorts by name, descending and ignoring case, which replaces the date order returned
            // by the MediaStore query; for example "frame_b.jpg" comes before "Frame_A.jpg".
            Collections.sort(mediaItems, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem mediaItem, MediaItem mediaItem2) {
                    return mediaItem2.getName().compareToIgnoreCase(mediaItem.getName());
                }
            });
            // An empty list still gets an adapter, so the message shows over a blank grid.
            if (mediaItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter = new GalleryAdapter(mediaItems);
            // Replaces the equivalent layout manager set in onCreate.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns images whose bucket (containing folder) name equals folderName exactly, newest
     * modification first. Indexes 0, 1 and 3 follow the projection order, so changing the
     * projection means changing them too. Every row gets type 2.
     */
    public ArrayList<MediaItem> queryMedia(String folderName) {
        ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>();
        String[] selectionArgs = {folderName};
        String[] projection = new String[]{"_id", "date_modified", "_data", "_display_name"};
        Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name =?", selectionArgs, "date_modified DESC");
        while (query.moveToNext()) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setId(query.getString(0));
            mediaItem.setDate(formatDate(query.getString(1)));
            mediaItem.setUri(getUriFromCursor(query));
            mediaItem.setName(query.getString(3));
            mediaItem.setType(2);
            arrayList.add(mediaItem);
        }
        query.close();
        return arrayList;
    }

    /**
     * Views are looked up before loadBannerAd and loadMediaItems because those methods write to
     * adContainer, recyclerView and emptyView. requireNonNull makes a missing support action bar
     * fail here rather than on the calls below.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gallerylayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        emptyView = findViewById(R.id.txtnotavailable);
        adContainer = findViewById(R.id.ll_adview);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Creation");
        recyclerView = findViewById(R.id.rv_gallery);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        // Added once here; loadMediaItems only swaps the layout manager and adapter, so reloading
        // does not stack decorations.
        recyclerView.addItemDecoration(new SpacingItemDecoration(1));
        loadBannerAd();
        loadMediaItems();
    }

    /**
     * Destroys the banner before the activity is torn down so the ad view can release its
     * resources.
     */
    @Override
    public void onDestroy() {
        BaseAdView banner = adView;
        if (banner != null) {
            banner.destroy();
        }
        super.onDestroy();
    }

    /**
     * Each handled case breaks out of the switch, and the method returns the superclass result
     * even for items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_more:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample+Developer&c=apps")));
                    break;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(getApplicationContext(), getString(R.string.actvity_not_found), Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.action_rate:
                // Tries the market: scheme first, falls back to the web store page when nothing
                // handles it, and shows a toast only if both fail.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(viewIntent);
                    break;
                } catch (ActivityNotFoundException unused2) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException unused4) {
                        Toast.makeText(getApplicationContext(), getString(R.string.actvity_not_found), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            case R.id.action_share:
                try {
                    // Shares plain text naming the app with a store link built from the package
                    // name; no chooser is forced.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + ", Please download and review it.==> https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                    break;
                } catch (ActivityNotFoundException unused3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.actvity_not_found), Toast.LENGTH_LONG).show();
                    break;
                }
            // The up arrow enabled in onCreate behaves like back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Pauses the banner while the activity is in the background; onResume reverses this.
     */
    @Override
    public void onPause() {
        super.onPause();
        BaseAdView banner = adView;
        if (banner != null) {
            banner.pause();
        }
    }

    /**
     * Mirrors onPause; the null check covers the case where no banner was created.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseAdView banner = adView;
        if (banner != null) {
            banner.resume();
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rate_share_more, menu);
        return true;
    }

    /**
     * Binds each MediaItem's URI to a thumbnail cell. Its count comes from the list passed to the
     * constructor, while binding and clicks read the activity's mediaItems, which is that same
     * list until loadMediaItems runs again and builds a new adapter.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<MediaItem> items;

        private class GalleryViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            private GalleryViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.galleryimage);
                // The listener is attached once per holder, not on each bind, so the tapped item
                // is resolved from the holder's current position only when the ad closes.
                this.thumbnail.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the picked image once the interstitial ad is done.
                                InterstitialAdManager.getInstance().showOrLoadAd(GalleryActivity.this, new InterstitialAdManager.InterstitialAdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        AppUtils.dismissProgressDialog();
                                        Intent intent = new Intent(GalleryActivity.this, SaveActivity.class);
                                        // Passes the URI under the key AppUtils.createdPicFolder
                                        // together with a fromCreation flag set to true.
                                        intent.putExtra(AppUtils.createdPicFolder, mediaItems.get(GalleryViewHolder.this.getBindingAdapterPosition()).getUri());
                                        intent.putExtra("fromCreation", true);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdUnavailable() {
                                        AppUtils.dismissProgressDialog();
                                    }

                                    @Override
                                    public void onAdLoading() {
                                        // The dialog shown while the ad loads is dismissed in each
                                        // of the other three callbacks, whatever the outcome.
                                        AppUtils.showProgressDialog(GalleryActivity.this, 3);
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        AppUtils.dismissProgressDialog();
                                    }
                                }, true, false);
                            }
                        });
            }
        }

        private GalleryAdapter(ArrayList<MediaItem> items) {
            this.items = items;
        }


        /**
         * Inflates the single cell layout; viewType is ignored because every cell is the same
         * kind.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new GalleryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallerview, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GalleryViewHolder) {
                // Glide loads content URIs and file URIs alike, so items from both loading paths
                // display the same way.
                Glide.with(getApplicationContext()).load(mediaItems.get(position).getUri()).into(((GalleryViewHolder) holder).thumbnail);
            }
        }

        /**
         * Uses the constructor's list, which must match the mediaItems list read in
         * onBindViewHolder.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
