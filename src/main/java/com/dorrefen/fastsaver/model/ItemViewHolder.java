/*
 * Looks up a row's views once, when the holder is created, so binding code can set them through
 * the public fields without calling findViewById again.
 */
package com.dorrefen.fastsaver.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.fastsaver.R;

/**
 * A saved post's row, from item_layout or item_layout2 (both hold the same ids).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * A field is null when the inflated layout lacks that id, because findViewById returns null in
     * that case.
     */
    public CheckBox checkBox;
    public TextView titleTv, hashTagView;
    public View playView, albumView, repostView, moreIv;
    public ImageView thumbnailView;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.check_box);
        titleTv = itemView.findViewById(R.id.title);
        playView = itemView.findViewById(R.id.play_mark);
        albumView = itemView.findViewById(R.id.album_mark);
        thumbnailView = itemView.findViewById(R.id.thumbnail);
        repostView = itemView.findViewById(R.id.repost);
        hashTagView = itemView.findViewById(R.id.hash_tags);
        moreIv = itemView.findViewById(R.id.more);
    }
}
