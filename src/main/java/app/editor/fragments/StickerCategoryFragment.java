/*
 * Each page loads one sticker category from the Firebase database or from the copy stored through
 * AppPrefs and shows it as square image cells. loadCategories reuses the stored list unless
 * AppUtils.hasOneDayPassed reports true for its saved date or nothing is stored. In those cases
 * fetchCategoriesFromServer reads the category once, stores the list with the current date and
 * shows it. showCategories binds a new CategoryAdapter, and a tap on a cell hands that sticker's
 * image address to PhotoEditorActivity.loadImageFromUrl.
 */
package app.editor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.photoeditor.model.CategoryModel;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.util.ArrayList;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the sticker images of one category in a four-column grid.
 */
public class StickerCategoryFragment extends Fragment {

    private RecyclerView subCategoryList;
    private ProgressBar loadingBar;
    private LinearLayout noInternetLayout;
    /**
     * Width and height of each cell in pixels, computed in onViewCreated from the device width.
     */
    private int itemSize;
    /**
     * Category key from the arguments; it names the database path and both cache keys.
     */
    private String pageNumber = null;
    private ArrayList<CategoryModel> categories;

    /**
     * deviceWidth is read back in onViewCreated to size the cells.
     */
    public static StickerCategoryFragment newInstance(String pageNumber, int deviceWidth) {
        StickerCategoryFragment f = new StickerCategoryFragment();
        Bundle args = new Bundle();
        args.putString("page_number", pageNumber);
        args.putInt("deviceWidth", deviceWidth);
        f.setArguments(args);
        return f;
    }

    /**
     * Only starts a read while a network is available; otherwise the no-internet panel becomes the
     * retry control.
     */
    private void fetchCategoriesFromServer(String pageNumber) {
        if (AppUtils.isNetworkAvailable(getContext())) {
            noInternetLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            // One-time read with children ordered by key; the database path has a slash before the
            // page key while the cache keys do not.
            ValentineFrameApplication.databaseReference.child("ValentinePhotoEditor/Sticker/" + pageNumber).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // An existing list is cleared and reused; the adapter on screen holds this
                    // same list, and showCategories replaces that adapter afterwards.
                    if (categories != null && categories.size() > 0) {
                        categories.clear();
                    } else {
                        categories = new ArrayList<>();
                    }
                    for (DataSnapshot child : snapshot.getChildren()) {
                        CategoryModel model = new CategoryModel();
                        // Each child is a plain value: its key becomes the id and its value, as
                        // text, the image address.
                        model.setId(child.getKey());
                        model.setImage(child.getValue().toString());
                        categories.add(model);
                    }

                    // The loading bar is hidden whether or not items came back; an empty result
                    // stores nothing and leaves the grid as it was.
                    loadingBar.setVisibility(View.GONE);
                    if (categories != null && categories.size() > 0) {

                        AppPrefs.putString(getActivity(), "ValentinePhotoEditor/Sticker" + pageNumber + "date",
                                AppUtils.getCurrentDate());
                        AppPrefs.putObject(getActivity(), "ValentinePhotoEditor/Sticker" + pageNumber, categories);
                        showCategories();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    loadingBar.setVisibility(View.GONE);
                    // The callback can arrive after the fragment has left its activity, so the
                    // toast is shown only while one is attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            // The retry captures this page key and reruns loadCategories, so a still-fresh stored
            // list is preferred to a fetch.
            noInternetLayout.setOnClickListener(view -> onRetryClick(pageNumber, view));
        }
    }


    /**
     * The stored list's date key is the list key with "date" appended.
     */
    private void loadCategories(String pageNumber) {
        String savedDate = AppPrefs.getString(requireActivity(), "ValentinePhotoEditor/Sticker" + pageNumber + "date");

        if (AppUtils.hasOneDayPassed(requireActivity(), savedDate)) {
            fetchCategoriesFromServer(pageNumber);
        } else {
            if (AppPrefs.getObject(getActivity(), "ValentinePhotoEditor/Sticker" + pageNumber) != null) {
                // The stored list is copied into a new ArrayList; a stored but empty list shows
                // nothing and starts no fetch.
                categories = new ArrayList<>();
                categories.addAll((ArrayList<CategoryModel>) AppPrefs.getObject(getActivity(),
                        "ValentinePhotoEditor/Sticker" + pageNumber));
                if (categories.size() >= 1) {
                    showCategories();
                }
            } else {
                fetchCategoriesFromServer(pageNumber);
            }

        }
    }

    private void showCategories() {
        // Attaches a new adapter only while the fragment is added, since a database callback can
        // arrive after it has left.
        if (isAdded() && getActivity() != null) {
            CategoryAdapter adapter = new CategoryAdapter(categories, getActivity());
            subCategoryList.setAdapter(adapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_layout, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingBar = view.findViewById(R.id.pbSubCategory);
        noInternetLayout = view.findViewById(R.id.no_internet_fragment);
        subCategoryList = view.findViewById(R.id.rvSubCategory);

        if (getArguments() != null) {
            pageNumber = getArguments().getString("page_number");
            int deviceWidth = getArguments().getInt("deviceWidth");
            // Four cells share the width, less one dimension per cell: with deviceWidth 1080 and
            // R.dimen.four resolving to 8 px, itemSize = 1080 / 4 - 8 = 262. Without arguments it
            // stays 0.
            itemSize = (deviceWidth / 4) - (int) getResources().getDimension(R.dimen.four);
        }

        // Four vertical columns, matching the quarter width used for itemSize.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);

        subCategoryList.setHasFixedSize(true);
        subCategoryList.setNestedScrollingEnabled(false);
        subCategoryList.setLayoutManager(layoutManager);

        // Without a page key nothing is loaded and the grid stays empty.
        if (pageNumber != null) {
            loadCategories(pageNumber);
        }
    }

    private void onRetryClick(String pageNumber, View view) {
        loadCategories(pageNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds each CategoryModel to a square image cell and sends taps to the activity it was given,
     * which must be a PhotoEditorActivity.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<CategoryModel> categories;
        private Activity activity;

        public CategoryAdapter(ArrayList<CategoryModel> categories, Activity activity) {
            this.categories = categories;
            this.activity = activity;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder vh = (CategoryViewHolder) holder;

            CategoryModel category = categories.get(position);
            Glide.with(StickerCategoryFragment.this).load(category.getImage()).into(vh.image);
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PhotoEditorActivity) activity).loadImageFromUrl(categories.get(vh.getLayoutPosition()).getImage());
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_sub_category, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * Each cell sizes its image to itemSize in both directions when the holder is created.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            ImageView image;

            private CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.ivSubCategory);
                image.getLayoutParams().height = itemSize;
                image.getLayoutParams().width = itemSize;
                image.requestLayout();
            }
        }
    }

}
