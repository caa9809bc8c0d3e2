/*
 * Empty handler for the rating dialog's buttons. The pressed button index is ignored.
 */
package com.dorrefen.fastsaver.activity;

import hotchemi.android.rate.OnClickButtonListener;

public final class RateButtonListener implements OnClickButtonListener {
    @Override
    public void onClickButton(int which) {
    }
}
