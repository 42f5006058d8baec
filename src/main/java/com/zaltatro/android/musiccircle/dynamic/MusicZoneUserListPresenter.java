/*
 * Fetches pages of music-zone users on the IO scheduler and merges them into the view's adapter on
 * the main thread. requestUserList is refused while a request runs or once noMoreData is set; a
 * page with fewer than 20 rows, no rows or no data sets it. A user given through setCurrentUser is
 * put first in an empty list, and a server row with the same user id replaces that entry, with the
 * displayed count raised or lowered by one to match. The view state moves through waiting (0),
 * empty (1), error (2) and shown (3), and release drops the view so that late results are ignored.
 */
package com.zaltatro.android.musiccircle.dynamic;

import com.zaltatro.android.musiccircle.bean.MusicZoneDetailResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.fragment.MusicZoneUserListView;
import com.zaltatro.android.musiccircle.protocol2.MusicZoneDetailRequest;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The page value is fixed at construction. The offset sent with each request is the number of
 * server rows held.
 */
public class MusicZoneUserListPresenter implements MusicZoneUserPresenter {

    private MusicZoneUserListView view;
    /**
     * Nothing here resets it, so a presenter loads its list to the end only once.
     */
    private boolean noMoreData = false;
    /**
     * True from the start of requestUserList until its result arrives; results that are not
     * successes clear it too.
     */
    private boolean loading = false;
    /**
     * Lets the page 0 preview of the first users be sent only once.
     */
    private boolean firstLoad = true;
    private SubscriptionManager2 subscriptions;
    /**
     * Passed to every MusicZoneDetailRequest. Page 1 also updates the header, and page 0 sends the
     * preview.
     */
    private int page = 1;
    /**
     * Optional user shown at the head of the list; null means only server rows are shown.
     */
    private MusicZoneUserBean currentUser;

    public MusicZoneUserListPresenter(MusicZoneUserListView view, int page) {
        this.view = view;
        this.page = page;
        this.subscriptions = SubscriptionManager2.getInstance();
    }


    @Override
    public boolean canLoadMore() {
        return !noMoreData && !loading;
    }

