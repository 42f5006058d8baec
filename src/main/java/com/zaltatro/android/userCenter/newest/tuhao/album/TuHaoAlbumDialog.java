/*
 * A bottom-anchored dialog that lets the user pick copies of one digital album and either gift
 * them through a request or share a claim link. showAlbum binds the first page of items and album
 * details, and later pages are fetched one at a time by loadMore when the user moves past the last
 * loaded page. selectedIds is the single selection shared by every page; checkLimit caps it at
 * 100, and it drives the counter text and the enabled state of both buttons. Network calls use
 * RxJava, running the mapping step on the io scheduler and the result on the main thread, and
 * every subscription is stored so dismiss can release it. album and albumData stay null until
 * showAlbum or showAndTrack binds them.
 */
package com.zaltatro.android.userCenter.newest.tuhao.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.AlbumGiveDelegate;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoApi;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoTrace;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoAlbumMpAdapter;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoTopicRedpacketEntity;
import com.zaltatro.android.userCenter.newest.tuhao.event.TuHaoEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description: 土豪送专辑dialog
 */
public class TuHaoAlbumDialog extends BaseDialog implements View.OnClickListener, AlbumSelectListener {

    /**
     * Host fragment, used for the context, the Glide request scope, toasts and the progress
     * dialog; the constructor and dismiss dereference it, so it must not be null.
     */
    private DelegateFragment fragment;
    /**
     * Set in bindAlbum; its topic_id keys every network call and its names fill the share texts.
     */
    private StoreAlbum album;
    //赠送结果回调
    private AlbumGiveDelegate.GiveProgressListener callback;
    /**
     * Holds one TuHaoAlbumMpAdapter per loaded page, in the order added, so a pager index is also
     * an index into the adapter.
     */
    private TuHaoViewPageAdapter pagerAdapter;
    /**
     * First page's data as passed to showAlbum; its getHadMpNum decides pageCount.
     */
    private TuHaoAlbumMpAdapter albumData;
    /**
     * Ids selected across all loaded pages; being a set, an id is counted once however often it is
     * added, and its size is what the counter shows and checkLimit tests.
     */
    private HashSet<String> selectedIds;
    /**
     * Every request subscription, kept so dismiss can release them.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Total server pages at 60 items per page, computed in bindAlbum.
     */
    private int pageCount;
    /**
     * Server page number requested by the next loadMore; it starts at 2 because page 1 arrives
     * through showAlbum, and it only advances on a non-null result, so a failed load retries the
     * same page.
     */
    private int nextPageNumber = 2;

    /**
     * Zero-based index of the page last shown.
     */
    private int currentPage;

    // <editor-fold defaultstate="collapsed" desc="UI">
    private TextView albumNameText;
    private TextView singerNameText;
    private TextView selectedCountText;
    private TextView selectAllText;
    private View bottomBar;

    private View counterBackground;
    private View footerBackground;
    private ViewPager viewPager;
    private ImageView albumCover;
    private View selectAllLayout;
    private View toggleButton;
    private ImageView checkIcon;
    private ImageView prevIcon;
    private TextView pageIndicatorText;
    private ImageView nextButton;
    private KGTransTextView sendButton;
    private KGTransTextView shareButton;
    // </editor-fold>

    public TuHaoAlbumDialog(DelegateFragment fragment) {
        // The superclass is built first; initViews then runs after fragment and both collections
        // are set, because the listeners it installs rely on them.
        super(fragment.getContext(), R.style.ay);

        this.fragment = fragment;
        selectedIds = new HashSet<>();
        subscriptions = new ArrayList<>();
        initViews();
    }

    /**
     * Binds before showing, so the dialog first appears already filled in.
     */
    public void showAlbum(TuHaoAlbumMpAdapter albumData, StoreAlbum album) {
        bindAlbum(albumData, album);
        show();
    }

