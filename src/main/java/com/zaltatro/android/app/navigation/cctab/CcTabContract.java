/*
 * Declares two interfaces: one for the view, one for the presenter. They sit inside a holder class
 * that has no members of its own. The view interface takes item state changes, dialogs, toasts and
 * loading updates. The presenter interface takes list loading, paging, selection, edit-mode and
 * item requests. Both refer to result and callback types nested in CcTabPresenter, so this
 * contract and that class depend on each other.
 */
package com.zaltatro.android.app.navigation.cctab;

import com.zaltatro.android.app.minelist.ListState;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import rx.Observable;

public class CcTabContract {

    /**
     * Every item argument here is a CcTabPresenter.LoadResult rather than a raw item. getContext
     * and getFragment hand out the hosting activity and fragment.
     */
    public interface CcTabView{

        void setItemChecked(CcTabPresenter.LoadResult result,boolean selected);
        void setItemFavored(CcTabPresenter.LoadResult result, boolean favored);
        void updateItemState(CcTabPresenter.LoadResult result, boolean checked);
        void showItemOption(CcTabPresenter.LoadResult result);
        boolean hasNewItems();
        boolean isAlive();
        void hideLoading();
        void showDialog(boolean cancelable, String title, String content);
        void dismissDialog();
        void showToast(boolean succ, String message);
        /**
         * Takes four results and an edit flag in one call, whatever number of items the dialog is
         * about.
         */
        void showDeleteDialog(CcTabPresenter.LoadResult result, CcTabPresenter.LoadResult result2, CcTabPresenter.LoadResult result3, CcTabPresenter.LoadResult result4, boolean isEdit);
        void showItemMenu(CcTabPresenter.LoadResult result);
        AbsBaseActivity getContext();
        void notifyEmpty();
        DelegateFragment getFragment();

    }

    /**
     * loadItems and loadMore each take a ListState. selectAll, refreshSelection and updateItems
     * take a LoadCallback of their own, besides the one passed to setLoadCallback.
     */
    public interface Presenter{
        void setLoadCallback(CcTabPresenter.LoadCallback loadCallback);
        void loadItems(ListState state);
        void loadMore(ListState state);
        void refresh();
        /**
         * Returns an rx Observable typed on a single item, so items are emitted one by one rather
         * than as a list.
         */
        Observable<SvpLvOpus.SvpLvItem> getItems();
        void setEditMode(boolean editMode);
        void selectAll(boolean selectAll, CcTabPresenter.LoadCallback loadCallback);
        void refreshSelection(boolean selectAll, CcTabPresenter.LoadCallback loadCallback);
        void removeItem(SvpLvOpus.SvpLvItem item);
        void showShortVideo(int sourceTag);
        void showItem(SvpLvOpus.SvpLvItem item);
        void showMessage(String s);
        void updateItems(boolean isApart,CcTabPresenter.LoadCallback loadCallback);
        void setLoadingState(boolean isAlive, boolean keepIdle);
        boolean isItemMatch(String  markDate,int pos);
    }
}
