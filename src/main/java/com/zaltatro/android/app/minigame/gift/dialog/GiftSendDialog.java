/*
 * A bottom panel for sending gifts: a paged gift grid with a page indicator, a count field, the
 * coin balance, and send and close buttons. The gift list and the balance are pushed in from
 * outside through setGifts and setCoinCount; the loading view's retry asks the presenter to
 * reload. Choosing a gift stores its id, price, name and icon. The count comes from
 * GiftCountPicker presets, or from a KTV input dialog for the first preset; that dialog hides this
 * panel and reopens it with its state kept. Send passes the selection, the count, the total price
 * and the balance to OnGiftSendListener.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.minigame.gift.GiftSender;
import com.zaltatro.android.app.minigame.gift.adapter.SelectGiftPageAdapter;
import com.zaltatro.android.app.minigame.gift.data.Gift;
import com.zaltatro.android.app.minigame.gift.presenter.GiftSendPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CircleFlowIndicator;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.ktv.framework.common.utils.ListUtils;
import com.zaltatro.ktv.dialog.PopupView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.level.KtvDialogFactory;

import java.math.BigDecimal;
import java.util.List;

/**
 * 描    述：送礼面板对话框
 */
public class GiftSendDialog extends BaseGiftDialog implements View.OnClickListener, ViewPager.PageChangeListener {

    private TextView confirmButton;
    private TextView closeButton;
    private TextView countText;
    private SwipeViewPage viewPager;
    private CircleFlowIndicator indicator;
    private LoadingStateView emptyView;
    private Activity activity;
    private List<Gift> gifts;
    private SelectGiftPageAdapter pageAdapter;
    private int pageOffset = 0;
    private GiftCountPicker countDialog;
    public static int sequence;
    private PopupView inputDialog;
    /**
     * These defaults are what a send carries until selectGift has run for a gift.
     */
    private int giftId = 1;
    private int giftCoins = 0;
    private String giftIconUrl = "";
    private String giftName = "";
    private TextView coinsText;
    private int coinCount;
    private RoundedImageView giftIcon;
    private boolean checked = false;
    private int giftCount = 1;
    /**
     * Starts at 0, so a first selection at position 0 does not reset the count.
     */
    private int lastGiftPosition;
    private View bottomPanel;

    private Handler handler;
    private GiftSendPresenter presenter;
    private final GiftSelectCallbacks.OnGiftSelectedListener giftSelectListener;


    /**
     * By the time super returns, createContentView has already built the layout, but activity is
     * assigned only afterwards. initViews therefore has to follow these assignments, because the
     * page adapter and the picker are built from activity. bindListeners comes last because it
     * uses the views found in initViews.
     */
    public GiftSendDialog(Activity context, GiftSendPresenter presenter, Handler handler, GiftSelectCallbacks.OnGiftSelectedListener giftSelectListener) {
        super(context);
        this.activity = context;
        this.presenter = presenter;
        this.handler = handler;
        this.giftSelectListener = giftSelectListener;
        initViews();
        bindListeners();
    }

    @Override
    protected View createContentView(LayoutInflater inflater){
        return inflater.inflate(R.layout.bwl, null);
    }

    /**
     * The state is reset on every call, including when the panel is already showing and only gets
     * refreshed.
     */
    @Override
    public boolean showOrUpdate() {
        resetState();
        return super.showOrUpdate();
    }

    /**
     * keepState true keeps the count and selection. The KTV input dialog uses this when it closes
     * and reopens the panel.
     */
    public boolean showWithOptionalReset(boolean keepState){
        if(!keepState){
            resetState();
        }
        return super.showOrUpdate();
    }

    /**
     * The count goes back to 1, the pager to its first page, the picker highlight is cleared and
     * the adapter selection moves back to its first item.
     */
    private void resetState() {
        giftCount = 1;
        refreshCountText();
        if(viewPager != null){
            viewPager.setCurrentItem(0);
        }
        if(countDialog != null){
            countDialog.setSelectedIndex(-1);
        }
        if (pageAdapter != null) {
            pageAdapter.resetSelectGift(0);
        }
    }

