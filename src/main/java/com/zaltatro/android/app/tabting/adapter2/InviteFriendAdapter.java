/*
 * Shows recommended friends from a FriendRecommendModel in a KGRecyclerView and acts as the view
 * for a ContactInvitePresenter, which it creates and registers itself with. setDataSource keeps at
 * most 15 entries and writes that trimmed list back into the model, so the adapter and the model
 * start with equal lists. updateContact, deleteItemById, deleteItem and deleteItem's asynchronous
 * server reply each remove the matching entry from both lists. Those removal paths post
 * CountEvent(0) when the adapter's list ends up empty. Most other view callbacks do nothing; a few
 * forward to the fragment or presenter, or show a toast.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.holder.ContactInviteViewHolder;
import com.zaltatro.android.app.tabting.feed.model.FriendRecommendModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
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
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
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

/**
 * 好友推荐 Adapter
 */
public class InviteFriendAdapter extends KGRecyclerView.Adapter implements InviteContract.FriendView {
    private final int maxItems = 15;
    private ContactInvitePresenter contactHelper;
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    /**
     * Makes the statistics event fire only for the first non-empty data set given to this adapter
     * instance.
     */
    private boolean statsReported = false;
    /**
     * The adapter's own list of at most 15 entries; getFriends hands out this same list object.
     */
    private ArrayList<MsgFilterConfig.MsgFilterItem> friends;
    private TabModel dataSource;
    /**
     * Used only to count header rows, so that removal notices map list indices to recycler
     * positions; while it is unset the header count is taken as 0.
     */
    private KGRecyclerView recyclerView;

