/*
 * A second native ad row holder; like the first, it keeps only the row view.
 */
package com.dorrefen.fastsaver.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class NativeAdItemHolder2 extends RecyclerView.ViewHolder {
    public NativeAdItemHolder2(@NonNull View itemView) {
        super(itemView);
    }
}
