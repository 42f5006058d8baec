/*
 * Shows a red-packet square entrance view only after the server reports unclaimed or unopened
 * packets, and keeps it aligned above a set of anchor views. refresh asks RedPacketCountRequest
 * for the counts, and a positive count makes showEntrance reveal the view, apply the stored bottom
 * margin and report the settled layout to a LayoutCallback once. addAnchorView recomputes that
 * margin and, when the entrance is already shown, reapplies it and reports the new layout. The
 * static bindRedPacket stands apart from this: it fills a room card's red-packet badge from
 * Room.showRedPacket.
 */
package com.zaltatro.android.app.fanxing.live;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.android.app.fanxing.classify.fragment.RedPacketSquareMainFragment;
import com.zaltatro.android.app.fanxing.classify.request.RedPacketCountRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.fanxing.util.HostConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RedPacketEntranceHelper {
    /**
     * isShown becomes true once the entrance is revealed and is never reset in this class, so
     * later refresh calls stop requesting.
     */
    private boolean isHidden, isShown;
    private ImageView entranceView;
    private boolean isCompact;
    /**
     * Server time from the last successful count response, sent with the next request; it starts
     * at 0.
     */
    private long serverTime;
    private LayoutCallback listener;
    /**
     * Margin computed by addAnchorView; it only reaches the view while the entrance is shown.
     */
    private int bottomMargin;
    /**
     * Adding a view that is already present is skipped, so each view appears at most once.
     */
    private List<View> anchorViews = new ArrayList<>();

    /**
     * @param isHidden 为true时不显示入口
     * @param entranceView 入口控件
     * @param listener 入口位置改变回调
     */
    public RedPacketEntranceHelper(boolean isHidden, ImageView entranceView, LayoutCallback listener) {
        this.isHidden = isHidden;
        this.entranceView = entranceView;
        this.listener = listener;
        entranceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		    // Collection failures are swallowed so they cannot stop the navigation below.
		    try {
			    DataCollector.getInstance().collect(v);
		    } catch (Throwable e) {
		    }
                    // Taps that ClickThrottle.isRapidTap(500) flags are dropped before a second
                    // square screen can be launched.
                    if (ClickThrottle.isRapidTap(500)) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_TYPE_KEY", "redpacket_square");
                    FragmentLauncher.launch(RedPacketSquareMainFragment.class, bundle);
                    UmsAgent.onEvent("fx_hongbao_square_entrence_click");
            }
        });
    }

    /**
     * @param needRequest       是否需要请求入口数据
     * @param isCompact         入口状态标记，变化时重新设置底部边距
     */
    public void refresh(boolean needRequest, boolean isCompact) {
        // Nothing happens when the entrance is suppressed, disabled by HostConfig, or already
        // visible.
        if (isHidden || !HostConfig.isRedPacketSquareEntranceEnabled() || isShown) {
            return;
        }
        // Stored before the request so that showEntrance, which may run later inside the callback,
        // uses the latest flag.
        this.isCompact = isCompact;
        if (needRequest) {
            new RedPacketCountRequest(KGCommonApplication.getContext())
                    .requestRedPacketCount(serverTime, new RedPacketCountRequest.RedPacketCountCallback() {
                        @Override
                        public void onSuccess(String json, long serverTime) {
                            // An empty body leaves serverTime unchanged and the entrance hidden.
                            if (TextUtils.isEmpty(json)) {
                                return;
                            }
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Missing keys count as 0; for example {"num":0,"luckyNum":2}
                                // still shows the entrance because one count is positive.
                                int unclaimNum = obj.optInt("num", 0);
                                int unopenNum = obj.optInt("luckyNum", 0);
                                // Saved only when the body parsed, since a parse exception jumps
                                // to the catch first.
                                RedPacketEntranceHelper.this.serverTime = serverTime;
                                if (unclaimNum > 0 || unopenNum > 0) {
                                    showEntrance();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {

                        }
                    });
        }
    }

    private void showEntrance() {
        if (isHidden || isShown) {
            return;
        }
        // Set before updateEntranceState because applyBottomMargin does nothing while isShown is
        // false.
        isShown = true;
        entranceView.setVisibility(View.VISIBLE);
        updateEntranceState();
        // One-shot observer: destroying it on the first global layout means the callback receives
        // the entrance once, after it has been laid out with its new visibility and margin.
        final ViewTreeObserverRegister observer = new ViewTreeObserverRegister();
        observer.observe(entranceView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                observer.destroy();
                if (listener != null) {
                    listener.onLayout(entranceView);
                }
            }
        });
    }

    private void updateEntranceState() {
        if (entranceView == null) {
            return;
        }
        // The tag holds the last applied compact flag; it is null at first, so the first call
        // always applies the margin and later calls apply it only when the flag changes.
        if (Boolean.valueOf(isCompact).equals(entranceView.getTag())) {
            return;
        }
        entranceView.setTag(isCompact);
        applyBottomMargin();
    }

    private void applyBottomMargin() {
        if (entranceView == null || !isShown) {
            return;
        }
        // The cast requires the entrance to sit in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) entranceView.getLayoutParams();
        params.bottomMargin = bottomMargin;
        entranceView.setLayoutParams(params);
    }

    public void clearAnchorViews() {
        anchorViews.clear();
    }

    /**
     * 与红包入口对齐
     */
    public void addAnchorView(View anchorView) {
        if (anchorViews.isEmpty() || !anchorViews.contains(anchorView)) {
            anchorViews.add(anchorView);
        }
        boolean isAnyAnchorShow = false;
        for (View v : anchorViews) {
            if (v.getVisibility() == View.VISIBLE) {
                isAnyAnchorShow = true;
                break;
            }
        }
        // The margin uses the height of the view just passed, not of the visible one; for example
        // a 60 px anchor gives 60 plus DisplayUtils.dpToPx(2f). When no anchor is visible the
        // entrance drops to a margin of 0.
        if (isAnyAnchorShow) {
            bottomMargin = anchorView.getHeight() + DisplayUtils.dpToPx(2f);
        } else {
            bottomMargin = 0;
        }
        // While hidden only the margin is stored; showEntrance applies it later.
        if (!isShown) {
            return;
        }
        applyBottomMargin();
        if (entranceView != null) {
            // Same one-shot pattern as showEntrance, so the callback sees the position after the
            // new margin has been laid out.
            final ViewTreeObserverRegister observer = new ViewTreeObserverRegister();
            observer.observe(entranceView, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    observer.destroy();
                    if (listener != null) {
                        listener.onLayout(entranceView);
                    }
                }
            });
        }
    }

    /**
     * Hides keepView, then shows redView only when room.showRedPacket has a redType handled below;
     * text, color and icon are chosen per type and default to empty text, the base color and bt2.
     */
    public static void bindRedPacket(View keepView, View redView, Room room) {
        if (keepView != null && keepView.getVisibility() != View.GONE) {
            keepView.setVisibility(View.GONE);
        }
        String text = "";
        int textColor = Color.parseColor("#FFFFFF");
        boolean isShow = false;
        int iconResId = R.drawable.bt2;

        if (room != null && room.showRedPacket != null) {
            isShow = true;
            int iconResId1;
            // redType 0 counts only with luckyCoin 1; any other luckyCoin falls to the last branch
            // and hides the badge.
            if (room.showRedPacket.redType == 0 && room.showRedPacket.luckyCoin == 1) {
                // Example: redCoin 12000 shows "12000星币" in the highlight color, while 500 keeps
                // the base color; a redCoin of 0 leaves the text empty.
                if (room.showRedPacket.redCoin > 0) {
                    text = room.showRedPacket.redCoin + "星币";
                    if (room.showRedPacket.redCoin >= 10000) {
                        textColor = Color.parseColor("#FFEEAA");
                    }
                }
                iconResId1 = R.drawable.bt0;
            } else if (room.showRedPacket.redType == 1) {
                if (room.showRedPacket.redCoin > 0) {
                    text = room.showRedPacket.redCoin + "星币";
                    if (room.showRedPacket.redCoin >= 10000) {
                        textColor = Color.parseColor("#FFEEAA");
                    }
                }
                iconResId1 = R.drawable.bt2;
            } else if (room.showRedPacket.redType == 3) {
                if (room.showRedPacket.redCoin > 0) {
                    text = room.showRedPacket.redCoin + "个星乐音乐豪华VIP";
                    // For VIP packets the highlight threshold is 7 instead of 10000.
                    if (room.showRedPacket.redCoin >= 7) {
                        textColor = Color.parseColor("#FFEEAA");
                    }
                }
                iconResId1 = com.zaltatro.common.R.drawable.fx_homepage_svip_redenvelopes;
            } else if (room.showRedPacket.redType == 2) {
                // Album packets never change the text color.
                if (room.showRedPacket.redCoin >0) {
                    text = room.showRedPacket.redCoin + "张专辑";
                }
                iconResId1 = R.drawable.bt2;
            } else {
                isShow = false;
                iconResId1 = R.drawable.bt2;
            }
            iconResId = iconResId1;
        }
        // Without a badge view nothing is drawn; a missing text or icon child is skipped on its
        // own.
        if (redView != null) {
            redView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            TextView redCount = (TextView) redView.findViewById(R.id.g2b);
            ImageView redIcon = (ImageView) redView.findViewById(R.id.g2a);
            if (redCount != null) {
                redCount.setText(text);
                redCount.setTextColor(textColor);
            }
            if (redIcon != null) {
                redIcon.setImageResource(iconResId);
            }
        }
    }

    /**
     * Receives the entrance view after each one-shot layout triggered by showEntrance or
     * addAnchorView.
     */
    public interface LayoutCallback {
        void onLayout(View entrance);
    }

}
