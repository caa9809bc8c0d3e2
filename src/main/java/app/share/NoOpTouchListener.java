/*
 * Touch listener that returns false for every event, so it never consumes a touch.
 */
package app.share;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