    private void initViews(){
        giftIcon = (RoundedImageView) findViewById(R.id.kqz);
        confirmButton = (TextView) findViewById(R.id.kqw);
        countText = (TextView) findViewById(R.id.kqv);
        coinsText = (TextView) findViewById(R.id.kr3);
        closeButton = (TextView) findViewById(R.id.kqu);
        // The panel stays in its loading state until setGifts or hideLoadingView changes it.
        emptyView = new LoadingStateView(findViewById(R.id.kr4));
        bottomPanel = findViewById(R.id.kqy);
        viewPager = (SwipeViewPage)findViewById(R.id.kqr);
        indicator = (CircleFlowIndicator)findViewById(R.id.kqs);
        pageAdapter = new SelectGiftPageAdapter(activity, pageItemListener);
        indicator.setActiveType(1);
        indicator.setInactiveType(1);
        countDialog = new GiftCountPicker(activity, R.layout.c0h);
        emptyView.showLoading();
        notifyDismiss();
    }

    private void bindListeners(){
        confirmButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        countText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        countDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        countDialog.setListener(countSelectListener);
        emptyView.setRetryListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                // Without a network only a toast is shown; the loading state and the reload are
                // skipped.
                if(!DisplayUtil.isNetworkAvailable(context)){
                    ToastUtils.showToastRes(context, R.string.c2a);
                    return;
                }
                emptyView.showLoading();
                if (presenter != null) {
                    presenter.loadGiftList();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) { }
                onRetryClick(view);
            }
        });
    }



    /**
     * The input dialog is created only on the first session callback, and its dismiss listener
     * reopens this panel with its state kept. Each time the input dialog is not visible, this
     * panel is dismissed before the input is shown from the bottom.
     */
    private void showKtvInputDialog(){
        giftSelectListener.doWithKtv(new GiftSender.KtvSessionCallback() {
            @Override
            public void onSessionReady(KtvDialogFactory factory) {
                if(inputDialog == null) {
                    inputDialog = factory.createKtvInputDialog(GiftSendDialog.this.activity, new PopupView.Callback() {});
                    inputDialog.show(2, 5, "请输入礼物个数", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            showWithOptionalReset(true);
                        }
                    });
                }
                if(!inputDialog.isShowing()) {
                    GiftSendDialog.this.dismiss();
                    inputDialog.showFromBottom();
                }
            }
        });
    }

    /**
     * Position 0 opens the custom input. Any other in-range position parses its preset, so
     * position 3 gives "10" and a count of 10. A parse failure is logged and leaves the count
     * unchanged. The text is refreshed in every case.
     */
    private GiftCountPicker.OnCountSelectedListener countSelectListener = new GiftCountPicker.OnCountSelectedListener() {
        @Override
        public void onCountSelected(int position) {
            if(position == 0){
                showKtvInputDialog();
            }else{
                if(position > 0 && position < countDialog.presets.length){
                    try{
                        giftCount = Integer.parseInt(countDialog.presets[position]);
                    }catch (Exception e){
                        DebugLog.e(e);
                    }
                }
            }
            refreshCountText();
        }
    };

    /**
     * Counts above 999 are clamped with a toast, so 1200 becomes 999 before it is displayed.
     */
    private void refreshCountText(){
        if(giftCount>999){
            ToastUtils.showToast(context, "送礼数量不得超过999");
            giftCount = 999;
        }
        if(countText != null) {
            countText.setText("" + giftCount);
        }
    }

    private SelectGiftPageAdapter.GiftSelectListener pageItemListener = new SelectGiftPageAdapter.GiftSelectListener() {
        @Override
        public void onGiftSelected(Gift gift, int position) {
            selectGift(gift, position, false);
        }
    };

    /**
     * Returns the first gift whose id is 7, or null when the list is null, empty or has no such
     * gift.
     */
    public Gift findDefaultGift(){
        if(ListUtils.isNotEmpty(gifts)){
            for(Gift gift: gifts){
                if(gift.getGift_id() == 7){
                    return gift;
                }
            }
        }
        return null;
    }

    public int getCoinCount(){
        return coinCount;
    }

    /**
     * 设置礼物列表
     */
    public void setGifts(List<Gift> gifts){
        if(gifts == null){
            return;
        }
        this.gifts = gifts;
        pageOffset = 0;
        pageAdapter.setGifts(this.gifts);
        pageAdapter.resetSelectGift(0);
        viewPager.setAdapter(pageAdapter);
        if(pageAdapter.getView().size()>1){
            indicator.setCount(pageAdapter.getView().size());
            indicator.setVisibility(View.VISIBLE);
        }else{
            indicator.setVisibility(View.INVISIBLE);
        }
        emptyView.hideAll();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    public void notifyDismiss(){
        if(presenter != null) {
            presenter.init(null);
        }
    }

    public void setCoinCount(int coinCount){
        this.coinCount = coinCount;
        coinsText.setText(formatCoins(coinCount));
    }

    /**
     * Values at or below 0 show "0", and values under 100000 are shown as they are. Larger values
     * are divided by 10000 and rounded half-up to one decimal, so 123456 gives "12.3万" and 100000
     * gives "10.0万".
     */
    private String formatCoins(int coins){
        String result = "0";
        if(coins <= 0) {
            result = "0";
        }else if(coins < 100000){
            result = coins + "";
        }else{
            result = new BigDecimal((double)coins / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
        }
        return  result;
    }

    /**
     * This is the reverse of setGifts: the content is shown and the bottom panel is hidden.
     */
    public void hideLoadingView(){
        emptyView.showContent();
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * The same drawable is used while loading and on error.
     */
    public void loadGiftIcon(String url){
        com.bumptech.glide.Glide.with(getContext()).load(ImageUrlUtil.formatUrl(url)).placeholder(R.drawable.e72).error(R.drawable.e72).into(giftIcon);
    }

    public boolean hasGifts(){
        return CollectionUtils.isNotEmpty(gifts);
    }

    /**
     * The gift fields are updated on every call, but only a move to a different position resets
     * the count to 1 and clears the picker highlight.
     */
    private void selectGift(Gift gift, int position, boolean userClick){
        if(gift == null){
            return;
        }
        giftIconUrl = gift.getIcon_url();

        giftId = gift.getGift_id();
        giftCoins = gift.getCoins();
        giftName = gift.getName();
        if(lastGiftPosition != position){     //如果切换了礼物，则重置礼物数量
            giftCount = 1;
            refreshCountText();
            if(countDialog != null){
                countDialog.setSelectedIndex(-1);
            }
        }
        lastGiftPosition = position;
    }

    @Override
    protected void onShown(){
        super.onShown();
    }

    /**
     * Stores the page and moves the indicator to it.
     */
    public void onPageChanged(int page, boolean isScrolllingL) {
        pageOffset = page;
        if(indicator != null) {
            indicator.setIndicatorOffset(page);
        }
    }

    /**********************************************以下是对外部提供的接口**************************************************************/
    public interface OnGiftSendListener{
        void onSend(int giftId, int count, String sgiftIconUrl, String giftName, int totalCoins, int coins);
    }

    private OnGiftSendListener listener;
    public void setOnGiftSendListener(OnGiftSendListener listener){
        this.listener = listener;
    }

    /**
     * Dispatches by view id. The count text opens the picker. Confirm sends the total price: 20
     * coins with a count of 5 gives 100. Close posts message 151 to the handler.
     */
    public void handleClick(View view){
        int id = view.getId();
        if(id == R.id.kqv){
            countDialog.showDialog();
        }else if(id == R.id.kqw){
            if(listener != null){
                listener.onSend(giftId, giftCount, giftIconUrl, giftName, giftCoins * giftCount, coinCount);
            }
        }else if(id == R.id.kqu){
            handler.sendEmptyMessage(151);
        }
    }

    @Override
    public void onPageScrolled(int fragmentPosition, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int arg0, boolean isScrollingLeft) {
        // Tracking errors are swallowed so that the page change still reaches the indicator.
        try {
            DataCollector.getInstance().trackEvent((Object) this);
        } catch (Throwable e) {
        }
        onPageChanged(arg0, isScrollingLeft);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSettled(int position) {

    }

    @Override
    public void onClick(View view) {
        // Tracking runs before dispatch, and its errors never block the click.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }
}
