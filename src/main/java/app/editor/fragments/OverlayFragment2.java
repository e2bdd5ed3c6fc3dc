/*
 * Lists the overlay images of one category in a horizontal strip and passes a tapped item to the
 * hosting PhotoEditorActivity. onViewCreated reads the category id and page position from the
 * arguments, then loadCategory either reuses the list stored through AppPrefs or fetches the
 * category once from the Firebase database. It fetches when AppUtils.hasOneDayPassed reports true
 * for the saved date or no list is stored, and the fetch stores the list with the current date.
 * showOverlays hides the loading bar, puts a reset item first on page 0 and binds a fresh
 * OverlayAdapter. The adapter picks a locked or a plain cell from each item's isads value and
 * routes taps to applyOverlayBackground or resetOverlay.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.util.ArrayList;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class OverlayFragment2 extends Fragment {

    private RecyclerView overlayList;
    private ProgressBar loadingBar;
    private LinearLayout noInternetLayout;
    /**
     * Cell size in pixels, applied to every cell by both view holders; stays 0 when the fragment
     * has no arguments.
     */
    private int itemWidth, itemHeight;
    /**
     * Page index from the arguments; page 0 gets the extra reset item, and the index is passed on
     * with each applied overlay.
     */
    private int pagePosition;
    /**
     * categoryId comes from the arguments, while category is the value loadCategory was last
     * called with; database paths, cache keys and retries use category.
     */
    private String categoryId = null, category = "";
    public OverlayAdapter adapter;
    /**
     * Current item list, replaced on every load and shared with the adapter built from it.
     */
    private ArrayList<BackgroundModel> overlays;

    /**
     * Chooses between the stored list and a fetch; the stored list's date key is the category key
     * with "date" appended.
     */
    private void loadCategory(String category) {
        this.category = category;
        String savedDate = AppPrefs.getString(requireActivity(), "ValentinePhotoEditor/Overlay" + this.category + "date");

        if (AppUtils.hasOneDayPassed(requireActivity(), savedDate)) {
            loadOverlaysFromServer();
        } else {
            // A stored list is copied into a new ArrayList, so the reset item that showOverlays
            // inserts lands in this copy.
            if (AppPrefs.getObject(getActivity(), "ValentinePhotoEditor/Overlay" + this.category) != null) {
                overlays = new ArrayList<>();
                overlays.addAll((ArrayList<BackgroundModel>) AppPrefs.getObject(getActivity(), "ValentinePhotoEditor/Overlay" + this.category));

                // A stored but empty list shows nothing and starts no fetch.
                if (overlays.size() >= 1) {
                    showOverlays();
                }
            } else {
                loadOverlaysFromServer();
            }

        }
    }

    /**
     * Fetches only while a network is available; otherwise the no-internet panel becomes the retry
     * control.
     */
    private void loadOverlaysFromServer() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            noInternetLayout.setVisibility(View.GONE);
            // Empties the list the current adapter shares with overlays so old items disappear
            // while loading; before the first showOverlays there is no adapter to clear.
            if (adapter != null) {
                adapter.clearItems();
            }
            loadingBar.setVisibility(View.VISIBLE);
            // Reads the category once with children ordered by key, so the strip keeps key order;
            // the database path has a slash before the category while the cache keys do not.
            ValentineFrameApplication.databaseReference.child("ValentinePhotoEditor/Overlay/" + category).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A fresh list is built so the one the current adapter holds is not changed
                    // until showOverlays swaps adapters.
                    overlays = new ArrayList<>();
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        BackgroundModel model = snap.getValue(BackgroundModel.class);
                        overlays.add(model);
                    }
                    // Only a non-empty result is cached and shown. An empty snapshot hides the
                    // loading bar and leaves the old cache untouched.
                    if (overlays.size() >= 1) {
                        AppPrefs.putString(getActivity(), "ValentinePhotoEditor/Overlay" + category + "date",
                                AppUtils.getCurrentDate());
                        AppPrefs.putObject(getActivity(), "ValentinePhotoEditor/Overlay" + category, overlays);
                        showOverlays();
                    } else {
                        loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read shows a load-failure toast and hides the loading bar,
                    // leaving any earlier list on screen.
                    showLoadError();
                }
            });
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            // The retry reruns loadCategory rather than the fetch, so a still-fresh stored list is
            // shown if one exists.
            noInternetLayout.setOnClickListener(this::onRetryClick);
        }
    }

    /**
     * Arguments are read back in onViewCreated under the same "category_id" and "pagePosition"
     * keys.
     */
    public static OverlayFragment2 newInstance(String categoryId, int pagePosition) {

        Bundle args = new Bundle();

        OverlayFragment2 fragment = new OverlayFragment2();

        args.putString("category_id", categoryId);
        args.putInt("pagePosition", pagePosition);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs for both stored and fetched lists, after the loading bar was made visible by a fetch or
     * not at all.
     */
    private void showOverlays() {

        loadingBar.setVisibility(View.GONE);
        // The first page starts with an item that removes the overlay.
        if (pagePosition == 0) {
            // isads 0 gives this item the free view type, and the "original" url is what
            // onFreeItemClick checks to call resetOverlay.
            BackgroundModel model = new BackgroundModel();
            model.setId("0");
            model.setIsads(0L);
            model.setUrl("original");
            model.setTurl(AppUtils.assetBasePath + "none_icon.png");
            overlays.add(0, model);
        }

        // The database callback can arrive after the fragment has left its activity, so the
        // adapter is attached only while the fragment is added.
        if (isAdded() && getActivity() != null) {
            adapter = new OverlayAdapter(overlays);
            overlayList.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.overlay_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingBar = view.findViewById(R.id.pboverlayCategory);
        overlayList = view.findViewById(R.id.rvoverlayimage);
        noInternetLayout = view.findViewById(R.id.no_internet_fragment);
        if (getArguments() != null) {
            categoryId = getArguments().getString("category_id");
            pagePosition = getArguments().getInt("pagePosition");
            // Both sizes come from the same dimension, so cells are square.
            itemWidth = (int) getResources().getDimension(R.dimen.sevenzero);
            itemHeight = (int) getResources().getDimension(R.dimen.sevenzero);
        }

        overlayList.setHasFixedSize(true);
        overlayList.setNestedScrollingEnabled(false);
        // Horizontal strip in normal order; with setHasFixedSize the list does not resize when its
        // items change.
        overlayList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        // Without a category id nothing is loaded and the strip stays empty.
        if (categoryId != null) {
            loadCategory(categoryId);
        }
    }

    /**
     * Public so the database callback can report a failed read.
     */
    public void showLoadError() {
        Toast.makeText(getActivity(), getString(R.string.dataloadfailed), Toast.LENGTH_LONG).show();
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Retries with the last category used, not the argument value.
     */
    private void onRetryClick(View view) {
        loadCategory(category);
    }

    /**
     * Binds each BackgroundModel to a premium or free cell; it keeps a reference to the list it
     * was given instead of a copy.
     */
    public class OverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<BackgroundModel> overlays;
        /**
         * View type 1 marks premium items; getItemViewType returns 2 for every other item, and
         * onCreateViewHolder treats any type other than 1 as free.
         */
        private int premiumViewType = 1;

        private OverlayAdapter(ArrayList<BackgroundModel> overlays) {
            this.overlays = overlays;
        }

        /**
         * Clears the shared list in place and refreshes the whole strip.
         */
        private void clearItems() {
            overlays.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return overlays.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only an isads value of exactly 1 selects the premium cell; 0 or any other value
            // gives a free cell.
            if (overlays.get(position).getIsads() == 1) {
                return premiumViewType;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
            BackgroundModel choice = overlays.get(position);
            // The holder class, chosen in onCreateViewHolder from the view type, picks the branch;
            // only premium cells show the lock icon.
            if (viewHolder instanceof PremiumViewHolder) {
                PremiumViewHolder vh = (PremiumViewHolder) viewHolder;
                Glide.with(OverlayFragment2.this).load(choice.getTurl()).placeholder(R.drawable.placeholder)
                        .into(vh.image);
                vh.lockIcon.setVisibility(View.VISIBLE);
                // The listener gets the holder rather than the bound position, so the item is
                // looked up again at tap time.
                vh.image.setOnClickListener(view -> onPremiumItemClick(viewHolder, view));
            } else {
                FreeViewHolder vh = (FreeViewHolder) viewHolder;
                Glide.with(OverlayFragment2.this).load(choice.getTurl()).placeholder(R.drawable.placeholder)
                        .into(vh.image);

                vh.image.setOnClickListener(view -> onFreeItemClick(viewHolder, view));
            }
        }

        private void onPremiumItemClick(RecyclerView.ViewHolder holder, View view) {

            // The position is read at tap time, so it follows later layout changes; NO_POSITION
            // means the holder is not laid out, and a load-failure toast is shown instead.
            int position = holder.getLayoutPosition();

            if (position != RecyclerView.NO_POSITION) {
                ((PhotoEditorActivity) requireActivity()).applyOverlayBackground(overlays.get(position), true,
                        category, pagePosition);
            } else {
                Toast.makeText(getActivity(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
            }
        }

        private void onFreeItemClick(RecyclerView.ViewHolder holder, View view) {

            int position = holder.getLayoutPosition();

            if (position != RecyclerView.NO_POSITION && overlays.size() > 0) {
                // The reset item from showOverlays is recognised by its place and its "original"
                // url and calls resetOverlay instead of applying an image.
                if (position == 0 && overlays.get(position).getUrl().equals("original")) {
                    ((PhotoEditorActivity) getActivity()).resetOverlay();
                } else {
                    // Items with an empty url are ignored; others are applied with false, where
                    // onPremiumItemClick passes true.
                    if (!overlays.get(position).getUrl().equals("")) {
                        ((PhotoEditorActivity) requireActivity()).applyOverlayBackground(overlays.get(position), false,
                                category, pagePosition);
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View itemView;

            // Premium cells use their own layout with a lock icon; every other view type gets the
            // free layout.
            if (premiumViewType == viewType) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.effect_pager_item_premium, viewGroup, false);
                return new PremiumViewHolder(itemView);
            } else {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.effect_pager_item_free, viewGroup, false);
                return new FreeViewHolder(itemView);
            }
        }

        /**
         * Premium cell: sizes its top container to itemWidth by itemHeight and keeps the lock icon
         * and image views for binding.
         */
        private class PremiumViewHolder extends RecyclerView.ViewHolder {

            private final ImageView lockIcon;

            private final ImageView image;

            private PremiumViewHolder(@NonNull View itemView) {
                super(itemView);
                lockIcon = itemView.findViewById(R.id.iv_lock);
                RelativeLayout overlayHolder = itemView.findViewById(R.id.rl_top);
                overlayHolder.getLayoutParams().height = itemHeight;
                overlayHolder.getLayoutParams().width = itemWidth;
                overlayHolder.requestLayout();

                image = itemView.findViewById(R.id.ivImage);
            }
        }

        /**
         * Free cell: same sizing as the premium cell; its settings icon is looked up but not used
         * in binding.
         */
        private class FreeViewHolder extends RecyclerView.ViewHolder {

            private final ImageView image;
            private final ImageView settingsIcon;

            private FreeViewHolder(@NonNull View itemView) {
                super(itemView);
                RelativeLayout overlayHolder = itemView.findViewById(R.id.rl_top);
                overlayHolder.getLayoutParams().height = itemHeight;
                overlayHolder.getLayoutParams().width = itemWidth;
                overlayHolder.requestLayout();

                image = itemView.findViewById(R.id.ivImage);
                settingsIcon = itemView.findViewById(R.id.ivsetting);
            }
        }
    }
}
