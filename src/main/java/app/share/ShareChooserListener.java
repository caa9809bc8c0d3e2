/*
 * Shares the gallery's current media file through the system chooser. It finds the page view by
 * its position tag and reads its file path. It then wraps the file as a content URI on Android N
 * and later, or as a file URI before that, and sends it as a one-element ACTION_SEND_MULTIPLE
 * stream with URI grants. The popup is dismissed afterwards, even when host is null.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.views.MobMediaView;

import java.io.File;
import java.util.ArrayList;

public final class ShareChooserListener implements View.OnClickListener {

    public final MoreOptionsPopup.PagerHost host;
    public final PopupWindow popup;

    public ShareChooserListener(MoreOptionsPopup.PagerHost host, PopupWindow popup) {
        this.host = host;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        if (host != null) {
            GalleryPagerActivity activity = ((GalleryPagerActivity.PagerHostImpl) host).getActivity();
            View currentView = activity.viewPager.findViewWithTag(activity.currentPosition);
            MobMediaView pagerView = (MobMediaView) currentView;
            String path = pagerView.getMediaSource();
            Intent intent = new Intent();
            ArrayList<Uri> files = new ArrayList<Uri>();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() +".provider", new File(path));
            } else {
                uri = Uri.fromFile(new File(path));
            }
            files.add(uri);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // The extension is the text after the last dot; for example, "/x/clip.mov" gives "mov"
            // and the type "video/mov".
            String mimeType = MimeTypes.mimeTypes.get(path.split("\\.")[path.split("\\.").length - 1]);
            intent.setType(mimeType);
            // The grant flags let the app picked in the chooser open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_share_this_video)));
        }
        popup.dismiss();
    }
}
