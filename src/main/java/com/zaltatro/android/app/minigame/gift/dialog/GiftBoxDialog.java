/*
 * Shows a full-screen gift box dialog whose pager moves between page 0 and page 1, and plays gift
 * animations in its root view through a GiftController. Adapter events switch pages, resize the
 * pager, dismiss the dialog, or feed a gift into the controller. That gift arrives either as a
 * record turned into a GiftMessage or as a user click sent through a GiftSender. While the
 * controller has a gift queued, animListener disables the close button and the single box, and it
 * re-enables both once the controller goes idle. Every dismissal also releases both controllers.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.app.minigame.gift.GiftController;
import com.zaltatro.android.app.minigame.gift.GiftListener;
import com.zaltatro.android.app.minigame.gift.GiftSender;
import com.zaltatro.android.app.minigame.gift.adapter.GiftBoxPageAdapter;
import com.zaltatro.android.app.minigame.gift.anim.GiftIdleCallback;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.widget.GiftSwipeViewPage;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

import java.util.List;

public class GiftBoxDialog extends Dialog {
    private Activity activity;
    private GiftSwipeViewPage viewPager;
    private ImageView closeButton;

    private GiftBoxPageAdapter pageAdapter;
    private GiftController pageController;
    private GiftListener giftController;

    private DismissListener dismissListener;
    private boolean groupMode;

    public GiftBoxDialog(Activity activity, boolean groupMode) {
        super(activity, R.style.ez);
        this.activity = activity;
        this.groupMode = groupMode;

        // The order matters: the content view must be set before the lookups, and initViews must
        // run before bindCloseButton uses closeButton.
        setContentView(R.layout.bz2);
        initViews();
        initPageController();
        bindCloseButton();
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.aus);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
        window.setWindowAnimations(R.style.ek);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void showDialog() {
        super.show();
    }

    private void initViews() {
        viewPager = (GiftSwipeViewPage) findViewById(R.id.l1x);
        closeButton = (ImageView) findViewById(R.id.l1v);
        pageAdapter = new GiftBoxPageAdapter(activity, groupMode);
        pageAdapter.setListener(new GiftBoxPageAdapter.GiftBoxListener() {

            @Override
            public void onRankEmpty() {
                // Moves to the second page only when the adapter has a rank list; otherwise a
                // network error toast is shown.
                if (pageAdapter.hasRankList()) {
                    pageAdapter.updateReturnView();
                    viewPager.setCurrentItem(1);
                } else {
                    ToastUtils.showToast(activity, "网络异常，请稍后重试");
                }
            }

            @Override
            public void onGiftBoxReturn() {
                viewPager.setCurrentItem(0);
            }


            @Override
            public void onGiftBoxOpened() {
                // Opening a box closes this dialog, which also releases the controllers through
                // dismissDialog.
                dismiss();
            }

            @Override
            public void onGiftBoxClose() {
                // Only the listener is notified; the dialog itself stays open.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onPageHeightChanged(int height) {
                setPageHeight(height);
            }

            @Override
            public void onUserClick(String userId, String kugouId, String url) {
                // Without a network, nothing plays and a toast is shown.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.c2a);
                    return;
                }
                playGiftAnim(userId, kugouId, url);
            }

            @Override
            public void onRecordGiftClick(GameReceiveGiftRecordEntity.DataBean.RecordListBean item) {
                addGiftRecord(item);
            }
        });
    }

    private void initPageController() {
        ViewGroup rootView = findViewById(R.id.l1u);
        // animListener is a field initializer, so it is already set when the constructor calls
        // this method.
        pageController = new GiftController(activity, rootView, true, animListener);
    }

    public void playGiftAnim(String userId, String kugouId, String url) {
        if (activity == null) return;
        // After a release, the controller is rebuilt in the paused state. The GiftSender is built
        // once and wired to the controller's load listener.
        if (pageController == null) {
            initPageController();
            pageController.setPaused(true);
        }
        if (giftController == null) {
            giftController = new GiftSender(activity, 4);
            giftController.onGiftEvent(pageController.getLoadListener());
        }
        // Both calls run on every click and reuse the same sender.
        giftController.onResult(userId, url);
        giftController.onMessage(kugouId);
    }

    public void setRecords(List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> recordList, long userId) {
        // The adapter is set on each call and swiping is disabled, so pages change only through
        // the adapter callbacks.
        viewPager.setAdapter(pageAdapter);
        viewPager.disableTouch();
        pageAdapter.setRecords(recordList, userId);
    }

    private void addGiftRecord(GameReceiveGiftRecordEntity.DataBean.RecordListBean record) {
        if (record == null) return;

        // Shows the recorded gift as sent by the current user to the record's user, with no seat
        // (-1) and animation forced on. The gift amount fills both the amount and the count.
        GiftMessage gift = new GiftMessage();
        gift.setSeatNum(-1);
        gift.setKugouId(record.getKugouid());
        gift.setUserImg(record.getUser_img());
        gift.setNickname(record.getUser_name());
        gift.setSenderName(UserPrefs.getUserName());
        gift.setGiftId(record.getGift_id());
        gift.setGiftImage(ImageUrlUtil.formatImageUrl(record.getGift_icon_url()));
        gift.setAmount(record.getGift_amount());
        gift.setUserIdText(String.valueOf(UserPrefs.getUserId()));
        gift.setGiftName(record.getGift_name());
        gift.setNums(record.getGift_amount());
        gift.setFinalFlag(true);
        gift.setShowAnimation(true);
        gift.setSourceType(1);

        // The controller is unpaused before showing, because playGiftAnim may have created it
        // paused. Once the controller has been released, nothing is shown.
        if (pageController != null) {
            pageController.setPaused(false);
            pageController.showGift(gift);
        }
    }

    /**
     * Dismisses first, then releases. Both controller fields are nulled, so a repeat call releases
     * nothing more.
     */
    public void dismissDialog() {
        super.dismiss();
        releaseControllers();
    }

    @Override
    public void dismiss() {
        // Tracking errors are swallowed so they can never block the dismissal.
        try {
            DataCollector.getInstance().trackDismiss(this);
        } catch (Throwable e) {
        }
        dismissDialog();
    }

    private void setPageHeight(int height) {
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // The height is in dp; for example, 300 becomes 900 pixels on a screen with 3x density.
        lp.height = DisplayUtil.dip2px(activity, height);
        viewPager.setLayoutParams(lp);
    }

    /**
     * Nulling the fields lets playGiftAnim and initPageController rebuild them later.
     */
    public void releaseControllers() {
        if (pageController != null) {
            pageController.release();
            pageController = null;
        }

        if (giftController != null) {
            giftController.onReset();
            giftController = null;
        }

    }


    private void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                dismissOnClick(view);
            }

            public void dismissOnClick(View view) {
                dismiss();
            }
        });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }


    @Override
    public void show() {
        // Shows first, then tracks; a tracking failure is ignored.
        showDialog();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable e) {
        }
    }

    /**
     * Keeps the user from closing the dialog or picking another box while a gift animation is
     * pending.
     */
    private GiftIdleCallback animListener = new GiftIdleCallback() {
        @Override
        public void onIdle() {
            closeButton.setEnabled(true);
            pageAdapter.setSingleBoxEnabled(true);
        }

        @Override
        public void onGiftQueued() {
            closeButton.setEnabled(false);
            pageAdapter.setSingleBoxEnabled(false);
        }
    };

}
