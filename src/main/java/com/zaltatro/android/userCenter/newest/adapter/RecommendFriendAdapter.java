/*
 * Lists recommended users in a RecyclerView and also serves as the presenter-facing view of
 * InviteContract, so the contact presenter drives it through the interface methods.
 * setRecommendData filters the incoming config into items, capped at maxCount. Rows are bound by
 * ContactInviteViewHolder. Rows leave the list through updateContact, deleteItem and
 * deleteItemById. Removals notify the removed row and then every row after it. When the list
 * becomes empty, a CountEvent(1) is posted on the default EventBus.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.holder.ContactInviteViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.CountEvent;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.contact.ContactInvitePresenter;
import com.zaltatro.android.userCenter.protocol.RecommendFriendCloseProtocol;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecommendFriendAdapter extends RecyclerView.Adapter implements InviteContract.FriendView {

    private LayoutInflater inflater;
    private ContactInvitePresenter contactPresenter;

    @Override
    public void setPresenter(InviteContract.InviteItem o) {
        onRecommendEvent(o);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemHolder((ContactInviteViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Defers to the fragment's first start; this does nothing while no fragment is set.
     */
    @Override
    public void showInitLoading() {
        if (fragment != null)
            fragment.waitForFragmentFirstStart();
    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void showNetworkError() {
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return fragment;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(fragment.getContext(), msg);
    }

    @Override
    public void refreshList() {
    }

    @Override
    public void updateContact(LocalContactEntity entity) {
        // Removes the first row whose next user's uid equals the contact's registered id.
        if (entity == null)
            return;
        ContactRegisterUserEntity kgUser = entity.getKgUser();
        if (items != null && kgUser != null) {
            for (int i = 0; i < items.size(); i++) {
                MsgFilterConfig.MsgFilterItem itemA = items.get(i);
                if (itemA != null && itemA.getNext() != null && itemA.getNext().getUid() == kgUser.getKgId()) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    // Rows after the removed one are re-notified so that they rebind with their
                    // new positions. Example: removing index 1 from 5 rows leaves 4, and rows 1 to
                    // 3 are re-notified; removing the last row skips this.
                    if (i != items.size())
                        notifyItemRangeChanged(i, items.size() - i);
                    break;
                }
            }
        }
        // Posted whenever the list ends up empty, even if this call removed nothing.
        if (items != null && items.isEmpty())
            EventBus.getDefault().post(new CountEvent(1));
    }

    @Override
    public void onFollowAllSuccess(int code) {
        ToastUtils.showToast(fragment.getContext(), "关注成功");
    }

    @Override
    public void showRefreshView() {
        contactPresenter.openFriendSearchPage(fragment, FROME);
    }

    @Override
    public void hideEmptyView() {
        contactPresenter.onPermissionDenied();
    }

    @Override
    public void refreshOnLogin() {

    }

    /**
     * Upper bound on rows kept by setRecommendData.
     */
    private final int maxCount = 15;

    private DelegateFragment fragment;
    private MsgFilterConfig recommendData;
    /**
     * Filtered copy of the config's items; it is null until setRecommendData first receives data.
     */
    private ArrayList<MsgFilterConfig.MsgFilterItem> items;

    private MsgFilterConfig.MsgFilterItem getItemAt(int position) {
        recommendData.getItems();
        // Positions outside items give null.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public RecommendFriendAdapter(DelegateFragment fragment, ContactInvitePresenter presenter) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
        this.contactPresenter = presenter;
    }

    /**
     * A null config leaves items as they are and only refreshes the list. A non-null config
     * replaces items with a filtered copy.
     */
    public void setRecommendData(MsgFilterConfig recommendData) {
        if (recommendData != null) {
            if (this.items == null)
                this.items = new ArrayList<>();
            else
                this.items.clear();
            this.recommendData = recommendData;
            ArrayList<MsgFilterConfig.MsgFilterItem> origiDatas = this.recommendData.getItems();
            if (origiDatas != null) {
                int count = 0;
                for (int i = 0; i < origiDatas.size(); i++) {
                    MsgFilterConfig.MsgFilterItem next = origiDatas.get(i);
                    // Items of type 1 or 2 are dropped. Every other item is kept until maxCount
                    // rows are collected.
                    if (next.getType() != 1 && next.getType() != 2) {
                        this.items.add(next);
                        if (++count >= maxCount)
                            break;
                    } else {
                        // Dropped items are also removed from the config's own list. The i-- makes
                        // the loop recheck the item that shifts into slot i. Example: types [1, 3,
                        // 2, 4] leave both lists as [3, 4]. Items after the break are not
                        // examined.
                        origiDatas.remove(i);
                        i--;
                    }
                }
                // Statistics are reported at most once per adapter instance: the first time the
                // filtered list is non-empty.
                if (!items.isEmpty() && !statsReported) {
                    statsReported = true;
                    EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.BW);
                    easyTraceTask.setFo(FROME);
                    if (easyTraceTask.getmItem() != null) {
                        easyTraceTask.getmItem().setSource(FROME);
                    }
                    StatisticsReporter.report(easyTraceTask);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Source tag passed to the statistics task and to the friend search page.
     */
    public static final String FROME = "个人主页（客态）";
    private boolean statsReported = false;

    @Override
    public void updateRecFriendInfo(MsgFilterConfig data) {
    }

    @Override
    public void updateFollowStatus(HashMap<Long, KtvOpusMessage> data) {
    }

    /**
     * Positions out of range and null items are ignored.
     */
    @Override
    public void deleteItem(final int position) {
        if (items != null && position >= 0 && position < items.size()) {
            final MsgFilterConfig.MsgFilterItem item = items.get(position);
            if (item == null) {
                return;
            }
            // Types 5 and 6 are removed locally without any request.
            if (item.getType() == 5 || item.getType() == 6) {
                items.remove(position);
                notifyItemRemoved(position);
                if (position != items.size())
                    notifyItemRangeChanged(position, items.size() - position);
                if (items.isEmpty()) {
                    EventBus.getDefault().post(new CountEvent(1));
                }
            } else {
                if (item.getNext() == null) {
                    return;
                }
                long anchorId = item.getNext().getUid();
                // Other types need a server call. It runs on the IO scheduler, and its result is
                // delivered on the main thread before items is touched.
                new RecommendFriendCloseProtocol().closeRecommendFriend(UserPrefs.getValidUserId(), anchorId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RecommendFriendCloseProtocol.SetDataResult>() {
                            @Override
                            public void call(RecommendFriendCloseProtocol.SetDataResult result) {
                                // Only error code 0 counts as success; any other result and any
                                // thrown error show the failure toast, and the row stays.
                                if (result != null && result.getError_code() == 0) {
                                    ToastUtils.showToastMessage(fragment.getContext(),
                                            "将不再为你推荐该用户");
                                    // The row is looked up again because items can change while
                                    // the request is pending.
                                    int index = items.indexOf(item);
                                    if (index >= 0) {
                                        items.remove(index);
                                        notifyItemRemoved(index);
                                        if (index != items.size())
                                            notifyItemRangeChanged(index, items.size() - index);
                                    }
                                    if (items.isEmpty()) {
                                        EventBus.getDefault().post(new CountEvent(1));
                                    }
                                } else {
                                    ToastUtils.showToastMessage(fragment.getContext(), "删除失败，请稍后重试");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                ToastUtils.showToastMessage(fragment.getContext(), "删除失败，请稍后重试");
                            }
                        });
            }
        }
    }

    /**
     * Removes at most one row: the first whose next user's uid matches anchorId. It posts
     * CountEvent(1) when the list ends up empty.
     */
    @Override
    public void deleteItemById(long anchorId) {
        if (items != null && !items.isEmpty()) {
            for (int position = 0; position < items.size(); position++) {
                MsgFilterConfig.MsgFilterItem item = items.get(position);
                if (item != null && item.getNext() != null && item.getNext().getUid() == anchorId) {
                    items.remove(position);
                    notifyItemRemoved(position);
                    if (position != items.size())
                        notifyItemRangeChanged(position, items.size() - position);
                    break;
                }
            }
        }
        if (items != null && items.isEmpty()) {
            EventBus.getDefault().post(new CountEvent(1));
        }
    }

    public void onRecommendEvent(InviteContract.InviteItem ev) {
    }

    public ContactInviteViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The fixed number and the views are handed to the holder; the layout is inflated without
        // a parent.
        ContactInviteViewHolder holder = new ContactInviteViewHolder(inflater.inflate(
                R.layout.bhz, null), fragment, contactPresenter, 48);
        holder.getRootLayout().setBackground( fragment.getResources().getDrawable(R.drawable.ar7));
        return holder;
    }

    public void bindItemHolder(ContactInviteViewHolder holder, int position) {
        if (null == holder)
            return;
        holder.bind(getItemAt(position), null, position);
    }

    @Override
    public int getItemCount() {
        // Zero until setRecommendData has received data.
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public void showContacts(List<LocalContactEntity> data) {

    }

    @Override
    public void contactsHasNoPeople() {

    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showBottomView() {

    }

    public ArrayList<MsgFilterConfig.MsgFilterItem> getItems() {
        return items;
    }
}
