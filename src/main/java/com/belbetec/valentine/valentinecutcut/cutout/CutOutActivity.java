/*
 * Provides a photo cut-out editor. An image picked by URI is loaded with Glide, scaled to the
 * screen in a background task, then passed to the HMS ML image segmentation analyzer, whose
 * foreground becomes the starting cut-out. The user edits a working bitmap with erase and restore
 * brush strokes or a tap-to-clear colour flood fill. A touch listener maps screen coordinates into
 * bitmap coordinates using the zoom view's translation and scale. Every edit is kept as an entry
 * in parallel undo lists, and the display is rebuilt by replaying those entries over a base
 * bitmap, so the lists, baseBitmap and workBitmap must stay in step. Saving copies the working
 * bitmap into a static field, writes it through the application object, and moves on once an
 * interstitial ad closes.
 */
package com.belbetec.valentine.valentinecutcut.cutout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.fragment.ValentineTemplateActivity;
import com.belbetec.valentine.valentinecutcut.CutOutBlend;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.skyphotoeditor.valentinedayphotoframes.R;

import utils.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Holds all editing state in fields that the inner listeners, tasks and runnables read and write
 * directly, with no values passed between them.
 */
public class CutOutActivity extends AppCompatActivity {

    /**
     * Brush diameter in screen pixels. The width slider sets it to progress plus 20, so it ranges
     * from 20 to 170 with the slider maximum of 150.
     */
    float brushSize = 60.0F;
    /**
     * Current tool: 1 erase, 2 restore, 4 target area (flood fill). Undo entries store 1 and 2 as
     * they are but record a target-area fill as 6.
     */
    int drawMode = 1;
    /**
     * Number of move events after which a stroke keeps drawing even when a second finger lands;
     * see moveLimitReached.
     */
    int maxMoves = 20;
    /**
     * Move events counted since the finger went down, capped at maxMoves by continueStroke. A
     * stroke is recorded only when this is above zero.
     */
    int moveCount;
    /**
     * Set once moveCount reaches maxMoves. CanvasTouchListener then treats multi-pointer events as
     * drawing rather than handing them to the zoom view.
     */
    boolean moveLimitReached;
    /**
     * Gesture state: 0 idle, 1 single-finger gesture in progress, 5 events forwarded to the zoom
     * view. saveResult, undo and redo act only at 0.
     */
    int touchState = 0;
    /**
     * Set from display density times 66 in loadScreenSize.
     */
    public float topOffset;
    /**
     * Vertical distance in screen pixels subtracted from the finger's y before mapping to the
     * bitmap, so the edit lands above the finger. The slider range is 0 to 350.
     */
    int brushOffset = 250;
    /**
     * Per-channel RGB tolerance used by isSimilarColor. It is reset to 25 on each target-area tap
     * and changed from the threshold slider.
     */
    int colorThreshold = 50;
    /**
     * Undo depth. When the history is full, pushUndoState bakes the oldest entry into baseBitmap
     * before dropping it, so replay from the base stays correct.
     */
    int maxHistorySize = 10;
    /**
     * Bitmap coordinates of the last target-area tap, reused when the threshold slider re-runs the
     * fill.
     */
    private int seedX;
    private int seedY;
    /**
     * Stroke width in bitmap pixels: brushSize divided by zoom at stroke start. For example, 60 at
     * zoom 2 gives 30, so the stroke matches the on-screen brush.
     */
    int strokeWidth;
    /**
     * True while seedX and seedY name the fill whose entry is last on the undo list. Undo, redo
     * and switching into target-area mode from another tool clear it, so the slider cannot revert
     * a different entry.
     */
    private boolean seedValid;
    /**
     * Set when any point of the current stroke falls strictly inside the bitmap; strokes that stay
     * outside are not recorded.
     */
    private boolean touchedBitmap;

    /**
     * Undo history as parallel lists: index i of undoBrushSizes, undoModes, undoPaths and
     * undoPoints together describe one step, so all four are added to and removed from together at
     * the same index. Replay understands modes 1, 2, 6 and 7.
     */
    private Vector<Integer> undoBrushSizes = new Vector<>();
    private Vector<Integer> undoModes = new Vector<>();
    private ArrayList<Path> undoPaths = new ArrayList<>();
    /**
     * Redo history with the same parallel layout. Undo moves an entry here and redo moves it back;
     * a new stroke or fill empties it.
     */
    private Vector<Integer> redoBrushSizes = new Vector<>();
    private Vector<Integer> redoModes = new Vector<>();
    private ArrayList<Path> redoPaths = new ArrayList<>();
    private ArrayList<Vector<Point>> redoPoints = new ArrayList<>();
    private ArrayList<Vector<Point>> undoPoints = new ArrayList<>();

    private ProgressBar progressBar;
    private SeekBar widthSeekBar;
    private SeekBar thresholdSeekBar = null;

    private BrushView brushView;
    /**
     * Bitmap shown in the image view and drawn on through workCanvas. redrawAll rebuilds it from
     * baseBitmap plus the undo entries.
     */
    private Bitmap workBitmap;
    /**
     * Starting image that replay draws first. It begins as a copy of targetBitmap, is replaced by
     * the segmentation foreground, and is updated when old undo entries are baked in.
     */
    private Bitmap baseBitmap;
    /**
     * Holds the segmented base while undo has switched back to the unsegmented image, so redo can
     * put it back.
     */
    private Bitmap foregroundBitmap;
    private Canvas workCanvas;
    private Path currentPath;
    /**
     * Full-size image delivered by Glide; targetBitmap is derived from it.
     */
    private Bitmap originalBitmap;
    private TouchImageView imageView;
    private int screenHeight;
    /**
     * Pixels cleared by the current flood fill. It stays empty for brush strokes and is stored
     * with the entry in undoPoints.
     */
    private Vector<Point> currentPoints;
    private LinearLayout widthContainer;
    private int screenWidth;
    /**
     * Screen-scaled source image. Restore strokes paint it back through a shader, the restore
     * overlay draws it tinted, and revertLastErase copies pixels from it.
     */
    private Bitmap targetBitmap;
    private Point screenSize;
    private SeekBar offsetSeekBar;
    private LinearLayout thresholdContainer;

