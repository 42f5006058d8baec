/*
 * Base fragment for a purchased book detail page; the subclass supplies the book type and builds
 * its own views. onCreate fills a shared BookInfo from the fragment arguments, and onViewCreated
 * builds a PurchasedHeaderHolder over that same BookInfo, calls the subclass's initViews and wires
 * touch callbacks. Header clicks come back through clickListener to onButtonClick or through the
 * ActionListener methods. Subscribe clicks pass network, online and login checks before following
 * the book or asking to unfollow it, program events keep BookInfo.subscribed and the download
 * helper in step, and onDestroyView releases the helpers.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.asset.download.entity.BookInfo;
import com.zaltatro.android.audiobook.asset.download.view.DownloadHelper;
import com.zaltatro.android.audiobook.comm.CommHelper;
import com.zaltatro.android.audiobook.comm.MoniterScrollableLayout;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.listener.BookDetailCallback;
import com.zaltatro.android.audiobook.manager.DetailPageTracker;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.LoginHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

public abstract class AbsBookPartionDetailFragment extends DelegateFragment
        implements PurchasedHeaderHolder.ActionListener, MoniterScrollableLayout.TouchCallback,
        CommHelper.Callback, BookDetailCallback, LocationDelegate.ClickListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {
    protected ViewGroup container;
    protected MoniterScrollableLayout scrollableLayout;
    /**
     * Shared by reference with the header holder, so fields set here, such as subscribed, are what
     * the holder reads.
     */
    protected BookInfo bookInfo = new BookInfo();

    /**
     * Never assigned in this class, so it stays null unless a subclass assigns it; the skin,
     * refresh and scroll hooks check it for that reason.
     */
    protected DownloadHelper downloadHelper;

    private CommHelper commHelper;

    private LoginHelper loginHelper = new LoginHelper();

    protected PurchasedHeaderHolder viewHolder = null;
    protected String className = getClass().getName();
    /**
     * Kept so that a second unfollow request can dismiss the dialog still showing.
     */
    MessageDialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The book type is set before the arguments are read, so a subclass's getBookType decides
        // it and readArguments leaves it untouched.
        bookInfo.bookType = getBookType();
        readArguments();
    }

    protected int getBookType() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // clickListener is a field initializer, so it already exists here; init must run before
        // initOperationButtons because the holder's view lookups return null until init stores the
        // root view.
        viewHolder = new PurchasedHeaderHolder(this, bookInfo, clickListener);
        viewHolder.setActionListener(this);
        viewHolder.init(view , savedInstanceState);
        viewHolder.initOperationButtons();
        // initViews has to assign scrollableLayout, since the next line calls it without a null
        // check.
        initViews();
        scrollableLayout.setTouchCallback(this);
        DetailPageTracker.getInstance().onPageCreate();
    }

    /**
     * 子类重写，实现子类视图初始化
     */
    public abstract void initViews();

    /**
     * Records the click with the data collector, ignoring any failure there so tracking cannot
     * stop the click, then forwards to onButtonClick, which subclasses override.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void dispatchClick(View v) {
            onButtonClick(v);
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }

            dispatchClick(v);
        }
    };

    public CommHelper getCommHelper() {
        if (commHelper == null) {
            commHelper = new CommHelper(this, this);
        }
        return commHelper;
    }

    /**
     * Missing arguments end the fragment through finish. p_publish defaults to 1, so published is
     * true unless the value is zero or negative; the other integer keys read as 0 when absent.
     */
    private void readArguments() {
        if (null != getArguments()) {
            // 是否发布
            bookInfo.published = getArguments().getInt("p_publish", 1) > 0;
            // 专辑id
            bookInfo.bookId = getArguments().getInt("book_id");
            // 专辑名字
            bookInfo.bookName = getArguments().getString("book_name");
            // 图片地址
            bookInfo.bookImg = getArguments().getString("book_img");
            // 已购数
            bookInfo.purchasedCount = getArguments().getInt("book_buyed_count");
            // 下载节目数
            bookInfo.loadedCount = getArguments().getInt("book_loaded_count");
            // 特殊标记
            bookInfo.specialTag = getArguments().getInt("book_special_tag");
        } else {
            finish();
        }
    }

    /**
     * Ignored until a positive book id is known; otherwise, when the event carries programs and
     * contains this id, the subscribed state follows event.isAdd, e.g. an add event sets it to
     * true.
     */
    public void onProgramChanged(ProgramEvent event) {
        if (bookInfo.bookId <= 0) {
            return;
        }
        if (CollectionUtils.isNotEmpty(event.programs)) {
            if (event.containsProgramId(bookInfo.bookId)) {
                bookInfo.subscribed = event.isAdd;
                downloadHelper.setSubscribed(event.isAdd);
            }
        }
    }

    protected void onButtonClick(View v) {}

    /**
     * Copies book fields into a SongItem2 stamped with the current valid user id and the current
     * time in milliseconds, then saves it through PlaylistDao; the id goes to setTotal, the image
     * to setAuthor and the special tag to setVersion.
     */
    protected void saveBookToLocal() {
        if (bookInfo == null) {
            return;
        }
        SongItem2 item = new SongItem2();
        item.setTotal(bookInfo.bookId);
        item.setTitle(bookInfo.bookName);
        item.setAuthor(bookInfo.bookImg);
        item.setChapterCount(bookInfo.chapterCount);
        item.setUserId(UserPrefs.getValidUserId());
        item.setTime(System.currentTimeMillis());
        item.setVersion(bookInfo.specialTag);
        PlaylistDao.save(item);
    }

    @Override
    public void onAction(MotionEvent event, int distanceY, int dy, int state) {

    }

    @Override
    public void onTouchStart() {
        if (getRecyclerViewDelegate() != null) {
            getRecyclerViewDelegate().setScrollEnabled(false);
        }
    }

    @Override
    public void onTouchEnd() {
        if (getRecyclerViewDelegate() != null) {
            getRecyclerViewDelegate().setScrollEnabled(true);
        }
    }

    /**
     * Leaves edit mode only when a delegate exists and is in edit mode, so the repeated calls from
     * both pause hooks do nothing extra.
     */
    protected void dismissEditMode() {
        if (getRecyclerEditModeDelegate() != null) {
            if (getRecyclerEditModeDelegate().isEditMode()) {
                getRecyclerEditModeDelegate().exitEditMode();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissEditMode();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        dismissEditMode();
    }

    @Override
    public void onDestroyView() {
        // viewHolder is not null-checked, so this teardown relies on onViewCreated having run.
        super.onDestroyView();
        loginHelper.release();
        viewHolder.release();
        DetailPageTracker.getInstance().onPageDestroy();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (downloadHelper != null) {
            downloadHelper.updateSkin();
        }
    }

    protected void refreshDownloadHeader() {
        if (downloadHelper != null) {
            downloadHelper.refresh();
        }
    }

    @Override
    public void scrollToTop(View v) {
        if (scrollableLayout != null) {
            scrollableLayout.scrollTop();
        }
    }

    @Override
    public void onSubscribeClick() {
        // Checks run in order: no network shows a toast, an offline environment shows the offline
        // dialog, and subscribeProgram runs only after login succeeds; cancelling login releases
        // the login helper.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        loginHelper.checkLogin(getActivity(), new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                subscribeProgram();
            }

            @Override
            public void onCancelled() {
                loginHelper.release();
            }
        });
    }

    /**
     * Builds a LocalProgram from BookInfo and toggles: a book already followed gets an unfollow
     * confirmation dialog, otherwise it is followed at once through ProgramFavSyncer.
     */
    protected void subscribeProgram() {
        final LocalProgram program = new LocalProgram();
        program.setAlbumId(bookInfo.bookId);
        program.setSingerName(bookInfo.authorName);
        program.setImgUrl(bookInfo.bookImg);
        program.setAlbumName(bookInfo.bookName);
        program.setSpecial_tag(bookInfo.specialTag);
        program.setSingerName(bookInfo.authorName);
        if (bookInfo.subscribed) {
            // 已经关注过，当前状态是取消关注
            // 展示取关弹窗
            showDeleteProgramDialog(program);
        } else {
            // 关注
            ProgramFavSyncer.getInstance().favProgram(program);
        }
    }

    /**
     * A dialog still showing is dismissed and replaced; only the positive button unfollows, and
     * touching outside does not close it.
     */
    private void showDeleteProgramDialog(final LocalProgram program) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new MessageDialog(getContext());
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setTitleVisible(false);
        deleteDialog.setMessage(getContext().getString(com.zaltatro.common.R.string.kg_tip_delete_program_subscribed));
        deleteDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // 取消关注一个节目
                ProgramFavSyncer.getInstance().unfavProgram(program);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        deleteDialog.show();
    }

    @Override
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    @Override
    public void onHeaderClick(View v) {
    }

    @Override
    public void onScroll(int titleHeight, int imageHeight, int distance) {
        if (downloadHelper != null) {
            downloadHelper.onScroll(titleHeight);
        }
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    /**
     * Returns whether the album detail page was opened. An unpublished book shows a toast with its
     * name and returns false; in offline mode with a network present the offline dialog is shown
     * instead, and with no network a toast is shown. For example, a published book, not in offline
     * mode, with network, opens the detail for bookId and returns true.
     */
    @Override
    public boolean openBookDetail() {
        if (!bookInfo.published) {
            ToastUtils.showMessage(getContext(),
                    getString(com.zaltatro.common.R.string.kg_longaudio_book_purchased_unpublish_format, bookInfo.bookName));
            return false;
        }

        if (NetworkUtils.isOfflineMode(getContext())) {
            if (DisplayUtils.isNetworkAvailable(getContext())) {
                DisplayUtils.showOfflineDialog(getContext());
                return false;
            }
        }
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            // 打开专辑详情页
            AudioBookNavigator.openAlbumDetail(this, bookInfo.bookId);
        } else {
            showToast(R.string.c2a);
            return false;
        }
        return true;
    }

    @Override
    public void onPrimaryClick(View v) {
    }
}
