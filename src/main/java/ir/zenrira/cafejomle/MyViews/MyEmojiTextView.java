/*
 * Text view that uses the shared app typeface and, when Prefs.extraEmoji is on, draws certain
 * emoji as bundled images. setText(String) rewrites plain text as HTML and swaps each listed emoji
 * sequence for an img tag. Html.fromHtml then resolves each tag through imageGetter, which uses
 * the context stored by the constructors. With the flag off, the text is set unchanged.
 */
package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;
import app.util.Prefs;

public class MyEmojiTextView extends AppCompatTextView {


    // Resolves an <img src="..."> name to a bundled drawable resource.
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = getResources().getIdentifier(source, "drawable", context.getPackageName());
            Drawable emojo = getResources().getDrawable(id);

            // Image spans are drawn at the drawable's bounds, so each emoji is fixed at 26 by 26
            // pixels whatever the text size or screen density.
            emojo.setBounds(0, 0, 26, 26);
            return emojo;
        }
    };
    /**
     * Assigned in every constructor after super and applyFont. imageGetter reads it, so it must be
     * set before setText(String) runs.
     */
    public Context context;

    /**
     * This overloads setText(CharSequence) rather than overriding it, so only callers that pass a
     * String get the emoji conversion.
     */
    public void setText(String text) {
        if(Prefs.extraEmoji){
            // Escaping < first keeps the caller's text from being read as markup, while the img
            // tags added below stay real tags.
            text = text.replaceAll("<", "&lt;");
            // HTML collapses whitespace, so line breaks become <br> and double spaces become
            // &nbsp; to survive fromHtml.
            text = text.replaceAll("\n", "<br>");
            text = text.replaceAll("  ", "&nbsp;");

            // Replace supported emoji with bundled images
            text = text.replaceAll("\ud83d\ude44", "<img src=\"em1\"/>");
            text = text.replaceAll("\ud83e\udd14", "<img src=\"em2\"/>");
            text = text.replaceAll("\u2639\ufe0f", "<img src=\"em3\"/>");
            text = text.replaceAll("\ud83e\udd10", "<img src=\"em4\"/>");
            text = text.replaceAll("\ud83e\udd20", "<img src=\"em5\"/>");
            text = text.replaceAll("\ud83e\udd15", "<img src=\"em6\"/>");
            text = text.replaceAll("\ud83e\udd17", "<img src=\"em12\"/>");
            text = text.replaceAll("\ud83e\udd24", "<img src=\"em13\"/>");
            text = text.replaceAll("\ud83d\udc40", "<img src=\"em18\"/>");
            text = text.replaceAll("\u2764\ufe0f", "<img src=\"em14\"/>");
            text = text.replaceAll("\ud83d\udc99", "<img src=\"em15\"/>");
            text = text.replaceAll("\ud83d\udc9c", "<img src=\"em16\"/>");
            text = text.replaceAll("\ud83d\udc51", "<img src=\"em17\"/>");
            text = text.replaceAll("\ud83c\uddee\ud83c\uddf7", "<img src=\"em19\"/>");
            text = text.replaceAll("\ud83d\ude0d", "<img src=\"em11\"/>");
            text = text.replaceAll("\ud83d\ude36", "<img src=\"em9\"/>");
            text = text.replaceAll("\ud83d\ude10", "<img src=\"em7\"/>");
            text = text.replaceAll("\ud83d\ude11", "<img src=\"em8\"/>");

            Spanned spannedText = Html.fromHtml(text, imageGetter, null);
            super.setText(spannedText);
        }else {
            super.setText(text);
        }
    }

    public MyEmojiTextView(Context context) {
        super(context);
        applyFont();
        this.context = context;
    }

    public MyEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
        this.context = context;
    }

    public MyEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
        this.context = context;
    }

    public final void applyFont() {
        if (!isInEditMode()) {
            this.setTypeface(AppUtils.font);
        }
    }
}
