/*
 * Keeps a list of posts and a map of progress values by link, and shows both through one adapter.
 * The adapter's positions are the header, then the how-to card when shown, then the posts. Outside
 * callers add posts with receiveFinishAction, and a local broadcast or deleteDownloadFinishedItem
 * removes them by link. Progress moves through onReceiveNewTask, publishProgress, onStartDownload
 * and downloadFinished, and each change rebinds the whole list with notifyDataSetChanged. The
 * header holder is kept in a field so that the click handler can read and fill its link field.
 */
package com.dorrefen.fastsaver.fragment;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;
import com.dorrefen.fastsaver.model.ItemHeaderHolder;
import com.dorrefen.fastsaver.model.ItemHowToHolder;

import app.share.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Downloading tab: a header row (link field, paste, download, how-to), the how-to card while
 * it is shown, then the posts saved in this session, newest first, each with its download
 * progress.
 */
public class DownloadingFragment extends Fragment implements View.OnClickListener {
    /**
     * Position 0 is always TYPE_HEADER, positions before firstPost() are TYPE_HOW_TO, and the rest
     * are TYPE_POST.
     */
    private static final int TYPE_HEADER = 0, TYPE_HOW_TO = 1, TYPE_POST = 2;

    /**
     * Holds at most one entry per pageURL, because receiveFinishAction removes the older entry
     * before inserting the new one at index 0.
     */
    private final List<DownloadContentItem> posts = new ArrayList<>();
    /**
     * Progress of the running downloads by page URL; a post without an entry shows no bar.
     */
    private final Map<String, Integer> progress = new HashMap<>();
    /**
     * Belongs to the fragment, so each RecyclerView made by onCreateView is given the same adapter
     * and the same posts.
     */
    private final ListAdapter adapter = new ListAdapter();
    /**
     * Sets whether position 1 is the how-to card, through firstPost().
     */
    private boolean showHowTo = false;
    /**
     * Null until the adapter creates the header row; onClick reads its link field, and that row's
     * buttons are the only views given this listener.
     */
    private ItemHeaderHolder header;

