/*
 * Shared base for the singer-detail presenters: it keeps the fragment and its context, the viewed
 * user and source identifiers, a change listener, and the Rx subscriptions that subclasses
 * register. Subclasses fill their items, call notifyListener, and call unsubscribeAll when torn
 * down. It also wraps a per-group key-value store for small cached values. It builds
 * click-tracking events stamped with the source id and the fragment's source path.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailIndexFragment;
import com.zaltatro.android.userCenter.guesthead.GuestHeadView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class SingerBasePresenter extends SingerBasePresenter2
{
    /**
     * Subclasses add each Subscription here, and unsubscribeAll cancels them and clears the list.
     */
    protected List<rx.Subscription> subscriptions =
            new ArrayList<>();

    protected DelegateFragment fragment; // delegate fragment
    protected Context context;

    /**
     * Set through setUser. It is compared against the logged-in user id to tell whether the page
     * shows the current user's own profile.
     */
    protected long userId;
    protected String userName;

    protected long sourceId;
    protected String sourceName;
    protected String sourceExtra;

    /**
     * The context is taken once here, so a null fragment fails at this line.
     */
    public SingerBasePresenter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    public void setUser(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public void setSource2(long sourceId, String sourceName, String sourceExtra) {
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.sourceExtra = sourceExtra;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceExtra() {
        return sourceExtra;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Subscriptions that have already finished are skipped, and the list is then emptied, so a
     * second call does nothing.
     */
    public void unsubscribeAll() {
        for (rx.Subscription s : subscriptions) {
            if (!s.isUnsubscribed())
                s.unsubscribe();
        }
        subscriptions.clear();
    }

    /**
     * True when no user is logged in or when the logged-in user differs from the one set here. A
     * logged-in id of 7 with userId 7 gives false, and with userId 9 gives true.
     */
    protected boolean shouldRefresh() {
        if (!UserPrefs.hasValidUser())
            return true;

        return UserPrefs.getValidUserId() != userId;
    }

    private Callback listener;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * 异步保存数据
     */
    public void saveKeyValue(final String group, final String key, final String value) {
        // The write runs on the background executor and the method returns at once, so a
        // getKeyValue issued right after may still read the old value.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KeyValueStore.getInstance(context, group).put(key, value);
            }
        });
    }

    /**
     * 读取数据<br/>
     * <p>此处执行在具体的后台线程</p>
     */
    public String getKeyValue(String group, String key) {
        // Reads synchronously from the same group-scoped store that saveKeyValue writes.
        return KeyValueStore.getInstance(context, group).get(key);
    }

    public GuestHeadView getGuestHead() {
        // Only a SingerDetailIndexFragment supplies the guest head. Any other fragment, or none,
        // gives null, so callers must check the result.
        if (fragment != null && fragment instanceof SingerDetailIndexFragment) {
            return ((SingerDetailIndexFragment) fragment).getShareHelper();
        }
        return null;
    }

    public interface Callback {
        void onChanged();
    }

    protected void reportEvent(EasyTraceEvent event) {
        EasyTraceTask task = new EasyTraceTask(event);

        task.setSvar2(String.valueOf(getSourceId()));
        // getSourcePath is called on the fragment without a null check, so reporting needs a
        // non-null fragment.
        task.setSource(fragment.getSourcePath());

        StatisticsReporter.report(task);
    }

    /**
     * Every other reportClick, reportItemClick and reportMore overload funnels into this method.
     * absSvar5 is set only when it is not blank, and absSvar6 gets the fixed label only when more
     * is true.
     */
    protected void reportClick(String absSvar3, String absSvar5, boolean more) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.SINGER_DETAIL_MODULE_CLICK);

        task.setSvar2(String.valueOf(getSourceId()));
        task.setAbsSvar3(absSvar3);
        task.setSource(fragment.getSourcePath());

        if (!StringUtils.isBlank(absSvar5)) {
            task.setAbsSvar5(absSvar5);
        }
        if (more) {
            task.setAbsSvar6("更多");
        }

        StatisticsReporter.report(task);
    }

    /**
     * Numeric ids are turned into text with String.valueOf, so 42 becomes "42".
     */
    protected void reportClick(String absSvar3, int absSvar5) {
        reportClick(absSvar3, String.valueOf(absSvar5), false);
    }

    protected void reportClick(String absSvar3, long absSvar5) {
        reportClick(absSvar3, String.valueOf(absSvar5), false);
    }

    protected void reportClick(String absSvar3, String absSvar5) {
        reportClick(absSvar3, absSvar5, false);
    }

    protected void reportClick(String absSvar3, boolean more) {
        reportClick(absSvar3, null, more);
    }

    /**
     * The item variants report nothing for a null title item and otherwise use its title as
     * absSvar3.
     */
    protected void reportItemClick(EqTitleItem titleItem, String absSvar5) {
        if (titleItem != null) {
            reportClick(titleItem.getTitle(), absSvar5);
        }
    }

    protected void reportItemClick(EqTitleItem titleItem, int absSvar5) {
        if (titleItem != null) {
            reportClick(titleItem.getTitle(), absSvar5);
        }
    }

    protected void reportItemClick(EqTitleItem titleItem, long absSvar5) {
        if (titleItem != null) {
            reportClick(titleItem.getTitle(), absSvar5);
        }
    }

    protected void reportItemClick(EqTitleItem titleItem, boolean more) {
        if (titleItem != null) {
            reportClick(titleItem.getTitle(), more);
        }
    }

    /**
     * Reports a "more" click without an absSvar5 value.
     */
    protected void reportMore(String absSvar3) {
        reportClick(absSvar3, null, true);
    }

    protected void reportMoreItem(EqTitleItem titleItem) {
        if (titleItem != null) {
            reportMore(titleItem.getTitle());
        }
    }

}
