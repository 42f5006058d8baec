/*
 * Declares an abstract discovery child fragment whose adapter type is fixed to
 * BaseSongListAdapter.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import com.zaltatro.android.netmusic.discovery.adapter.BaseSongListAdapter;

public abstract class DiscoverySpecialBaseFragment extends DiscoverySpecialChildFragment<BaseSongListAdapter> {
}
