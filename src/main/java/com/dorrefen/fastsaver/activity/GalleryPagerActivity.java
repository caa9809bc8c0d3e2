/*
 * Shows the downloaded media for one page URL, passed in the "extras" intent extra, in a
 * full-screen portrait pager. onCreate looks up the download record and builds one MediaItem for
 * each index whose file exists on disk, then hands the list to the pager adapter. Page events
 * drive playback: dragging or settling stops the current MobMediaView, while selecting a page
 * finds the view tagged with that position, plays it and updates the count text. onStop records
 * the position and stops its view, and onResume resumes the view at that recorded position. The
 * more-options popup gives its listeners access to this activity through PagerHostImpl.
 */
package com.dorrefen.fastsaver.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.adapter.ImageGalleryPagerAdapter;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;
import com.dorrefen.fastsaver.downloader.DownloadingTaskList;
import com.dorrefen.fastsaver.views.MobMediaView;

import app.share.CopyUrlListener;
import app.share.DeleteMediaListener;
import app.share.HomePageClickListener;
import app.share.MoreOptionsPopup;
import app.share.NoOpTouchListener;
import app.share.ShareChooserListener;
import app.share.ShareToInstagramListener;
import app.share.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryPagerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null until the UI-thread task in onCreate fills it, which is why onResume and onStop
     * check it before use.
     */
    public List<MediaItem> mediaItems;
    public ViewPager viewPager;
    public ImageGalleryPagerAdapter adapter;
    public TextView countInfo;
    public String pageUrl;
    /**
     * Current Playing position;
     */
    public int currentPosition = 0;
    /**
     * Position saved in onStop, resumed in onResume.
     */
    public int resumePosition = -1;

    /**
     * Media view of the currently selected page.
     */
    public MobMediaView currentMediaView;

    /**
     * Two items are equal only when both files are non-null and have the same absolute path; an
     * item with a null file never equals anything.
     */
    public static final class MediaItem {
        public File file;

        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) obj;
                File file2 = this.file;
                if (file2 != null && mediaItem.file != null) {
                    return file2.getAbsolutePath().equals(mediaItem.file.getAbsolutePath());
                }
                if ((file2 != null && mediaItem.file == null) || file2 == null) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * The menu listeners' handle on this activity.
     */
    public final class PagerHostImpl implements MoreOptionsPopup.PagerHost {
        public GalleryPagerActivity getActivity() {
            return GalleryPagerActivity.this;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.more_vert) {
            // A new host, inflated layout and popup are built on every click, and each menu
            // listener gets both the host and the popup.
            final MoreOptionsPopup.PagerHost pagerHost = new PagerHostImpl();
            final View moreOptionView = LayoutInflater.from(MainApplication.getInstance().getApplicationContext()).inflate(R.layout.videoplay_more_option, null);
            final View shareBtn = moreOptionView.findViewById(R.id.share);

            // The popup is 150dp wide, as tall as its content, and focusable.
            final PopupWindow popupWindow = new PopupWindow(
                    moreOptionView,
                    MoreOptionsPopup.dpToPx(150.0F),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
            );
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new NoOpTouchListener());
            moreOptionView.findViewById(R.id.repost)

                    .setOnClickListener(new ShareToInstagramListener(pagerHost, popupWindow));

                    
            shareBtn.setOnClickListener(new ShareChooserListener(pagerHost, popupWindow));
            moreOptionView.findViewById(R.id.launch)

                    .setOnClickListener(new HomePageClickListener(pagerHost, popupWindow));
                    
            moreOptionView.findViewById(R.id.copy)
                    .setOnClickListener(new CopyUrlListener(pagerHost, popupWindow));
            moreOptionView.findViewById(R.id.delete)

                    .setOnClickListener(new DeleteMediaListener(pagerHost, popupWindow));
                    // The x offset moves the popup left by 100dp and back right by half the
                    // anchor's width; if dpToPx(100) gives 200 and the anchor is 48px wide, x is
                    // -200 + 24 = -176, and y lifts it by 15dp.
                    popupWindow.showAsDropDown(view,
                    -MoreOptionsPopup.dpToPx(100.0F) + view.getWidth() / 2,
                    -MoreOptionsPopup.dpToPx(15.0F)
            );
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, which is the order the platform
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gallery_pager);

        pageUrl = getIntent().getStringExtra("extras");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.more_vert).setOnClickListener(this);
        countInfo = findViewById(R.id.count_info);
        viewPager = findViewById(R.id.viewPager);
        // Keeping two pages on each side alive lets findViewWithTag find a neighbour's view as
        // soon as it is selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Playback stops as soon as a swipe begins, so the old page does not keep playing
                // while the next one slides in.
                if (i == ViewPager.SCROLL_STATE_DRAGGING
                        || i == ViewPager.SCROLL_STATE_SETTLING) {
                    if (currentMediaView != null) {
                        currentMediaView.stop();
                    }
                }
            }

            @Override
            public void onPageSelected(int newPosition) {
                currentPosition = newPosition;
                // Views are found by a tag equal to their Integer position; if that page's view
                // does not exist yet, nothing plays.
                currentMediaView = viewPager.findViewWithTag(newPosition);
                if (currentMediaView != null) {
                    currentMediaView.play();
                }
                // The position is shown 1-based, so position 2 of 5 items is formatted with 3 and
                // 5.
                countInfo.setText(getResources().getString(R.string.file_count_format,
                        (newPosition + 1), mediaItems.size()));
            }
        });
        // The worker task only posts back to the UI thread, so the database lookups and file
        // checks below run on the main thread.
        DownloadingTaskList.SINGLETON.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final DownloaderDBHelper dbHelper = DownloaderDBHelper.SINGLETON;
                        // This assumes a record exists for pageUrl; a null result would throw on
                        // the next line.
                        DownloadContentItem downloadContentItem = dbHelper.getDownloadItemByPageURL(pageUrl);
                        final String pageID = "" + dbHelper.getPageIdByPageURL(downloadContentItem.pageURL);

                        mediaItems = new ArrayList<>();
                        for (int i = 0; i < downloadContentItem.fileCount; i++) {

                            try {
                                MediaItem m = new MediaItem();

                                // Names are the download dir, the page id and a three-digit index,
                                // so page id 42 with index 7 gives "42007.mp4"; the .jpg is
                                // checked second, so it replaces the .mp4 when both exist.
                                File mediaFile = new File(AppUtils.downloadDir() + "/" + pageID + String.format(Locale.US, "%03d", i) + ".mp4");
                                if (mediaFile.exists()) {
                                    m.file = mediaFile;
                                }

                                mediaFile = new File(AppUtils.downloadDir() + "/" + pageID + String.format(Locale.US, "%03d", i) + ".jpg");
                                if (mediaFile.exists()) {
                                    m.file = mediaFile;
                                }
                                // Indices with neither file are skipped, so the list can be
                                // shorter than fileCount and pager positions then no longer match
                                // file indices.
                                if (m.file != null) {
                                    mediaItems.add(m);
                                }
                            } catch (Exception e) {
                                // Ignore this.
                            }
                        }
                        adapter = new ImageGalleryPagerAdapter(GalleryPagerActivity.this,
                                mediaItems);
                        viewPager.setAdapter(adapter);
                        // With a single item the counter is hidden, though its text is still set
                        // below.
                        if (mediaItems.size() == 1) {
                            countInfo.setVisibility(View.GONE);
                        }
                        countInfo.setText(getResources().getString(R.string.file_count_format, 1,
                                mediaItems.size()));
                    }
                });
            }
        });

    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // resumePosition stays -1 until the first onStop, so the first resume does nothing; a
            // missing view throws inside the try and is ignored.
            if (mediaItems != null && resumePosition > -1) {
                MobMediaView mediaView = viewPager.findViewWithTag(resumePosition);
                mediaView.resume();

            }
        } catch (Exception e) {
            //ignore this.
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (mediaItems != null) {
            // Records the page shown when the activity stopped, so onResume can resume that same
            // view.
            resumePosition = currentPosition;
            MobMediaView mediaView = viewPager.findViewWithTag(resumePosition);
            if (mediaView != null)
            {
                mediaView.stop();
            }
        }
    }
}
