/*
 * Shows one effect category from the ValentinePhotoEditor/LightFx/<category> database node as a
 * horizontal strip of thumbnails and sends taps to the hosting PhotoEditorActivity. onViewCreated
 * reads category_id and pagePosition from the arguments set by newInstance, then loadCategory
 * picks either the AppPrefs cache or a new database read. The list is cached under
 * "ValentinePhotoEditor/LightFx" plus the category with no slash, and the fetch date under that
 * same key plus "date". Both paths end in showItems, which on page 0 puts an "original" entry
 * first that onFreeClicked treats as a filter reset.
 */
package app.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.util.ArrayList;

/**
 * Shows one effect category as a horizontal list, cached in AppPrefs for up to one day per
 * category.
 */
public class OverlayFragment extends Fragment {

    private String categoryId = null;
    /**
     * Both take the same dimension resource, so every tile is square; the view holders apply them
     * to rl_top.
     */
    private int itemWidth, itemHeight;
    /**
     * Page 0 is the only one that gets the extra reset item.
     */
    private int pagePosition;
    private RecyclerView recyclerView;
    private ArrayList<BackgroundModel> models;
    /**
     * Null until showItems first installs one; fetchFromServer clears it before a refetch.
     */
    public OverlayAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Set by each loadCategory call and reused by retry, the cache keys and applyFilterBackground.
     */
    private String category = "";
    private LinearLayout noInternetLayout;

    /**
     * Checks in order: a day passed since the stored date leads to a refetch; otherwise a cached
     * list is shown; otherwise the data is fetched. A cached list with no entries shows nothing
     * and starts no fetch.
     */
    private void loadCategory(final String category) {
        this.category = category;
        if (AppUtils.hasOneDayPassed(requireActivity(), AppPrefs.getString(requireActivity(), "ValentinePhotoEditor/LightFx" + category + "date"))) {
            fetchFromServer();
        } else if (AppPrefs.getObject(getActivity(), "ValentinePhotoEditor/LightFx" + category) != null) {
            models = new ArrayList<>();
            // The cache is read a second time and copied into a new list. The cast assumes the
            // stored object is the list that fetchFromServer saves; any other type throws
            // ClassCastException.
            models.addAll((ArrayList<BackgroundModel>) AppPrefs.getObject(getActivity(), "ValentinePhotoEditor/LightFx" + category));
            if (models.size() >= 1) {
                showItems();
            }
        } else {
            fetchFromServer();
        }
    }

