// Stand-in for SeekBarCompat (app.minimize.com.seek_bar_compat, not served by Maven Central): the
// app only uses the SeekBar members, so a plain AppCompatSeekBar does the work.
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarCompat extends AppCompatSeekBar {
    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
