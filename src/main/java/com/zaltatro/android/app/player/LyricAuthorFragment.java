/*
 * Lists the authors of a song's lyric versions, which arrive in the fragment arguments along with
 * a lyric id and a user id. The beans are sorted by their time string with the latest first.
 * Repeated entries for one author are then collapsed into a single row, and every distinct
 * position of that author is gathered into a map that the adapter receives as badges. The row
 * whose user id matches the argument is marked selected. A logged-out visitor is traced and, when
 * a config flag (default true) allows it, sent to login while this page pops itself after 500 ms.
 * A row click checks network and online state, traces the event and opens that author's profile.
 */
package com.zaltatro.android.app.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.adapter.LyricAuthorAdapter;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LyricAuthorFragment extends DelegateFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private LyricAuthorAdapter adapter;
    private ArrayList<LyricAuthorBean> authorList;
    private String lyricId, userId;
    private HashMap<String, List<Integer>> authorPositions = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bv5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three calls below mutate this same list, and their order matters: sorting first
        // means that the first entry kept for each author during de-duplication is its newest one,
        // and the list view then gets the de-duplicated rows.
        authorList = getArguments().getParcelableArrayList("key_lyric_author_list");
        lyricId = getArguments().getString("key_lyric_id");
        userId = getArguments().getString("key_user_id");
        sortAuthors();
        buildAuthorPositions();
        initListView(view);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackEnabled(true);
        getTitleDelegate().setTitle("歌词来源");
        getTitleDelegate().setRightIconVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!UserPrefs.hasValidUser()) {
            StatisticsReporter.trace(EasyTraceKeys.LYRIC_AUTHOR_UNLOGGED);
            if (ConfigManager.getInstance().getBoolean(AppConstants.LYRIC_AUTHOR_LOGIN_GUIDE, true)) {
                KGSystemUtil.startLoginFragment(getContext(), false, "个人中心客态");
                // The pop is deferred by 500 ms and delivered on the main thread, after the login
                // screen has already been started.
                Observable.just((Object) null).delay(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                getDelegate().popToPrevious(getDelegate().getPreviousFragment(), false);
                            }
                        });
            }
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    private void initListView(View view) {
        listView = view.findViewById(android.R.id.list);
        adapter = new LyricAuthorAdapter(this);
        adapter.setBadgeMap(authorPositions);
        adapter.setData(authorList);
        // The selected index is computed after de-duplication, so it matches adapter rows; -1
        // means no row belongs to userId.
        adapter.setSelectedPosition(findUserPosition());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * A linear scan that returns the first index whose user id equals userId, or -1 when none
     * does.
     */
    private int findUserPosition() {
        for (int i = 0; i < authorList.size(); i++) {
            if (authorList.get(i).getUserId().equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    // 按歌词时间降序排列
    private void sortAuthors() {
        Collections.sort(authorList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((LyricAuthorBean) o1, (LyricAuthorBean) o2);
            }

            private int compare(LyricAuthorBean t1, LyricAuthorBean t2) {
                // Identical strings compare equal. Otherwise t1 sorts first (-1) when it parses
                // later, so the list runs newest to oldest. Strings that parse to the same minute,
                // or that both fail to parse, also give 0.
                if (t1.getTime().equals(t2.getTime())) {
                    return 0;
                }
                if (isDateAfter(t1.getTime(), t2.getTime())) {
                    return -1;
                }
                return isDateAfter(t2.getTime(), t1.getTime()) ? 1 : 0;
            }
        });
    }

    /**
     * Collapses duplicate authors in place, keeping the earliest index for each, and maps every
     * author id to its distinct positions. Example with [A:1, B:2, A:3, B:2]: i=0 maps A to [1];
     * j=3 maps B to [2]; j=2 adds 3 to A and removes that entry; j=1 finds 2 already in B. At i=1,
     * B is reset to [2], and j=2 adds nothing but is removed. The result is the list [A:1, B:2]
     * with A mapped to [1,3] and B to [2]. An empty list leaves the map empty.
     */
    private void buildAuthorPositions() {
        // A single entry never enters the loop below, so its one position is mapped here.
        if (authorList.size() == 1) {
            String authorId = authorList.get(0).getUserId();
            int position = authorList.get(0).getPosition();
            authorPositions.put(authorId, new ArrayList<Integer>(Arrays.asList(position)));
            return;
        }

        // The bound is re-read on each pass because the inner loop removes entries and the list
        // shrinks.
        for (int i = 0; i < authorList.size() - 1; i++) {
            String authorId = authorList.get(i).getUserId();
            int position = authorList.get(i).getPosition();
            // This put replaces any list built for the author earlier in the inner branch. That is
            // harmless, because none of its entries lie before i and every later duplicate is
            // gathered again below.
            authorPositions.put(authorId, new ArrayList<Integer>(Arrays.asList(position)));
            // Walking from the end backwards means that removing index j does not shift the
            // indices still to be visited.
            for (int j = authorList.size() - 1; j > i; j--) {
                if (authorId.equals(authorList.get(j).getUserId())) {
                    // A duplicate's position is added only if it differs from the kept one and is
                    // not already listed; the duplicate row is removed either way.
                    if (position != authorList.get(j).getPosition() && !authorPositions.get(authorId).contains(authorList.get(j).getPosition())) {
                        authorPositions.get(authorId).add(authorList.get(j).getPosition());
                    }
                    authorList.remove(j);
                } else {
                    // Other authors get their positions recorded here too, which is how the last
                    // surviving row, never reached as i, still gets a map entry.
                    String innerAuthorId = authorList.get(j).getUserId();
                    int innerPosition = authorList.get(j).getPosition();
                    if (authorPositions.get(innerAuthorId) == null) {
                        authorPositions.put(innerAuthorId, new ArrayList<Integer>(Arrays.asList(innerPosition)));
                    } else if (!authorPositions.get(innerAuthorId).contains(innerPosition)) {
                        authorPositions.get(innerAuthorId).add(innerPosition);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when A is strictly later than B at minute precision, using the pattern
     * yyyy/MM/dd HH:mm. A string that fails to parse is logged and treated as Long.MIN_VALUE, so
     * it is never after anything and it sorts last.
     */
    public boolean isDateAfter(String lyricTimeA, String lyricTimeB) {
        boolean lyricA = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date dateA = null, dateB = null;
        try {
            dateA = sdf.parse(lyricTimeA);
        } catch (ParseException e) {
            DebugLog.e(e);
            dateA = new Date(Long.MIN_VALUE);
        }
        try {
            dateB = sdf.parse(lyricTimeB);
        } catch (ParseException e) {
            DebugLog.e(e);
            dateB = new Date(Long.MIN_VALUE);
        }
        if (dateA.getTime() > dateB.getTime()) {
            lyricA = true;
        } else {
            long timeA = dateA.getTime();
            long timeB = dateB.getTime();
            long b = timeA < timeB ? -1 : timeA == timeB ? 0 : 1;
            lyricA = false;
        }
        return lyricA;
    }

    public void onAuthorItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The network check runs before the online-mode check; each shows its own feedback and
        // stops the click.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }

        // A null item makes the click a no-op, and nothing is traced.
        LyricAuthorBean data = adapter.getItem(position);
        if (data == null) return;
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_AUTHOR_ITEM_CLICK)
                .setSn(PlaybackServiceUtil.getDisplayName())
                .setSh(PlaybackServiceUtil.getCurrentHash())
                .setFo("/播放页/歌词评分/历史版本记录/") // 页面路径
                .setKid(lyricId));
        // The author's string id is parsed to a long, with 0 passed as the fallback value.
        NavigationUtils.openUserProfile(this, StringUtils.parseLong(data.getUserId(), 0L), 0);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Skin changes can arrive before the list is set up, hence the null guard; the redraw lets
        // rows pick up the new skin.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        try {
            // Tracking failures are swallowed so that the click handling below always runs.
            DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable throwable) {
        }

        onAuthorItemClick(parent, view, position, id);
    }
}
