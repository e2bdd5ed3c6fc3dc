/*
 * Fragment for typing a text sticker and styling it: a text color from a swatch list, an optional
 * rounded background fill, and a typeface from bundled asset fonts or downloaded font files. Its
 * starting state comes from the fragment arguments and, when editing, from the host
 * PhotoEditorActivity. Each styling choice is written both to fields (textColor, backgroundColor,
 * typeface, isBackground, selectedColorItem) and onto the EditText preview. The two inner adapters
 * change those same fields through the fragment's helpers. Confirming hands the fields and the
 * typed text to the activity's addTextView or updateTextView, and both confirming and closing
 * restore fullscreen.
 */
package app.editor.fragments;

import android.app.Service;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import keyboard.KeyboardWatcher;

public class TextEditorFragment extends Fragment implements OnClickListener {

    /**
     * Built once by setupColorList and reused if the view is inflated again while this fragment
     * instance lives.
     */
    private ColorAdapter colorAdapter;
    /**
     * Created by the first loadFonts call that finds at least one asset font; later calls only
     * swap its list.
     */
    private FontAdapter fontAdapter;
    /**
     * ARGB fill of the rounded preview background. Color.TRANSPARENT is 0, so 0 here means no
     * fill; onCreateView treats a nonzero stored value as the background being on.
     */
    private int backgroundColor = 0;
    /**
     * While the background is on, this holds the swatch color, and the confirm branch replaces it
     * with black or white before it is sent.
     */
    private int textColor = 0;
    private EditText editText;
    /**
     * Read from the "isEditNot" argument; it decides whether state is loaded from the activity and
     * whether confirm calls updateTextView or addTextView.
     */
    private boolean isEditing = false;
    /**
     * Last visibility reported by the keyboard watcher callback; the click handlers use it to
     * decide whether to hide or show the keyboard.
     */
    private boolean isKeyboardVisible = false;
    private RelativeLayout fontLayout;
    private RecyclerView rvAssestfonts;
    private ImageView backgroundCheck;
    private ImageView ivTypeTextHere;
    /**
     * When true, tapping a swatch sets the fill color and black or white text; when false, it sets
     * the text color only.
     */
    private boolean isBackground = false;
    private RecyclerView rvTvBgList;
    /**
     * Stays null until a font is picked or loaded for editing; null leaves the EditText's default
     * face and is passed as-is to the activity.
     */
    private Typeface typeface = null;
    /**
     * Index of the highlighted swatch; index 0 also selects black text over a background, any
     * other index white.
     */
    private int selectedColorItem = 0;
    private ImageView ivFont;

    /**
     * The flag is stored in the arguments Bundle, which the framework keeps across fragment
     * recreation, and onCreateView reads it back with a default of false.
     */
    public static TextEditorFragment newInstance(boolean isEditing) {
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEditNot", isEditing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_editor, container, false);

        // Fullscreen is cleared while the editor is open; enableFullScreen adds it back on confirm
        // or close.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        editText = view.findViewById(R.id.etForText);
        fontLayout = view.findViewById(R.id.rlFont);
        rvAssestfonts = view.findViewById(R.id.rvAssestText);
        ivTypeTextHere = view.findViewById(R.id.ivTypeTextHere);
        ivFont = view.findViewById(R.id.ivFont);
        rvTvBgList = view.findViewById(R.id.rvnormaltbgText);
        backgroundCheck = view.findViewById(R.id.txt_backgroundCheck);
        Bundle bundle = getArguments();
        isEditing = bundle.getBoolean("isEditNot",false);

        view.findViewById(R.id.ivAddTextSticker).setOnClickListener(this);
        backgroundCheck.setOnClickListener(this);
        ivTypeTextHere.setOnClickListener(this);
        ivFont.setOnClickListener(this);
        RelativeLayout btnClose = view.findViewById(R.id.llTextClose);
        ImageView btnOnlineFonts = view.findViewById(R.id.iv_OnlineText);
        btnOnlineFonts.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        rvAssestfonts.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        rvTvBgList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        // New text starts white; the edit branch below replaces it with the stored color.
        textColor = Color.WHITE;

        if (isEditing) {
            textColor = ((PhotoEditorActivity) getActivity()).getTextColor();
            typeface = ((PhotoEditorActivity) getActivity()).getTypeface();

            backgroundColor = ((PhotoEditorActivity) getActivity()).getTextBackColor();

            // A stored background of 0 counts as off, so the toggle icon only switches to the "on"
            // drawable for a real fill.
            if (backgroundColor != 0) {
                isBackground = true;
                backgroundCheck.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ts));
            }
            editText.setText(((PhotoEditorActivity) getActivity()).getText());
            editText.setTextColor(textColor);
            // This also runs when the fill is 0, which gives the rounded shape a transparent fill.
            applyBackgroundColor(backgroundColor);

