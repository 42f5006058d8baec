/*
 * Shows one user's playlists as swipeable tabs: created, collected, and a multi tab that appears
 * only when that list is non-empty. onViewCreated reads the lists and user from the arguments and
 * builds the tabs, each a child fragment that is reused by tag after a restore or created fresh.
 * It then creates a presenter, seeds it with those lists and makes it every child's playlist
 * listener. The presenter's view callback sends loaded lists to the matching child and refreshes
 * all child adapters on showContent. Playlist events for the same user feed the presenter again,
 * and a logout broadcast closes the page.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.PlaylistsEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

@FragmentId(834398826)
public class UserCenterPlayListMainFragment extends DelegateFragment implements DelegateHelper.DelegateListener, ExpandStateListener {
    /**
     * Indexed by list type: 0 created, 1 collected, 2 multi, the same order in which pages are
     * added.
     */
    private static final String[] tabTitles = {"自建歌单", "收藏歌单", "多期歌单"};
    private UserCenterPlayListMoreChlidFragment favFragment;
    private ArrayList<Playlist> favPlaylists;
    /**
     * Makes only the first valid page selection report exposure with true.
     */
    private boolean firstLoaded;
    private ArrayList<UserCenterPlayListMoreChlidFragment> mChildFragments;
    /**
     * Written by selectPage even when out of range; isCurrentPage and the title click read it.
     */
    private int mCurrentPage;
    private UserCenterPlayListMoreChlidFragment multiFragment;
    private ArrayList<Playlist> multiPlaylists;
    private UserCenterPlayListMoreChlidFragment myFragment;
    private ArrayList<Playlist> myPlaylists;
    /**
     * Initial tab from the "default_page" argument; reset to 0 when it asks for the multi tab but
     * that tab was not added.
     */
    private int pageType;
    private GuestSongListPresenter presenter;
    private long userId;
    private String userName;
    /**
     * Starts at -1 and rises by one per child fragment, so it ends at 1 with two tabs or 2 with
     * three.
     */
    private int pageIndex = -1;
    /**
     * Registered in onViewCreated and unregistered in onDestroy; any logout broadcast finishes
     * this page.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.user_logout".equals(intent.getAction())) {
                UserCenterPlayListMainFragment.this.finish();
            }
        }
    };

    /**
     * Must run after the presenter exists, so it runs at the end of initPlayListLoader; null
     * children are skipped.
     */
    private void bindChildFragments() {
        ArrayList<UserCenterPlayListMoreChlidFragment> arrayList = this.mChildFragments;
        if (arrayList != null) {
            Iterator<UserCenterPlayListMoreChlidFragment> it = arrayList.iterator();
            while (it.hasNext()) {
                UserCenterPlayListMoreChlidFragment next = it.next();
                if (next != null) {
                    next.setPlaylistListener(this.presenter);
                }
            }
        }
    }

    /**
     * Creates the presenter, whose view callback only acts on loaded lists and on showContent,
     * then seeds it with the argument lists before binding the children.
     */
    private void initPlayListLoader() {
        GuestSongListPresenter guestSongListPresenter = new GuestSongListPresenter(this, this.userId);
        this.presenter = guestSongListPresenter;
        guestSongListPresenter.setView(new GuestSongListPresenter.PlaylistView() {
            @Override
            public String getNickname() {
                return UserCenterPlayListMainFragment.this.userName;
            }

            @Override
            public void onCreatedCountChanged(int i10) {
            }

            @Override
            public void onPlaylistRemoved(Playlist playlist, boolean z10) {
            }

            @Override
            public void onPlaylistsLoaded(ArrayList<Playlist> arrayList, ArrayList<Playlist> arrayList2, ArrayList<Playlist> arrayList3) {
                // Each child may be null; multiFragment stays null when there is no multi tab, so
                // its list is dropped.
                if (UserCenterPlayListMainFragment.this.myFragment != null) {
                    UserCenterPlayListMainFragment.this.myFragment.setPlaylists(arrayList);
                }
                if (UserCenterPlayListMainFragment.this.favFragment != null) {
                    UserCenterPlayListMainFragment.this.favFragment.setPlaylists(arrayList2);
                }
                if (UserCenterPlayListMainFragment.this.multiFragment != null) {
                    UserCenterPlayListMainFragment.this.multiFragment.setPlaylists(arrayList3);
                }
            }

            @Override
            public void showContent() {
                UserCenterPlayListMainFragment.this.reloadChildFragments();
            }

            @Override
            public void showEmptyView() {
            }

            @Override
            public void updateCounts(int i10, int i11) {
            }
        });
        this.presenter.updatePlaylists(this.myPlaylists, this.favPlaylists, this.multiPlaylists);
        bindChildFragments();
    }

    /**
     * Rebuilds the child list from empty; the order of addPage fixes pages 0, 1 and 2 to list
     * types 0, 1 and 2.
     */
    private void initSwipeTabs(Bundle bundle) {
        this.pageIndex = -1;
        this.mChildFragments = new ArrayList<>();
        // A limit of 3 keeps up to three neighbouring pages alive while swiping.
        getSwipeDelegate().setOffscreenPageLimit(3);
        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        pageAdapter.addPage(getOrCreateChildFragment(0, bundle, "fg_tag_my_playlist"), tabTitles[0], "fg_tag_my_playlist");
        pageAdapter.addPage(getOrCreateChildFragment(1, bundle, "fg_tag_fav_playlist"), tabTitles[1], "fg_tag_fav_playlist");
        ArrayList<Playlist> arrayList = this.multiPlaylists;
        // Example: with a null or empty multi list only two pages exist, so positions 0 and 1 are
        // the only valid ones.
        if (arrayList != null && arrayList.size() > 0) {
            pageAdapter.addPage(getOrCreateChildFragment(2, bundle, "fg_tag_multi_playlist"), tabTitles[2], "fg_tag_multi_playlist");
        }
        getSwipeDelegate().setAdapter(pageAdapter);
        // Runs on a later UI pass after the adapter is set. With pageType 2 and no multi tab it
        // selects page 0 instead of a missing position.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserCenterPlayListMainFragment.this.multiFragment == null && UserCenterPlayListMainFragment.this.pageType == 2) {
                    UserCenterPlayListMainFragment.this.pageType = 0;
                }
                UserCenterPlayListMainFragment.this.getSwipeDelegate().setCurrentItem(UserCenterPlayListMainFragment.this.pageType, false);
            }
        });
    }

    /**
     * Delegates are enabled and initialised before initSwipeTabs and the title calls use them.
     */
    private void initViews(Bundle bundle) {
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        initSwipeTabs(bundle);
        getTitleDelegate().setTitle(getIdentifier());
        getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Title clicks are forwarded only while the collected tab, index 1, is showing.
                if (UserCenterPlayListMainFragment.this.mCurrentPage != 1 || UserCenterPlayListMainFragment.this.favFragment == null) {
                    return;
                }
                UserCenterPlayListMainFragment.this.favFragment.onTitleBarClicked();
            }
        });
        // Search is turned on only when the page opens on the collected tab.
        if (this.pageType == 1) {
            getTitleDelegate().setSearchEnabled(true);
        }
        // The button found by this id asks the presenter to add a playlist, passing a source
        // label; nothing happens before the presenter exists.
        View findViewById = findViewById(com.zaltatro.common.R.id.common_title_bar_btn_playlist_search);
        if (findViewById != null) {
            PlayerUtils.showViews(new View[]{findViewById});
            findViewById.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    if (UserCenterPlayListMainFragment.this.presenter != null) {
                        UserCenterPlayListMainFragment.this.presenter.addPlaylist("个人中心-更多歌单");
                    }
                }

                @Override
                public void onClick(View view) {
                    // Click tracking errors are swallowed so the click handler still runs.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable unused) {
                    }
                    handleClick(view);
                }
            });
        }
    }

    /**
     * Missing keys give page 0, user id 0 and an empty name; a missing list reads as null.
     */
    private void readArguments() {
        this.pageType = getArguments().getInt("default_page", 0);
        this.myPlaylists = getArguments().getParcelableArrayList("play_list_data_min");
        this.favPlaylists = getArguments().getParcelableArrayList("play_list_data_fav");
        this.multiPlaylists = getArguments().getParcelableArrayList("play_list_data_multi");
        this.userId = getArguments().getLong("extra_userid", 0L);
        this.userName = getArguments().getString("extra_name", "");
    }

    /**
     * A failed registration is only logged, so the page still opens without playlist events.
     */
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(this.logoutReceiver, intentFilter);
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int i10) {
    }

    @Override
    public boolean isCurrentPage(int i10) {
        return this.mCurrentPage == i10;
    }

    @Override
    public void onPageReselected(int i10) {
        // Same bounds guard as selectPage; reselecting reports exposure with false, while the
        // first selection uses true.
        if (i10 < 0 || i10 >= this.mChildFragments.size() || this.mChildFragments.get(i10) == null) {
            return;
        }
        this.mChildFragments.get(i10).reportExposure(false);
    }

    @Override
    public void updateTitleBarStyle(int i10, boolean z10) {
        // The title icon marks a collected list that holds both special and normal playlists;
        // i10 is the list page's sort mode, which the title bar does not show.
        if (getTitleDelegate() == null) {
            return;
        }
        getTitleDelegate().setTitleImageVisible(z10);
    }

    /**
     * Named for EventBus's main-thread delivery. Events for any other user id are ignored.
     */
    public void onEventMainThread(PlaylistsEvent playlistsEvent) {
        if (playlistsEvent.getUserId() != this.userId) {
            return;
        }
        GuestSongListPresenter guestSongListPresenter = this.presenter;
        // Registration runs before initPlayListLoader in onViewCreated, so an event can arrive
        // while the presenter is still null.
        if (guestSongListPresenter != null) {
            // Created, collected and subscribed lists map to the created, collected and multi
            // slots in that order.
            guestSongListPresenter.updatePlaylists(playlistsEvent.getCreatedPlaylists(), playlistsEvent.getCollectedPlaylists(), playlistsEvent.getSubscribedPlaylists());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.user_center_playlist_main_fragment, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the logout receiver that onViewCreated registered.
        BroadcastReceiver broadcastReceiver = this.logoutReceiver;
        if (broadcastReceiver != null) {
            BroadcastHelper.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a rebuilt view registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageScrolled(int i10, float f10, int i11) {
    }

    @Override
    public void onPageSelected(int i10) {
        // Tracking errors are ignored so page selection still happens.
        try {
            DataCollector.getInstance().trackPageSelected((Object) this);
        } catch (Throwable unused) {
        }
        selectPage(i10);
    }

    /**
     * After a restore (non-null bundle) it reuses the child that the fragment manager kept under
     * the tag. Otherwise it makes a new child with a copy of this fragment's arguments. Either way
     * the list type and callback are set, the child is appended, and it is stored in the field for
     * its type. Example: type 1 with tag "fg_tag_fav_playlist" becomes favFragment and the second
     * entry.
     */
    public UserCenterPlayListMoreChlidFragment getOrCreateChildFragment(int i10, Bundle bundle, String str) {
        UserCenterPlayListMoreChlidFragment userCenterPlayListMoreChlidFragment = null;
        if (bundle != null) {
            userCenterPlayListMoreChlidFragment = (UserCenterPlayListMoreChlidFragment) getChildFragmentManager().findFragmentByTag(str);
        }
        if (userCenterPlayListMoreChlidFragment == null) {
            userCenterPlayListMoreChlidFragment = new UserCenterPlayListMoreChlidFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putAll(getArguments());
            if (userCenterPlayListMoreChlidFragment.getArguments() != null) {
                userCenterPlayListMoreChlidFragment.getArguments().clear();
            }
            userCenterPlayListMoreChlidFragment.setArguments(bundle2);
        }
        userCenterPlayListMoreChlidFragment.setListType(i10);
        userCenterPlayListMoreChlidFragment.setCallback(this);
        this.mChildFragments.add(userCenterPlayListMoreChlidFragment);
        this.pageIndex++;
        if (i10 == 0) {
            this.myFragment = userCenterPlayListMoreChlidFragment;
        } else if (i10 == 1) {
            this.favFragment = userCenterPlayListMoreChlidFragment;
        } else if (i10 == 2) {
            this.multiFragment = userCenterPlayListMoreChlidFragment;
        }
        return userCenterPlayListMoreChlidFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Order matters: the arguments feed the tabs, the tabs must exist before the presenter
        // binds to them, and the receiver and event bus are registered before the presenter.
        readArguments();
        initViews(bundle);
        registerLogoutReceiver();
        registerEventBus();
        initPlayListLoader();
    }

    @Override
    public String getIdentifier() {
        // The signed-in user's own page gets a fixed title. Other users get their name with a
        // suffix, or a generic title when the name is empty.
        if (this.userId == UserPrefs.getValidUserId()) {
            return "我的歌单";
        }
        return TextUtils.isEmpty(this.userName) ? "歌单" : this.userName + "的歌单";
    }

    /**
     * Records the page first, then ignores an index outside the child list or a null child.
     * Otherwise it updates the child's callback state, and only the very first such selection
     * reports exposure with true.
     */
    public void selectPage(int i10) {
        this.mCurrentPage = i10;
        if (i10 < 0 || i10 >= this.mChildFragments.size() || this.mChildFragments.get(i10) == null) {
            return;
        }
        this.mChildFragments.get(i10).updateCallbackState();
        if (!this.firstLoaded) {
            this.firstLoaded = true;
            this.mChildFragments.get(i10).reportExposure(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Called from the presenter's showContent; calls refreshAdapter on each non-null child.
     */
    private void reloadChildFragments() {
        ArrayList<UserCenterPlayListMoreChlidFragment> arrayList = this.mChildFragments;
        if (arrayList != null) {
            Iterator<UserCenterPlayListMoreChlidFragment> it = arrayList.iterator();
            while (it.hasNext()) {
                UserCenterPlayListMoreChlidFragment next = it.next();
                if (next != null) {
                    next.refreshAdapter();
                }
            }
        }
    }
}
