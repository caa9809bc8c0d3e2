/*
 * A dialog button listener that only dismisses its dialog and changes no stored setting.
 */
package ads;

import android.content.DialogInterface;

public final class CancelUpdateListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
