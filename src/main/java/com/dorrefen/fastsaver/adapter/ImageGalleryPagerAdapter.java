/*
 * Backs a ViewPager over the activity's list of media files, creating a page view only when the
 * pager asks for that position.
 */
package com.dorrefen.fastsaver.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.activity.GalleryPagerActivity.MediaItem;
import com.dorrefen.fastsaver.views.MobMediaView;

import java.util.List;

/**
 * One MobMediaView a file, tagged with its position so that pages are found with findViewWithTag.
 */
public class ImageGalleryPagerAdapter extends PagerAdapter {
    private final GalleryPagerActivity activity;
    private final List<MediaItem> mediaItems;

    public ImageGalleryPagerAdapter(GalleryPagerActivity activity, List<MediaItem> mediaItems) {
        this.activity = activity;
        this.mediaItems = mediaItems;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MobMediaView mediaView = new MobMediaView(activity, mediaItems.get(position).file.getAbsolutePath());
        mediaView.setTag(position);
        container.addView(mediaView);
        return mediaView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((MobMediaView) object).stop();
        container.removeView((View) object);
    }

    /**
     * Removes the item from the list and its file from storage.
     */
    public void deleteItem(MediaItem item, MobMediaView mediaView) {
        mediaView.stop();
        // This is the list given to the constructor, so the caller's list also loses the item.
        mediaItems.remove(item);
        item.file.delete();
        // getCount then reports the smaller size to the pager.
        notifyDataSetChanged();
    }
}