    /**
     * Clears the old items so stale tiles don't sit beside the spinner. Without network it shows
     * the no-internet layout, whose tap runs loadCategory again, so the cache is checked before
     * any new fetch.
     */
    private void fetchFromServer() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            noInternetLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.clearItems();
            }
            progressBar.setVisibility(View.VISIBLE);
            ValentineFrameApplication.databaseReference.child("ValentinePhotoEditor/LightFx/" + category).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    models = new ArrayList<>();
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        BackgroundModel model = snap.getValue(BackgroundModel.class);
                        models.add(model);
                    }
                    // An empty result is neither cached nor shown; the progress bar is hidden.
                    if (models.size() >= 1) {
                        // The date and the list are only written for a non-empty result, so an
                        // empty reply causes a fetch again on the next load. Both writes go
                        // through apply and are saved in the background.
                        AppPrefs.putString(getActivity(), "ValentinePhotoEditor/LightFx" + category + "date", AppUtils.getCurrentDate());
                        AppPrefs.putObject(getActivity(), "ValentinePhotoEditor/LightFx" + category, models);
                        // putObject serializes the list before showItems runs, so the reset item
                        // added on page 0 never goes into the cache.
                        showItems();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    showLoadError();
                }
            });
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setOnClickListener(this::retry);
        }
    }

    /**
     * The values travel in the arguments Bundle, which is kept when the system recreates the
     * fragment, unlike constructor parameters.
     */
    public static OverlayFragment newInstance(String id, int pagePosition) {
        OverlayFragment myFragment = new OverlayFragment();

        Bundle args = new Bundle();
        args.putString("category_id", id);
        args.putInt("pagePosition", pagePosition);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * models is always a new list when this runs, so the reset item is added once per load. That
     * item has id 0, isads 0 and url original. No adapter is installed when the fragment is no
     * longer attached, since database callbacks can arrive late.
     */
    private void showItems() {
        progressBar.setVisibility(View.GONE);
        if (pagePosition == 0) {
            BackgroundModel model = new BackgroundModel();
            model.setId("0");
            model.setIsads(0L);
            model.setUrl("original");
            model.setTurl(AppUtils.assetBasePath + "none_icon.png");
            models.add(0, model);
        }

        if ((!isAdded()) || getActivity() == null) return;

        adapter = new OverlayAdapter(models);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        progressBar = view.findViewById(R.id.pboverlayCategory);
        recyclerView = view.findViewById(R.id.rvoverlayimage);
        noInternetLayout = view.findViewById(R.id.no_internet_fragment);

        if (getArguments() != null) {
            categoryId = getArguments().getString("category_id");
            pagePosition = getArguments().getInt("pagePosition");

            // Converts the dimension to pixels and drops the fraction.
            itemWidth = (int) getResources().getDimension(R.dimen.sevenzero);
            itemHeight = (int) getResources().getDimension(R.dimen.sevenzero);
        }

        // Fixed size tells RecyclerView that its own size does not depend on the adapter's
        // content, so changes to the items skip a full re-measure.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        if (categoryId != null) {
            loadCategory(categoryId);
        }

    }


    /**
     * Called from the database cancel callback; it hides the spinner after the toast.
     */
    public void showLoadError() {
        Toast.makeText(getActivity(), getString(R.string.dataloadfailed), Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The tapped view is ignored; it reloads the category last passed to loadCategory.
     */
    private void retry(View view) {
        loadCategory(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.overlay_fragment, container, false);
    }


    /**
     * Premium items, those with isads equal to 1, use view type 1 and a layout with a lock icon;
     * all others use type 2 and the free layout.
     */
    public class OverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<BackgroundModel> items;

        private int premiumViewType = 1;

        private OverlayAdapter(ArrayList<BackgroundModel> items) {
            this.items = items;
        }

        /**
         * items is the very list object handed to the constructor, so this also empties that list
         * in place.
         */
        private void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position).getIsads() == 1)
                return premiumViewType;
            else
                return 2;
        }

        /**
         * Glide is tied to the fragment, so loads stop with its lifecycle. The click lambdas
         * capture the holder so that the position is read when the tap happens.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final BackgroundModel model = items.get(position);
            if (holder instanceof PremiumViewHolder) {
                PremiumViewHolder premiumHolder = (PremiumViewHolder) holder;
                (Glide.with(OverlayFragment.this).load(model.getTurl()).placeholder(R.drawable.placeholder)).into(premiumHolder.image);
                premiumHolder.lockIcon.setVisibility(View.VISIBLE);
                premiumHolder.image.setOnClickListener(view -> OverlayAdapter.this.onPremiumClicked(holder, view));
            } else {
                FreeViewHolder freeHolder = (FreeViewHolder) holder;
                (Glide.with(OverlayFragment.this).load(model.getTurl()).placeholder(R.drawable.placeholder)).into(freeHolder.image);
                freeHolder.image.setOnClickListener(view -> OverlayAdapter.this.onFreeClicked(holder, view));
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (premiumViewType == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_pager_item_premium, parent, false);
                return new PremiumViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_pager_item_free, parent, false);
                return new FreeViewHolder(view);
            }
        }

        /**
         * Reads the layout position at tap time; NO_POSITION shows the load-failed toast, and
         * otherwise the item is applied with the premium flag set to true, together with category
         * and pagePosition.
         */
        private void onPremiumClicked(RecyclerView.ViewHolder holder, View view) {
            int adapterPosition = holder.getLayoutPosition();

            if (adapterPosition != RecyclerView.NO_POSITION) {
                ((PhotoEditorActivity) requireActivity()).applyFilterBackground(items.get(adapterPosition), true, category, pagePosition); //Premium On Click
            } else {
                Toast.makeText(getActivity(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The reset item, index 0 with url original, calls resetFilter. Any other item with a
         * non-empty url is applied with the premium flag false, and an empty url does nothing. An
         * empty list or NO_POSITION shows the load-failed toast.
         */
        private void onFreeClicked(RecyclerView.ViewHolder holder, View view) {
            int adapterPosition = holder.getLayoutPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && items.size() > 0) {
                if (adapterPosition == 0 && items.get(adapterPosition).getUrl().equals("original")) {
                    ((PhotoEditorActivity) getActivity()).resetFilter();
                } else if (!items.get(adapterPosition).getUrl().equals("")) {
                    ((PhotoEditorActivity) requireActivity()).applyFilterBackground(items.get(adapterPosition), false, category, pagePosition); //Free on Click
                }

            } else {
                Toast.makeText(getActivity(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Sizes rl_top to itemWidth by itemHeight once per holder; requestLayout makes the changed
         * params take effect.
         */
        private class FreeViewHolder extends RecyclerView.ViewHolder {

            private final ImageView image;

            private FreeViewHolder(View itemView) {
                super(itemView);

                RelativeLayout rlTop = itemView.findViewById(R.id.rl_top);
                rlTop.getLayoutParams().height = itemHeight;
                rlTop.getLayoutParams().width = itemWidth;
                rlTop.requestLayout();

                image = itemView.findViewById(R.id.ivImage);
            }
        }

        /**
         * Same sizing as FreeViewHolder, plus the lock icon that onBindViewHolder shows.
         */
        private class PremiumViewHolder extends RecyclerView.ViewHolder {

            private final ImageView image;
            private final ImageView lockIcon;

            private PremiumViewHolder(View itemView) {
                super(itemView);

                lockIcon = itemView.findViewById(R.id.iv_lock);

                RelativeLayout rlTop = itemView.findViewById(R.id.rl_top);
                rlTop.getLayoutParams().height = itemHeight;
                rlTop.getLayoutParams().width = itemWidth;
                rlTop.requestLayout();

                image = itemView.findViewById(R.id.ivImage);
            }
        }

    }
}