            if (typeface != null) {
                editText.setTypeface(typeface);
            }
        }

        // Must come after the edit state is loaded, because setupColorList searches the palette
        // for the current fill or text color to preselect its swatch.
        setupColorList();
        observeKeyboard();
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Focuses the text field and opens the keyboard as soon as the editor appears.
        showKeyboard();

        return view;
    }

    /**
     * Both steps call requireActivity, which throws IllegalStateException if the fragment is no
     * longer attached.
     */
    private void enableFullScreen() {
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((PhotoEditorActivity) requireActivity()).enterFullScreen();
    }

    /**
     * Builds one list with the names from the fontcategory array first, then the absolute path of
     * every entry in the download folder. For example, 10 asset names and 3 files give 13 items:
     * positions 0–9 use the asset branch and 10–12 the file branch. The adapter is created or
     * refreshed only when the array has at least one entry.
     */
    public void loadFonts() {
        List<String> assetFonts = Arrays.asList(this.getResources().getStringArray(R.array.fontcategory));
        ArrayList<BackgroundModel> fonts = new ArrayList<>();
        for (int i = 0; i < assetFonts.size(); i++) {
            BackgroundModel font = new BackgroundModel();
            font.setUrl(assetFonts.get(i));
            fonts.add(font);
        }
        if (ValentineFrameApplication.getInstance().getFontFolderPath() != null) {
            File file = new File(ValentineFrameApplication.getInstance().getFontFolderPath());
            // listFiles returns null when the path is not a readable directory, so the null check
            // stops the loop from failing.
            File[] files = file.listFiles();
            if (files != null) {
                for (File downloadFile : files) {
                    BackgroundModel font = new BackgroundModel();
                    font.setUrl(downloadFile.getAbsolutePath());
                    fonts.add(font);
                }
            }
        }
        if (assetFonts.size() > 0) {
            if (fontAdapter == null) {
                // The asset count is fixed when the adapter is created; updateFonts replaces the
                // list but keeps that count.
                fontAdapter = new FontAdapter(this, fonts, assetFonts.size());
                rvAssestfonts.setAdapter(fontAdapter);
            } else {
                fontAdapter.updateFonts(fonts);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_OnlineText:
                // Online fonts open only when a network is available; otherwise a short toast is
                // shown and the editor stays open.
                if (AppUtils.isNetworkAvailable(requireActivity())) {
                    ((PhotoEditorActivity) requireActivity()).showTextFragment();
                } else {
                    Toast.makeText(requireActivity(), R.string.no_connection,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ivAddTextSticker:
                if (isKeyboardVisible) {
                    hideKeyboard();
                }
                // With the background off, any earlier fill is cleared so it is not sent. With it
                // on, backgroundColor still holds the swatch color set by applyColor.
                if (!isBackground) {
                    backgroundColor = Color.TRANSPARENT;
                } else {
                    // with a background, the text is drawn black on the first swatch and white otherwise
                    if (selectedColorItem == 0) {
                        textColor = Color.BLACK;
                    } else {
                        textColor = Color.WHITE;
                    }
                }

                // The same four values go to either call; only isEditing decides whether an
                // existing sticker is updated or a new one is added.
                if (isEditing) {
                    ((PhotoEditorActivity) requireActivity()).updateTextView(textColor, backgroundColor, typeface, editText.getText().toString());
                } else {
                    ((PhotoEditorActivity) requireActivity()).addTextView(textColor, backgroundColor, typeface, editText.getText().toString());
                }
                // Closing pops this fragment, so it comes after the last requireActivity().
                enableFullScreen();
                break;
            // The list is rebuilt each time the panel opens, so files downloaded since the last
            // visit appear.
            case R.id.ivFont:
                highlightIcon(ivFont);
                fontLayout.setVisibility(View.VISIBLE);
                loadFonts();
                if (isKeyboardVisible){
                    hideKeyboard();
                }
                break;
            // Toggles the keyboard and always hides the font panel.
            case R.id.ivTypeTextHere:

                highlightIcon(ivTypeTextHere);
                if (isKeyboardVisible) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
                fontLayout.setVisibility(View.GONE);

                break;
            case R.id.txt_backgroundCheck:
                // Turning the background off moves the fill color into the text. For example, a
                // red fill with white preview text becomes red text with a transparent fill.
                // Turning it on makes the current text color the fill, and applyColor picks black
                // or white text from selectedColorItem.
                if (isBackground) {
                    if (backgroundColor != 0) {
                        textColor = backgroundColor;
                    }
                    backgroundColor = Color.TRANSPARENT;
                    applyBackgroundColor(backgroundColor);
                    setTextColor(textColor);
                    isBackground = false;
                    backgroundCheck.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tu));
                } else {
                    isBackground = true;
                    applyColor(textColor, selectedColorItem);
                    backgroundCheck.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ts));
                }
                break;

            // Closes without sending the text to the activity.
            case R.id.llTextClose:
                if (isKeyboardVisible) {
                    hideKeyboard();
                }
                enableFullScreen();
                break;

        }
    }

    /**
     * A white MULTIPLY tint leaves an icon's own colors, so both tab icons are reset first and
     * only the chosen one gets the yellow tint.
     */
    private void highlightIcon(ImageView icon) {
        ivFont.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        ivTypeTextHere.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);

        icon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.light_yellow), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Both fields take the swatch color, but the preview text is drawn black or white. For
     * example, tapping a blue swatch at position 3 gives a blue fill and white preview text, while
     * textColor stays blue until confirm replaces it with white.
     */
    private void applyColor(int color, int position) {
        backgroundColor = color;
        textColor = color;
        if (position == 0) {
            editText.setTextColor(Color.BLACK);
        } else {
            editText.setTextColor(Color.WHITE);
        }
        applyBackgroundColor(backgroundColor);
    }

    private void setTextColor(int color) {
        textColor = color;
        editText.setTextColor(color);
    }

    /**
     * The drawable is loaded again on each call and mutated, so setting its color does not change
     * other users of the same resource. The cast requires rounded_edittext to resolve to a
     * GradientDrawable.
     */
    private void applyBackgroundColor(int color) {
        editText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_edittext));
        GradientDrawable bgShape = (GradientDrawable) editText.getBackground().mutate();
        bgShape.setColor(color);
        bgShape.invalidateSelf();
    }

    /**
     * When editing, the first palette entry equal to the current fill (if the background is on) or
     * text color is selected; if no entry matches, selection stays at 0. The Integer is unboxed,
     * so == compares values.
     */
    private void setupColorList() {
        if (colorAdapter == null) {
            int selectedColor = isBackground ? backgroundColor : textColor;
            ArrayList<Integer> colorPickerColors = ValentineFrameApplication.getInstance().getColorList();
            if (isEditing) {
                for (int i = 0; i < colorPickerColors.size(); i++) {
                    if (colorPickerColors.get(i) == selectedColor) {
                        selectedColorItem = i;
                        break;
                    }
                }
            }
            colorAdapter = new ColorAdapter(colorPickerColors);
        }
        rvTvBgList.setAdapter(colorAdapter);
    }

    public void setTypeface(Typeface newTypeface, int position) {
        this.typeface = newTypeface;
        editText.setTypeface(typeface);
    }


    /**
     * Registers updateKeyboardState as the callback that KeyboardWatcher.observe receives for this
     * activity.
     */
    private void observeKeyboard() {
        KeyboardWatcher.observe(requireActivity(), this::updateKeyboardState);
    }

    /**
     * When the keyboard appears the font panel is hidden; when the keyboard goes away the panel
     * stays hidden until the font icon is tapped again.
     */
    private void updateKeyboardState(boolean isVisible) {
        if (isVisible) {
            fontLayout.setVisibility(View.GONE);
        }
        isKeyboardVisible = isVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a grid of font previews. Asset entries are loaded from the app assets and entries past
     * assetFontCount from file paths; a tap applies the font to the fragment.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final TextEditorFragment fragment;
        private List<BackgroundModel> fonts;
        /**
         * Starts at 0, so the first font shows as selected before any tap.
         */
        private int selectedPosition = 0;
        // the first entries are bundled asset fonts, the rest are downloaded font files
        private final int assetFontCount;

        public FontAdapter(TextEditorFragment fragment, List<BackgroundModel> fonts, int assetFontCount) {
            this.fragment = fragment;
            this.fonts = fonts;
            this.assetFontCount = assetFontCount;
        }

        public void updateFonts(ArrayList<BackgroundModel> fonts) {
            this.fonts = fonts;
            fontAdapter.notifyDataSetChanged();
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_offline_text, parent, false));
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            // Each item previews the sample "ABC" in its own typeface; typefaces are built again
            // on every bind.
            holder.textView.setText("ABC");
            holder.textView.setVisibility(View.VISIBLE);
            if (assetFontCount > position) {
                try {
                    // Asset entries are names under the fonts/ asset folder, so the path is
                    // "fonts/" plus the stored name.
                    Typeface typeface = Typeface.createFromAsset(fragment.requireActivity().getAssets(), "fonts/" + fonts.get(position).getUrl());
                    holder.textView.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // As in the asset branch, a file that is not a readable font is skipped.
                try {
                    Typeface typeface = Typeface.createFromFile(fonts.get(position).getUrl());
                    holder.textView.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the selected item's text uses the selected color; all others use the unselected
            // color.
            if (selectedPosition == position) {
                holder.textView.setTextColor(requireActivity().getResources().getColor(R.color.text_selected_color));
            } else {
                holder.textView.setTextColor(requireActivity().getResources().getColor(R.color.text_unselected_color));
            }
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click reads the holder's current adapter position rather than the
                    // position it was bound at, so it still points at the right item if items have
                    // moved since binding.
                    if (assetFontCount > holder.getBindingAdapterPosition()) {
                        try {
                            selectedPosition = holder.getBindingAdapterPosition();
                            // This assigns the fragment's typeface field, and setTypeface then
                            // sets the same value and applies it to the EditText. selectedPosition
                            // is updated before the typeface is built.
                            typeface = Typeface.createFromAsset(fragment.requireActivity().getAssets(), "fonts/" + fonts.get(holder.getBindingAdapterPosition()).getUrl());
                            fragment.setTypeface(typeface, holder.getBindingAdapterPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        File file = new File(fonts.get(holder.getBindingAdapterPosition()).getUrl());
                        // A downloaded entry whose file no longer exists shows a toast asking the
                        // user to download the font, and selectedPosition is left unchanged.
                        if (file.exists()) {
                            try {
                                selectedPosition = holder.getBindingAdapterPosition();
                                typeface = Typeface.createFromFile(fonts.get(holder.getBindingAdapterPosition()).getUrl());
                                fragment.setTypeface(typeface, holder.getBindingAdapterPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(fragment.requireActivity(), requireActivity().getResources().getString(R.string.first_download_font), Toast.LENGTH_SHORT).show();

                        }
                    }
                    // Rebinds every item so the selection color moves to the tapped font.
                    notifyDataSetChanged();
                }
            });
        }
        @Override
        public int getItemCount() {
            return fonts.size();
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            private FontViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.tvOffline);
            }
        }
    }

    /**
     * Shows the palette as a horizontal row of round swatches, reading and writing the fragment's
     * selectedColorItem, so the highlighted swatch is the same state used on confirm.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private final ArrayList<Integer> colors;

        public ColorAdapter(ArrayList<Integer> colors) {
            this.colors = colors;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_bg_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // Only the selected swatch shows the circular border; others keep their space but are
            // invisible.
            if (selectedColorItem == position) {
                holder.selectedBorder.setImageResource(R.drawable.selected_cricleborder);
                holder.selectedBorder.setVisibility(View.VISIBLE);
            } else {
                holder.selectedBorder.setVisibility(View.INVISIBLE);
            }
            holder.colorSwatch.setImageDrawable(createColorSwatch(colors.get(position)));
            holder.colorSwatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With the background on, the swatch becomes the fill through applyColor;
                        // with it off, the swatch becomes the text color directly.
                        if (isBackground) {
                            selectedColorItem = holder.getLayoutPosition();
                            applyColor(colors.get(holder.getBindingAdapterPosition()), holder.getBindingAdapterPosition());
                        } else {
                            selectedColorItem = holder.getLayoutPosition();
                            setTextColor(colors.get(holder.getBindingAdapterPosition()));
                        }
                        // Rebinds every swatch so the border moves to the tapped one.
                        ColorAdapter.this.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView selectedBorder;
            ImageView colorSwatch;

            private ColorViewHolder(View itemView) {
                super(itemView);
                colorSwatch = itemView.findViewById(R.id.imageView);
                selectedBorder = itemView.findViewById(R.id.imageViewSelected);
            }
        }
    }

    /**
     * Builds an oval drawable whose width and height both come from the threefive dimension,
     * filled with the given color.
     */
    private ShapeDrawable createColorSwatch(int color) {
        ShapeDrawable colorSwatch = new ShapeDrawable(new OvalShape());
        colorSwatch.setIntrinsicWidth((int) requireActivity().getResources().getDimension(R.dimen.threefive));
        colorSwatch.setIntrinsicHeight((int) requireActivity().getResources().getDimension(R.dimen.threefive));
        colorSwatch.getPaint().setColor(color);
        return colorSwatch;
    }

    /**
     * When nothing has focus, a new View is created so the call still has a view to read a window
     * token from.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested first so typed input goes to the text field, then the input method
     * manager is asked to toggle the soft keyboard with SHOW_FORCED.
     */
    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
