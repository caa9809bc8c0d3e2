package app.share;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.dorrefen.fastsaver.base.MainApplication;

/**
 * The screen size in pixels. MoreOptionsPopup keeps the height in cachedHeight after the first
 * read.
 */
public final class ScreenSize {
    public static int cachedHeight = 0;

    public static Point getSize() {
        DisplayMetrics metrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