    // <editor-fold defaultstate="collapsed" desc="UI">
    private void bindAlbum(TuHaoAlbumMpAdapter albumData, StoreAlbum album) {
        this.albumData = albumData;
        this.album = album;
        albumNameText.setText(album.albumname);
        singerNameText.setText(album.singername);
        // url stays null when the album has no image, leaving only the placeholder for Glide to
        // show.
        String url = !TextUtils.isEmpty(album.img) ? DisplayUtils.getSizedImageUrl(mContext,album.img, 3, false) : null;
        com.bumptech.glide.Glide.with(fragment).load(url).placeholder(R.drawable.ez_).into(albumCover);
        // Ceiling division by 60: 130 items gives 2 + 1 = 3 pages, 120 gives 2, and 0 gives 0.
        pageCount = (albumData.getHadMpNum() / 60) + ((albumData.getHadMpNum() % 60 > 0) ? 1 : 0);
        // With several pages the select-all control is shown and acts on the current page only;
        // with one page it is hidden.
        if (pageCount > 1) {
            PlayerUtils.showViews(new View[]{selectAllLayout});
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(1000F);
            gd.setStroke(DisplayUtils.dip2px(1F), SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            checkIcon.setBackground(gd);
            selectAllText.setText("全选本页");
            // The width is measured on "N/N", the widest text the indicator can hold, e.g. "12/12"
            // for 12 pages, plus 5dp, so the label keeps one width on every page.
            String pageIndex = String.valueOf(pageCount) + "/" + String.valueOf(pageCount);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageIndicatorText.getLayoutParams();
            params.width = (int) pageIndicatorText.getPaint().measureText(pageIndex) + DisplayUtils.dip2px(5F);
            pageIndicatorText.setLayoutParams(params);
            updatePageIndicator(0);
        } else {
            selectAllText.setText("赠送全部");
            PlayerUtils.hideViews(new View[]{selectAllLayout});
        }
        // The height and button states are set before the first page is handed to the pager
        // adapter.
        updateListHeight();
        updateButtons();
        updateCheckIcon(false);
        pagerAdapter.addItem(albumData);
    }

    private void updateListHeight() {
        int rowCount = albumData.getMpList().size();
        // Here rowCount holds the item count and itemCount the rows of three, rounded up: 7 items
        // give 3 rows.
        int itemCount = rowCount / 3 + ((rowCount % 3 > 0) ? 1 : 0);
        int showingCount = Math.min(itemCount, 4);

        int itemHeight = DisplayUtils.dip2px(40F);
        int verticalSpace = DisplayUtils.dip2px(10F);
        int viewPagePadding = DisplayUtils.dip2px(14F);

        // Up to three rows the height fits them exactly: 3 rows give 3*40 + 14 + 2*10 = 154dp.
        // Four or more rows cap it at three and a half rows, 3.5*40 + 3*10 = 170dp, without the
        // padding. With no items it gives 0 + 14 - 10 = 4dp.
        int listHeight = showingCount <= 3 ?
                itemHeight * showingCount + viewPagePadding + verticalSpace * (showingCount - 1) :
                (int) (itemHeight * 3.5F + verticalSpace * 3);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = listHeight;
        viewPager.setLayoutParams(params);
    }

    /**
     * Index is zero-based. For index 0 of 3 pages it shows "1/3" with "/3" dimmed, dims the
     * previous arrow and leaves the next arrow at full colour.
     */
    private void updatePageIndicator(int index) {
        currentPage = index;

        int parseColor = SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.8F);
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);


        // This local, one-based, shadows the field just set from index.
        int currentPage = index + 1;
        String indexText = String.valueOf(currentPage);
        SpannableString textSpan = new SpannableString(indexText + "/" + String.valueOf(pageCount));
        // The span runs from after the current number to the end, colouring only the "/N" part.
        textSpan.setSpan(new ForegroundColorSpan(parseColor), indexText.length(), textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageIndicatorText.setText(textSpan);
        if (currentPage == 1) {
            tintIcon(prevIcon, parseColor);
        } else {
            tintIcon(prevIcon, color);
        }
        if (currentPage == pageCount) {
            tintIcon(nextButton, parseColor);
        } else {
            tintIcon(nextButton, color);
        }
    }

    /**
     * mutate gives this view its own drawable state, so the filter does not tint other views
     * sharing the same drawable; SRC_IN repaints the icon's shape in the given colour.
     */
    private void tintIcon(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Drawable tintedDrawable = drawable.mutate();
        tintedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(tintedDrawable);
    }