    private boolean needsRedraw;

    /**
     * Set once segmentation yields a foreground. While it is set, undo and redo keep their buttons
     * enabled after the last stroke, because switching the base is still possible.
     */
    private Boolean hasForeground = false;
    /**
     * True while the displayed base is the segmentation foreground and an undo with no strokes
     * left should switch back to the unsegmented image.
     */
    private Boolean canRevertBase = false;
    /**
     * True after that switch, letting redo restore foregroundBitmap; a new stroke clears it.
     */
    private Boolean canRedoBase = false;
    /**
     * While set, touch input goes to the zoom view instead of drawing. Each tool switch clears it.
     */
    public boolean isLocked = false;
    /**
     * Chooses which screen opens after saving.
     */
    private Boolean isFromTemplate = false;

    private LinearLayout eraseButton;
    private LinearLayout restoreButton;
    private LinearLayout targetAreaButton;
    private ImageView targetAreaIcon;
    private ImageView eraseIcon;
    private ImageView restoreIcon;

    private ImageView shareButton;
    private ImageView backButton;
    private ImageView undoButton;
    private ImageView redoButton;
    /**
     * Copy of the edited bitmap made on save. It is static and public, so it stays reachable after
     * this activity ends.
     */
    public static Bitmap sourceCopy;

    /**
     * Views are looked up and the screen size is read before loadImage, because scaling the loaded
     * image uses screenWidth and screenHeight. The image URI and the isFromTemplate flag come from
     * the intent extras.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cutcut_activity);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.INVISIBLE);
        // Gives the touch code a Path and point list before any gesture.
        resetCurrentPath();
        widthContainer = findViewById(R.id.widthcontainer);
        this.thresholdContainer = findViewById(R.id.thresholdcontainer);
        this.thresholdContainer.setVisibility(View.INVISIBLE);
        imageView = findViewById(R.id.drawingImageView);
        brushView = findViewById(R.id.brushContainingView);
        shareButton = findViewById(R.id.shareBtn);
        undoButton = findViewById(R.id.undoBtn);
        redoButton = findViewById(R.id.redoBtn);
        backButton = findViewById(R.id.backBtn);
        eraseButton = findViewById(R.id.eraseBtn);
        restoreButton = findViewById(R.id.restoreBtn);
        targetAreaButton = findViewById(R.id.targetAreaBtn);
        eraseIcon = findViewById(R.id.iveraseBtn);
        targetAreaIcon = findViewById(R.id.ivtarget_area_btn);
        restoreIcon = findViewById(R.id.ivrestoreBtn);
        this.offsetSeekBar = findViewById(R.id.offsetSeekBar);
        this.widthSeekBar = findViewById(R.id.widthSeekBar);
        this.thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
        loadScreenSize();
        setupClickListeners();

        Bundle extras = getIntent().getExtras();
        Uri fileUri = extras.getParcelable("imageUri");
        isFromTemplate = extras.getBoolean("isFromTemplate");
        loadImage(fileUri);
    }

    /**
     * Does nothing mid-gesture. In restore mode the working bitmap carries the red tinted overlay,
     * so redrawAll(true) rebuilds it without the overlay before the copy is taken. SaveImageTask
     * then works on the copy.
     */
    public void saveResult() {
        if (this.touchState == 0) {
            if (this.drawMode == 2 && this.workBitmap != null) {
                redrawAll(true);
            }
            if (this.workBitmap != null) {
                sourceCopy = null;
                sourceCopy = this.workBitmap.copy(this.workBitmap.getConfig(), true);
                new SaveImageTask().execute(sourceCopy);
            }
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onRedoClicked(View view) {
        redo();
    }

    private void onUndoClicked(View view) {
        undo();
    }

    private void onShareClicked(View view) {
        saveResult();
    }

    private void onEraseClicked(View view) {
        enterEraseMode();
    }

    /**
     * Rebuilds targetBitmap from originalBitmap when it is missing or recycled, since restore mode
     * draws from it. Without an original image nothing happens.
     */
    private void onRestoreClicked(View view) {
        if (this.targetBitmap == null ||
                this.targetBitmap.isRecycled()) {
            if (this.originalBitmap != null) {
                this.targetBitmap = createScaledSource(true);
                enterRestoreMode();
                return;
            }
            return;
        }
        enterRestoreMode();
    }

    private void onTargetAreaClicked(View view) {
        enterTargetAreaMode();
    }

    public void setupClickListeners() {
        this.undoButton.setOnClickListener((v) -> {
            onUndoClicked(v);
        });
        this.backButton.setOnClickListener((v) -> {
            onBackClicked(v);
        });
        this.redoButton.setOnClickListener((v) -> {
            onRedoClicked(v);
        });
        this.shareButton.setOnClickListener((v) -> {
            onShareClicked(v);
        });
        this.eraseButton.setOnClickListener((v) -> {
            onEraseClicked(v);
        });
        this.restoreButton.setOnClickListener((v) -> {
            onRestoreClicked(v);
        });
        this.targetAreaButton.setOnClickListener((v) -> {
            onTargetAreaClicked(v);
        });
    }

    /**
     * Skips Glide's disk and memory caches so a fresh bitmap is decoded. Success stores it in
     * originalBitmap and starts InitImageTask. Failure hides the progress bar and shows a toast,
     * leaving the screen without an image.
     */
    private void loadImage(Uri uri) {
        this.progressBar.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).asBitmap().load(uri)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(new CustomTarget<Bitmap>() {
                    private void onImageFailed() {
                        CutOutActivity.this.progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(CutOutActivity.this.getApplicationContext(), R.string.image_not_found, Toast.LENGTH_LONG).show();
                    }

                    private void onImageLoaded(Bitmap bitmap) {
                        CutOutActivity.this.originalBitmap = bitmap;
                        new InitImageTask().execute();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        CutOutActivity.this.runOnUiThread(() -> onImageFailed());
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        CutOutActivity.this.runOnUiThread(() -> onImageLoaded(resource));
                    }
                });
    }

    /**
     * Builds targetBitmap, baseBitmap and workBitmap off the main thread. Back on the main thread
     * it shows the result, resets history, selects erase mode, wires the touch and slider
     * listeners and starts segmentation.
     */
    private final class InitImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Drops bitmaps from any earlier run before building new ones.
            if (targetBitmap != null) {
                targetBitmap.recycle();
                targetBitmap = null;
            }
            if (workBitmap != null) {
                workBitmap.recycle();
                workBitmap = null;
            }
            workCanvas = null;
            targetBitmap = createScaledSource(true);
            // baseBitmap is a separate mutable ARGB_8888 copy, so baking history into it never
            // changes targetBitmap.
            baseBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // workBitmap starts blank at the same size with baseBitmap drawn in. All later edits
            // draw on it through workCanvas.
            workBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                    baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            workCanvas = new Canvas(workBitmap);
            workCanvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setImageBitmap(workBitmap);
            clearHistory();
            enterEraseMode();
            // The touch listener is attached here, so no gesture reaches the drawing code before
            // workBitmap exists.
            setupSeekBars();
            startSegmentation();
        }
    }

    /**
     * Segmentation runs on the screen-scaled image rather than originalBitmap; nothing happens if
     * that image is missing.
     */
    public void startSegmentation() {
        Bitmap bitmap = this.targetBitmap;
        if (bitmap != null) {
            runSegmentation(bitmap);
        }
    }

    /**
     * Entering from another tool forgets the last seed, so the threshold slider will not re-run an
     * older fill. Coming from restore mode, drawMode is switched before redrawAll so the rebuild
     * skips the red restore overlay. The threshold slider is shown in place of the width slider.
     */
    public void enterTargetAreaMode() {
        if (this.drawMode != 4) {
            this.seedValid = false;
        }
        this.widthContainer.setVisibility(View.INVISIBLE);
        this.thresholdContainer.setVisibility(View.VISIBLE);
        if (this.drawMode == 2) {
            this.drawMode = 4;
            redrawAll(false);
        }
        this.brushView.setMode(2);
        this.drawMode = 4;
        updateModeIcons(this.targetAreaButton);
        this.isLocked = false;
        this.brushView.invalidate();
    }

    /**
     * Normally moves the newest entry from the undo lists to the redo lists and rebuilds the
     * display. When the base is the segmentation foreground and no strokes remain, it swaps the
     * base back to the unsegmented image instead. Ignored mid-gesture. Example: one stroke after
     * segmentation. The first undo removes the stroke and leaves the button enabled because
     * hasForeground is set; the second undo reverts the base.
     */
    public void undo() {
        if (!this.canRevertBase ||
                this.undoPoints.size() != 0) {
            if (this.touchState == 0) {
                this.seedValid = false;
                int stackSize = this.undoPaths.size();
                if (stackSize != 0) {
                    // Without a foreground, removing the last entry leaves nothing more to undo.
                    if (!this.hasForeground && stackSize == 1) {
                        this.undoButton.setEnabled(false);
                    }
                    int lastIndex = stackSize - 1;
                    this.redoPoints.add(this.undoPoints.remove(lastIndex));
                    this.redoPaths.add(this.undoPaths.remove(lastIndex));
                    this.redoModes.add(this.undoModes.remove(lastIndex));
                    this.redoBrushSizes.add(this.undoBrushSizes.remove(lastIndex));
                    if (!this.redoButton.isEnabled()) {
                        this.redoButton.setEnabled(true);
                    }
                    redrawAll(false);
                    return;
                }
                return;
            }
            return;
        }
        // Later redraws start from the unsegmented image; redo brings the foreground back.
        this.foregroundBitmap = this.baseBitmap;
        // The fresh copy is mutable, so later baking of old entries into baseBitmap leaves
        // targetBitmap untouched.
        this.baseBitmap = this.targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Passing false clears canRevertBase and disables undo, so only redo can act next.
        showBitmap(this.targetBitmap, false);
        this.canRedoBase = true;
        this.redoButton.setEnabled(true);
    }

    /**
     * Undoes the newest entry only if it is a fill. Each recorded pixel is copied back from
     * targetBitmap, and the entry is dropped without going onto the redo lists. runFloodFill calls
     * this before re-running a fill with a new threshold, so the new result replaces the old one
     * instead of stacking.
     */
    public void revertLastErase() {
        int lastIndex = this.undoPaths.size() - 1;
        if (this.undoModes.get(lastIndex) == 6) {
            Vector<Point> points = this.undoPoints.get(lastIndex);
            for (int i = 0; i < points.size(); i++) {
                Point p = points.get(i);
                this.workBitmap.setPixel(p.x, p.y, this.targetBitmap.getPixel(p.x, p.y));
            }
            this.undoPoints.remove(lastIndex);
            this.undoPaths.remove(lastIndex);
            this.undoModes.remove(lastIndex);
            this.undoBrushSizes.remove(lastIndex);
        }
    }

    /**
     * Passes the finger position, the offset and a radius of half brushSize to the brush view,
     * then redraws it.
     */
    public void updateBrushPosition(float x, float y) {
        this.brushView.offset = (float) this.brushOffset;
        this.brushView.centerX = x;
        this.brushView.centerY = y;
        this.brushView.radius = this.brushSize / 2.0f;
        this.brushView.invalidate();
    }

    /**
     * Moves the brush centre by the change in offset. With the finger still, changing the offset
     * from 250 to 300 adds 50 to centerY.
     */
    public void updateBrushOffset() {
        float currentOffset = this.brushView.offset;
        float newOffset = (float) this.brushOffset;
        this.brushView.centerY += newOffset - currentOffset;
        this.brushView.offset = newOffset;
        this.brushView.invalidate();
    }

    public void updateBrushSize() {
        this.brushView.radius = this.brushSize / 2.0f;
        this.brushView.invalidate();
    }

    /**
     * Adds a segment to currentPath in bitmap coordinates, converted the same way as in
     * beginStroke. It also counts moves and marks the stroke as touching the bitmap once a point
     * lies strictly inside it. With a null bitmap it shows a toast but still extends the path.
     */
    private void continueStroke(TouchImageView imageView, Bitmap bitmap, float x, float y) {
        if (this.moveCount < this.maxMoves) {
            this.moveCount++;
            if (this.moveCount == this.maxMoves) {
                this.moveLimitReached = true;
            }
        }
        float scale = getImageZoom();
        float offsetY = y - ((float) this.brushOffset);
        // Casting to int snaps the point to whole bitmap pixels before it is stored back as a
        // float.
        float imageX = (float) ((int) ((x - getImageTranslation().x) / scale));
        float imageY = (float) ((int) ((offsetY - getImageTranslation().y) / scale));
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
        } else {
            try {
                if (!this.touchedBitmap &&
                        imageX > 0 && imageX < bitmap.getWidth() &&
                        imageY > 0 && imageY < bitmap.getHeight()) {
                    this.touchedBitmap = true;
                }
            } catch (Exception exception) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
            }
        }
        this.currentPath.lineTo(imageX, imageY);
    }

    /**
     * Compares red, green and blue separately against colorThreshold and ignores alpha. A value of
     * 0 on either side is never similar, which is what stops floodFill at pixels it has already
     * cleared. Example with threshold 25: RGB (200,100,50) against (220,110,40) differs by 20, 10
     * and 10, so it matches. (200,100,50) against (230,100,50) differs by 30 in red, so it does
     * not.
     */
    public boolean isSimilarColor(int color1, int color2) {
        if (color1 == 0 || color2 == 0) {
            return false;
        }
        if (color1 == color2) {
            return true;
        }
        int red1 = Math.abs(Color.red(color1) - Color.red(color2));
        int green1 = Math.abs(Color.green(color1) - Color.green(color2));
        int blue1 = Math.abs(Color.blue(color1) - Color.blue(color2));
        if (red1 <= this.colorThreshold &&
                green1 <= this.colorThreshold &&
                blue1 <= this.colorThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Leaving restore mode rebuilds workBitmap so the red overlay disappears; with no history only
     * the base is drawn. Shows the width slider and marks erase as the selected tool.
     */
    public void enterEraseMode() {
        this.widthContainer.setVisibility(View.VISIBLE);
        this.thresholdContainer.setVisibility(View.INVISIBLE);
        if (this.drawMode == 2) {
            this.drawMode = 1;
            if (this.undoPaths.size() > 0) {
                redrawAll(false);
            } else {
                this.workCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.workCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, null);
            }
        }
        this.isLocked = false;
        this.drawMode = 1;
        updateModeIcons(this.eraseButton);
        this.brushView.setMode(1);
        this.brushView.invalidate();
    }

    /**
     * Rebuilds workBitmap from scratch: clears it, draws baseBitmap, then replays every undo entry
     * in order. Mode 1 paints transparent pixels along the path with SRC so they replace the
     * image. Mode 2 paints targetBitmap back through a shader. Mode 7 keeps only pixels inside the
     * path, and mode 6 clears each recorded fill pixel. With false in restore mode, the red
     * overlay is added and the view refreshed. With true, neither happens, which gives the clean
     * image that saveResult needs.
     */
    public void redrawAll(boolean loadTargetBitmap) {
        this.workCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.workCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, null);
        Bitmap backgroundCopy = null;
        for (int i = 0; i < this.undoPaths.size(); i++) {
            int brushSize = this.undoBrushSizes.get(i);
            int mode = this.undoModes.get(i);
            Paint paint = new Paint();
            if (mode == 1) {
                paint.setColor(0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth((float) brushSize);
                this.workCanvas.drawPath(this.undoPaths.get(i), paint);
            } else if (mode == 2) {
                paint.setStrokeWidth((float) brushSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setShader(new BitmapShader(this.targetBitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT));
                paint.setColor(Color.WHITE);
                this.workCanvas.drawPath(this.undoPaths.get(i), paint);
            } else if (mode == 7) {
                // Copies the current result, clears workBitmap, fills the path with an opaque
                // default paint and draws the copy with SRC_IN, so only pixels inside the path
                // survive.
                Bitmap copy1 = this.workBitmap.copy(this.workBitmap.getConfig(), true);
                new Canvas(copy1).drawBitmap(this.workBitmap, 0.0f, 0.0f, null);
                Canvas tempCanvas = new Canvas(this.workBitmap);
                tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint tempPaint = new Paint();
                tempCanvas.drawPath(this.undoPaths.get(i), tempPaint);
                tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                tempCanvas.drawBitmap(copy1, 0.0f, 0.0f, tempPaint);
            } else if (mode == 6) {
                Vector<Point> deletedPoints = this.undoPoints.get(i);
                for (int j = 0; j < deletedPoints.size(); j++) {
                    Point point = deletedPoints.get(j);
                    this.workBitmap.setPixel(point.x, point.y, 0);
                }
            }
        }
        if (!loadTargetBitmap) {
            // The overlay puts the full targetBitmap under a translucent red fill, with the edited
            // image on top, so erased areas show as tinted original that restore strokes can paint
            // back.
            if (this.drawMode == 2) {
                backgroundCopy = this.workBitmap.copy(this.workBitmap.getConfig(), false);
                this.workCanvas.drawBitmap(this.targetBitmap, 0.0f, 0.0f, null);
                this.workCanvas.drawColor(Color.argb(91, 253, 2, 2));
                this.workCanvas.drawBitmap(backgroundCopy, 0.0f, 0.0f, null);
            }
            this.imageView.invalidate();
        }
    }

    /**
     * Bakes only the oldest entry (index 0) into baseBitmap, drawing modes 1, 2 and 6 the same way
     * redrawAll does. pushUndoState calls it just before removing that entry, so later replays
     * still include its effect.
     */
    public void redrawLastStep() {
        for (int i = 0; i < 1; i++) {
            int brushSize = this.undoBrushSizes.get(i);
            int mode = this.undoModes.get(i);
            Paint paint = new Paint();
            if (this.baseBitmap != null) {
                if (mode == 1) {
                    Canvas canvas = new Canvas(this.baseBitmap);
                    paint.setColor(0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth((float) brushSize);
                    canvas.drawPath(this.undoPaths.get(i), paint);
                } else if (mode == 2) {
                    Canvas canvas2 = new Canvas(this.baseBitmap);
                    paint.setStrokeWidth((float) brushSize);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setShader(new BitmapShader(this.targetBitmap, Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT));
                    paint.setColor(Color.WHITE);
                    canvas2.drawPath(this.undoPaths.get(i), paint);
                } else if (mode == 6) {
                    Vector<Point> deletedPoints = this.undoPoints.get(i);
                    for (int j = 0; j < deletedPoints.size(); j++) {
                        Point point = deletedPoints.get(j);
                        this.baseBitmap.setPixel(point.x, point.y, 0);
                    }
                }
            }
        }
    }

    /**
     * Routes gestures. One finger draws with the current tool. Extra fingers or the locked state
     * send events to the zoom view, unless the stroke has already passed maxMoves. Every event is
     * consumed.
     */
    class CanvasTouchListener implements View.OnTouchListener {
        CanvasTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (!isLocked && (event.getPointerCount() == 1 ||
                    moveLimitReached)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    Log.v("CutOutActivity", "MotionEvent.ACTION_DOWN=" + action);
                    touchedBitmap = false;
                    // The down event is also forwarded to the zoom view, so the zoom view has the
                    // gesture start if a second finger turns this into a zoom.
                    imageView.onTouchEvent(event);
                    touchState = 1;
                    moveCount = 0;
                    moveLimitReached = false;
                    if (drawMode == 1 || drawMode == 2) {
                        Log.v("CutOutActivity", "DRAWING_MODE 1,2");
                        beginStroke((TouchImageView) v, workBitmap, event.getX(), event.getY());
                    }
                    updateBrushPosition(event.getX(), event.getY());
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (touchState == 1) {
                        Log.v("CutOutActivity", " MotionEvent.ACTION_MOVE " + action);
                        float x = event.getX();
                        float y = event.getY();
                        updateBrushPosition(x, y);
                        if (drawMode == 1 || drawMode == 2) {
                            continueStroke((TouchImageView) v, workBitmap, x, y);
                            // drawCurrentPath draws the whole path so far each time, not just the
                            // newest segment.
                            drawCurrentPath();
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_POINTER_UP) {
                    Log.v("CutOutActivity", "MotionEvent.ACTION_POINTER_UP " + action);
                    if (touchState == 1) {
                        if (drawMode == 4) {
                            // Each fresh tap starts from tolerance 25 and moves the slider to
                            // match.
                            colorThreshold = 25;
                            thresholdSeekBar.setProgress(colorThreshold);
                            handleFloodTap(event.getX(), event.getY());
                        } else if ((drawMode == 1 || drawMode == 2) && moveCount > 0 &&
                                touchedBitmap) {
                            Log.v("CutOutActivity", "isTouchOnBitmap " + touchedBitmap);
                            pushUndoState();
                        }
                    }
                    moveLimitReached = false;
                    moveCount = 0;
                    touchState = 0;
                }
            } else {
                // A second finger mid-stroke abandons the partial stroke: the rebuild wipes what
                // it drew and the path is emptied.
                if (moveCount > 0) {
                    if (drawMode == 1 || drawMode == 2) {
                        redrawAll(false);
                        currentPath.reset();
                    }
                    moveCount = 0;
                }
                imageView.onTouchEvent(event);
                touchState = 5;
            }
            // Any up event ends the gesture, including one handled by the zoom branch.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_POINTER_UP) {
                touchState = 0;
            }
            return true;
        }
    }

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        OffsetSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each slider change applies at once, while the slider is still being dragged.
            brushOffset = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class BrushWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        BrushWidthSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Slider progress 0 to 150 maps to a diameter of 20 to 170; progress 40 gives the
            // default 60.
            brushSize = ((float) progress) + 20.0f;
            updateBrushSize();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
        ThresholdSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Acts only when the user lets go of the slider, and only in target-area mode. With a
         * valid seed, needsRedraw makes runFloodFill revert the previous fill first, so the same
         * tap is redone with the new tolerance.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (drawMode == 4) {
                colorThreshold = seekBar.getProgress();
                if (seedValid &&
                        drawMode == 4) {
                    needsRedraw = true;
                    runFloodFill();
                }
            }
        }
    }

    /**
     * Navigation happens only in onAdClosed. If no ad is available, onAdUnavailable hides the
     * dialog and InterstitialAdManager then calls onAdClosed, so the screen is left either way.
     */
    public void showAdThenNavigate() {
        InterstitialAdManager.getInstance().showOrLoadAd(CutOutActivity.this, new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(CutOutActivity.this, 3);
            }

            // Opening the template screen forwards filePath, category and isads from the intent
            // that started this one. Otherwise the blend screen opens with no extras. This
            // activity is not finished here.
            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                if (isFromTemplate) {
                    Intent intent = new Intent(CutOutActivity.this, ValentineTemplateActivity.class);
                    intent.putExtra("filePath", CutOutActivity.this.getIntent().getStringExtra("filePath"));
                    intent.putExtra("category", CutOutActivity.this.getIntent().getStringExtra("category"));
                    intent.putExtra("isads", CutOutActivity.this.getIntent().getLongExtra("isads", 0));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CutOutActivity.this, CutOutBlend.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdUnavailable() {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);
    }

    /**
     * Shows the progress bar and processes and writes the bitmap off the main thread. It then
     * either continues to the ad and the next screen or shows a failure toast. Any exception
     * during processing or writing counts as failure.
     */
    private class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            CutOutActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            try {
                Bitmap outputBitmap = BitmapUtils.prepareForSave(bitmaps[0]);
                ValentineFrameApplication.getInstance().saveBitmap("CutCut", outputBitmap);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CutOutActivity.this.progressBar.setVisibility(View.GONE);
            if (result) {
                showAdThenNavigate();
            } else {
                Toast.makeText(getApplicationContext(), R.string.failedtocreating, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Starts currentPath at the touch point in bitmap coordinates: subtract brushOffset from y,
     * subtract the zoom view's translation and divide by zoom. Example: touch (500, 900), offset
     * 250, translation (100, 50) and zoom 2 give (200, 300). A new stroke empties the redo
     * history, including any pending base switch.
     */
    private void beginStroke(TouchImageView imageView, Bitmap bitmap, float x, float y) {
        float scale = getImageZoom();
        float offsetY = y - ((float) this.brushOffset);
        if (this.redoPaths.size() > 0 || this.canRedoBase) {
            clearRedoHistory();
        }
        this.currentPath.moveTo((float) ((int) ((x - getImageTranslation().x) / scale)),
                (float) ((int) ((offsetY - getImageTranslation().y) / scale)));
        this.strokeWidth = (int) (this.brushSize / scale);
    }

    /**
     * When not already in restore mode, draws the overlay on workBitmap: targetBitmap, a
     * translucent red fill, then the previous contents on top. Restore strokes then paint original
     * pixels over the tinted areas. The overlay is not part of the history, and the next rebuild
     * outside restore mode leaves it out.
     */
    public void enterRestoreMode() {
        Bitmap bitmap = this.workBitmap;
        if (bitmap != null && this.drawMode != 2 && this.targetBitmap != null) {
            Bitmap backgroundCopy = bitmap.copy(bitmap.getConfig(), false);
            this.workCanvas.drawBitmap(this.targetBitmap, 0.0f, 0.0f, null);
            this.workCanvas.drawColor(Color.argb(91, 253, 2, 2));
            this.workCanvas.drawBitmap(backgroundCopy, 0.0f, 0.0f, null);
        }
        this.widthContainer.setVisibility(View.VISIBLE);
        this.thresholdContainer.setVisibility(View.INVISIBLE);
        this.isLocked = false;
        this.drawMode = 2;
        updateModeIcons(this.restoreButton);
        this.brushView.setMode(1);
        this.brushView.invalidate();
    }

    /**
     * Fresh path and point list for the next stroke or fill.
     */
    private void resetCurrentPath() {
        this.currentPath = new Path();
        this.currentPoints = new Vector<>();
    }

    /**
     * Mirror of undo: moves the newest redo entry back to the undo lists and rebuilds. When only
     * the base switch is pending, it puts the segmentation foreground back as the base and
     * re-enables undo through showBitmap.
     */
    public void redo() {
        if (!this.canRedoBase ||
                this.redoPoints.size() != 0) {
            if (this.touchState == 0) {
                this.seedValid = false;
                int stackSize = this.redoPaths.size();
                if (stackSize != 0) {
                    if (!this.hasForeground && stackSize == 1) {
                        this.redoButton.setEnabled(false);
                    }
                    int lastIndex = stackSize - 1;
                    this.undoPoints.add(this.redoPoints.remove(lastIndex));
                    this.undoPaths.add(this.redoPaths.remove(lastIndex));
                    this.undoModes.add(this.redoModes.remove(lastIndex));
                    this.undoBrushSizes.add(this.redoBrushSizes.remove(lastIndex));
                    if (!this.undoButton.isEnabled()) {
                        this.undoButton.setEnabled(true);
                    }
                    redrawAll(false);
                    return;
                }
                return;
            }
            return;
        }
        this.baseBitmap = this.foregroundBitmap;
        showBitmap(this.baseBitmap, true);
        this.canRedoBase = false;
        this.redoButton.setEnabled(false);
    }

    /**
     * Paints one bitmap onto workBitmap without replaying history. It also sets whether undo may
     * switch the base back, and the undo button's state follows that flag.
     */
    private void showBitmap(Bitmap bitmap, boolean canRevert) {
        this.workCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.workCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        this.imageView.setImageBitmap(this.workBitmap);
        this.canRevertBase = canRevert;
        this.undoButton.setEnabled(canRevert);
    }

    /**
     * Draws the in-progress path on workBitmap at the stroke's bitmap width, using the same paint
     * the replay uses for modes 1 and 2. In other modes the paint stays default. Nothing is drawn
     * before workCanvas exists.
     */
    private void drawCurrentPath() {
        Paint paint = new Paint();
        if (this.drawMode == 1) {
            paint.setStrokeWidth((float) this.strokeWidth);
            paint.setColor(0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (this.drawMode == 2) {
            paint.setStrokeWidth((float) this.strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader bitmapShader = new BitmapShader(this.targetBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(bitmapShader);
        }
        Canvas canvas = this.workCanvas;
        if (canvas != null) {
            canvas.drawPath(this.currentPath, paint);
            this.imageView.invalidate();
        }
    }

    /**
     * Empties both histories and disables both buttons; the base-switch flags are left as they
     * are.
     */
    public void clearHistory() {
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
        this.undoPoints.clear();
        this.redoPoints.clear();
        this.undoPaths.clear();
        this.undoBrushSizes.clear();
        this.undoModes.clear();
        this.redoPaths.clear();
        this.redoBrushSizes.clear();
        this.redoModes.clear();
    }

    /**
     * Also drops the pending base switch, so redo can no longer bring the foreground back.
     */
    public void clearRedoHistory() {
        this.canRedoBase = false;
        this.redoButton.setEnabled(false);
        this.redoPoints.clear();
        this.redoPaths.clear();
        this.redoBrushSizes.clear();
        this.redoModes.clear();
    }

    /**
     * Reads the display size used to scale the image and to centre the brush at start.
     */
    public void loadScreenSize() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        this.screenSize = new Point();
        display.getSize(this.screenSize);
        this.topOffset = (int) (getResources().getDisplayMetrics().density * 66);
        this.screenWidth = this.screenSize.x;
        this.screenHeight = this.screenSize.y;
    }

    // Scanline fill: clears every pixel connected to the seed whose color is similar to it,
    // recording the cleared points so the step can be undone.
    private void floodFill(Bitmap bitmap, Point sourcePoint, int initialColor) {
        // A transparent seed (value 0) means there is nothing to clear, so the seed is marked
        // invalid and runFloodFill records no step.
        if (initialColor == 0) {
            this.seedValid = false;
            return;
        }
        Queue<Point> pointQueue = new LinkedList<>();
        pointQueue.add(sourcePoint);
        // Every pixel is compared with the seed colour, not with its neighbour, so the tolerance
        // does not drift across a gradient.
        while (pointQueue.size() > 0) {
            Point point = pointQueue.poll();
            // A queued point may already have been cleared by a later row walk; it is then
            // skipped.
            if (point != null &&
                    isSimilarColor(bitmap.getPixel(point.x, point.y),
                            initialColor)) {
                Point p2 = new Point(point.x + 1, point.y);
                // Walks left from the point and walks right from x+1 on the same row. Each cleared
                // pixel queues its similar neighbours above and below.
                while (point.x >= 0 &&
                        isSimilarColor(bitmap.getPixel(point.x, point.y), initialColor)) {
                    try {
                        bitmap.setPixel(point.x, point.y, 0);
                        this.currentPoints.add(new Point(point.x, point.y));
                        if (point.y > 0 &&
                                isSimilarColor(bitmap.getPixel(point.x, point.y - 1),
                                        initialColor)) {
                            pointQueue.add(new Point(point.x, point.y - 1));
                        }
                        if (point.y < bitmap.getHeight() - 1 &&
                                isSimilarColor(bitmap.getPixel(point.x, point.y + 1),
                                        initialColor)) {
                            pointQueue.add(new Point(point.x, point.y + 1));
                        }
                        // Clearing sets the pixel to 0, which isSimilarColor rejects, so each
                        // pixel is cleared at most once and the walk ends. The x >= 0 test comes
                        // first, so column -1 is never read.
                        point.x--;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // p2 starts one column right of the popped point, whose pixel the left walk
                // already cleared.
                while (p2.x < bitmap.getWidth() &&
                        isSimilarColor(bitmap.getPixel(p2.x, p2.y), initialColor)) {
                    try {
                        bitmap.setPixel(p2.x, p2.y, 0);
                        this.currentPoints.add(new Point(p2.x, p2.y));
                        if (p2.y > 0 &&
                                isSimilarColor(bitmap.getPixel(p2.x, p2.y - 1),
                                        initialColor)) {
                            pointQueue.add(new Point(p2.x, p2.y - 1));
                        }
                        if (p2.y < bitmap.getHeight() - 1 &&
                                isSimilarColor(bitmap.getPixel(p2.x, p2.y + 1),
                                        initialColor)) {
                            pointQueue.add(new Point(p2.x, p2.y + 1));
                        }
                        p2.x++;
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resets all three icons to unselected, then highlights the one whose id matches the given
     * button.
     */
    private void updateModeIcons(View selectedButton) {
        eraseIcon.setImageResource(R.drawable.erase_btn);
        targetAreaIcon.setImageResource(R.drawable.target_area_btn);
        restoreIcon.setImageResource(R.drawable.restore_button);

        int selectedId = selectedButton.getId();
        if (selectedId == R.id.eraseBtn) {
            eraseIcon.setImageResource(R.drawable.erase_selected);
        } else if (selectedId == R.id.restoreBtn) {
            restoreIcon.setImageResource(R.drawable.restore_selected);
        } else if (selectedId == R.id.targetAreaBtn) {
            targetAreaIcon.setImageResource(R.drawable.target_area_selected);
        }
    }

    /**
     * Centres the brush on screen and attaches the touch listener. Sets slider ranges and starting
     * values: width 0 to 150 starting at brushSize minus 20, offset 0 to 350 at brushOffset,
     * threshold 0 to 50 at 25.
     */
    private void setupSeekBars() {
        updateBrushPosition((float) (this.screenSize.x / 2),
                (float) (this.screenSize.y / 2));
        this.imageView.setOnTouchListener(new CanvasTouchListener());
        this.widthSeekBar.setMax(150);
        this.widthSeekBar.setProgress((int) (this.brushSize - ((float) 20)));
        this.widthSeekBar.setOnSeekBarChangeListener(new BrushWidthSeekListener());
        this.offsetSeekBar.setMax(350);
        this.offsetSeekBar.setProgress(this.brushOffset);
        this.offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
        this.thresholdSeekBar.setMax(50);
        this.thresholdSeekBar.setProgress(25);
        this.thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
    }

    /**
     * Scales the original so that a landscape image fills the screen width and any other image
     * fills the screen height, keeping the aspect ratio; squares take the height branch. It never
     * upscales: if either dimension would exceed the original, originalBitmap itself is returned.
     * Example: 4000x3000 with a screen width of 1080 gives 1080x810 at scale 0.27.
     */
    public Bitmap createScaledSource(boolean recycle) {
        float targetWidth = (float) this.originalBitmap.getWidth();
        float targetHeight = (float) this.originalBitmap.getHeight();
        float imageWidth = targetWidth;
        float imageHeight = targetHeight;
        if (imageWidth > imageHeight) {
            imageWidth = (float) this.screenWidth;
            imageHeight = (imageWidth * targetHeight) / targetWidth;
        } else {
            imageHeight = (float) this.screenHeight;
            imageWidth = (imageHeight * targetWidth) / targetHeight;
        }
        if (imageWidth > targetWidth ||
                imageHeight > targetHeight) {
            return this.originalBitmap;
        }
        // Sizes are truncated to whole pixels.
        Bitmap result = Bitmap.createBitmap((int) imageWidth, (int) imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float scale = imageWidth / targetWidth;
        Matrix matrix = new Matrix();
        // The vertical shift (imageHeight minus targetHeight times scale, halved) works out to
        // zero apart from float rounding, since both branches keep the aspect ratio.
        matrix.postTranslate(0.0f, (imageHeight - (targetHeight * scale)) / 2.0f);
        matrix.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(this.originalBitmap, matrix, paint);
        return result;
    }

    /**
     * Zoom view translation. Together with getImageZoom it converts touch coordinates to bitmap
     * coordinates.
     */
    public PointF getImageTranslation() {
        return this.imageView.getTransForm();
    }

    public float getImageZoom() {
        return this.imageView.getCurrentZoom();
    }

    /**
     * Converts the tap from view coordinates to bitmap coordinates. Like strokes, it subtracts
     * brushOffset, where BrushView draws the target cross. For example, with x=500, translation
     * x=100 and zoom 2, imageX is 200.
     */
    private void handleFloodTap(float x, float y) {
        // Cleared first, so a tap outside the bitmap leaves no seed for the slider to re-run.
        this.seedValid = false;
        float scale = getImageZoom();
        float offsetY = y - this.brushOffset;
        int imageX = (int) ((x - getImageTranslation().x) / scale);
        int imageY = (int) ((offsetY - getImageTranslation().y) / scale);
        if (this.workBitmap != null &&
                imageX >= 0 && imageX < this.workBitmap.getWidth() &&
                imageY >= 0 && imageY < this.workBitmap.getHeight()) {
            this.seedValid = true;
            this.seedX = imageX;
            this.seedY = imageY;
            // A fresh tap keeps the previous fill and adds a new one rather than replacing it.
            this.needsRedraw = false;
            runFloodFill();
        }
    }

    /**
     * The fill runs on the main thread after a 100 ms delay, which lets the progress bar appear
     * first; the slider is disabled meanwhile. A second 100 ms delay restores the controls,
     * showing the threshold slider only if target-area mode is still active.
     */
    private void runFloodFill() {
        this.thresholdContainer.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.thresholdSeekBar.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CutOutActivity.this.needsRedraw) {
                    CutOutActivity.this.revertLastErase();
                }
                try {
                    // The seed colour is read after any revert, so a re-run compares against the
                    // restored original pixel.
                    CutOutActivity.this.floodFill(CutOutActivity.this.workBitmap,
                            new Point(CutOutActivity.this.seedX,
                                    CutOutActivity.this.seedY),
                            CutOutActivity.this.workBitmap.getPixel(CutOutActivity.this.seedX,
                                    CutOutActivity.this.seedY));
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                // floodFill clears seedValid for a transparent seed, so that tap records no undo
                // entry.
                if (CutOutActivity.this.seedValid) {
                    CutOutActivity.this.pushUndoState();
                    CutOutActivity.this.clearRedoHistory();
                    CutOutActivity.this.undoButton.setEnabled(true);
                    CutOutActivity.this.redoButton.setEnabled(false);
                }
                new Handler(Looper.getMainLooper()).postDelayed(new ResetRunnable(), 100);
            }

            class ResetRunnable implements Runnable {
                ResetRunnable() {
                }

                @Override
                public void run() {
                    CutOutActivity.this.progressBar.setVisibility(View.INVISIBLE);
                    if (CutOutActivity.this.drawMode == 4) {
                        CutOutActivity.this.thresholdContainer.setVisibility(View.VISIBLE);
                    }
                    CutOutActivity.this.thresholdSeekBar.setEnabled(true);
                }
            }
        }, 100);
    }

    /**
     * Hides the progress bar and shows a toast; the image stays unsegmented.
     */
    private void showSegmentationError() {
        CutOutActivity.this.progressBar.setVisibility(View.GONE);
        Toast.makeText(CutOutActivity.this.getApplicationContext(), R.string.failedtocreating, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the segmentation foreground the new base and shows it with undo enabled, so the first
     * undo can go back to the unsegmented image. Only the foreground is shown, without replaying
     * history.
     */
    private void onSegmentationResult(MLImageSegmentation segmentation) {
        if (CutOutActivity.this.originalBitmap == null) {
            CutOutActivity.this.showSegmentationError();
            return;
        }
        Bitmap foreground = segmentation.getForeground();
        if (foreground != null) {
            CutOutActivity.this.hasForeground = true;
            CutOutActivity.this.baseBitmap = foreground;
            CutOutActivity.this.showBitmap(CutOutActivity.this.baseBitmap, true);
            CutOutActivity.this.progressBar.setVisibility(View.GONE);
            return;
        }
        CutOutActivity.this.showSegmentationError();
    }

    /**
     * Runs the HMS image segmentation analyzer asynchronously on the given bitmap, with exact mode
     * on, analyzer type 0 and scene 2. A null result and a failure both end in
     * showSegmentationError.
     */
    private void runSegmentation(Bitmap bitmap) {
        CutOutActivity.this.progressBar.setVisibility(View.VISIBLE);
        MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(new MLImageSegmentationSetting.Factory().setExact(true).setAnalyzerType(0).setScene(2).create()).asyncAnalyseFrame(new MLFrame.Creator().setBitmap(bitmap).create()).addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation mlImageSegmentation) {
                if (mlImageSegmentation != null) {
                    CutOutActivity.this.onSegmentationResult(mlImageSegmentation);
                } else {
                    CutOutActivity.this.showSegmentationError();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CutOutActivity.this.showSegmentationError();
            }
        });
    }

    /**
     * Appends the current path, stroke width, tool and fill points as one entry, then gives the
     * touch code a fresh path and point list. At maxHistorySize the oldest entry is first baked
     * into baseBitmap and removed, so the lists do not grow past that size. Tool 4 is stored as 6,
     * so replay clears the recorded pixels instead of drawing the path.
     */
    private void pushUndoState() {
        if (this.undoPaths.size() >= this.maxHistorySize) {
            redrawLastStep();
            this.undoPoints.remove(0);
            this.undoPaths.remove(0);
            this.undoModes.remove(0);
            this.undoBrushSizes.remove(0);
        }
        // The first entry enables undo and disables redo.
        if (this.undoPaths.size() == 0) {
            this.undoButton.setEnabled(true);
            this.redoButton.setEnabled(false);
        }
        if (this.drawMode == 1) {
            this.undoModes.add(1);
        } else if (this.drawMode == 2) {
            this.undoModes.add(2);
        } else if (this.drawMode == 4) {
            this.undoModes.add(6);
        }
        this.undoBrushSizes.add(this.strokeWidth);
        this.undoPaths.add(this.currentPath);
        this.currentPath = new Path();
        this.undoPoints.add(this.currentPoints);
        this.currentPoints = new Vector<>();
    }

    /**
     * Back closes the editor without saving.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
