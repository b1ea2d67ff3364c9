package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;
import c.d.a.a.i0.b_2;

/**
 * Adds the app font to every tab's text after the superclass adds the tab.
 */
public class CustomFontTabLayout extends b_2 {

    // The first child is the tab strip; each of its children is one tab view.
    private void setTabTypeFace(g_2 tab) {
        ViewGroup vg = (ViewGroup) getChildAt(0);
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.d);

        // Only TextView children get the font. Icons and other views are left alone, and a tab
        // with no children is skipped.
        int tabChildsCount = vgTab.getChildCount();
        for (int i = 0; i < tabChildsCount; i++) {
            View tabViewChild = vgTab.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(AppUtils.font, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void a(g_2 tab, boolean updateIndicator) {
        // This goes through the three-argument override below, which already applies the font, so
        // the font is set twice here.
        a(tab, b_4.size(), updateIndicator);
        setTabTypeFace(tab);
    }

    public CustomFontTabLayout(Context context) {
        super(context);
    }

    public CustomFontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void a(g_2 tab, int position, boolean setSelected) {
        // The font is applied only after super.a returns, so the lookup sees the strip as that
        // call left it.
        super.a(tab, position, setSelected);
        setTabTypeFace(tab);
    }
}
