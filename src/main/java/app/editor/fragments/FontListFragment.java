/*
 * Lists downloadable fonts read once from the database node under AppUtils.fontFolder and lets the
 * user save one into the application's font folder. onViewCreated binds the views, sets a vertical
 * layout manager and calls loadFonts, whose single-value listener fills the fonts field and
 * installs a FontAdapter. A tap on a row's download label goes through onFontClicked to
 * startDownload, which runs a FileDownloader task while a progress dialog from AppUtils is shown.
 * When the download completes, the adapter is refreshed, and rows whose file now exists hide their
 * label. Both the download and the existence check build the file name as model id plus the
 * extension AppUtils gives for its url.
 */
package app.editor.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.skyphotoeditor.valentinedayphotoframes.R;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;

public class FontListFragment extends Fragment implements View.OnClickListener {

    private RecyclerView fontList;
    /**
     * Null until the first database result arrives; each result replaces it with a new list.
     */
    private ArrayList<BackgroundModel> fonts = null;
    private FontAdapter fontAdapter;
    private ProgressBar progressBar;

    /**
     * Needs progressBar and fontList bound first, which onViewCreated does before calling this;
     * requireActivity throws if the fragment is detached. Without network only a toast is shown
     * and no adapter is set.
     */
    private void loadFonts() {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            // The node is read once, not watched, so later server changes don't reach this list;
            // orderByKey makes the child order, and so the row order, follow the keys.
            ValentineFrameApplication.databaseReference.child(AppUtils.fontFolder).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    fonts = new ArrayList<>();
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        BackgroundModel model = snap.getValue(BackgroundModel.class);
                        fonts.add(model);
                    }
                    // An empty result hides the progress bar and sets no adapter. The null check on
                    // fonts always passes here.
                    progressBar.setVisibility(View.INVISIBLE);
                    if (fonts != null && fonts.size() > 0) {
                        fontAdapter = new FontAdapter(FontListFragment.this, fonts);
                        fontList.setAdapter(fontAdapter);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // The activity check guards the toast because this callback can arrive after
                    // the fragment has left its activity.
                    progressBar.setVisibility(View.INVISIBLE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes a dialog that onFontClicked may have opened, so it does not stay up when the fragment
     * goes away during a download.
     */
    @Override
    public void onDestroy() {
        AppUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        fontList = view.findViewById(R.id.rlFontList);
        progressBar = view.findViewById(R.id.mPbTextOnline);

        view.findViewById(R.id.imgclseddfontlist).setOnClickListener(this);

        // A RecyclerView lays out nothing without a layout manager, so this must be set before
        // loadFonts installs the adapter.
        fontList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        loadFonts();
    }


    /**
     * clickedPos is unused. The file name is the model id followed by the extension AppUtils gives
     * for the url; a model with id 7 maps to a file named 7 plus that extension, which is the name
     * FontAdapter looks for when it decides whether to show the download label.
     */
    public void onFontClicked(BackgroundModel model, int clickedPos) {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            // The dialog stays until warn, completed or error in the listener, the null-folder
            // branch, or onDestroy dismisses it.
            AppUtils.showProgressDialog(requireActivity(), 1);
            String fontPath = ValentineFrameApplication.getInstance().getFontFolderPath();
            String filename = model.getId() + AppUtils.getFileExtension(model.getUrl());
            startDownload(model.getUrl(), fontPath, filename);
        } else {
            Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    // Start downloading the file
    public void startDownload(final String url, final String folderPath, final String filename) {
        // A null font folder skips the download, closes the dialog and shows a retry toast.
        if (folderPath != null) {
            // generateFilePath joins the folder and the file name into the full target path.
            final String destinationPath = FileDownloadUtils.generateFilePath(folderPath, filename);
            // setPath with false treats the path as a file rather than a directory; the task asks
            // for at most 300 progress callbacks and updates its speed no more often than every
            // 400 ms.
            FileDownloader.getImpl()
                    .create(url)
                    .setPath(destinationPath, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            super.warn(task);
                            // The same file is already being downloaded: this task waits for it.
                            AppUtils.dismissProgressDialog();
                        }

                        // connected, progress, paused and pending only call the base listener, so
                        // no progress is shown beyond the dialog.
                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes,
                                                   int totalBytes) {
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);

                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.pending(task, soFarBytes, totalBytes);
                        }

                        // notifyDataSetChanged rebinds every row, so the downloaded font's row
                        // runs fileExists again and hides its label. getResources sits inside the
                        // activity check because it throws once the fragment is detached.
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            AppUtils.dismissProgressDialog();
                            if (fontAdapter != null) {
                                fontAdapter.notifyDataSetChanged();
                            }
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.fontsave), Toast.LENGTH_LONG).show();
                            }
                        }

                        // The toast text is the library's exception message. The dialog is
                        // dismissed even when the fragment is detached, since the dialog is
                        // reached through AppUtils and not through this view.
                        @Override
                        protected void error(BaseDownloadTask task, Throwable error) {
                            super.error(task, error);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            AppUtils.dismissProgressDialog();
                        }
                    })
                    .start();
        } else {
            AppUtils.dismissProgressDialog();
            Toast.makeText(requireActivity(), R.string.please_try_again, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the close icon registers this listener; it hands control to the activity's back
     * handling to leave the list.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imgclseddfontlist) {
            requireActivity().onBackPressed();
        }
    }

    /**
     * Only inflates here; view lookups and loading wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_layout, container, false);
    }


    /**
     * An inner class, so bindings can call onFontClicked and requireActivity on the fragment that
     * holds it; the fragment constructor argument is not stored.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {


        private ArrayList<BackgroundModel> fonts;


        public FontAdapter(FontListFragment fontListFragment, ArrayList<BackgroundModel> fonts) {
            this.fonts = fonts;
        }


        /**
         * Every bind resets the label and the click listener, because recycled holders keep the
         * previous row's state.
         */
        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            holder.downloadLabel.setVisibility(View.INVISIBLE);
            holder.downloadLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is read when the click happens, not taken from the bind
                        // argument, so it follows later changes to the list; a NO_POSITION value
                        // of -1 makes get throw, and the catch absorbs it.
                        FontListFragment.this.onFontClicked(fonts.get(holder.getBindingAdapterPosition()), holder.getBindingAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The label shows only when no file exists at font folder plus slash plus id plus
            // extension, the same place startDownload writes to.
            if (AppUtils.fileExists(ValentineFrameApplication.getInstance().getFontFolderPath() + "/" + fonts.get(position).getId() + AppUtils.getFileExtension(fonts.get(position).getUrl()))) {
                holder.downloadLabel.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadLabel.setVisibility(View.VISIBLE);
            }
            // Both callbacks return false, so Glide still puts the image or its error drawable
            // into the target itself.
            Glide.with(requireActivity())
                    .load(fonts.get(position).getTurl())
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
                    .into(holder.preview);

        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_online_ttf, viewGroup, false);
            return new FontViewHolder(itemView);
        }

        /**
         * Every row reports id 0; nothing here enables stable ids, so RecyclerView does not use
         * these values.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public int getItemCount() {
            return fonts.size();
        }

        /**
         * Looks up the preview and the label once per holder, so binding only sets their content.
         */
        class FontViewHolder extends RecyclerView.ViewHolder {
            ImageView preview;
            TextView downloadLabel;

            private FontViewHolder(View itemView) {
                super(itemView);
                preview = itemView.findViewById(R.id.ivFirst);

                downloadLabel = itemView.findViewById(R.id.txtDownload);

            }

        }
    }
}