    public InviteFriendAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
        friends = new ArrayList<>();
        contactHelper = new ContactInvitePresenter(fragment, "航母首页");
        // Registers this adapter with the presenter, so the presenter's callbacks arrive through
        // the InviteContract.FriendView methods below.
        contactHelper.applyFilter(this);
    }

    public void setRecyclerView(KGRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int position) {
        // Every row uses one layout and holder type, and each holder also receives the shared
        // presenter so its row actions can reach it.
        KGRecyclerView.ViewHolder holder = new ContactInviteViewHolder(inflater.inflate(R.layout.bmg, null), fragment, contactHelper, 46);
        return holder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        ContactInviteViewHolder vHolder = (ContactInviteViewHolder) holder;
        vHolder.bind(getFriend(position), dataSource, position);
    }

    /**
     * 设置数据源
     * @param dataSource　数据源
     */
    public void setDataSource(TabModel dataSource) {
        // A null data source leaves the current list and model unchanged.
        if (friends == null || dataSource == null) {
            return;
        }
        this.dataSource = dataSource;
        List<MsgFilterConfig.MsgFilterItem> models = null;
        // Any other TabModel subtype leaves models null. The method then returns after storing the
        // data source but before clearing or refreshing the list.
        if (this.dataSource instanceof FriendRecommendModel) {
            FriendRecommendModel model = (FriendRecommendModel) this.dataSource;
            models = model.friends;
        }
        if (models == null) {
            return;
        }
        friends.clear();
        // Caps the copy at 15 entries. Example: 20 models give a count of 15, so entries 0 to 14
        // are copied, while 8 models are all copied.
        int count = models.size();
        if (count > 15)
            count = 15;
        for (int i = 0; i < count; i++) {
            friends.add(models.get(i));
        }
        // 用截取后的列表覆盖数据源，首次时上报统计
        if (models.size() > 0) {
            // After this the model's list holds exactly the entries in friends, in the same order,
            // which the removal paths rely on when they search both lists.
            models.clear();
            models.addAll(friends);
            if (!statsReported) {
                statsReported = true;
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.BW);
                task.setFo("航母首页");
                if (task.getmItem() != null) {
                    task.getmItem().setSource("航母首页");
                }
                StatisticsReporter.report(task);
            }
        }
        // Runs even when the model's list was empty, in which case the adapter now shows no rows.
        notifyDataSetChanged();
    }

    /**
     * 移除指定位置的 child
     */
    private void removeItem(int pos) {
        // Removes the entry from the adapter's list only; every caller also removes it from the
        // model's list itself.
        friends.remove(pos);
        // Shifts the list index by the header rows. Example: with 2 headers, removing index 3 is
        // notified at recycler position 5.
        int headerCount = recyclerView != null ? recyclerView.headerAreaCount() : 0;
        int startPos = pos + headerCount;
        notifyItemRemoved(startPos);
        // When the removed entry was not the last, the rows after it are notified as changed so
        // they rebind with their new positions. Example: 6 entries, remove index 3, 5 remain, and
        // the range starts at the shifted position with count 5 − 3 = 2.
        if (pos != friends.size()){
            notifyItemRangeChanged(startPos, friends.size() - pos);
        }
    }

    @Override
    public int getCount() {
        if (friends == null)
            return 0;
        return friends.size();
    }

    private MsgFilterConfig.MsgFilterItem getFriend(int position) {
        if (friends != null && position >= 0 && position < friends.size()) {
            return friends.get(position);
        }
        return null;
    }

    @Override
    public void showContacts(List<LocalContactEntity> localContacts) {
        // do nothing
    }

    @Override
    public void showInitLoading() {
        if (fragment != null) {
            fragment.waitForFragmentFirstStart();
        }
    }

    @Override
    public void showLoading() {
        // do nothing
    }

    @Override
    public void hideLoading() {
        // do nothing
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return fragment;
    }

    @Override
    public void showEmptyState() {
        // do nothing
    }

    @Override
    public void showNetworkError() {
        // do nothing
    }

    @Override
    public void showNoNetwork() {
        // do nothing
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(fragment.getContext(), msg);
    }

    @Override
    public void refreshOnLogin() {

    }

    @Override
    public void contactsHasNoPeople() {
        // do nothing
    }

    @Override
    public void updateContact(LocalContactEntity entity) {
        if (entity == null)
            return;
        // Entries match when their getNext().getUid() equals this registered user's id, and only
        // the first match is removed. Without a registered user nothing is removed, but the empty
        // check below still runs.
        ContactRegisterUserEntity userEntity = entity.getKgUser();
        if (friends != null && userEntity != null) {
            for (int i = 0; i < friends.size(); i++) {
                MsgFilterConfig.MsgFilterItem item = friends.get(i);
                if (item != null && item.getNext() != null
                        && item.getNext().getUid() == userEntity.getKgId()) {
                    removeItem(i);
                    break;
                }
            }
        }
        // 同步删除数据源中的缓存数据
        List<MsgFilterConfig.MsgFilterItem> models = null;
        if (this.dataSource instanceof FriendRecommendModel) {
            FriendRecommendModel model = (FriendRecommendModel) this.dataSource;
            models = model.friends;
        }
        // The model's list is searched on its own rather than reusing the index found above.
        if (models != null && userEntity != null) {
            for (int i = 0; i < models.size(); i++) {
                MsgFilterConfig.MsgFilterItem item = models.get(i);
                if (item != null && item.getNext() != null
                        && item.getNext().getUid() == userEntity.getKgId()) {
                    models.remove(i);
                    break;
                }
            }
        }
        // Posted whenever the list is empty after this call, even if it was already empty and
        // nothing was removed.
        if (friends != null && friends.isEmpty()) {
            EventBus.getDefault().post(new CountEvent(0));
        }
    }

    @Override
    public void updateFollowStatus(HashMap<Long, KtvOpusMessage> array) {
        // do nothing
    }

    @Override
    public void onFollowAllSuccess(int currentSize) {
        ToastUtils.show(fragment.getContext(), "关注成功");
    }

    @Override
    public void showEmptyView() {
        // do nothing
    }

    @Override
    public void showRefreshView() {
        contactHelper.openFriendSearchPage(fragment, "航母首页");
    }

    @Override
    public void refreshList() {
        // do nothing
    }

    @Override
    public void showBottomView() {
        // do nothing
    }

    @Override
    public void updateRecFriendInfo(MsgFilterConfig service) {
        // do nothing
    }

    @Override
    public void hideEmptyView() {
        contactHelper.onPermissionDenied();
    }

    @Override
    public void setPresenter(InviteContract.InviteItem item) {

    }

    /**
     * Returns the live list, so a caller's changes alter what the adapter shows without any change
     * notice.
     */
    public ArrayList<MsgFilterConfig.MsgFilterItem> getFriends() {
        return friends;
    }

    @Override
    public void deleteItemById(long userId) {
        // Same matching as updateContact, but against a plain user id: the first entry whose
        // getNext().getUid() equals userId is removed from each list.
        if (friends != null && !friends.isEmpty()) {
            for (int i = 0; i < friends.size(); i++) {
                MsgFilterConfig.MsgFilterItem item = friends.get(i);
                if (item != null && item.getNext() != null
                        && item.getNext().getUid() == userId) {
                    removeItem(i);
                    break;
                }
            }
        }

        // 同步删除数据源中的缓存数据
        List<MsgFilterConfig.MsgFilterItem> models = null;
        if (this.dataSource instanceof FriendRecommendModel) {
            FriendRecommendModel model = (FriendRecommendModel) this.dataSource;
            models = model.friends;
        }
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                MsgFilterConfig.MsgFilterItem item = models.get(i);
                if (item != null && item.getNext() != null
                        && item.getNext().getUid() == userId) {
                    models.remove(i);
                    break;
                }
            }
        }
        // Posted whenever the list is empty after this call, even if nothing was removed.
        if (friends != null && friends.isEmpty()) {
            EventBus.getDefault().post(new CountEvent(0));
        }
    }

    @Override
    public void deleteItem(int position) {
        // Positions outside the list and null entries are ignored.
        if (friends == null || position < 0 || position >= friends.size()) {
            return;
        }
        final MsgFilterConfig.MsgFilterItem item = friends.get(position);
        if (item == null) {
            return;
        }
        // 类型 5、6 的条目只在本地删除
        if (item.getType() == 5 || item.getType() == 6) {
            removeItem(position);
            // 同步删除数据源中的缓存数据
            List<MsgFilterConfig.MsgFilterItem> models = null;
            if (this.dataSource instanceof FriendRecommendModel) {
                FriendRecommendModel model = (FriendRecommendModel) this.dataSource;
                models = model.friends;
            }
            // The model's entry is removed by the same index, relying on the model's list still
            // being in the same order as friends.
            if (models != null && position >= 0 && position < models.size()) {
                models.remove(position);
            }
            if (friends != null && friends.isEmpty()) {
                EventBus.getDefault().post(new CountEvent(0));
            }
            return;
        }
        // An entry of another type without getNext has no user id to send, so nothing happens.
        if (item.getNext() == null) {
            return;
        }
        // 其余条目需通知服务端不再推荐
        final long userId = item.getNext().getUid();

        // The item is captured now and looked up again when the reply arrives, because the list
        // may have changed in the meantime.
        new RecommendFriendCloseProtocol().closeRecommendFriend(UserPrefs.getValidUserId(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendFriendCloseProtocol.SetDataResult>() {
                    @Override
                    public void call(RecommendFriendCloseProtocol.SetDataResult result) {
                        handleResult(result);
                    }

                    public void handleResult(RecommendFriendCloseProtocol.SetDataResult result) {
                        // A null result or any non-zero error code counts as a failure, and the
                        // row stays in place.
                        if (result == null || result.getError_code() != 0) {
                            ToastUtils.show(fragment.getContext(), "删除失败，请稍后重试");
                            return;
                        }
                        // 删除成功
                        ToastUtils.show(fragment.getContext(), "将不再为你推荐该用户");
                        // indexOf compares entries with equals, and −1 means the entry has already
                        // left the list, for example through deleteItemById, so no removal is
                        // notified.
                        int index = friends.indexOf(item);
                        if (index >= 0) {
                            removeItem(index);
                        }
                        // 同步删除数据源中的缓存数据
                        List<MsgFilterConfig.MsgFilterItem> models = null;
                        if (dataSource instanceof FriendRecommendModel) {
                            FriendRecommendModel model = (FriendRecommendModel) dataSource;
                            models = model.friends;
                        }
                        if (models != null) {
                            // Removal by object, so the entry goes even if its index in the
                            // model's list differs from the original position.
                            models.remove(item);
                        }
                        if (friends.isEmpty()) {
                            EventBus.getDefault().post(new CountEvent(0));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) {
                        // Any error from the request prints its stack trace and shows the failure
                        // toast, leaving both lists unchanged.
                        e.printStackTrace();
                        ToastUtils.show(fragment.getContext(), "删除失败，请稍后重试");
                    }
                });
    }

}
