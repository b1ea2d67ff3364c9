/*
 * A text span that sets its typeface on the paint both when text is measured and when it is drawn,
 * so line widths match what is painted. A null typeface leaves the paint's own face.
 */
package app.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Draws its text in the given typeface (the app's font). */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (typeface != null) paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (typeface != null) paint.setTypeface(typeface);
    }
}