    @Override
    public void requestUserList(final long ownerId, final String hash, final int from) {
        // A duplicate call, or one made after the last page, returns without touching the view.
        if (noMoreData || loading)
            return;

        loading = true;
        // An empty list gets the waiting state, while a non-empty one only gets the footer loading
        // flag.
        if (view != null && CollectionUtils.isEmpty(getDataList()))//列表为空才显示等待框
            view.setViewState(0);
        if (view != null && !CollectionUtils.isEmpty(getDataList())) {
            view.setLoading(true);
        }
        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, MusicZoneDetailResult>() {
            @Override
            public MusicZoneDetailResult call(Object o) {
                // The offset counts only server rows, leaving out a locally inserted currentUser.
                ArrayList<MusicZoneUserBean> held = getDataList();
                int offset = held.size();
                // For example, held rows [currentUser, a, b] give offset 2; once a server row has
                // replaced currentUser, every held row is counted.
                if (currentUser != null && offset > 0 && held.get(0) == currentUser)
                    offset--;
                return new MusicZoneDetailRequest(page, ownerId, hash, from).
                        queryDetail(offset);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MusicZoneDetailResult>() {
            @Override
            public void call(MusicZoneDetailResult result) {
                // Cleared before the view check, so a late result never leaves the flag set.
                loading = false;
                if (view == null)
                    return;
                view.setLoading(false);
                if (result != null && result.getStatus() == 1) {
                    // A success counts as data when a data object exists and either rows came back
                    // or a current user is waiting to be shown.
                    if (result.getData()!=null &&( currentUser!=null||!CollectionUtils.isEmpty(result.getData().getList()))) {
                        //更新头部
                        if(view.getAdapter().getDatas().size()==0){
                            // Count and header are set only for the first batch, while the adapter
                            // is still empty. The count includes the current user when one is set.
                            view.updateCount(page,currentUser==null?result.getData().getCount():result.getData().getCount()+1);
                            if (page == 1) {
                                //设置表头显示数量与状态
                                view.updateHeader(result.getData().getCount(), result.getData().getIs_collect());
                            }
                        }


                        //设置加载完毕
                        if (!CollectionUtils.isEmpty(result.getData().getList())){
                            // A full page of 20 rows keeps paging open; 19 rows end it.
                            noMoreData =result.getData().getList().size()<20;
                        }else {
                            noMoreData =true;
                        }
                        if(currentUser!=null){
                            if(view.getAdapter().getDatas().size()==0){
                                // currentUser goes in at index 0 only for the first batch, and the
                                // result count grows by one to match.
                                view.getAdapter().getDatas().add(currentUser);
                                result.getData().setCount(result.getData().getCount()+1);

                            }
                            if(!CollectionUtils.isEmpty(result.getData().getList())){
                                for (MusicZoneUserBean userBean : result.getData().getList()) {
                                    // Rows are matched by user id. A server row for the current
                                    // user removes the first held entry with that id, lowers the
                                    // count by one, and is appended in its place. For example,
                                    // with an empty list, current user 7, count 30 and rows [5, 7,
                                    // 9]: the user is added (31), 5 is appended, the held 7 is
                                    // removed (30) and the server 7 is appended, then 9, leaving
                                    // [5, 7, 9] with count 30.
                                    if(userBean.getUserid()!=currentUser.getUserid()){
                                       view.getAdapter().addData(userBean);
                                    }else{
                                        int count = view.getAdapter().getDatas().size();
                                        for(int i = 0;i<count;i++) {
                                            MusicZoneUserBean user=view.getAdapter().getDatas().get(i);
                                            //当前用户已在列表中时先移除旧的一项
                                            if(user!=null&&user.getUserid()==currentUser.getUserid()){
                                                view.getAdapter().getDatas().remove(i);
                                                result.getData().setCount(result.getData().getCount()-1);
                                                break;
                                            }
                                        }
                                        view.getAdapter().getDatas().add(userBean);
                                    }

                                }
                                // The adjusted count reaches the view only when rows arrived.
                                view.updateCount(page,result.getData().getCount());
                            }
                        }else{
                           // Without a current user, rows are appended in the order they came.
                           view.getAdapter().addData(result.getData().getList());
                        }
                        if (firstLoad && page == 0) {
                            //取前4个用户展示
                            if (view.getAdapter().getCount() > 0) {
                                firstLoad = false;
                                // The preview is a copy of at most the first 4 rows: 12 held rows
                                // give 4, and 3 give 3. firstLoad stays true until the adapter
                                // holds something.
                                int size = Math.min(4, view.getAdapter().getCount());
                                ArrayList<MusicZoneUserBean> data = new ArrayList<>();
                                data.addAll(view.getAdapter().getDatas());
                                data.subList(size, data.size()).clear();
                                view.showUsers(data, result.getData().getCount());
                            }
                        }
                        view.getAdapter().notifyDataSetChanged();
                        view.setViewState(3);
                    } else {
                        //空数据展示背景
                        if (page == 1) {
                            // Page 1 still refreshes its header when data exists but holds no
                            // rows.
                            if(result!=null&&result.getData()!=null)
                            view.updateHeader(result.getData().getCount(), result.getData().getIs_collect());
                        }
                        // An empty page ends paging, and the empty state appears only if nothing
                        // was loaded before.
                        noMoreData = true;
                        if (getDataList().size() == 0) {
                            //列表为空才显示空视图
                            view.setViewState(1);
                        }
                    }
                } else {
                    // A null result or a status other than 1 leaves noMoreData unchanged, so the
                    // request can be retried; the error state shows only on an empty list.
                    if (getDataList().size() == 0) {
                        //列表为空才显示错误视图
                        view.setViewState(2);
                    }
                }
            }
        });
        // Kept so that release can clear it.
        subscriptions.add(subscription);
    }


    /**
     * Inserted at the head only when a batch arrives while the list is empty; it also changes the
     * offset computed for later pages.
     */
    @Override
    public void setCurrentUser(MusicZoneUserBean currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Drops the view so a result still in flight returns after clearing loading, then clears the
     * subscriptions.
     */
    @Override
    public void release() {
        view = null;
        subscriptions.clear();
    }

    /**
     * Goes through view.getAdapter(), so it needs a non-null view and cannot be used after
     * release.
     */
    public ArrayList<MusicZoneUserBean> getDataList() {
        return view.getAdapter().getDatas();
    }
}