    private void initViews() {
        counterBackground = findViewById(R.id.ji1);
        footerBackground = findViewById(R.id.ji2);
        albumCover = (ImageView) findViewById(R.id.ji3);
        selectAllLayout = findViewById(R.id.ji_);
        toggleButton = findViewById(R.id.ji7);
        albumNameText = (TextView) findViewById(R.id.ji4);
        singerNameText = (TextView) findViewById(R.id.ji5);
        checkIcon = (ImageView) findViewById(R.id.ji8);
        selectAllText = (TextView) findViewById(R.id.ji9);
        prevIcon = (ImageView) findViewById(R.id.jia);
        pageIndicatorText = (TextView) findViewById(R.id.jib);
        nextButton = (ImageView) findViewById(R.id.jic);
        viewPager = (ViewPager) findViewById(R.id.jid);
        // Of these callbacks only onPageChanged does work: it logs, swallowing any collector error
        // so logging never blocks the update, then goes through onInnerPageSelect to the dialog's
        // onPageSelected. The pager's own onPageSelected is empty.
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onInnerPageSelect(int position, boolean isSelect) {
                TuHaoAlbumDialog.this.onPageSelected(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageChanged(int position, boolean isSelect) {
                try {
                    DataCollector.getInstance().collect(this);
                } catch (Throwable throwable) {
                }
                onInnerPageSelect(position, isSelect);
            }
        });
        // The dialog itself is passed as the adapter's listener.
        pagerAdapter = new TuHaoViewPageAdapter(getContext());
        pagerAdapter.setClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        selectedCountText = (TextView) findViewById(R.id.ji6);
        sendButton = (KGTransTextView) findViewById(R.id.jif);
        shareButton = (KGTransTextView) findViewById(R.id.jie);
        bottomBar = findViewById(R.id.jig);

        GradientDrawable gd;
        gd = new GradientDrawable();
        // A radius of 1000 rounds the ends of any normal-height view into a pill shape.
        gd.setCornerRadius(1000F);
        gd.setColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.16F));
        footerBackground.setBackground(gd);


        gd = new GradientDrawable();
        gd.setCornerRadius(DisplayUtils.dip2px(6F));
        gd.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        counterBackground.setBackground(gd);

        gd = new GradientDrawable();
        gd.setCornerRadius(1000F);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.COMMON_WIDGET, 0.1F));
        shareButton.setBackground(gd);
        shareButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));


        gd = new GradientDrawable();
        int[] colors = {SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR),
                SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)};
        gd.setCornerRadius(1000F);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setColors(colors);
        sendButton.setBackground(gd);
        // With swiping off, pages change only through the arrows, which lets goNextPage turn a tap
        // on the last loaded page into loadMore.
        viewPager.setSlidingEnabled(false);
        toggleButton.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);


    }

    /**
     * The window spans the full screen width, with decor padding cleared, wraps its content's
     * height and sits at the bottom.
     */
    @Override
    protected void configWindow(Context context) {
        super.configWindow(context);
        int screenWidth;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();

        Window window = getWindow();
        //宽度全屏
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = screenWidth;
        //高度随其内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Scales the source bitmap by the dialog height over the screen height: an 800px-tall dialog
     * on a 2000px screen gives 0.4.
     */
    @Override
    protected Bitmap getBackgroundBitmap(Bitmap bmp, int x, int y, int w, int h) {
        float scale = (float) h / DisplayUtils.getScreenSize(getContext())[1];
        Bitmap bgBmp = BitmapUtil.scale(bmp, scale, 1f, 1f);
        return bgBmp;
    }

    /**
     * Dispatches clicks from the five views registered in initViews; other ids do nothing.
     */
    public void handleClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.ji7:
                toggleSelect();
                break;
            case R.id.jia:
                goPrevPage();
                break;
            case R.id.jic:
                goNextPage();
                break;
            case R.id.jif:
                sendGift();
                break;
            case R.id.jie:
                share();
                break;
        }

    }

    /**
     * Reads the position from the pager rather than the field, and does nothing on the first page.
     */
    private void goPrevPage() {
        int currentPage = viewPager.getCurrentItem();
        if (currentPage > 0) {
            this.currentPage = currentPage - 1;
            viewPager.setCurrentItem(this.currentPage, true);
        }
    }

    /**
     * With 2 of 3 pages loaded and index 1 shown, next is 2, which is not below 2; nextPageNumber
     * 3 is at most 3, so loadMore runs. Once every page is loaded a tap on the last page does
     * nothing.
     */
    private void goNextPage() {
        int itemCount = pagerAdapter.getCount();
        int currentPage = viewPager.getCurrentItem() + 1;
        if (currentPage < itemCount) {
            this.currentPage = currentPage;
            viewPager.setCurrentItem(this.currentPage, true);
        } else if (nextPageNumber <= pageCount) {
            loadMore();
        }

    }

    /**
     * A fully selected page is cleared from both the page and selectedIds; otherwise all of its
     * unselected items are added only if the total stays within the cap. With 90 selected and 15
     * unselected here, 105 fails and nothing changes, so the step is all or nothing.
     */
    private void toggleSelect() {
        int currentPage = viewPager.getCurrentItem();
        TuHaoAlbumMpAdapter albumData = pagerAdapter.getItem(currentPage);
        if (albumData.isAllSelected()) {
            List<String> selectedItems = albumData.getSelectedMps();
            albumData.setSelectedBatch(selectedItems, false);
            selectedIds.removeAll(selectedItems);
        } else {
            List<String> unSelectedItems = albumData.getUnselectedMps();
            int unSelectedCount = unSelectedItems.size();
            if (unSelectedCount == 0) {
                return;
            }
            int selectedCount = selectedIds.size();

            if (!checkLimit(selectedCount + unSelectedCount)) {
                return;
            }

            selectedIds.addAll(unSelectedItems);
            albumData.setSelectedBatch(unSelectedItems, true);
        }
        updateCheckIcon(albumData.isAllSelected());
        updateButtons();
        // Refreshes the pager so the page shows the new selection.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * count is the projected total after the change; exactly 100 passes, 101 shows a toast and is
     * refused.
     */
    private boolean checkLimit(int count) {
        if (count > 100) {
            showToast("单次最大支持100张赠送");
            return false;
        }
        return true;
    }

    /**
     * Reads the page data from the pager's current item rather than position, then syncs the
     * select-all icon with that page.
     */
    private void onPageSelected(int position) {
        updatePageIndicator(position);
        TuHaoAlbumMpAdapter albumData = pagerAdapter.getItem(viewPager.getCurrentItem());
        updateCheckIcon(albumData.isAllSelected());
    }

    // </editor-fold>
    private void showToast(final String msg) {
        if (fragment != null) {
            fragment.showToast(msg);
        }
    }

    @Override
    public void dismiss() {
        // After the superclass closes, each stored subscription goes to RxUtils.unsubscribeAll,
        // the adapter is released and any progress dialog left by a pending request is hidden.
        super.dismiss();

        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            RxUtils.unsubscribeAll(iterator.next());
        }
        pagerAdapter.release();
        fragment.dismissProgressDialog();
    }

    // <editor-fold defaultstate="collapsed" desc="dataSource">

    private void share() {

        // The progress dialog is hidden in both result and error callbacks.
        fragment.showProgressDialog();
        //subscribeServer请求
        Subscription subscription = rx.Observable.<HashSet<String>>just(selectedIds)
                .observeOn(Schedulers.io()) //设置事件开始执行的线程
                .map(new Func1<HashSet<String>, String>() {    //1、转换事件
                    @Override
                    public String call(HashSet<String> mps) {
                        // Joins the ids as repeated query pairs, e.g. ids 7 and 9 give
                        // "mps=7&mps=9"; the order follows HashSet iteration, which is
                        // unspecified.
                        StringBuilder mpIdBuilder = new StringBuilder();
                        boolean isNotAppendFirst = false;
                        for (String mp : mps) {
                            if (isNotAppendFirst) {
                                mpIdBuilder.append("&");
                            }
                            mpIdBuilder.append("mps");
                            mpIdBuilder.append("=");
                            mpIdBuilder.append(mp);
                            isNotAppendFirst = true;
                        }
                        // Runs on the io scheduler, since the map step follows
                        // observeOn(Schedulers.io()).
                        return TuHaoApi.buildDonateUrl(album.topic_id, mpIdBuilder.toString());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        onShareResult(url);
                    }

                    // An empty url gives a busy toast and keeps the dialog open. Otherwise the
                    // title names the user's nickname, the number selected, the singer and the
                    // album, and the dialog closes after the share call.
                    public void onShareResult(String result) {
                        fragment.dismissProgressDialog();
                        if (TextUtils.isEmpty(result)) {
                            showToast("网络繁忙，请稍后重试");
                            return;
                        }
                        String albumImageUrl = !TextUtils.isEmpty(album.img) ? DisplayUtils.getSizedImageUrl(mContext, album.img, 3, false) : null;
                        // Locale.CHINA fixes number formatting for %2$d whatever the device
                        // locale.
                        String shareTitle = String.format(Locale.CHINA, "%1$s送给你%2$d张%3$s《%4$s》数字专辑", UserPrefs.getNickName(), selectedIds.size(), album.singername, album.albumname);
                        ShareCustomContent content = new ShareCustomContent();
                        content.setTitle(shareTitle);
                        content.setDescription(String.format(Locale.CHINA, "点击领取%s的数字专辑", album.singername));
                        content.setImageUrl(albumImageUrl);
                        content.setUrl(result);
                        content.setSource("已购音乐");

                        ShareUtils.shareCustom(fragment.getContext(), content.getTitle(),
                                content.getDescription(), null, content.getLink());
                        dismiss();
                    }


                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onShareError(throwable);
                    }

                    // Errors only hide the progress dialog; no toast is shown.
                    public void onShareError(Throwable t) {
                        fragment.dismissProgressDialog();
                    }
                });
        // 加入管理中，在dismiss方法中，进行取消订阅处理
        subscriptions.add(subscription);
    }

    private void sendGift() {
        // The trace is reported before the request starts, so it counts taps, not successful
        // gifts.
        TuHaoTrace.newTrace(EasyTraceKeys.DC)
                .setIvar1(String.valueOf(album.albumid))
                .setIvar2(album.singername).report();
        //subscribeServer请求
        fragment.showProgressDialog();
        Subscription subscription = rx.Observable.<HashSet<String>>just(selectedIds)
                .observeOn(Schedulers.io()) //设置事件开始执行的线程
                .map(new Func1<HashSet<String>, TuHaoTopicRedpacketEntity>() {    //1、转换事件
                    @Override
                    public TuHaoTopicRedpacketEntity call(HashSet<String> mps) {
                        // Sends the topic id and the whole selection in one request on the io
                        // scheduler.
                        return TuHaoApi.fetchTopicRedpacket(album.topic_id, mps);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TuHaoTopicRedpacketEntity>() {
                    @Override
                    public void call(TuHaoTopicRedpacketEntity entity) {
                        onGiftResult(entity);
                    }

                    // Success needs a non-null entity with status 1: it posts a TuHaoEvent on the
                    // default EventBus, reports 1 to the callback, shows a success toast and
                    // closes. Anything else reports 0, shows a busy toast and keeps the dialog and
                    // selection.
                    public void onGiftResult(TuHaoTopicRedpacketEntity data) {
                        fragment.dismissProgressDialog();
                        if (data != null && data.getStatus() == 1) {
                            EventBus.getDefault().post(new TuHaoEvent());
                            notifyResult(1);
                            showToast("赠送成功");
                            dismiss();
                        } else {
                            notifyResult(0);
                            showToast("网络繁忙，请稍后重试");
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onGiftError(throwable);
                    }

                    // Reports failure to the callback without a toast.
                    public void onGiftError(Throwable t) {
                        notifyResult(0);
                        fragment.dismissProgressDialog();
                    }
                });
        // 加入管理中，在dismiss方法中，进行取消订阅处理
        subscriptions.add(subscription);
    }

    /**
     * When the network is unavailable it returns without feedback, so the next-page tap appears to
     * do nothing.
     */
    private void loadMore() {

        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        fragment.showProgressDialog();
        Subscription subscription = rx.Observable.just(nextPageNumber)
                .observeOn(Schedulers.io()) //设置事件开始执行的线程
                .map(new Func1<Integer, TuHaoAlbumMpAdapter>() {    //1、转换事件
                    @Override
                    public TuHaoAlbumMpAdapter call(Integer mps) {
                        // The argument, named mps, is the server page number taken from
                        // nextPageNumber.
                        return TuHaoApi.fetchAlbumMpList(album.topic_id, mps);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TuHaoAlbumMpAdapter>() {
                    @Override
                    public void call(TuHaoAlbumMpAdapter albumData) {
                        onPageLoaded(albumData);
                    }

                    // A non-null page advances nextPageNumber, is appended and is scrolled to; the
                    // pager listener then updates the indicator. A null page shows a busy toast.
                    public void onPageLoaded(TuHaoAlbumMpAdapter albumAdapter) {
                        fragment.dismissProgressDialog();
                        if (albumAdapter != null) {
                            nextPageNumber += 1;
                            pagerAdapter.addItem(albumAdapter);
                            viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);

                        } else {
                            fragment.showToast("网络繁忙，请稍后重试");
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPageLoadError(throwable);
                    }

                    public void onPageLoadError(Throwable t) {
                        fragment.dismissProgressDialog();
                        fragment.showToast("网络繁忙，请稍后重试");
                    }
                });
        // 加入管理中，在dismiss方法中，进行取消订阅处理
        subscriptions.add(subscription);
    }

    // </editor-fold>

    @Override
    public void onAlbumSelected(TuHaoAlbumMpAdapter selectedAdapter, String mpId, boolean selected) {
        // The cap is checked only when selecting; deselecting is always allowed. An id already in
        // the set still counts as one more in the check.
        if (selected) {
            int selectedCount = selectedIds.size();
            if (!checkLimit(selectedCount + 1)) {
                return;
            }
        }
        // The page's own flag changes first, then the shared set follows, keeping both in step.
        selectedAdapter.setSelected(mpId, selected);
        if (selected) {
            selectedIds.add(mpId);
        } else {
            selectedIds.remove(mpId);
        }
        updateCheckIcon(selectedAdapter.isAllSelected());
        updateButtons();
    }

    /**
     * Selected shows a filled circle in the widget colour with a check image; otherwise the image
     * is cleared and an outlined circle remains.
     */
    private void updateCheckIcon(boolean isSelected) {
        if (isSelected) {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(1000F);
            gd.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            checkIcon.setBackground(gd);
            checkIcon.setImageResource(R.drawable.ez5);
        } else {
            checkIcon.setImageDrawable(null);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(1000F);
            gd.setStroke(DisplayUtils.dip2px(1F),
                    SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.7F));
            checkIcon.setBackground(gd);
        }
    }

    /**
     * Both buttons are enabled only while at least one item is selected; the count text follows
     * the set size.
     */
    private void updateButtons() {
        if (selectedIds.size() > 0) {
            setButtonEnabled(true, sendButton);
            setButtonEnabled(true, shareButton);
            updateSelectedCount(selectedIds.size());
        } else {
            sendButton.setEnabled(false);
            sendButton.setEnableTrans(false);
            sendButton.setAlpha(0.3f);
            setButtonEnabled(false, sendButton);
            setButtonEnabled(false, shareButton);
            updateSelectedCount(0);
        }
    }

    /**
     * Disabled buttons stop taking clicks and drop to 30% alpha; enabled ones return to full
     * alpha.
     */
    private void setButtonEnabled(boolean enabled, KGTransTextView textView) {
        if (enabled) {
            textView.setEnabled(true);
            textView.setEnableTrans(true);
            textView.setAlpha(1f);
        } else {
            textView.setEnabled(false);
            textView.setEnableTrans(false);
            textView.setAlpha(0.3f);
        }

    }

    /**
     * Only toggles the share button; its click handling is unchanged.
     */
    public void setShareVisible(boolean visible) {
        PlayerUtils.setViewsVisible(visible, new View[]{shareButton});
    }

    /**
     * Offset 3 is the length of the prefix before the number. For 12 the text gets 2 digits, and
     * the span covers positions 3 to 5, colouring just "12".
     */
    private void updateSelectedCount(int count) {
        String countText = String.valueOf(count);
        SpannableString textSpan = new SpannableString("已选 " + count + " 张专辑");
        int parseColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        textSpan.setSpan(new ForegroundColorSpan(parseColor), 3, countText.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedCountText.setText(textSpan);
    }

    /**
     * The callback gets 1 for a successful gift and 0 for any failure; without a callback it does
     * nothing.
     */
    private void notifyResult(int state) {
        if (callback != null) {
            callback.onCountChanged(state);
        }
    }

    /**
     * Optional; notifyResult checks for null.
     */
    public void setCallback(AlbumGiveDelegate.GiveProgressListener callback) {
        this.callback = callback;
    }


    /**
     * Rows are not added, since the dialog uses its own layout.
     */
    @Override
    public void addOptionRow(DialogOption option) {
        //do nothing
    }

    /**
     * Logging runs after the dialog is shown, and collector errors are swallowed so they cannot
     * undo it.
     */
    public void showAndTrack(TuHaoAlbumMpAdapter albumData, StoreAlbum album) {
        showAlbum(albumData, album);

        try {
            DataCollector.getInstance().collect(this);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Logs the clicked view, ignoring any collector error, before dispatching the click.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable throwable) {
        }
        handleClick(v);
    }

    /**
     * The layout inflated for this dialog; initViews looks up its views.
     */
    @Override
    protected int onCreateLayout() {
        return R.layout.bds;
    }
}
