/*
 * Measures the pixel width of a string as drawn with a TextView's current Paint, using the tight
 * bounds of its glyphs.
 */
package eu.melrito.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

public abstract class MenuUtil {

    public static int getTextWidth(String text, TextView textView) {
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        int length = text.length();
        textPaint.getTextBounds(text, 0, length, bounds);
        return bounds.width();
    }
}
