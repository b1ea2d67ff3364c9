package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * Adds the app font to every tab's text after the superclass adds the tab.
 */
public class CustomFontTabLayout extends TabLayout {

    // The first child is the tab strip; each of its children is one tab view.
    private void setTabTypeFace(Tab tab) {
        ViewGroup vg = (ViewGroup) getChildAt(0);
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.getPosition());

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
    public void addTab(Tab tab, boolean updateIndicator) {
        // This goes through the three-argument override below, which already applies the font, so
        // the font is set twice here.
        addTab(tab, getTabCount(), updateIndicator);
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
    public void addTab(Tab tab, int position, boolean setSelected) {
        // The font is applied only after super.addTab returns, so the lookup sees the strip as that
        // call left it.
        super.addTab(tab, position, setSelected);
        setTabTypeFace(tab);
    }
}
