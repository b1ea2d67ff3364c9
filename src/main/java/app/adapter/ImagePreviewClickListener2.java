/*
 * Shows the image whose link the matcher found in a themed preview dialog, like
 * ImagePreviewClickListener, but takes its context from MainActivity.sharedContext instead of an
 * adapter. Picasso loads the URL from AppUtils.imageLink into the dialog's ImageView.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
import app.theme.Theme;
import app.util.AppUtils;

import java.util.regex.Matcher;

public class ImagePreviewClickListener2 implements View.OnClickListener {
    public final Matcher matcher;

    public ImagePreviewClickListener2(PostsAdapter adapter, Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on whatever MainActivity.sharedContext holds at tap time, so that
        // field must be set before any preview opens.
        Context context = MainActivity.sharedContext;
        String url = AppUtils.imageLink(matcher);

        final Dialog dialog = new Dialog(context, Theme.dialogTheme());
        dialog.setContentView(R.layout.dialog_preview_image);
        ImageView iv = dialog.findViewById(R.id.ivPreview);
        iv.setBackgroundColor(Theme.previewBackground);
        RequestCreator request = Picasso.get().load(Uri.encode(url, "@#&=*+-_.,:!?()/~'%"));
        request.placeholder(R.drawable.progress_animation);
        request.error(R.drawable.broken_file);
        request.into(iv, null);
        dialog.show();
    }
}
