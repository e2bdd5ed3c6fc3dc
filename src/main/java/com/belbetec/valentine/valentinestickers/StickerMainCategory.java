/*
 * Shows a vertical list of sticker packs, and a tap on a pack opens a download screen after an
 * interstitial ad. Once the list view exists, loadStickers uses the list cached in AppPrefs or
 * does a single read from the Firebase database. It reads when a day has passed since the stored
 * date or when nothing is cached, and it caches a fetched non-empty list with the current date.
 * populateAdapter then sorts the packs by order, inserts native-ad placeholder rows and builds
 * StickerAdapter over that same list. The one NativeAd held by the activity fills every ad row,
 * and selectedSticker carries the tapped pack from the click to the ad's close callback.
 */
package com.belbetec.valentine.valentinestickers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.NativeAdManager;
import com.belbetec.valentine.ValentineFrameApplication;
import com.skyphotoeditor.valentinedayphotoframes.R;

import app.editor.fragments.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class StickerMainCategory extends AppCompatActivity
{

    private RecyclerView recyclerView;
    /**
     * Filled by the fetch or from the cache, then sorted and given ad placeholders in place by
     * populateAdapter. The adapter keeps this same list, so indexes into it are adapter positions.
     */
    private ArrayList<StickerModel> stickers;
    private ProgressBar progressBar;
    /**
     * One ad shared by all ad rows. It stays null until NativeAdManager delivers one, and until
     * then ad rows bind nothing.
     */
    private NativeAd nativeAd;
    private StickerAdapter stickerAdapter;
    /**
     * Set by a row tap and read only when the interstitial closes, so the intent carries the pack
     * tapped last.
     */
    private StickerModel selectedSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.Stickers));
        recyclerView = findViewById(R.id.rv_stickerview);
        progressBar = findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));


        // Posting runs the load on the main thread after onCreate has returned, once the list view
        // can take an adapter.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run() {
                loadStickers();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * When online, reads the list once from the database. When offline, falls back to any cached
     * list and leaves the cache date unchanged.
     */
    private void fetchStickersFromFirebase()
    {

        Context applicationContext = getApplicationContext();
        Objects.requireNonNull(applicationContext);
        if (AppUtils.isNetworkAvailable(applicationContext)) {
            showProgress();
            ValentineFrameApplication.databaseReference.child("ValentinePhotoEditor/WhatsSticker").addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot)
                {
                    // The list is replaced at once, so the size check below never sees null. A
                    // null or absent snapshot leaves the list empty.
                    stickers = new ArrayList<>();

                    if (getApplicationContext() != null) {
                        if (snapshot != null) {
                            if (snapshot.exists()) {

                                stickers = new ArrayList<>();

                                for (DataSnapshot ds : snapshot.getChildren())
                                {
                                    // Each child is mapped onto StickerModel by property name, and
                                    // entries stay in database order until populateAdapter sorts
                                    // them.
                                    StickerModel stickerModel = ds.getValue(StickerModel.class);
                                    if (stickers != null) {
                                        stickers.add(stickerModel);
                                    }
                                }
                                // Only a non-empty result is cached and shown; otherwise the cache
                                // date is left alone.
                                if (stickers.size() >= 1) {
                                    AppPrefs.putObject(getApplicationContext(), "STICKER", stickers);
                                    // loadStickers compares this date on the next open to decide
                                    // whether to fetch again.
                                    AppPrefs.putString(getApplicationContext(), "STICKERDATE", AppUtils.getCurrentDate());
                                    populateAdapter();


                                }
                            }
                        }
                        // Also reached when the snapshot was null or absent, so an empty node and
                        // a missing one both end with the spinner hidden and the "no more items"
                        // toast.
                        if (stickers.size() < 1) {
                            hideProgress();
                            Toast.makeText(getApplicationContext(), R.string.nomoreitemsavailable, Toast.LENGTH_LONG).show();
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or denied read hides the spinner and leaves the cache and any list
                    // already shown untouched.
                    hideProgress();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.dataloadfailed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Without a network an older cached copy is shown, if there is one.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            if (AppPrefs.getObject(getApplicationContext(), "STICKER") != null) {
                // The cached object is cast back without a check; it is whatever list was last
                // stored under STICKER.
                stickers = (ArrayList<StickerModel>) AppPrefs.getObject(getApplicationContext(), "STICKER");
                populateAdapter();
            }
        }

    }

    private void loadStickers()
    {
        // Fetches when hasOneDayPassed reports so for the stored STICKERDATE. Otherwise it uses
        // the cache, fetching only when nothing was ever cached.
        if (AppUtils.hasOneDayPassed(getApplicationContext(), AppPrefs.getString(getApplicationContext(), "STICKERDATE")))
        {
            fetchStickersFromFirebase();
        } else {

            if (AppPrefs.getObject(getApplicationContext(), "STICKER") == null) {
                fetchStickersFromFirebase();
            } else {
                stickers = (ArrayList<StickerModel>) AppPrefs.getObject(getApplicationContext(), "STICKER");
                populateAdapter();

            }
        }
    }

    private void populateAdapter()
    {

        if (getApplicationContext() != null)
        {
            hideProgress();
            if (stickers != null)
            {

                // Sorts ascending by order, as Long.compare would. Collections.sort is stable, so
                // packs with equal order keep their database order. The last return 0 is never
                // reached, because one of the three tests always holds.
                Collections.sort(stickers, (e1, e2) -> {

                    if (e1.getOrder() == e2.getOrder()) {
                        return 0;
                    } else if (e1.getOrder() > e2.getOrder()) {
                        return 1;
                    } else if (e1.getOrder() < e2.getOrder()) {
                        return -1;
                    }
                    return 0;
                });
                // Requested before the adapter exists. If the ad arrives first, onAdLoaded only
                // stores it, and the adapter's first bind uses it.
                loadNativeAd();

                // Insert native ad placeholders into the list at regular intervals
                int i = 0;
                // i counts stickers since the last ad; at 4 a placeholder goes in at j and i
                // resets to -1. The first ad follows four packs, later ones follow every five. The
                // bound reads the growing size, so inserted rows are counted too. For 10 packs,
                // ads land at indexes 4 and 10, giving 12 rows. With 9 packs only one ad is added,
                // and with 4 packs none, since the loop ends before i is tested at 4.
                for (int j = 0; j < stickers.size(); j++)
                {
                    if (i == 4)
                    {
                        // A placeholder is a blank StickerModel whose turl holds the sentinel
                        // nads, which getItemViewType checks; its other fields stay at their
                        // defaults.
                        StickerModel float_ad = new StickerModel();
                        float_ad.setTurl("nads");
                        stickers.add(j, float_ad);
                        i = -1;

                    } else {

                        i++;


                    }

                }
                // The adapter keeps this list, placeholders included, so getItemCount and click
                // lookups count ad rows too.
                stickerAdapter = new StickerAdapter(StickerMainCategory.this, stickers);
                recyclerView.setAdapter(stickerAdapter);
            }
        }
    }

    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * When the ad arrives, the rows already shown are bound again so their ad rows fill.
     */
    private void loadNativeAd() {

        NativeAdManager.getInstance().showNativeAd(new NativeAdManager.NativeAdListener() {
            @Override
            public void onAdUnavailable() {

            }

            @Override
            public void onAdLoaded( NativeAd nativeAd_) {
                // Stored in the shared field, so every ad row bound from now on shows this ad.
                nativeAd = nativeAd_;
                // Posted, as an ad row asks for the ad while the list is laid out.
                if (stickerAdapter != null) {
                    recyclerView.post(() -> stickerAdapter.notifyDataSetChanged());
                }
            }
        }, true);
    }

    private void showProgress()
    {

        progressBar.setVisibility(View.VISIBLE);
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_STICKER = 0;
        private final int TYPE_AD = 1;
        /**
         * The activity's list with its placeholders; inside the adapter it hides the outer field
         * of the same name.
         */
        private final ArrayList<StickerModel> stickers;
        private final LayoutInflater inflater;

        private class NativeAdViewHolder extends RecyclerView.ViewHolder {
            private NativeAdView adView;


            /**
             * Registers the asset views once per holder, so each bind only has to fill them. The
             * ids must exist in native_list_item.
             */
            NativeAdViewHolder(View itemView) {
                super(itemView);

                adView = itemView.findViewById(R.id.ad_view);
                adView.setMediaView(adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
            }


        }

        /**
         * Fills the registered views from the ad. A missing icon is hidden with INVISIBLE, which
         * keeps its space, while a missing body uses GONE. setNativeAd is called last, after each
         * asset view holds this ad's content.
         */
        private  void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            // Media is shown only when the ad has some. Otherwise the view keeps whatever
            // visibility the layout or an earlier bind of a recycled row left.
            if (nativeAd.getMediaContent() != null) {
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);

                adView.getMediaView().setVisibility(View.VISIBLE);
            }

            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getMediaContent() != null) {
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

                adView.getMediaView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(nativeAd);



        }

        private class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ProgressBar progressBar;
            private final TextView nameView;
            private final TextView sizeView;
            private final ImageView premiumIcon;
            private final TextView actionText;
            private final  ImageView thumbnail;

            private StickerViewHolder(View itemView) {
                super(itemView);

                progressBar=itemView.findViewById(R.id.progressBar);
                nameView = itemView.findViewById(R.id.txt_st_name);
                sizeView = itemView.findViewById(R.id.txt_stsize);
                premiumIcon = itemView.findViewById(R.id.iv_prmium);
                actionText = itemView.findViewById(R.id.txt_fandp);
                thumbnail = itemView.findViewById(R.id.ivImage);

                // The position is looked up at tap time, not bind time, so it reflects the current
                // list. The pack is kept in selectedSticker because the ad callback that uses it
                // runs later.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedSticker = stickers.get(getBindingAdapterPosition());
                        showInterstitialAd();
                    }
                });

            }
        }

        @Override
        public int getItemViewType(int position)
        {

            // Ad rows are picked by the nads sentinel, so every entry needs a non-null turl. While
            // no ad has arrived, each ad row asks for one again.
            if (stickers.get(position).getTurl().equals("nads"))
            {
                if (nativeAd == null)
                {
                    loadNativeAd();
                }
                return TYPE_AD;
            } else {

                return TYPE_STICKER;
            }


        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof StickerViewHolder)
            {
                StickerViewHolder handler = (StickerViewHolder) holder;
                StickerModel stickerModel = stickers.get(position);
                // Glide loads the thumbnail URL into the row. Both listener paths hide the row's
                // spinner and return false, so Glide still puts the image or the failure result
                // into the view itself.
                Glide.with(StickerMainCategory.this)
                        .load(stickerModel.getTurl())
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                handler.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, @NonNull Object model,  Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                handler.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(handler.thumbnail);

                handler.nameView.setText(stickerModel.getName());
                // count comes from the database entry, so a count of 24 shows as "24 Stickers";
                // the suffix is a fixed English string.
                handler.sizeView.setText(stickerModel.getCount() + " Stickers");
                // An isads of 1 shows the premium badge. Any other value hides it, which also
                // clears a badge left on a recycled row. Both branches set the same action text.
                if (stickerModel.getIsads() == 1)
                {
                    handler.premiumIcon.setVisibility(View.VISIBLE);
                    handler.actionText.setText(R.string.use);

                } else {

                    handler.premiumIcon.setVisibility(View.GONE);

                    handler.actionText.setText(R.string.use);


                }
            } else
                if (holder instanceof NativeAdViewHolder)
                {
                    NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;

                    {
                        // With no ad yet, the row stays as inflated until onAdLoaded rebinds the
                        // list.
                        if (nativeAd != null) {
                            populateNativeAdView(nativeAd, nativeAdViewHolder.adView);
                        }
                    }

                }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Any type other than TYPE_STICKER gets the ad layout.
            if (viewType == TYPE_STICKER)
            {
                View view = inflater.inflate(R.layout.sticker_category_item, parent, false);
                return new StickerViewHolder(view);
            } else {

                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_list_item, parent, false);
                return new NativeAdViewHolder(itemView);
            }
        }

        private StickerAdapter(Context context, ArrayList<StickerModel> stickers) {
            this.stickers = stickers;
            // The inflater comes from the context passed in and is used only for sticker rows; ad
            // rows inflate from the parent's context.
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount()
        {
            return stickers.size();
        }
    }


    /**
     * The sticker screen opens only after the ad is closed; when the ad is skipped or fails,
     * onAdUnavailable dismisses the dialog and InterstitialAdManager then calls onAdClosed.
     */
    private void showInterstitialAd()
    {

        // The progress dialog shown in onAdLoading is dismissed by whichever callback comes next.
        InterstitialAdManager.getInstance().showOrLoadAd(StickerMainCategory.this, new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClosed() {

                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), ActivityDownloadSticker.class);
                // StickerModel is Serializable, so the whole tapped pack goes into the extra under
                // KEY.
                intent.putExtra("KEY", selectedSticker);
                startActivity(intent);

            }

            @Override
            public void onAdUnavailable() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(StickerMainCategory.this, 3);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();

            }
        }, true, false);

    }


    @Override
    public void onResume()
    {
        super.onResume();

    }


}
