/*
 * Renders the sticker's text into a bitmap and hands it to the sticker base class through
 * setBitmap. The bitmap is rebuilt whenever the text, typeface, text colour or box colour changes.
 * The operation listener ties each text to the editor's static selectedTextView: selecting one
 * deselects the one selected before. A tap opens the text editor only when the wasSelected flag,
 * set in onSelected, shows this text was already selected. Delete records this text as the
 * selected one, then asks the activity to remove it. Touches that reach the view listener go to
 * the base class's handleTouch.
 */
package text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belbetec.valentine.photoeditor.PhotoEditorActivity;

import sticker.StickerView;

/**
 * Text laid over the editor canvas, drawn in one colour on an optional rounded box, and moved,
 * scaled, rotated and deleted as a sticker. A touch makes it the editor's selected text; a tap on
 * the text already selected opens it in the text editor. Needs the PhotoEditorActivity as context.
 */
public class TextSticker extends StickerView implements View.OnTouchListener {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at construction to a third of the text size. It is the margin on every side of the
     * bitmap and also the corner radius of the box.
     */
    private final float padding;
    private String text = "";
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.WHITE;
    private int backTextColor = Color.TRANSPARENT;
    private boolean wasSelected;

    public TextSticker(Context context) {
        super(context);
        // 32 sp is converted to pixels for this display. With a scaled density of 2 that is 64 px,
        // which makes padding about 21.3 px.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics()));
        padding = textPaint.getTextSize() / 3;
        setOperationListener(new OperationListener() {
            @Override
            public void onDelete() {
                // removeTextView takes no argument, so this text is first recorded as the selected
                // one before the activity is asked to remove it.
                PhotoEditorActivity.selectedTextView = TextSticker.this;
                ((PhotoEditorActivity) getContext()).removeTextView();
            }

            @Override
            public void onSelected(StickerView sticker) {
                TextSticker previous = PhotoEditorActivity.selectedTextView;
                // Records whether this text was the selected one before this touch. onTap reads
                // the flag, so the first touch on a text only selects it and a later tap opens the
                // editor.
                wasSelected = previous == TextSticker.this;
                if (previous != null && !wasSelected) {
                    // The previous text is passed to its own deselect, which hides that text's
                    // frame and handles and leaves this one alone.
                    previous.deselect(previous);
                }
                PhotoEditorActivity.selectedTextView = TextSticker.this;
                setInEdit(true);
            }

            @Override
            public void onTap(StickerView sticker) {
                if (wasSelected) {
                    ((PhotoEditorActivity) getContext()).editExistingText();
                }
            }

            @Override
            public void onRelease(StickerView sticker) {
            }
        });
        // Renders once at construction so the sticker has a bitmap before any text is set. The
        // empty text splits into one empty line, giving a bitmap about 2·padding wide and one line
        // height plus 2·padding tall.
        render();
    }

    /** Draws the lines of text, on the box when it has a colour, into the sticker's bitmap. */
    private void render() {
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);
        backPaint.setColor(backTextColor);
        // A limit of -1 keeps trailing empty strings. "Hi\n" is therefore two lines, and the
        // bitmap keeps a blank line at the bottom.
        String[] lines = text.split("\n", -1);
        float lineHeight = textPaint.getFontSpacing();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        // Width is the widest line plus padding on both sides; height is the line count times the
        // font spacing plus padding. For 3 lines, spacing 75 and padding 21.3, the height is
        // ceil(225 + 42.6) = 268.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width + 2 * padding), (int) Math.ceil(lines.length * lineHeight + 2 * padding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The box is skipped only for exactly TRANSPARENT. Any other colour, even one with low
        // alpha, draws it.
        if (backTextColor != Color.TRANSPARENT) {
            canvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), padding, padding, backPaint);
        }
        for (int i = 0; i < lines.length; i++) {
            // ascent() is negative, so subtracting it moves the baseline down. This puts the top
            // of line i at padding + i·lineHeight.
            canvas.drawText(lines[i], padding, padding + i * lineHeight - textPaint.ascent(), textPaint);
        }
        setBitmap(bitmap);
    }

    public void setText(String text) {
        // Null becomes the empty string, so render's split always has a string to work on.
        this.text = text == null ? "" : text;
        render();
    }

    public String getText() {
        return text;
    }

    public void setTypefaceN(Typeface typeface) {
        this.typeface = typeface;
        render();
    }

    public Typeface getTypeFace() {
        return typeface;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        render();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackTextColor(int backTextColor) {
        this.backTextColor = backTextColor;
        render();
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    /** Hides the frame and handles of the given text. */
    public void deselect(TextSticker sticker) {
        sticker.setInEdit(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return handleTouch(event);
    }
}
