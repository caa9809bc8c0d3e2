package app.share;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.adapter.MainListRecyclerAdapter;
import com.dorrefen.fastsaver.base.MainApplication;

public final class MoreOptionsPopup {
    public interface PagerHost {

    }

    public static void showMoreOptions(final View view, boolean delete, final MainListRecyclerAdapter.IPopWindowClickCallback popupCallback) {
        LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.getInstance().getApplicationContext());
        View inflate = layoutInflater.inflate(R.layout.more_option, null);
        final PopupWindow popup = new PopupWindow(inflate, MoreOptionsPopup.dpToPx(150.0f), -2, true);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        inflate.findViewById(R.id.copy_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onCopyAll();
                }
                popup.dismiss();
            }
        });
        inflate.findViewById(R.id.copy_hashtags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onCopyHashTags();
                }
                popup.dismiss();
            }
        });
        inflate.findViewById(R.id.launch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.launchAppByUrl();
                }
                popup.dismiss();
            }
        });
        inflate.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onPasteSharedUrl();
                }
                popup.dismiss();
            }
        });
        if (delete) {
            ((TextView) inflate.findViewById(R.id.redownload)).setText(R.string.menu_delete);
        }
        inflate.findViewById(R.id.redownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupCallback != null) {
                    popupCallback.onStartDownload();
                }
                popup.dismiss();
            }
        });
        int[] location = new int[2];
        inflate.measure(0, 0);
        view.getLocationOnScreen(location);
        if (ScreenSize.cachedHeight == 0) {
            ScreenSize.cachedHeight = ScreenSize.getSize().y;
        }
        int screenHeight = ScreenSize.cachedHeight;
        int h = inflate.getMeasuredHeight();
        int w = inflate.getMeasuredWidth();
        // open upwards when the popup would run past the bottom of the screen
        boolean showUp = location[1] + h > screenHeight;
        int xOff = (int) view.getX() - w - w;
        int yOff;
        if (showUp) {
            yOff = -h - view.getHeight();
        } else {
            yOff = -dpToPx(10);
        }
        int adjustX = -dpToPx(100.0f);
        popup.showAsDropDown(view, adjustX + view.getWidth() / 2, yOff);
    }


    public static int dpToPx(float dp) {
        return (int) (dp * MainApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
