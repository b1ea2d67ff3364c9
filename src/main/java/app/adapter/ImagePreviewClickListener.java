/*
 * Opens the image whose link the matcher found in a themed dialog when the thumbnail is tapped.
 * The URL comes from AppUtils.imageLink, and Picasso loads it using the adapter's context, showing
 * a progress drawable while loading and a broken-file drawable if loading fails.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import ir.zenrira.cafejomle.R;
import app.theme.Theme;
import app.util.AppUtils;

import java.util.regex.Matcher;

public class ImagePreviewClickListener implements View.OnClickListener {
    public final PostAdapter3 adapter;
    public final Matcher matcher;

    public ImagePreviewClickListener(PostAdapter3 adapter, Matcher matcher) {
        this.adapter = adapter;
        this.matcher = matcher;
    }

    @Override
    public void onClick(View v) {
        Context context = adapter.context;
        String url = AppUtils.imageLink(matcher);

        final Dialog dialog = new Dialog(context, Theme.dialogTheme());
        dialog.setContentView(R.layout.dialog_preview_image);
        ImageView iv = dialog.findViewById(R.id.ivPreview);
        iv.setBackgroundColor(Theme.previewBackground);
        // Characters listed in the second argument stay as they are and all others are
        // percent-encoded; because '%' is listed, escapes already in the link are not encoded a
        // second time.
        RequestCreator request = Picasso.get().load(Uri.encode(url, "@#&=*+-_.,:!?()/~'%"));
        request.placeholder(R.drawable.progress_animation);
        request.error(R.drawable.broken_file);
        request.into(iv, null);
        dialog.show();
    }
}
