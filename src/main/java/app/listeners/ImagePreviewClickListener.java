/*
 * Opens a dialog with an enlarged image when the host page's user is verified, and otherwise shows
 * a short toast. The image address is built from the host activity's userId and the task's picId.
 */
package app.listeners;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.theme.Theme;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.R;

import app.util.AppUtils;

public class ImagePreviewClickListener implements View.OnClickListener {
    public final OtherPageActivity.LoadPageTask host;

    public ImagePreviewClickListener(OtherPageActivity.LoadPageTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        OtherPageActivity activity = host.outer;
        if (host.outer.isVerified) {
            // For example, userId 15 and picId 3 give a file named 15.3.jpg.
            String fileUrl = "http://media.example/uploads/" + host.outer.userId + "." + host.picId + ".jpg";
            Dialog dialog = new Dialog(host.outer, Theme.dialogTheme());
            dialog.setContentView(R.layout.dialog_preview_image);
            ImageView ivPreview = (ImageView) dialog.findViewById(R.id.ivPreview);
            ivPreview.setBackgroundColor(Theme.previewBackground);

            // Uses the same allowed-character encoding as the post previews.
            String encodedUrl = Uri.encode(fileUrl, "@#&=*+-_.,:!?()/~'%");
            RequestCreator imgRequest = Picasso.get().load(encodedUrl);
            imgRequest.placeholder(R.drawable.progress_animation);
            imgRequest.error(R.drawable.broken_file);
            // Unlike the list rows, no fit or crop is requested here, so the image loads at its
            // own size inside ivPreview.
            imgRequest.into(ivPreview, null);

            dialog.show();
        } else {
            AppUtils.showShortToast(activity, "امکان بزرگنمایی این تصویر وجود ندارد.");
        }
    }
}
