/*
 * Adapter for a RecyclerView of saved page entries: it binds each entry's thumbnail, title, tags
 * and selection checkbox, and handles the row's taps. A tap either toggles selection or looks for
 * the entry's files on disk. If files are found it shows an interstitial; if none are left it
 * drops the entry and processes its page URL again. A long press enters select mode, the repost
 * button removes the entry and its database task, and the more button opens a copy popup.
 * mDataList, mSelectList and mIsSelectMode are shared by all row listeners, and setLayoutManager
 * must be called before any select-mode change, because notifyUIChanged dereferences
 * mLayoutManager.
 */
package com.dorrefen.fastsaver.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;
import com.dorrefen.fastsaver.model.ItemViewHolder;
import com.dorrefen.fastsaver.model.NativeAdItemHolder2;
import com.utils.MyApplication;

import app.share.AppUtils;
import app.share.InstagramActions;
import app.share.MoreOptionsPopup;

import ads.InterstitialAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MainListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Holds the caller's list object itself, so the removals done by row listeners also change the
     * caller's list.
     */
    private List<DownloadContentItem> mDataList;
    private RequestManager imageLoader;
    /**
     * Entries ticked while in select mode; emptied whenever select mode is entered or left.
     */
    private HashSet<DownloadContentItem> mSelectList;
    private DownloaderDBHelper mDBHelper;
    /**
     * Picks item_layout2 over item_layout for normal rows in onCreateViewHolder.
     */
    private boolean mFullImageState = false;
    private boolean mIsSelectMode = false;
    private ISelectChangedListener mListener;
    private LinearLayoutManager mLayoutManager;

    /**
     * onEnterSelectMode is fired from setSelectMode when a long press starts selection.
     */
    public interface ISelectChangedListener {
        void onEnterSelectMode();

        void onQuitSelectMode();

        void onDeleteDownloadItem(DownloadContentItem mediaContent);
    }

    /**
     * Implemented per row in onBindViewHolder and handed to MoreOptionsPopup; onStartDownload and
     * onShare do nothing in that implementation.
     */
    public static interface IPopWindowClickCallback {
        public void onCopyAll();

        public void onCopyHashTags();

        public void onCopyUrl();

        public void launchAppByUrl();

        public void onStartDownload();
        public void onShare();
    }

    /**
     * Glide is bound to the application context, so its requests follow the application's lifetime
     * rather than an activity's.
     */
    public MainListRecyclerAdapter(List<DownloadContentItem> dataList, boolean fullImageState) {
        mDataList = dataList;
        imageLoader = Glide.with(MainApplication.getInstance()
                .getApplicationContext());
        mFullImageState = fullImageState;
        mDBHelper = DownloaderDBHelper.SINGLETON;
        mContext = MainApplication.getInstance().getApplicationContext();
        mSelectList = new HashSet<DownloadContentItem>();
    }

    /**
     * Marks every row, from 0 to the list size, as changed so each bind re-reads mIsSelectMode and
     * mSelectList; with 10 entries this is notifyItemRangeChanged(0, 10).
     */
    private void notifyUIChanged() {
        int startViewIndex = mLayoutManager.findFirstVisibleItemPosition();
        int endViewIndex = mLayoutManager.findLastVisibleItemPosition();
        int totalViews = mDataList.size();
        notifyItemRangeChanged(0,totalViews);

    }

    /**
     * Sends a local broadcast with action "action_data_changed" and the page URL so other
     * components can drop that page.
     */
    private void sendDeleteVideoBroadcast(String url) {
        Intent intent = new Intent("action_data_changed");
        intent.putExtra("KEY_BEAN_PAGE_URL", url);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The listener is told first, then the flag is set and the selection emptied, and the rebind
     * shows every row with an unchecked checkbox.
     */
    private void setSelectMode() {
        if (null != mListener) {
            mListener.onEnterSelectMode();
        }

        mIsSelectMode = true;
        mSelectList.clear();
        notifyUIChanged();
    }

    /**
     * Does not rebind, so visible checkboxes keep their look until their rows are bound again.
     */
    public void clearSelectedList() {
        mSelectList.clear();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * The row's view type comes from the entry itself; type 3 gets the native ad holder in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        DownloadContentItem item = mDataList.get(position);
        return item.itemType;
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection through it.
     */
    public HashSet<DownloadContentItem> getSelectList() {
        return new HashSet<DownloadContentItem>(mSelectList);
    }

    public boolean isSelectMode() {

        return mIsSelectMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadContentItem bean = mDataList.get(position);
        // The tag is set for every row, ad rows included; the rest applies only to ItemViewHolder
        // rows.
        holder.itemView.setTag(bean);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder holder1 = (ItemViewHolder) holder;
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A visible checkbox means select mode, so the tap toggles selection instead
                    // of opening the media.
                    if (holder1.checkBox.getVisibility() == View.VISIBLE) {
                        if (mSelectList.contains(bean)) {
                            mSelectList.remove(bean);
                            holder1.checkBox.setChecked(false);
                        } else {
                            mSelectList.add(bean);
                            holder1.checkBox.setChecked(true);
                        }
                    } else {
                        // Files are named page id plus a three-digit index: page id 42 and index 3
                        // give "42003.mp4" or "42003.jpg" in the download directory.
                        String filePrefix = "" + DownloaderDBHelper.SINGLETON.getPageIdByPageURL(bean.pageURL);
                        List<GalleryPagerActivity.MediaItem> mediaItemList = new ArrayList<>();

                        for (int index = 0; index < bean.fileCount; index++) {
                            try {
                                GalleryPagerActivity.MediaItem item = new GalleryPagerActivity.MediaItem();

                                String currentFileName = AppUtils.downloadDir() + "/" + filePrefix + String.format(Locale.US, "%03d", index) + ".mp4";

                                File currentFile = new File(currentFileName);
                                if (currentFile.exists()) {
                                    item.file = currentFile;
                                }

                                // The .jpg check runs after the .mp4 check, so the .jpg file wins
                                // when both exist.
                                currentFileName = AppUtils.downloadDir() + "/" + filePrefix + String.format(Locale.US, "%03d", index) + ".jpg";
                                currentFile = new File(currentFileName);
                                if (currentFile.exists()) {
                                    item.file = currentFile;
                                }

                                // Only indexes with a file on disk are kept; an exception for one
                                // index skips it and the loop goes on.
                                if (item.file != null) {
                                    mediaItemList.add(item);
                                }
                            } catch (Exception e) {

                            }
                        }

                        // With at least one file found, the page URL is passed on through
                        // InterstitialAds.pendingExtra before the interstitial is shown.
                        if (mediaItemList.size() > 0) {
                            InterstitialAds.pendingExtra = bean.pageURL;
                            InterstitialAds.showInterstitial(MainActivity.instance, 1);
                        } else {
                            // No downloaded files left: drop the entry and process the page again
                            MainApplication.data = bean;
                            // The position is looked up at click time because earlier removals may
                            // have shifted this entry since it was bound.
                            int location = mDataList.indexOf(bean);
                            notifyItemRemoved(location);
                            mDataList.remove(location);
                            // MainApplication.data was set to this entry just above, so both calls
                            // use this entry's page URL.
                            sendDeleteVideoBroadcast(MainApplication.data.pageURL);
                            MainActivity.instance.processUrl(MainApplication.data.pageURL, Boolean.TRUE);
                        }

                    }
                }
            });

            // The long press is consumed only when it enters select mode; in select mode it
            // returns false, so Android also performs the row click and toggles selection.
            holder1.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mIsSelectMode == false) {
                        setSelectMode();
                        return true;
                    }

                    return false;
                }
            });


            // Recycled holders carry the previous row's checkbox state, so visibility and the
            // checked state are reset on every bind.
            if (mIsSelectMode) {
                holder1.checkBox.setVisibility(View.VISIBLE);
                holder1.checkBox.setChecked(mSelectList.contains(bean));
            } else {
                holder1.checkBox.setVisibility(View.GONE);
            }

            // The checkbox takes its own clicks, so the row listener never sees them; this repeats
            // the same toggle.
            holder1.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectList.contains(bean)) {
                        mSelectList.remove(bean);
                        holder1.checkBox.setChecked(false);
                    } else {
                        mSelectList.add(bean);
                        holder1.checkBox.setChecked(true);
                    }
                }
            });

            holder1.titleTv.setText(bean.pageTitle);
            // Only mimeType 1 shows the play overlay.
            if (bean.mimeType == 1) {
                holder1.playView.setVisibility(View.VISIBLE);
            } else {
                holder1.playView.setVisibility(View.GONE);
            }

            // The album badge appears only when the entry has more than one file.
            holder1.albumView.setVisibility(bean.fileCount > 1 ? View.VISIBLE : View.GONE);

            try {
                // A local "<pageId>.jpg" thumbnail, with no index, is preferred over the remote
                // pageThumb. If an exception occurs, no new load is started and the view keeps
                // whatever it showed before.
                String itemPrefix = "" + DownloaderDBHelper.SINGLETON.getPageIdByPageURL(bean.pageURL);
                String thumbDownloadPath = AppUtils.downloadDir() + "/" + itemPrefix + ".jpg";
                File thumbDownloadFile = new File(thumbDownloadPath);
                if (thumbDownloadFile.exists()) {
                    imageLoader.load(thumbDownloadPath).priority(Priority.IMMEDIATE).into(holder1.thumbnailView);
                } else {
                    imageLoader.load(bean.pageThumb).priority(Priority.IMMEDIATE).into(holder1.thumbnailView);
                }
            } catch (Exception e) {

            }

            // Removes the row and list entry, broadcasts the change, and deletes the database task
            // asynchronously; files on disk are not touched here.
            holder1.repostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int location = mDataList.indexOf(bean);
                    notifyItemRemoved(location);
                    mDataList.remove(location);
                    sendDeleteVideoBroadcast(bean.pageURL);
                    DownloaderDBHelper.SINGLETON.deleteDownloadTaskAsync(bean.pageURL);
                }
            });

            // TextUtils.isEmpty treats null and "" alike, so either hides the tag line.
            if (TextUtils.isEmpty(bean.pageTags)) {
                holder1.hashTagView.setVisibility(View.GONE);
            } else {
                holder1.hashTagView.setVisibility(View.VISIBLE);
                holder1.hashTagView.setText(bean.pageTags);
            }

            holder1.moreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreOptionsPopup.showMoreOptions(v, false, new IPopWindowClickCallback() {
                        @Override
                        public void onCopyAll() {
                            String pageTitle = bean.pageTitle;
                            String pageTags = bean.pageTags;

                            // Title and tags are joined with no separator: "Sunset" and "#sky"
                            // copy as "Sunset#sky", and an empty string is copied when both are
                            // empty.
                            StringBuilder builder = new StringBuilder("");
                            if (!TextUtils.isEmpty(pageTitle)) {
                                builder.append(pageTitle);
                            }
                            if (!TextUtils.isEmpty(pageTags)) {
                                builder.append(pageTags);
                            }
                            InstagramActions.copyToClipboard(builder.toString());
                        }

                        @Override
                        public void onCopyHashTags() {
                            // Nothing is copied when the entry has no tags.
                            String pageTags = bean.pageTags;
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(pageTags)) {
                                builder.append(pageTags);
                                InstagramActions.copyToClipboard(builder.toString());
                            }
                        }

                        @Override
                        public void onCopyUrl() {
                            MyApplication.isReady = false;
                            if (null != bean && !TextUtils.isEmpty(bean.pageURL)) {
                                InstagramActions.copyToClipboard(bean.pageURL);
                            }
                        }

                        @Override
                        public void launchAppByUrl() {
                            if (null != bean && !TextUtils.isEmpty(bean.pageURL)) {
                                InstagramActions.launchAppByUrl(bean.pageURL);
                            }
                        }

                        @Override
                        public void onStartDownload() {

                        }

                        @Override
                        public void onShare() {

                        }
                    });
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup listView, int viewType) {
        // View type 3 inflates the native ad layout; every other type becomes an ItemViewHolder.
        if(viewType == 3) {
            View view = LayoutInflater.from(listView.getContext()).inflate(R.layout.facebook_native_item_2, listView, false);
            return new NativeAdItemHolder2(view);
        }
        View view = LayoutInflater.from(listView.getContext()).inflate(mFullImageState ? R.layout.item_layout2 : R.layout.item_layout, listView, false);
        return new ItemViewHolder(view);
    }

    /**
     * Clears the flag and the selection, then rebinds every row so the checkboxes are hidden.
     */
    public void quitSelectMode() {
        mIsSelectMode = false;
        mSelectList.clear();
        notifyUIChanged();
    }

    /**
     * Works as a toggle on the counts: with 5 entries and 5 selected the selection is emptied, and
     * with 3 selected all 5 are added. Ad rows in mDataList count and are added too.
     */
    public void selectAll() {
        if (mSelectList.size() == mDataList.size()) {
            mSelectList.clear();
        } else {
            mSelectList.addAll(mDataList);
        }

        notifyUIChanged();
    }

    public void setISelectChangedListener(ISelectChangedListener listener) {
        mListener = listener;
    }

    /**
     * Needed before setSelectMode, quitSelectMode or selectAll, which all go through
     * notifyUIChanged.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }
}