    /**
     * MainListRecyclerAdapter sends this when a post leaves History (deleted or fetched again).
     */
    private final BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unknown or missing link matches no post and changes nothing.
            remove(intent.getStringExtra("KEY_BEAN_PAGE_URL"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so removals still arrive while the
        // view is destroyed and the fragment lives on.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(dataChangedReceiver, new IntentFilter("action_data_changed"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(dataChangedReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    /**
     * A post was read and saved: it goes to the top of the list, replacing an older entry of the
     * same link.
     */
    public void receiveFinishAction(DownloadContentItem item) {
        // Dropping the old entry first keeps one row per link. For example, saving link A again
        // when posts are [B, A] gives [A, B].
        remove(item.pageURL);
        posts.add(0, item);
        adapter.notifyDataSetChanged();
    }

    /**
     * The download of the post's files started.
     */
    public void onReceiveNewTask(String url) {
        // A value of 0 shows an empty bar for this link.
        setProgress(url, 0);
    }

    /**
     * The download of the post's files is complete.
     */
    public void onStartDownload(String url) {
        // 100 hides the bar in onBindViewHolder, but the entry stays in the map.
        setProgress(url, 100);
    }

    /**
     * The progress (0-100) of the post's current file. It may come off the UI thread; it is then
     * posted there, behind the calls already posted, so a late update can't undo onStartDownload.
     */
    public void publishProgress(final String url, int index, final int value) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                setProgress(url, value);
            }
        };
        // On the main thread the update runs at once, so it stays in order with direct calls such
        // as onStartDownload.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            new Handler(Looper.getMainLooper()).post(update);
        }
    }

    /**
     * The post's fetch or download ended (a failed download included): its bar is hidden.
     */
    public void downloadFinished(String url) {
        // Unlike setting 100, removing the entry leaves no value at all; a link not in the map is
        // unaffected.
        progress.remove(url);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each toggle moves firstPost() between 1 and 2, which shifts every post row by one position,
     * so the whole list is rebound.
     */
    public void showHotToInfo() {
        showHowTo = true;
        adapter.notifyDataSetChanged();
    }

    public void hideHowToInfoCard() {
        showHowTo = false;
        adapter.notifyDataSetChanged();
    }

    public void deleteDownloadFinishedItem(DownloadContentItem item) {
        remove(item.pageURL);
    }

    @Override
    public void onClick(View v) {
        // The header's paste, download and how-to buttons share this listener, and their ids tell
        // them apart.
        if (v.getId() == R.id.btn_paste) {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // An empty clipboard leaves the field as it is; only the first clip item is pasted,
            // converted to text.
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                header.inputUrl.setText(clipboard.getPrimaryClip().getItemAt(0).coerceToText(requireContext()));
            }
        } else if (v.getId() == R.id.btn_download) {
            String link = header.inputUrl.getText().toString().trim();
            // A blank or whitespace-only field sends nothing; otherwise the trimmed link goes to
            // the activity.
            if (!link.isEmpty()) {
                ((MainActivity) requireActivity()).processUrl(link, false);
            }
        } else {
            // Any other id falls through to here; among the listeners set in onCreateViewHolder,
            // that is the how-to button.
            showHotToInfo();
        }
    }

    private void setProgress(String url, int value) {
        // Overwrites any earlier value for the link. The value is not clamped, and binding treats
        // 100 or more as done.
        progress.put(url, value);
        adapter.notifyDataSetChanged();
    }

    private void remove(String url) {
        // Removes only the first match and then stops, which is enough because posts holds one
        // entry per link; the list is rebound only when a post was removed.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).pageURL.equals(url)) {
                posts.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private int firstPost() {
        // Index of the first post row: the header takes 0, and the how-to card, when shown, takes
        // 1.
        return showHowTo ? 2 : 1;
    }

    private static final class PostHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final ProgressBar progressBar;

        PostHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.dl_thumbnail);
            title = itemView.findViewById(R.id.dl_title);
            progressBar = itemView.findViewById(R.id.dl_progress);
        }
    }

    private final class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // For example, 3 posts with the card shown give 2 + 3 = 5 rows.
            return firstPost() + posts.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            // With the card hidden firstPost() is 1, so no position maps to TYPE_HOW_TO.
            return position < firstPost() ? TYPE_HOW_TO : TYPE_POST;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                // The field is reassigned each time a header row is created, so it points at the
                // last header made.
                header = new ItemHeaderHolder(inflater.inflate(R.layout.item_header, parent, false));
                header.btn_paste.setOnClickListener(DownloadingFragment.this);
                header.downloadBtn.setOnClickListener(DownloadingFragment.this);
                header.showHowToBtn.setOnClickListener(DownloadingFragment.this);
                return header;
            } else if (viewType == TYPE_HOW_TO) {
                return new ItemHowToHolder(inflater.inflate(R.layout.item_howto, parent, false));
            }
            return new PostHolder(inflater.inflate(R.layout.item_downloading, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Header and how-to rows are not bound here.
            if (!(holder instanceof PostHolder)) {
                return;
            }
            PostHolder postHolder = (PostHolder) holder;
            // The position is shifted by firstPost(); for example, with the card shown, position 2
            // is posts[0].
            DownloadContentItem item = posts.get(position - firstPost());
            // The link is shown in place of an empty or null title.
            postHolder.title.setText(TextUtils.isEmpty(item.pageTitle) ? item.pageURL : item.pageTitle);
            Integer value = progress.get(item.pageURL);
            // No entry, or a value of 100 and above, hides the bar. For example, 0 after
            // onReceiveNewTask shows an empty bar, and 100 after onStartDownload hides it.
            postHolder.progressBar.setVisibility(value == null || value >= 100 ? View.GONE : View.VISIBLE);
            postHolder.progressBar.setProgress(value == null ? 0 : value);
            // The saved thumbnail once it is downloaded, the post's own thumbnail URL before.
            File thumb = new File(AppUtils.downloadDir(), DownloaderDBHelper.SINGLETON.getPageIdByPageURL(item.pageURL) + ".jpg");
            // The local file is checked on every bind, so the image switches to it at the first
            // rebind after the file appears.
            Glide.with(postHolder.itemView.getContext()).load(thumb.exists() ? thumb.getPath() : item.pageThumb).into(postHolder.thumbnail);
        }
    }
}
