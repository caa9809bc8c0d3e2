/*
 * Click handler that deletes the media shown on the gallery pager's current page, rebuilds the
 * pager, and then either closes the activity or refreshes the page counter. Each page view is
 * found by a tag equal to its position. The checks after the delete read activity.mediaItems, so
 * they reflect whatever the adapter's deleteItem left in that list.
 */
package app.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.views.MobMediaView;

import java.io.File;

public final class DeleteMediaListener implements View.OnClickListener {

    public final MoreOptionsPopup.PagerHost host;
    public final PopupWindow popup;

    public DeleteMediaListener(MoreOptionsPopup.PagerHost host, PopupWindow popup) {
        this.host = host;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        if (host != null) {
            GalleryPagerActivity activity = ((GalleryPagerActivity.PagerHostImpl) host).getActivity();
            // The tag lookup uses the autoboxed Integer position, and the cast assumes the page
            // view is a MobMediaView.
            View currentView = activity.viewPager.findViewWithTag(activity.currentPosition);
            String path = ((MobMediaView) currentView).getMediaSource();
            // An empty media source deletes nothing, but the popup is still dismissed below.
            if (!TextUtils.isEmpty(path)) {
                GalleryPagerActivity.MediaItem item = new GalleryPagerActivity.MediaItem();
                item.file = new File(path);
                activity.adapter.deleteItem(item, (MobMediaView) currentView);
                activity.viewPager.setAdapter(activity.adapter);
                // setAdapter shows the first page again; the menu acts on the page at currentPosition.
                activity.currentPosition = 0;
                // Example: with 3 items, deleting one leaves 2 and the counter reads page 1 of 2;
                // with 1 left the counter is hidden but its text is still set; with 0 left the
                // activity finishes.
                if (activity.mediaItems.size() == 0) {
                    activity.finish();
                } else {
                    if (activity.mediaItems.size() == 1) {
                        activity.countInfo.setVisibility(View.GONE);
                    }
                    activity.countInfo.setText(activity.getResources().getString(R.string.file_count_format, Integer.valueOf(1), Integer.valueOf(activity.mediaItems.size())));
                }
            }
        }
        popup.dismiss();
    }
}
