/*
 * View holder wrapping a native ad row; it keeps only the row, caching no child views.
 */
package com.dorrefen.fastsaver.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class NativeAdItemHolder extends RecyclerView.ViewHolder {
    public NativeAdItemHolder(@NonNull View itemView) {
        super(itemView);
    }
}
