package com.dorrefen.fastsaver.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.fastsaver.adapter.MainListRecyclerAdapter;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The History tab: every saved post, newest first, through MainListRecyclerAdapter, which also
 * keeps the select mode entered by a long press.
 */
public class HistoryFragment extends Fragment {
    private final List<DownloadContentItem> items = new ArrayList<>();
    private final MainListRecyclerAdapter adapter = new MainListRecyclerAdapter(items, false);
    private MainListRecyclerAdapter.ISelectChangedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items.clear();
        items.addAll(DownloaderDBHelper.SINGLETON.getAllDownloadItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        list.setLayoutManager(layoutManager);
        // The adapter reads the layout manager whenever select mode changes.
        adapter.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        return list;
    }

    /**
     * A post was saved (or its download ended): its row is put at the top, replacing an older row
     * of the same link.
     */
    public void onAddNewDownloadedFile(String url) {
        DownloadContentItem item = DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(url);
        if (item == null) {
            return;
        }
        int index = indexOf(url);
        if (index >= 0) {
            items.remove(index);
        }
        items.add(0, item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called off the UI thread. When a file of the post is complete its row is bound again, so
     * the downloaded thumbnail replaces the remote one.
     */
    public void publishProgress(final String url, int index, int progress) {
        if (progress < 100) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int position = indexOf(url);
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    public void setISelectChangedListener(MainListRecyclerAdapter.ISelectChangedListener listener) {
        this.listener = listener;
        adapter.setISelectChangedListener(listener);
    }

    public boolean isSelectMode() {
        return adapter.isSelectMode();
    }

    /**
     * The adapter does not report leaving select mode, so the listener is told here.
     */
    public void quitSelectMode() {
        adapter.quitSelectMode();
        if (listener != null) {
            listener.onQuitSelectMode();
        }
    }

    public void selectAll() {
        adapter.selectAll();
    }

    /**
     * Deletes the selected posts (rows and files), tells the listener of each, then leaves select
     * mode.
     */
    public void deleteSelectItems() {
        for (DownloadContentItem item : adapter.getSelectList()) {
            items.remove(item);
            DownloaderDBHelper.SINGLETON.deleteDownloadTaskAsync(item.pageURL);
            if (listener != null) {
                listener.onDeleteDownloadItem(item);
            }
        }
        adapter.notifyDataSetChanged();
        quitSelectMode();
    }

    private int indexOf(String url) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).pageURL.equals(url)) {
                return i;
            }
        }
        return -1;
    }
}
