package app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.views.MobMediaView;

import java.io.File;

public final class ShareToInstagramListener implements View.OnClickListener {

    public final MoreOptionsPopup.PagerHost host;
    public final PopupWindow popup;

    public ShareToInstagramListener(MoreOptionsPopup.PagerHost host, PopupWindow popup) {
        this.host = host;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        if (host != null) {
            GalleryPagerActivity activity = ((GalleryPagerActivity.PagerHostImpl) host).getActivity();
            View currentView = activity.viewPager.findViewWithTag(activity.currentPosition);
            MobMediaView pagerView = (MobMediaView) currentView;
            Context appContext = MainApplication.getInstance().getApplicationContext();
            String path = pagerView.getMediaSource();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            String mimeType = MimeTypes.mimeTypes.get(path.split("\\.")[path.split("\\.").length - 1]);
            if (mimeType == null) mimeType = "image/*";
            share.setType(mimeType);

            // The authority here is a fixed string, while ShareChooserListener builds it from
            // getPackageName(); the two match only while the package name is the same.
            Uri uri = FileProvider.getUriForFile(appContext, "com.dorrefen.fastsaver.provider", new File(path));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context rather than on an Activity.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(share);
        }
        popup.dismiss();
    }
}
