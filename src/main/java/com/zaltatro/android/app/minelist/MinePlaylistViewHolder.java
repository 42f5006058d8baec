/*
 * Binds one section header of the "mine" playlist list (the item view is a MineListTitleLayout)
 * and handles its buttons. The layout reports button taps to onItemClick by view id, and
 * onItemClick sends each one to create, import, search, split, program management or the "more"
 * dialog. The "more" dialog rebuilds a single shared Menu to match the bound state's stateCode (1
 * and 2 get different items), and the chosen item comes back through handleMenuItem. The optional
 * listeners are set from outside: the row click listener receives the last bound state, and an
 * action listener, when present, takes over playlist creation completely.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.minelist.widget.MineListTitleLayout;
import com.zaltatro.android.app.navigation.minetab.MineTabStatistics;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.CloudSyncNotifier;
import com.zaltatro.android.mymusic.playlist.MyPlaylistSortFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.event.LoginRequiredEvent;
import com.zaltatro.android.mymusic.program.nav.MyProgramMgrFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.mymusic.cloudtool.ListTypeCode;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import java.util.ArrayList;

public class MinePlaylistViewHolder extends KGRecyclerView.ViewHolder implements MineListTitleLayout.ItemClickListener {

    /**
     * Used as the order of the create entry; the other entries also pass order 0.
     */
    private static final int MENU_OWN_PLAYLIST_CREATE_NEW_PLAYLIST = 0;

    private Context context;
    private MineListTitleLayout titleLayout;
    /**
     * One Menu is shared by every dialog this holder opens, and it is cleared and refilled before
     * each one is shown.
     */
    private Menu menu;
    private OnPlaylistClickListener clickListener;
    private OnPlaylistActionListener actionListener;
    private OnSplitClickListener splitListener;
    private DelegateFragment fragment;
    //防重复点击
    private long lastClickTime;
    /**
     * The state from the latest bind; the row click listener reads it at click time, so it always
     * forwards the current item, not the one present when the listener was set.
     */
    private ListState item;

    /**
     * The item view must itself be a MineListTitleLayout, and registering this holder on it is
     * what sends its button taps to onItemClick.
     */
    public MinePlaylistViewHolder(View view, DelegateFragment fragment) {
        super(view);
        this.fragment = fragment;
        this.context = fragment.getContext();
        titleLayout = (MineListTitleLayout) view;
        titleLayout.setItemClickListener(this);
        this.menu = DisplayUtil.createMenu(context);
    }

    public void setClickListener(OnPlaylistClickListener clickListener) {
        this.clickListener = clickListener;
        if (titleLayout != null) {
            // The listener is attached only once a click listener is supplied; until then, row
            // taps do nothing here.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Failures from data collection are swallowed so that the click is still
                        // forwarded.
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable t) {

                    }
                    handleClick(v);
                }

                public void handleClick(View v) {
                    clickListener.onClick2(item);
                }
            });
        }
    }

    /**
     * The position is not used; only the state is kept and pushed into the layout.
     */
    public void bind(ListState item, int position) {
        this.item = item;
        titleLayout.setData(item);
    }

    public void setSplitListener(OnSplitClickListener splitListener) {
        this.splitListener = splitListener;
    }

    public void setActionListener(OnPlaylistActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A null state opens nothing. The menu has to be filled, by the switch below, before the
     * dialog is built and given the adapter.
     */
    private void showMoreDialog(final ListState state) {
        if (state == null) {
            return;
        }
        ListMoreDialog.ListMoreAdapter adapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View v) {
                handleMenuItem(state, item, v);
            }
        });
        String menuSubTitle = state.subtitle;

        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_LIST_TITLE_CLICK);
        // Only codes 1 and 2 rebuild the menu and send a report; for any other code the menu keeps
        // whatever the previous call left in it, and that is empty at first.
        switch (state.stateCode) {
            case 1:
                easyTraceTask.setSvar1("功能菜单");
                easyTraceTask.setFt("自建歌单");
                StatisticsReporter.report(easyTraceTask);

                showOwnPlaylistMenu();
                break;
            case 2:
                easyTraceTask.setSvar1("功能菜单");
                easyTraceTask.setFt("收藏歌单");
                StatisticsReporter.report(easyTraceTask);

                // The favorites subtitle is worked out instead of taken from state.subtitle, for
                // example itemCount 3 plus pageSize 2 gives "5".
                menuSubTitle = String.valueOf(state.itemCount + state.pageSize);
                showFavoriteMenu();
                break;
        }
        ListMoreDialog menuListDialog = new ListMoreDialog(context, adapter);

        adapter.setMenu(menu);
        menuListDialog.setTitleText(state.title);

        // The subtitle line appears only when there is a count text, and a unit suffix is added to
        // it.
        if (!TextUtils.isEmpty(menuSubTitle)) {
            menuListDialog.setSubTitleText(menuSubTitle + "个");
        }
        menuListDialog.show();
    }

    private void showOwnPlaylistMenu() {
        menu.clear();
        menu.add(0, com.zaltatro.common.R.id.kg_navigation_list_more_create, MENU_OWN_PLAYLIST_CREATE_NEW_PLAYLIST, com.zaltatro.common.R.string.kg_my_playlist_create_new_playlist)
                .setIcon(R.drawable.er9);
        menu.add(0, com.zaltatro.common.R.id.kg_navigation_list_more_manager, 0, com.zaltatro.common.R.string.kg_navigation_list_more_manager)
                .setIcon(R.drawable.era);
        menu.add(0, com.zaltatro.common.R.id.kg_navigation_list_more_import, 0, com.zaltatro.common.R.string.kg_navigation_list_more_import)
                .setIcon(R.drawable.er_);
        menu.add(0, com.zaltatro.common.R.id.kg_navigation_list_more_contribute, 0, com.zaltatro.common.R.string.kg_navigation_list_more_contribute)
                .setIcon(R.drawable.er8);
        menu.add(0, com.zaltatro.common.R.id.kg_navigation_list_more_recovery, 0, com.zaltatro.common.R.string.kg_navigation_list_more_recovery)
                .setIcon(com.zaltatro.common.R.drawable.kg_navigation_list_more_recovery);
    }

    private void showFavoriteMenu() {
        menu.clear();
        menu.add(0, com.zaltatro.common.R.id.kg_navigation_list_more_manager, 0, com.zaltatro.common.R.string.kg_navigation_list_more_manager2)
                .setIcon(R.drawable.era);
    }

    /**
     * Each menu entry is matched by resource id; ids with no case here do nothing.
     */
    private void handleMenuItem(final ListState state, MenuItem item, View v) {
        if (state == null) {
            return;
        }
        switch (item.getItemId()) {
            case com.zaltatro.common.R.id.kg_navigation_list_more_manager:
                final int stateCode = state.stateCode;
                // Management opens only when checkAvailable passes and only for state codes 1 and
                // 2; the code decides the playlist_type passed to the sort page.
                if (DisplayUtils.checkAvailable(context)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromMyTab", true);

                    if (stateCode == 1) {

                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MANAGE_PLAYLIST_CLICK).setFo("/我首页/自建歌单"));
                        bundle.putInt("playlist_type", 1);
                        // This writes into the host fragment's own arguments, so the fragment must
                        // have an arguments Bundle or the call fails.
                        fragment.getArguments().putString("key_custom_identifier", "我的tab");
                        fragment.startFragment(MyPlaylistSortFragment.class, bundle);
                    } else if (stateCode == 2) {
                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MANAGE_PLAYLIST_CLICK).setFo("/我首页/收藏歌单"));
                        bundle.putInt("playlist_type", 2);
                        fragment.startFragment(MyPlaylistSortFragment.class, bundle);
                    }
                }
                break;
            case com.zaltatro.common.R.id.kg_navigation_list_more_contribute:
                Bundle input2 = new Bundle();
                input2.putInt("key_entrance_source", 1);
                fragment.getArguments().putString("key_custom_identifier", "我的tab");
                fragment.getArguments().putBoolean("key_resume_page_identifier_append_title", true);
                // The report is sent asynchronously whenever the importable check finishes, and it
                // does not affect the navigation below; the result is cast to Boolean, so the
                // observable must emit one.
                PlaylistActions.hasImportablePlaylists().subscribe(new Action1() {
                    @Override
                    public void call(Object result) {
                        final Boolean hasImportable = (Boolean) result;
                        StatisticsReporter.report(
                                EasyTraceTask.create(fragment.getContext(), EasyTraceEvent.CONTRIBUTE_PLAYLIST_CLICK, "自建歌单菜单列表")
                                        .setFo("/我的tab/自建歌单")
                                        .setIvar1(String.valueOf(hasImportable ? 1 : 0)));
                    }
                });
                input2.putString("post_first_guide_url_fo", "/我的tab/自建歌单");
                // The post page opens from the callback, and only with the Bundle the guide step
                // hands back; the source page path is put into input2 first so the guide can read
                // it.
                PlaylistActions.showFirstGuideIfNeeded(fragment, input2, new PlaylistActions.BundleCallback() {
                    @Override
                    public void onBundle(Bundle bundle) {
                        PlaylistActions.startPostFragment(fragment, bundle);
                        PlaylistActions.reportGuideClick("/我的tab/自建歌单");
                    }
                });
                break;
            case com.zaltatro.common.R.id.kg_navigation_list_more_create:
                // Creation from the menu passes false, so the title-click report in createPlaylist
                // is sent only from the title button.
                createPlaylist(state, false);
                break;
            case com.zaltatro.common.R.id.kg_navigation_list_more_recovery:
                String fo = "/我首页/自建歌单";
                // Every code other than 1 takes the favorites path, code 3 included.
                if (state.stateCode != 1) {
                    fo = "/我首页/收藏歌单";
                }
                NavigationUtils.startResumePlaylistFragment(fragment, fo, fo + "/恢复歌单");
                break;
            case com.zaltatro.common.R.id.kg_navigation_list_more_import:
                PlaylistActions.showImportMenu(fragment, 1, false);
                break;
        }
    }

    private void createPlaylist(final ListState state, boolean isMenu) {
        // Taps within 1000 ms of the last accepted one are dropped; for example, an accepted tap
        // at 5000 ms blocks a tap at 5600 ms but allows one at 6000 ms. The time is stored before
        // any branch runs, so the listener, logged-in and login paths are all debounced.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // When an action listener is set it handles creation entirely, and no login check or cloud
        // call happens here.
        if (actionListener != null) {
            actionListener.onActionClick(state);
            return;
        }

        if (UserPrefs.hasValidUser()) {
            if (isMenu) {
                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_LIST_TITLE_CLICK);
                easyTraceTask.setSvar1("新建歌单");
                easyTraceTask.setFt("自建歌单");

                StatisticsReporter.report(easyTraceTask);
            }

            Initiator initiator = Initiator.create(fragment.getPageKey());
            // The new playlist starts with an empty song list; on success the callback tells
            // CloudSyncNotifier about the change with code 11 so that watchers can refresh.
            CloudPlaylistManager2.getInstance().createPlaylist(fragment.getContext(),
                    fragment, initiator, new ArrayList<Integer>(), context.getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_new_playlist_success_message), new ActionCallback() {
                        @Override
                        public void onAction() {
                            CloudSyncNotifier.getInstance().notifyChanged(11);
                        }
                    }, null, 1, new ListTypeCode(2), "我首页");

        } else {
            // With no valid user the login page opens instead, and a LoginRequiredEvent is posted
            // on the default EventBus.
            NavigationUtils.startLoginFragment(context, "收藏");
            EventBus.getDefault().post(new LoginRequiredEvent());
        }
    }

    private void openProgramManager(final ListState state) {
        if (state == null) {
            return;
        }
        // Only the state with code 3 opens the program manager, and only when checkAvailable
        // passes; any other code does nothing.
        if (state.stateCode == 3 &&
                DisplayUtils.checkAvailable(context)) {
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_LIST_TITLE_CLICK);
            easyTraceTask.setSvar1("管理歌单");
            easyTraceTask.setFt("我的订阅");
            StatisticsReporter.report(easyTraceTask);

            fragment.startFragment(MyProgramMgrFragment.class, null);
        }
    }

    @Override
    public void onItemClick(int viewId, ListState state) {
        // Taps are routed by the id of the button inside the title layout; unknown ids are
        // ignored.
        switch (viewId) {
            case R.id.icl:
                createPlaylist(state, true);
                break;
            case R.id.icq:
                PlaylistActions.showImportMenu(fragment, 1, false);

                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_LIST_TITLE_CLICK);
                easyTraceTask.setSvar1("导入歌单");
                easyTraceTask.setFt("自建歌单");
                StatisticsReporter.report(easyTraceTask);
                break;
            case R.id.icr:
                showMoreDialog(state);
                break;
            case com.zaltatro.common.R.id.btn_split:
                // The split tap is dropped when no split listener is set.
                if (splitListener != null) {
                    splitListener.onSplitClick(state);
                }
                break;
            case R.id.icm:
                //我的订阅-管理歌单
                openProgramManager(state);
                break;
            case com.zaltatro.common.R.id.mine_search_btn:
                String fo = "";
                String svar = "";
                // For codes other than 1 and 2, fo and svar stay empty, but the search still opens
                // and is still reported.
                if (state.stateCode == 1) {
                    fo = "我的tab-自建歌单";
                    svar = "自建歌单";
                } else if (state.stateCode == 2) {
                    fo = "我的tab-收藏歌单";
                    svar = "收藏歌单";
                }
                Bundle bundle = new Bundle();
                bundle.putInt("from", 3);
                bundle.putInt("source", 2);
                PlaylistActions.openPlaylistSearch(fragment, bundle, fo);
                MineTabStatistics.reportEventWithValue(svar, "搜索网络收藏歌单 ");
                break;
            case R.id.ics:
                // The secondary action also needs an action listener and has no fallback of its
                // own.
                if (actionListener != null) {
                    actionListener.onSecondaryActionClick(state);
                }
                break;
        }
    }

    public MineListTitleLayout getTitleLayout() {
        return titleLayout;
    }

    @Override
    public void refresh(Object data, int position) {
        // The cast requires the list adapter to bind a ListState to this holder.
        bind((ListState) data, position);
    }

    public interface OnPlaylistClickListener {
        void onClick2(ListState state);
    }

    /**
     * Setting this listener changes createPlaylist from its built-in cloud flow to onActionClick.
     */
    public interface OnPlaylistActionListener {
        void onActionClick(ListState state);

        void onSecondaryActionClick(ListState state);
    }

    public interface OnSplitClickListener {
        void onSplitClick(ListState state);
    }

}
