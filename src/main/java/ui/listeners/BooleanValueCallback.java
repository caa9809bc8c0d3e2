/*
 * WebView result callback; any value that is not a Boolean throws ClassCastException.
 */
package ui.listeners;

import android.webkit.ValueCallback;

public final class BooleanValueCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object obj) {
        Boolean bool = (Boolean) obj;
    }
}
