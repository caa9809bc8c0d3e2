/*
 * View holder wrapping a how-to row; it caches no child views, only the row given.
 */
package com.dorrefen.fastsaver.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemHowToHolder extends RecyclerView.ViewHolder {

    public ItemHowToHolder(@NonNull View itemView) {
        super(itemView);
    }
}
