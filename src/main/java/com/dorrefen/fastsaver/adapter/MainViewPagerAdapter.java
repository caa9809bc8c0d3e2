package com.dorrefen.fastsaver.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.fragment.DownloadingFragment;
import com.dorrefen.fastsaver.fragment.HistoryFragment;

/**
 * The main screen's two tabs: 0 Downloading, 1 History. Both fragments exist from the start, so
 * MainActivity can hand them posts before the pager has laid them out; when the fragment manager
 * restores earlier instances, instantiateItem keeps those instead.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private DownloadingFragment downloadingFragment = new DownloadingFragment();
    private HistoryFragment historyFragment = new HistoryFragment();

    /**
     * The string is not used; MainActivity passes "".
     */
    public MainViewPagerAdapter(FragmentManager fm, String unused) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return position == 0 ? downloadingFragment : historyFragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            downloadingFragment = (DownloadingFragment) fragment;
        } else {
            historyFragment = (HistoryFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MainApplication.getInstance().getString(position == 0 ? R.string.tab_title_downloading : R.string.tab_title_history);
    }

    public DownloadingFragment getDownloadingFragment() {
        return downloadingFragment;
    }

    public HistoryFragment getVideoHistoryFragment() {
        return historyFragment;
    }
}
