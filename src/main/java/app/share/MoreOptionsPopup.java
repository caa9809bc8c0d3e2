/*
 * Builds and shows the options popup anchored to a list item's view. showMoreOptions inflates the
 * menu and wires five rows so that each click calls the matching callback, when one is given, and
 * then dismisses the popup. It can relabel the redownload row, then measures the content to place
 * the popup below or above the anchor. dpToPx converts density-independent sizes with rounding.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.adapter.MainListRecyclerAdapter;
import com.dorrefen.fastsaver.base.MainApplication;

public final class MoreOptionsPopup {
    /**
     * Marker interface with no methods; the click listeners cast it to
     * GalleryPagerActivity.PagerHostImpl to reach the activity.
     */
    public interface PagerHost {

    }

    public static void showMoreOptions(final View view, boolean delete, final MainListRecyclerAdapter.IPopWindowClickCallback popupCallback) {
        LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.getInstance().getApplicationContext());
        View contentView = layoutInflater.inflate(R.layout.more_option, null);
        // The popup is 150dp wide and wraps its content height; the last argument makes it
        // focusable, so it takes key events such as back.
        final PopupWindow popup = new PopupWindow(contentView, dpToPx(150.0f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // This interceptor returns false, so it never consumes touches and the popup's normal
        // touch handling runs.
        popup.setTouchInterceptor(new NoOpTouchListener());
        contentView.findViewById(R.id.copy_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onCopyAll();
                }
                popup.dismiss();
            }
        });
        contentView.findViewById(R.id.copy_hashtags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onCopyHashTags();
                }
                popup.dismiss();
            }
        });
        contentView.findViewById(R.id.launch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.launchAppByUrl();
                }
                popup.dismiss();
            }
        });
        contentView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onCopyUrl();
                }
                popup.dismiss();
            }
        });
        // Only the label changes; the row still calls onStartDownload when clicked.
        if (delete) {
            ((TextView) contentView.findViewById(R.id.redownload)).setText(R.string.menu_delete);
        }
        contentView.findViewById(R.id.redownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onStartDownload();
                }
                popup.dismiss();
            }
        });
        int[] location = new int[2];
        // measure(0, 0) passes UNSPECIFIED for both dimensions, which gives the content's natural
        // height before the popup is shown.
        contentView.measure(0, 0);
        view.getLocationOnScreen(location);
        // The screen height is read once and kept in a static field for later calls.
        if (ScreenSize.cachedHeight == 0) {
            ScreenSize.cachedHeight = ScreenSize.getSize().y;
        }
        int screenHeight = ScreenSize.cachedHeight;
        int h = contentView.getMeasuredHeight();
        // open upwards when the popup would run past the bottom of the screen
        boolean showUp = location[1] + h > screenHeight;
        int yOff;
        if (showUp) {
            yOff = -h - view.getHeight();
        } else {
            yOff = -dpToPx(10);
        }
        // showAsDropDown aligns with the anchor's left edge; adding half the anchor width moves to
        // its centre, and the -100dp shift makes the 150dp popup span from 100dp left to 50dp
        // right of that centre.
        int adjustX = -dpToPx(100.0f);
        popup.showAsDropDown(view, adjustX + view.getWidth() / 2, yOff);
    }


    /**
     * Adding 0.5 before the int cast rounds positive values half up; for example, 150dp at density
     * 2.75 is 412.5, which becomes 413.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * MainApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
