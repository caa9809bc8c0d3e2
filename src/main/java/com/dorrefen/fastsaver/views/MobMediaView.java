/*
 * Chooses the page's content from the extension of the source path: a VideoView set to that path,
 * or an ImageView loaded by Glide. Either one fills the frame, centred. The playback methods act
 * only on the video, so on a photo page they do nothing.
 */
package com.dorrefen.fastsaver.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import app.share.MimeTypes;

/**
 * One page of the gallery: a photo, or a video that play(), stop() and resume() drive.
 */
public class MobMediaView extends FrameLayout {
    private final String mediaSource;
    /**
     * Null for photos, which makes play, stop and resume do nothing.
     */
    private VideoView videoView;

    public MobMediaView(Context context, String mediaSource) {
        super(context);
        this.mediaSource = mediaSource;
        View content;
        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole string is tested. For example, "a/b.mp4" tests "mp4".
        if (MimeTypes.videoExtensions.contains(mediaSource.substring(mediaSource.lastIndexOf('.') + 1))) {
            videoView = new VideoView(context);
            videoView.setVideoPath(mediaSource);
            content = videoView;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(mediaSource).into(imageView);
            content = imageView;
        }
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void play() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void stop() {
        if (videoView != null) {
            // Pauses rather than stopping playback, so a later start continues from the same
            // position.
            videoView.pause();
        }
    }

    public void resume() {
        play();
    }
}
