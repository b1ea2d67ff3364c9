package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import c.f.a.u;
import c.f.a.y;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
import ui.theme.Theme;

import java.util.regex.Matcher;

/**
 * Same preview as ImagePreviewClickListener, but the dialog uses MainActivity.sharedContext. The
 * matcher needs a prior successful find().
 */
public class ImagePreviewClickListener2 implements View.OnClickListener {
    public final Matcher matcher;

    public ImagePreviewClickListener2(PostAdapterHost adapter, Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public void onClick(View v) {
        Context context = MainActivity.sharedContext;
        String url = matcher.group(0);

        final Dialog dialog = new Dialog(context, Theme.dialogTheme());
        dialog.setContentView(R.layout.dialog_preview_image);
        ImageView iv = dialog.findViewById(R.id.ivPreview);
        iv.setBackgroundColor(Theme.backgroundColor);
        // Delimiters and % are kept, and other characters such as spaces are percent-escaped.
        y request = u.a().a(Uri.encode(url, "@#&=*+-_.,:!?()/~'%"));
        request.b(R.drawable.progress_animation);
        request.a(R.drawable.broken_file);
        request.a(iv, null);
        dialog.show();
    }
}
