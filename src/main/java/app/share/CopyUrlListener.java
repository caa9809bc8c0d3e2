/*
 * Click handler for a popup row that looks up the download record for the gallery's current page
 * URL and, when a record exists, copies that record's stored page URL through InstagramActions.
 * The popup is dismissed in every case, including when host is null.
 */
package app.share;

import android.view.View;
import android.widget.PopupWindow;

import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;

public final class CopyUrlListener implements View.OnClickListener {

    public final MoreOptionsPopup.PagerHost host;
    public final PopupWindow popup;

    public CopyUrlListener(MoreOptionsPopup.PagerHost host, PopupWindow popup) {
        this.host = host;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        if (host != null) {
            // The cast requires host to be a GalleryPagerActivity.PagerHostImpl; any other
            // PagerHost implementation throws ClassCastException here.
            GalleryPagerActivity activity = ((GalleryPagerActivity.PagerHostImpl) host).getActivity();
            String url = activity.pageUrl;
            DownloaderDBHelper dbHelper = DownloaderDBHelper.SINGLETON;
            DownloadContentItem item = dbHelper.getDownloadItemByPageURL(url);
            if (item != null) {
                InstagramActions.copyLink(item.pageURL);
            }
        }
        popup.dismiss();
    }
}
