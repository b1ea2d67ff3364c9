/*
 * Link handling for text views with URL spans: a finger lift stores the URL of the span under it
 * in url, and openLink later acts on that value. # values open fixed screens or a search, @ values
 * open a mention search, and anything else opens as a web address. onTouchEvent never opens a link
 * itself, so openLink must be called after the touch.
 */
package app.util;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import ir.zenrira.cafejomle.Activities.LawsActivity;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.SearchActivity;
import ir.zenrira.cafejomle.Activities.SupportActivity;

// for webstrings including linked texts
public class LinkHandler extends LinkMovementMethod {

    public String url;

    public void openLink() {
        // An empty url, left by a tap that hit no span, does nothing.
        if (url.length() == 0)
            return;

        if (url.startsWith("#")) {
            // Three fixed tags lead to a web page or two in-app screens; any other # value opens
            // search with the whole tag in extra htt.
            switch(url) {
                case "#\u0633\u0627\u0645\u06cc\u0646\u062a\u06a9":
                    AppUtils.openUrl(MainActivity.sharedContext,"http://vendor.example");
                    break;
                case "#\u062d\u0645\u0627\u06cc\u062a":
                    Intent intent = new Intent(MainActivity.sharedContext, SupportActivity.class);
                    MainActivity.sharedContext.startActivity(intent);
                    break;
                case "#\u0642\u0648\u0627\u0646\u06cc\u0646":
                    intent = new Intent(MainActivity.sharedContext, LawsActivity.class);
                    MainActivity.sharedContext.startActivity(intent);
                    break;
                default:
                    intent = new Intent(MainActivity.sharedContext, SearchActivity.class);
                    intent.putExtra("htt",url);
                    MainActivity.sharedContext.startActivity(intent);
                    break;
            }
            return;
        }

        if (url.startsWith("@")) {
            Intent intent = new Intent(MainActivity.sharedContext, SearchActivity.class);
            // The mention is passed with its @ prefix in extra mt.
            intent.putExtra("mt",url);
            MainActivity.sharedContext.startActivity(intent);
            return;
        }

        AppUtils.openUrl(MainActivity.sharedContext,(url.startsWith("http://") || url.startsWith("https://")? "":"http://") + url);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP)
            return super.onTouchEvent(widget,buffer,event);

        // Touch coordinates are shifted into layout space by removing padding and adding scroll
        // before the line and character offset are found.
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        // url is reset before the lookup so a miss clears the previous link; only the first span
        // at the offset is used.
        url = "";
        if (link.length != 0)
            url = link[0].getURL();

        // Every finger lift is consumed, even one that hit no link.
        return true;
    }

}
