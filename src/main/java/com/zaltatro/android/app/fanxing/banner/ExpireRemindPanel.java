/*
 * Fetches the signed-in user's fan-membership expiry and shows a remind panel when the expiry
 * falls between 90 days ago and 3 days from now. The panel is inflated, positioned below an anchor
 * view, faded in, and it then polls the room's live status to start or stop a live icon. load() is
 * the entry point: a preference key built from the current date and the user id decides between
 * requesting expiry data and, once that fetch has succeeded, only refreshing the live status of a
 * panel that is still on screen. The loading and fetching flags stop requests from overlapping. A
 * finished expiry fetch, display() and the end of each fade-out send message 328 to the supplied
 * handler.
 */
package com.zaltatro.android.app.fanxing.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.comment.AlbumCommentImageUrls;
import com.zaltatro.android.app.fanxing.api.FanExpireRequest;
import com.zaltatro.android.app.fanxing.api.RoomStatusRequest;
import com.zaltatro.android.app.fanxing.entity.BeanFanExpireInHomePageEntity;
import com.zaltatro.android.app.fanxing.support.ShapeDrawableBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.util.DateUtils2;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.HostConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpireRemindPanel {
    private Activity activity;
    private final Handler handler;
    private AnimatorSet showAnimator, hideAnimator;
    private View panel;

    private boolean loading;
    private View anchorView;
    /**
     * Holds the anchor's screen x, moved to its horizontal centre, and its y; it stays at 0,0
     * until the anchor has been laid out, and locateAnchor treats a 0 in either slot as not yet
     * measured.
     */
    int[] anchorLocation = new int[2];
    private boolean fetching;
    private ImageView liveIcon;
    private int roomId;
    private AbsFrameworkFragment fragment;

    public ExpireRemindPanel(AbsFrameworkFragment fragment,Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.fragment = fragment;
    }

    public void load() {
        if(!HostConfig.isHomeBeanFanTipsEnabled()) return;
        if(!UserPrefs.hasValidUser()) return;
        // Joins a fixed prefix, DateUtils2.formatDate of the current time and the user id; a
        // successful expiry fetch sets this key to true, which sends later loads to the
        // live-status branch.
        String key = "HomePageBeanFanDelegate"+ DateUtils2.formatDate(new Date().getTime())
                + GlobalUser.getKugouUserId();
        boolean isTodayRecallEnabled = PreferenceUtils.getBoolean(activity, key, Boolean.FALSE) == Boolean.TRUE;
        if(!isTodayRecallEnabled) {
            fetchExpireInfo(key);
        } else {
            // Once the flag is set, no new expiry request is made; only a panel that is still
            // visible gets its live status refreshed.
            if(panel == null || panel.getVisibility() != View.VISIBLE) {
               return;
            }
            fetchLiveStatus();

        }
    }

    private void fetchExpireInfo(String key) {
        if(loading) {
            return;
        }
        // Set before the async request so that isShowing reports true while waiting and a second
        // load cannot send a duplicate request.
        loading = true;
        new FanExpireRequest(activity).requestExpire(
                GlobalUser.getKugouUserId(),
                new DataCallback(BeanFanExpireInHomePageEntity.class) {
            @Override
            public void success(Object o, long l) {
                handleResult((BeanFanExpireInHomePageEntity) o, l);
            }

            public void handleResult(BeanFanExpireInHomePageEntity entity, long timerClock) {
                loading = false;
                // A panel already on screen is left alone, and neither the day flag nor the
                // handler message is written; loading is cleared first in every case.
                if(panel != null && panel.getVisibility() == View.VISIBLE) return;
                showRemind(entity);
                // The flag is written even when showRemind shows nothing, for example on an
                // out-of-range expiry, so that result still counts as the check.
                if(!TextUtils.isEmpty(key)) {
                    PreferenceUtils.putBoolean(activity, key, true);
                }
                notifyHandler();
            }

            @Override
            public void fail(int i, String s, ErrorType errorType) {
                // Hides the panel without animation and leaves the day flag unset, so the next
                // load sends the request again.
                if(panel != null)
                    panel.setVisibility(View.GONE);
                loading = false;
                notifyHandler();
            }
        });
    }

    private void notifyHandler() {
        if(handler!= null) {
            handler.sendEmptyMessage(328);
        }
    }

    public boolean isShowing() {
        // && binds tighter than ||, so this reads as loading || (panel exists && visible); a
        // pending request counts as showing.
        return loading || panel != null && panel.getVisibility() == View.VISIBLE;
    }

    private void showRemind(BeanFanExpireInHomePageEntity entity) {
        if(activity == null || activity.isFinishing() || entity == null) {
            return;
        }
        // roomId is recorded before the range checks below can return, so it is set even when
        // nothing is shown.
        roomId = entity.roomId;
        if(!TextUtils.isEmpty(entity.starNickName) && entity.endTime > 0) {

            int days = DateUtils2.daysUntil(entity.endTime);
            // 3天内到期，或已过期不超过90天
            if(days > 3 || days < -90) {
                // Example: days = 4 or days = -91 stops here; days from -90 through 3 go on.
                return;
            }
            if(days < 0) { // 已过期，同一条记录只第一次弹
                // The key identifies one membership record by its two user ids and its end time,
                // so a renewed record with a new endTime gets its own one-time expired notice.
                String key = "SP_EXPIRED_TIPS"
                        + entity.fromKugouId+"-"
                        + entity.toKugouId+"-"
                        + entity.endTime+"";
                boolean hasShow =  PreferenceUtils.getBoolean(activity, key, Boolean.FALSE) == Boolean.TRUE;
                // 之前展示过，不再展示
                if(hasShow) {
                    return;
                }
                // 新纪录
                PreferenceUtils.putBoolean(activity, key, true);
            }
            // Negative, zero and positive day counts each get their own wording; for example days
            // = 2 gives "2天后到期".
            String expireTimeText = days < 0 ? "已过期" : days == 0 ? "今天过期" :  days + "天后到期";
            // On the first show the stub is inflated and leaves the hierarchy; on later shows
            // findViewById no longer finds it, so the code falls back to the view with id g2y.
            ViewStub stub = activity.findViewById(R.id.g2x);
            if(stub != null) {
                panel = stub.inflate();
            } else {
                panel = activity.findViewById(R.id.g2y);
            }
            Map<String, String> map = new HashMap<>();
            map.put("rid", entity.roomId+"");
            UmsAgent.onEventWithAllParams(activity, "fx_doufen_group_renewal_remind_show",
                    "2", "", TextUtils.isEmpty(entity.starUserLogo) ? "0":"1", "", map);
            // Child views are looked up through the activity, not inside panel.
            TextView title = activity.findViewById(R.id.fz2);
            TextView contentBtn = activity.findViewById(R.id.fz3);
            ImageView logo = activity.findViewById(R.id.fz5);
            liveIcon = activity.findViewById(R.id.fz6);
            ImageView close = activity.findViewById(R.id.fz4);
            // Positions the panel now if the anchor has already been measured, otherwise after the
            // anchor's next layout pass.
            locateAnchor();
            contentBtn.setBackground(new ShapeDrawableBuilder().setSolidColor(activity.getResources().getColor(com.zaltatro.common.R.color.white_75alpha))
                    .setCornerRadius(DisplayUtils.dipToPx(activity, 15.0F))
                    .build());
            title.setText("你的"+entity.starNickName+"豆粉，" + expireTimeText);
            RequestManager.with(activity).load(
                    CloudImageHelper.replaceAvatarSize(
                    AlbumCommentImageUrls.resolveImageUrl(entity.starUserLogo), "200x200"))
                    .setPlaceholderResId(com.zaltatro.common.R.drawable.fx_icon_user_image_default_blue)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP).into(logo);
            // Both this listener and the logo listener capture this entity and days, so a click
            // uses the data from the show that set them.
            contentBtn.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    LiveListNavigator.openMyGuardian(fragment, GlobalUser.getFanxingUserId(),
                            1, entity.toKugouId, entity.roomId,
                            days, entity.starNickName);
                    UmsAgent.onEventWithLabel(activity, "fx_doufen_group_renewal_remind_click","2");
                    hide();
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}
                    handleClick(view);
                }
            });
            logo.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    HashMap<String, String> map =new HashMap<>();
                    map.put("rid",String.valueOf(entity.roomId));
                    UmsAgent.onEventWithMapParams(v.getContext(), "fx_doufen_renewalremind_photo_click","",map);
                    LiveRoomEnterBuilder.obtain()
                            .setRoomSong(entity.toKugouId, entity.roomId, "")
                            .setSource(Source.OTHER)
                            .enter(activity);
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}
                    handleClick(view);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    hide();
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}
                    handleClick(view);
                }
            });
            display();

        }

    }
    /**
     * Sends the handler message before the fade-in starts, then begins the live-status poll using
     * the roomId set in showRemind.
     */
    public void display() {
        if(panel == null) return;
        notifyHandler();
        fadeIn();
        fetchLiveStatus();
    }

    public void hide() {
        if(panel == null) return;
        if(panel.getVisibility() == View.VISIBLE) {
            fadeOut();
        }
        // With roomId back at 0, fetchLiveStatus returns at once until showRemind records a new
        // room.
        roomId = 0;
    }

    private void fadeIn() {
        // Both animators are cancelled and stripped of listeners first, so a pending hide-end
        // callback cannot set the panel to GONE after it is shown again; this is also why the
        // listener is added again on each call.
        cancelAnimator(showAnimator);
        cancelAnimator(hideAnimator);
        if(showAnimator == null) {
            showAnimator = createAnimator(true);
        }
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
                panel.setVisibility(View.VISIBLE);
            }
        });
        showAnimator.start();
    }

    private void fadeOut() {
        cancelAnimator(showAnimator);
        cancelAnimator(hideAnimator);
        if(hideAnimator == null) {
            hideAnimator = createAnimator(false);
        }
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                panel.setVisibility(View.GONE);
                notifyHandler();
            }
        });
        hideAnimator.start();
    }

    /**
     * Show goes from alpha 0, 40 px above its rest position, to alpha 1 at rest; hide runs the
     * reverse. Each set targets the panel that existed when it was first built and is reused after
     * that.
     */
    private AnimatorSet createAnimator(boolean isShow) {
        float fromAlpha, toAlpha, fromTrans, toTrans;
        if(isShow) {
            fromAlpha = 0f;
            toAlpha = 1f;
            toTrans = 0f;
            fromTrans = -40f;
        } else {
            fromAlpha = 1f;
            toAlpha = 0f;
            toTrans = -40f;
            fromTrans = 0f;
        }
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(panel, "alpha", fromAlpha, toAlpha);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(panel, "translationY", fromTrans, toTrans);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnim, transAnim);
        return set;

    }

    private void cancelAnimator(Animator animator) {
        if(animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * Removes every pending message and callback on the passed-in handler, not only the ones this
     * class sent.
     */
    public void release() {
        cancelAnimator(showAnimator);
        cancelAnimator(hideAnimator);
        handler.removeCallbacksAndMessages(null);
    }

    public void attachTo(ViewGroup p) {
        if(p != null) {
            // The anchor is the last child of the given group; an empty or null group leaves the
            // current anchor unchanged.
            int pos = p.getChildCount();
            if(pos > 0) {
                anchorView = p.getChildAt(pos-1);
                locateAnchor();
            }
        }
    }

    private void locateAnchor() {
        // A stored location is reused directly; when there is no stored location and no anchor,
        // nothing is positioned.
        if(anchorLocation[0] != 0 && anchorLocation[1] != 0) {
            applyPosition();
            return;
        }
        if(anchorView != null) {
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so it runs for a single layout pass.
                    anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    anchorView.getLocationOnScreen(anchorLocation);
                    // Moves x to the anchor's horizontal centre, for example left 100 and width 60
                    // give 130; applyPosition uses only y.
                    anchorLocation[0] = anchorLocation[0] + anchorView.getWidth()/2;
                    applyPosition();
                }
            });


        }
    }

    private void applyPosition() {
        if(panel != null) {
            // Assumes the panel's parent is a RelativeLayout; any other parent makes this cast
            // throw.
            RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams) panel.getLayoutParams();
            // For example, an anchor y of 200 px gives a top margin of 200 px plus 45 dp converted
            // to px.
            ip.topMargin = anchorLocation[1] + DisplayUtils.dpToPx(45.0F);
            panel.setLayoutParams(ip);
        }
    }

    private void fetchLiveStatus() {
        // Skips the request when no room is known or one is already in flight; every path through
        // the callback clears fetching.
        if(roomId <= 0 || fetching) return;
        fetching = true;
        new RoomStatusRequest(activity).requestRoomStatus(roomId, new DataCallback(String.class){
            @Override
            public void success(Object o, long l) {
                handleStatus((String) o, l);
            }

            @Override
            public void fail(final int i, final String s, ErrorType errorType) {
                fetching = false;
            }

            public void handleStatus(String s, long timerClock) {
                fetching = false;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int rid = jsonObject.optInt("roomId", 0);
                    // A missing liveStatus defaults to -1, which takes the not-live branch below.
                    int status = jsonObject.optInt("liveStatus", -1);
                    // 房间号id一致 && 组件没隐藏
                    if(roomId == rid && panel != null && panel.getVisibility() == View.VISIBLE
                            && liveIcon != null) {
                        // Only status 1 counts as live; any other value hides the icon.
                        if(status == 1) {
                            updateLiveIcon(true);
                        } else {
                            updateLiveIcon(false);
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When live, shows the icon and starts its frame animation; otherwise hides it and stops the
     * animation. Drawables that are not animated only have their visibility toggled.
     */
    private void updateLiveIcon(boolean isLiving) {
        if(liveIcon == null) return;
        liveIcon.setVisibility(isLiving ? View.VISIBLE: View.GONE);
        Drawable drawable = liveIcon.getDrawable();
        if(drawable instanceof AnimationDrawable) {
            if(isLiving) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }




}
