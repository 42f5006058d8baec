/*
 * Full-screen loading overlay for a head-to-head mini game: it shows two player cards, a progress
 * bar and rotating tip text while the game loads and a match is found. showLoading posts run,
 * which loads the current user off the main thread and hands startMatch to CompeteUserManager as a
 * pending task; startMatch requests a match, polls its status, verifies it, then fills the
 * opponent card. A second path, the CompeteUserManager result listener set in the constructor, can
 * fill the opponent from a userData array instead. Both paths and setProgress feed updateProgress,
 * which adds two 20-point ready flags to a 0–60 load share and hides the overlay one second after
 * reaching 100. Invite modes read from the session switch the overlay to a waiting state with an
 * invite button, and stopLoadingAnimation clears the state for reuse.
 */
package com.zaltatro.android.app.miniapp.main.page.game.compete;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.GameState;
import com.zaltatro.android.app.miniapp.GameRoomState;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppSession;
import com.zaltatro.android.app.miniapp.MiniAppState;

import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.LoadingStateListener;
import com.zaltatro.android.app.miniapp.main.page.PageLoadingView;
import com.zaltatro.android.app.miniapp.main.page.game.api.CompeteApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.MatchStartEntity;
import com.zaltatro.android.app.miniapp.main.page.game.api.QueryEntity;
import com.zaltatro.android.app.miniapp.main.page.game.api.VerifyEntity;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.widget.CompeteMathBgView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own Runnable: run is the match start step, posted by showLoading and reposted every
 * 1500 ms while the view is not visible or after the current-user load fails.
 */
public class CompeteMatchLoadingView extends ConstraintLayout implements PageLoadingView, Runnable {

    private SeekBar progressBar;
    private TextView loadingText;
    private CompeteMathBgView bgView;
    private CompeteUserInfoView leftInfoView;
    private CompeteUserInfoView rightInfoView;
    private TextView leftLabel;
    private TextView rightLabel;
    private Button inviteButton;
    /**
     * Run once the overlay has hidden itself after progress reaches 100; set through
     * setHideLoadingListener.
     */
    private Runnable hideListener;
    /**
     * Last entities bound to the cards by startLoadingAnimation, kept so that equal entities are
     * not rebound; stopLoadingAnimation clears only opponentEntity.
     */
    private GameUserEntity mineEntity;
    private GameUserEntity opponentEntity;
    /**
     * Guards run so that only one current-user load and match start is in flight; cleared on load
     * failure and by stopLoadingAnimation.
     */
    private boolean matchRunning = false;
    /**
     * Holds only the startMatch request chain, so that showLoading and onDetachedFromWindow can
     * cancel it.
     */
    private Subscription matchSubscription;
    //游戏加载进度部分（0~60）
    private int progressOffset = 0;
    /**
     * Adds 20 points in updateProgress and starts the tip rotation; set when the current user
     * loads or when the manager reports a match result.
     */
    private boolean opponentReady = false;
    //自己匹配成功
    private boolean selfReady = false;
    /**
     * Grows with every tip shown; the modulo in the handler keeps the index in range, so values
     * 0,1,2,3,4 pick tips 0,1,2,0,1.
     */
    private int tipIndex = 0;
    private static final String[] tipMessages = new String[]{
            "中途退出游戏将自动认输",
            "互相关注后可随时约战",
            "可邀请QQ好友一起玩"
    };

    /**
     * Handles two message codes. Code 1 shows the next tip and queues itself again 3000 ms later,
     * looping until the queue is cleared. Code 2 shows a one-time toast that the other side has
     * not responded, queued 20 seconds after an invite wait starts. Other codes return false.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String message = tipMessages[tipIndex++ % tipMessages.length];
                    setLoadingTextView(message);
                    handler.sendEmptyMessageDelayed(1, 3000L);
                    return true;
                case 2:
                    ToastUtils.showToast(getContext(), "对方暂时没有回应，可能已退出房间。");
                    return true;
            }
            return false;
        }
    };
    /**
     * Created at the end of the constructor with messageCallback; updateProgress at 100,
     * stopLoadingAnimation and onDetachedFromWindow empty it with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler;

    public CompeteMatchLoadingView(Context context) {
        this(context, null);
    }

    public CompeteMatchLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout itself (attach is true), so the findViewById calls below
        // search the inflated children.
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bz7, this, true);
        progressBar = findViewById(R.id.l2f);
        loadingText = findViewById(R.id.l2g);
        bgView = findViewById(R.id.l2d);
        leftInfoView = findViewById(R.id.l2h);
        rightInfoView = findViewById(R.id.l2i);
        leftLabel = findViewById(R.id.kt_);
        rightLabel = findViewById(R.id.l2k);
        inviteButton = findViewById(R.id.l2j);

        // Puts both cards in their empty state; stopLoadingAnimation uses the same pair of calls
        // to reset.
        leftInfoView.resetViews(true);
        rightInfoView.resetViews(false);
        inviteButton.setVisibility(GONE);
        // Stamps the gone time at construction, so getLoadingGoneTime is nonzero before the
        // overlay is first hidden.
        loadingGoneTimeMs = SystemClock.elapsedRealtime();

        // Registers on the CompeteUserManager singleton for a match result; the callback shows the
        // first userData entry that is not the current player as the opponent.
        CompeteUserManager.getInstance().setListener(new CompeteUserManager.ResultListener() {
            @Override
            public void onResult(JSONObject object) {
                try {
                    if (DebugLog.enabled) DebugLog.debug("kg_miniapp", "====> matchDone <===== " + object);
                    JSONArray array = object.optJSONArray("userData");
                    int length = array.length();
                    long curUserID = UserPrefs.getValidUserId();
                    int gameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
                    if (DebugLog.enabled) DebugLog.debug("kg_miniapp", "curUserID: " + curUserID + " length: " + length);
                    for (int i=0; i<length; i++) {
                        GameUserEntity entity;
                        JSONObject userData = array.getJSONObject(i);
                        long gameUserId = userData.optLong("userid");
                        // A zero userid is not decoded: such an entry is never skipped as the
                        // current player, and it is marked AI below.
                        if (gameUserId != 0) {
                            long mappedKugouUserId = GameUserIdMapper.decodeAccountId(gameId, gameUserId);
                            // The current player's own entry is skipped by comparing its decoded
                            // account id with the signed-in user id.
                            if (mappedKugouUserId == curUserID) {
                                if (DebugLog.enabled) DebugLog.debug("kg_miniapp", "gameUserId " + gameUserId + " kugouUserId: " + mappedKugouUserId + " curUserID: " + curUserID);
                                continue;
                            }
                        }
                        entity = new GameUserEntity(gameUserId, userData.optString("name"), userData.optString("avatar"), userData.optInt("sex"));
                        entity.setLevel(userData.optInt("level"));
                        entity.setAi(gameUserId == 0 || userData.optBoolean("robot"));

                        CompeteUserManager.getInstance().fetchUserInfo(null, gameUserId, entity);
                        CompeteMatchLoadingView.this.getPlayerInfoView().setGameUserEntity(entity);
                        CompeteMatchLoadingView.this.inviteButton.setVisibility(GONE);
                        CompeteMatchLoadingView.this.getPlayerInfoView().setVisibility(VISIBLE);
                        // The break means only the first entry that is not the current player is
                        // shown, even if more entries follow.
                        break;
                    }
                    // Both flags are set even if no opponent entry was found, so this result alone
                    // adds 40 points of progress.
                    opponentReady = true;
                    selfReady = true;
                    if (DebugLog.enabled) DebugLog.debug("kg_miniapp", "PlayerReady");
                    updateProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Created after the listener is registered; messageCallback reads this field only when a
        // message is delivered, and by then it is set.
        handler = new Handler(messageCallback);
    }

    @Override
    public void showLoading() {
        // Becomes visible before posting run, because run reposts itself every 1500 ms while the
        // view is not visible.
        setVisibility(VISIBLE);
        // Cancels an earlier match chain; run still returns early while matchRunning is set, which
        // only a failed load or stopLoadingAnimation clears.
        if (matchSubscription != null)
            matchSubscription.unsubscribe();
        post(this);
    }

    @Override
    public void hideLoading() {
        // Hiding does not hide the view directly: it rebinds the player cards and recomputes
        // progress, and the view hides itself once progress reaches 100.
        startLoadingAnimation();
    }

    @Override
    public void showErrorView() {
        showMatchFailedDialog();
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void startLoadingAnimation() {
        // Does nothing without a valid session; otherwise binds the room state's current user and
        // first opponent, then refreshes progress.
        if (MiniAppManager.getInstance().hasValidSession()) {
            GameRoomState roomState = MiniAppManager.getInstance().getAppSession().getState().getAppRunState();
            List<GameUserEntity> opponents = roomState.getOpponents();
            GameUserEntity mine = roomState.getCurrentUser();
            // Mine is rebound when it has changed or when its view was reset (no nickname shown).
            // The opponent is rebound only when it differs by equals, so repeated calls don't
            // reload the views.
            if (mine != null && (!mine.equals(mineEntity) || getMineUserInfoView().isNicknameEmpty())) {
                mineEntity = mine;
                getMineUserInfoView().setGameUserEntity(mine);
            }
            if (opponents != null && opponents.size() > 0) {
                GameUserEntity opponent = opponents.get(0);
                if (!opponent.equals(opponentEntity)) {
                    opponentEntity = opponent;
                    getPlayerInfoView().setGameUserEntity(opponent);
                    inviteButton.setVisibility(GONE);
                    getPlayerInfoView().setVisibility(VISIBLE);
                }
            }

            updateProgress();
        }
    }

    @Override
    public void stopLoadingAnimation() {
        // Resets the overlay for another match: readiness flags, text, load share, both cards and
        // queued messages, and puts a fresh auto-match room config on the session. mineEntity is
        // kept; startLoadingAnimation rebinds it because the reset card has an empty nickname.
        matchRunning = false;
        selfReady = false;
        opponentReady = false;
        loadingText.setText("");
        progressOffset = 0;
        leftInfoView.resetViews(true);
        rightInfoView.resetViews(false);
        opponentEntity = null;
        handler.removeCallbacksAndMessages(null);
        GameRoomState config = new GameRoomState();
        config.setAutoMatch(true);
        if (MiniAppManager.getInstance().hasValidSession()) {
            MiniAppManager.getInstance().getAppSession().setMatchConfig(config);
        }
        progressBar.setVisibility(VISIBLE);
        inviteButton.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so the overlay does not consume touch events itself.
        return false;
    }

    /**
     * These PageLoadingView setters are accepted and ignored; the overlay builds its text and
     * cards from the session.
     */
    @Override
    public void setLoadingAnimEndListener(Runnable runnable) {

    }

    @Override
    public void setProvideName(String provideName) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setReReloadClickListener(OnClickListener clickListener) {

    }

    @Override
    public void setTopIcon(String url) {

    }

    @Override
    public void resetLoading() {
        // Re-anchors both cards to the l2e and l2d ids with 64 dp side margins, and places the 148
        // by 43 dp invite button level with the left card at the right edge.
        ConstraintLayout.LayoutParams lp = (LayoutParams) leftInfoView.getLayoutParams();
        lp.topToTop = R.id.l2e;
        lp.leftToLeft = R.id.l2d;
        lp.setMargins(DisplayUtil.dipToPx(getContext(), 64), 0, 0, 0);
        leftInfoView.setLayoutParams(lp);
        lp = (LayoutParams) rightInfoView.getLayoutParams();
        lp.rightToRight = R.id.l2d;
        lp.topToTop = R.id.l2e;
        lp.setMargins(0, 0, DisplayUtil.dipToPx(getContext(), 64), 0);
        rightInfoView.setLayoutParams(lp);
        lp = (LayoutParams) inviteButton.getLayoutParams();
        lp.width = DisplayUtil.dipToPx(getContext(), 148);
        lp.height = DisplayUtil.dipToPx(getContext(), 43);
        lp.topToTop = R.id.l2h;
        lp.bottomToBottom = R.id.l2h;
        lp.rightToRight = R.id.l2d;
        lp.setMargins(0, 0, DisplayUtil.dipToPx(getContext(), 64), 0);
        inviteButton.setLayoutParams(lp);
        rightLabel.setTextColor(getResources().getColor(R.color.az));
        leftLabel.setTextColor(getResources().getColor(R.color.az));
        // Rebuilds the background paths 100 ms later rather than at once, after the new layout
        // params above have been requested.
        bgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bgView.rebuildPaths();
            }
        }, 100L);
    }

    /**
     * The signed-in user's card is the left one when there is no valid session, in invite mode 1,
     * or when the signed-in user is the invited user; in every other case it is the right one.
     */
    public CompeteUserInfoView getMineUserInfoView() {
        CompeteUserInfoView infoView = leftInfoView;
        if (MiniAppManager.getInstance().hasValidSession()) {
            GameState gameState = MiniAppManager.getInstance().getAppSession().getState().getGameState();
            if (!(gameState.getGameInviteMode() == 1 || gameState.getInvitedUserInfo().getUserId() == UserPrefs.getValidUserId())) {
                infoView = rightInfoView;
            }
        }
        return infoView;
    }

    /**
     * Returns whichever card getMineUserInfoView did not, so the two getters never return the same
     * view.
     */
    public CompeteUserInfoView getPlayerInfoView() {
        return getMineUserInfoView() == rightInfoView ? leftInfoView : rightInfoView;
    }

    @Override
    public void setProgress(int percent) {
        // Scales the load percent to the 0 to 60 share: 50 gives 30 and 100 gives 60, so with both
        // ready flags adding 40 a full load reaches exactly 100.
        progressOffset = (int) (percent * 0.6f);
        updateProgress();
    }

    private void updateProgress() {
        // Skipped while hidden; the stored progressOffset is still used by the next call made
        // while visible.
        if (getVisibility() != VISIBLE) return;
        // Posted, so the body runs on the UI thread whatever thread calls it.
        post(new Runnable() {
            @Override
            public void run() {
                // Recomputes from zero on each call: opponentReady alone with progressOffset 30
                // gives 20 + 30 = 50; both flags with offset 60 give 100.
                int progress = 0;
                if (opponentReady) {
                    // Starts the tip loop only if it is not already queued, so repeated updates do
                    // not start parallel loops.
                    if (!handler.hasMessages(1))
                        handler.sendEmptyMessage(1);
                    progress += 20;
                }
                if (selfReady) {
                    progress += 20;
                    setLoadingTextView("正在进入游戏...");
                }

                // Fallback text only when nothing has been written yet, such as on first show or
                // after stopLoadingAnimation cleared it.
                if (TextUtils.isEmpty(loadingText.getText().toString()))
                    setLoadingTextView("正在加载游戏...");
                progress += progressOffset;
                progressBar.setProgress(progress);
                // At 100 or more, queued tips and toasts are dropped, and one second later the
                // view hides and notifies hideListener.
                if (progress >= 100) {
                    handler.removeCallbacksAndMessages(null);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips setVisibility, and the 120003 message it sends, when the view
                            // is already gone.
                            if (getVisibility() != GONE)
                                setVisibility(GONE);
                            if (hideListener != null) {
                                hideListener.run();
                            }
                        }
                    }, 1000L);
                }
            }
        });
    }

    /**
     * True only after both flags are set: by the current-user load together with startMatch, or by
     * the manager's result listener alone.
     */
    public boolean isReady() {
        return opponentReady && selfReady;
    }

    public void setHideLoadingListener(Runnable runnable) {
        hideListener = runnable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the match chain and drops queued tips and the no-response toast, so none of them
        // run against a detached view.
        if (matchSubscription != null)
            matchSubscription.unsubscribe();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        // The match does not start while the view is hidden; the check repeats every 1500 ms.
        if (getVisibility() != VISIBLE) {
            postDelayed(this, 1500L);
            return;
        }
        final MiniAppSession session = MiniAppManager.getInstance().getAppSession();
        // A second run while one is in progress, or after a successful load and before
        // stopLoadingAnimation, returns here.
        if (!MiniAppManager.getInstance().hasValidSession() || matchRunning) {
            return;
        }
        matchRunning = true;
        // Kept in the field because startMatch's map step decodes opponent ids with it on a
        // background thread.
        gameId = session.getState().getGameId();
        final String pid = session.getState().getCurrentRoute().getPid();
        final String gameIdStr = String.valueOf(gameId);
        // Loads the current user on the io scheduler and handles the result on the main thread.
        Observable.just((Object) null)
            .subscribeOn(Schedulers.io())
            .map(new Func1<Object, GameUserEntity>() {
                @Override
                public GameUserEntity call(Object o) {
                    return CompeteUserManager.getInstance().loadCurrentUser(pid, gameIdStr);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<GameUserEntity>() {
                @Override
                public void call(final GameUserEntity entity) {
                    // If the session ended during the load, the result is dropped and matchRunning
                    // stays set.
                    if (!MiniAppManager.getInstance().hasValidSession()) return;
                    CompeteUserManager.getInstance().cacheCurrentUser(entity);
                    opponentReady = true;
                    updateProgress();
                    showLevel(entity.getLevel());
                    // The match starts only when CompeteUserManager runs this pending task.
                    CompeteUserManager.getInstance().setPendingTask(new Runnable() {
                        @Override
                        public void run() {
                            startMatch(gameIdStr);
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(final Throwable throwable) {
                    // On failure the guard is cleared and run is retried in 1500 ms, with no limit
                    // on attempts.
                    matchRunning = false;
                    postDelayed(CompeteMatchLoadingView.this, 1500L);
                }
            });

        // Runs at once, before the asynchronous load finishes, so the invite or waiting layout
        // shows immediately.
        applyMatchState(session);
    }

    private void applyMatchState(MiniAppSession session) {
        // Mode 3 with the signed-in user as the invited user shows the invite button in place of
        // the opponent card. Mode 3 for any other user, and modes 2 and 4, show the card and queue
        // the no-response toast for 20 seconds. Other modes keep the progress bar shown.
        int gameInviteMode = session.getState().getGameState().getGameInviteMode();
        GameResultEntity.UserInfo info = session.getState().getGameState().getInvitedUserInfo();
        CompeteUserInfoView infoView = getPlayerInfoView();
        if (gameInviteMode == 3) {
            if (info.getUserId() == UserPrefs.getValidUserId()) {
                inviteButton.setVisibility(VISIBLE);
                infoView.setVisibility(GONE);
            } else {
                inviteButton.setVisibility(GONE);
                infoView.setVisibility(VISIBLE);
                // Removing first leaves a single queued toast when this runs again.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 20000L);// 等待20秒
            }
            setupInviteClick();
        } else if (gameInviteMode == 2 || gameInviteMode == 4) {
            inviteButton.setVisibility(GONE);
            infoView.setVisibility(VISIBLE);
            setupInviteClick();
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 20000L);// 等待20秒
        } else {
            progressBar.setVisibility(VISIBLE);
            inviteButton.setVisibility(GONE);
            infoView.setVisibility(VISIBLE);
        }
    }

    private void setupInviteClick() {
        // Invite modes hide the progress bar; stopLoadingAnimation and the default branch of
        // applyMatchState show it again.
        progressBar.setVisibility(GONE);
        setLoadingTextView(null);
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击统计，失败不影响邀请
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onInviteClick(v);
            }

            public void onInviteClick(View v) {
                // The invite is shared only after CompeteUserManager reports it has loaded;
                // otherwise a toast says the game is still loading.
                if (CompeteUserManager.getInstance().isLoaded()) {
                    shareInvite();
                } else {
                    ToastUtils.showToast(getContext(), "游戏正在疯狂加载中");
                }
            }
        });
    }

    private void setLoadingTextView(final String message) {
        // Null or empty messages are ignored entirely, including the invite button reset below.
        if (TextUtils.isEmpty(message)) return;
        inviteButton.setVisibility(GONE);
        if (MiniAppManager.getInstance().hasValidSession()) {
            int inviteMode = MiniAppManager.getInstance().getAppSession().getState().getGameState().getGameInviteMode();
            // In invite modes 2, 3 and 4 the requested message is replaced by the
            // waiting-for-friend text; in mode 3 the invite button comes back only for the invited
            // user and only until selfReady is set.
            if (inviteMode == 3) {
                if (MiniAppManager.getInstance().getAppSession().getState().getGameState().getInvitedUserInfo().getUserId() == UserPrefs.getValidUserId() && !selfReady) {
                    inviteButton.setVisibility(VISIBLE);
                }
                loadingText.setText("正在等待好友加入对战");
                return;
            } else if (inviteMode == 2 || inviteMode == 4) {
                loadingText.setText("正在等待好友加入对战");
                return;
            }
        }
        loadingText.setText(message);
    }

    private void shareInvite() {
        // Builds the invite payload from the current route and session state and sends it as
        // message 120001; returns early without a current user, and any exception is printed and
        // dropped.
        final MiniAppState appState = MiniAppManager.getInstance().getAppSession().getState();
        AppRouteEntity pageRouteEntity = appState.getCurrentRoute();
        GameUserEntity mine = appState.getAppRunState().getCurrentUser();
        if (mine == null) return;
        try {
            JSONObject inviteInfo = new JSONObject();
            inviteInfo.put("label", pageRouteEntity.getName());
            inviteInfo.put("iconUrl", pageRouteEntity.getIcon());
            inviteInfo.put("desc", pageRouteEntity.getDesc());
            inviteInfo.put("url", pageRouteEntity.getAppPath());
            inviteInfo.put("player", appState.getPlayers());
            inviteInfo.put("company", pageRouteEntity.getCompany());
            inviteInfo.put("proc", KGCommonApplication.processName);
            inviteInfo.put("gameId", appState.getGameId());
            inviteInfo.put("voice", appState.isMuteVoice());
            // Sets mode 3, the value that applyMatchState and setLoadingTextView treat as the
            // invite case.
            inviteInfo.put("mode", 3);
            inviteInfo.put("inviteUid", UserPrefs.getValidUserId());
            inviteInfo.put("inviteAvatar", mine.avatarUrl);
            inviteInfo.put("inviteName", mine.nickName);
            inviteInfo.put("appVersion", appState.getVersion());
            inviteInfo.put("inviteRandomString", appState.getGameState().getRandomString());
            MessageBuilder builder = MessageBuilder.create(120001)
                    .setCallback(new MessageCallback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                Bundle data = msg.getData();
                                new JSONObject().put("result", data != null && data.getBoolean("share_result"));
                                return true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    })
                    .put("icon_url", pageRouteEntity.getIcon())
                    .put("game_name", pageRouteEntity.getName())
                    .put("mode", true)
                    .put("inviteInfo", inviteInfo.toString());
            MiniAppMessageSender.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startMatch(final String pid) {
        // Requests a match, polls its status, verifies it and maps the first verified person to
        // the opponent card; any error along the way, including a null result, ends in the
        // failed-match dialog.
        matchSubscription = CompeteApi.requestMatch(pid)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<MatchStartEntity, Observable<VerifyEntity>>() {
                    @Override
                    public Observable<VerifyEntity> call(MatchStartEntity matchStartEntity) {
                        // Error code 373411 becomes a MatchErrorException, which reaches the error
                        // action below.
                        if (matchStartEntity.getErrcode() == 373411) {
                            throw new MatchErrorException(373411);
                        }
                        final String matchKey = matchStartEntity.getData().getMatch_key();
                        final int segment = matchStartEntity.getData().getSegment();
                        // Called on the io thread; showLevel posts the card update to the UI
                        // thread.
                        showLevel(segment);
                        int tryCount = 0;
                        long startTime = SystemClock.elapsedRealtime();
                        // Polls the status up to 6 times, each attempt starting at least 3000 ms
                        // after the one before; status 2 moves on to verify. Six misses take at
                        // least about 18 seconds, because the wait also follows the last try, and
                        // yield a null entity.
                        do {
                            QueryEntity entity = CompeteApi.queryStatus(pid, matchKey);
                            if (entity != null && entity.getData().getStatus() == 2) {
                                return CompeteApi.verifyMatch(pid, matchKey);
                            }
                            long duration = SystemClock.elapsedRealtime() - startTime;
                            if (duration < 3000) {
                                SystemClock.sleep(3000 - duration);
                            }
                            startTime = SystemClock.elapsedRealtime();
                        } while (++tryCount < 6/* 匹配失败 */);
                        return Observable.just((VerifyEntity) null);
                    }
                })
                .map(new Func1<VerifyEntity, GameUserEntity>() {
                    @Override
                    public GameUserEntity call(VerifyEntity entity) {
                        // A missing or failed verify maps to null, which the subscriber turns into
                        // an error.
                        if (entity == null || entity.getErrcode() != 0) return null;
                        List<VerifyEntity.DataBean.PersonsBean> persons = entity.getData().getPersons();
                        if (persons != null && persons.size() > 0) {
                            VerifyEntity.DataBean.PersonsBean person = persons.get(0);
                            long gameUserId = person.getKugouid();
                            // Decodes the person's id into an account id before building the
                            // entity, unlike the result listener, which keeps the raw userid.
                            long userId = GameUserIdMapper.decodeAccountId(gameId, gameUserId);
                            GameUserEntity userInfo = new GameUserEntity(userId, person.getNickname(), person.getHeadimg(), person.getSex());
                            userInfo.setLevel(person.getSegment());
                            userInfo.setAi(person.getAi() == 1);
                            CompeteUserManager.getInstance().fetchUserInfo(person.getFight_uuid(), userInfo.gameUserId, null);
                            return userInfo;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameUserEntity>() {
                    @Override
                    public void call(GameUserEntity entity) {
                        // RxJava 1 delivers an exception thrown in onNext to the error action, so
                        // a null opponent shows the failed-match dialog.
                        if (entity == null)
                            throw new UnsupportedOperationException();
                        getPlayerInfoView().setGameUserEntity(entity);
                        if (DebugLog.enabled) DebugLog.debug("kg_miniapp", "PlayerReady");
                        // Only selfReady is set here; opponentReady was already set by the
                        // current-user load in run.
                        selfReady = true;
                        updateProgress();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.enabled) {
                            DebugLog.exception(throwable);
                            DebugLog.error("kg_miniapp", "Error: " + Log.getStackTraceString(throwable));
                        }
                        showMatchFailedDialog();
                    }
                });
    }

    /**
     * Timestamps for the loading metrics: shownAtMs resets when the view becomes visible,
     * loadingTimeMs is the visible span measured when it goes gone, and loadingGoneTimeMs is the
     * moment it went gone.
     */
    private long shownAtMs = SystemClock.elapsedRealtime();
    private long loadingTimeMs;
    private long loadingGoneTimeMs;
    private LoadingStateListener loadingStateListener;
    private int gameId;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE sends message 120003 and records timings; INVISIBLE records nothing but still
        // reaches the listener as not loading.
        if (visibility == GONE) {
            MiniAppMessageSender.send(MessageBuilder.create(120003).build());
            loadingGoneTimeMs = SystemClock.elapsedRealtime();
            loadingTimeMs = SystemClock.elapsedRealtime() - shownAtMs;
        } else if (visibility == VISIBLE) {
            shownAtMs = SystemClock.elapsedRealtime();
        }
        if (loadingStateListener != null)
            loadingStateListener.onLoadingStateChanged(visibility == VISIBLE);
    }

    @Override
    public void setLoadingStateChangeListener(LoadingStateListener listener) {
        loadingStateListener = listener;
    }

    @Override
    public long getLoadingGoneTime() {
        return loadingGoneTimeMs;
    }

    @Override
    public long getLoadingTime() {
        return loadingTimeMs;
    }

    @Override
    public void reloadPage() {
        // Clears both timing values; they are set again the next time the view goes gone.
        loadingGoneTimeMs = 0;
        loadingTimeMs = 0;
    }

    private void showMatchFailedDialog() {
        // The dialog is not cancelable, so the player has to choose to exit or to restart.
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage("匹配失败");
        dialog.setTitleVisible(false);
        dialog.setButtonMode(2);
        dialog.setPositiveHint("退出游戏");
        dialog.setNegativeHint("重新开始");
        dialog.setCancelable(false);
        dialog.setIcon(false, R.drawable.lb);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
            }

            @Override
            public void onNegativeClick() {
                // Restart is refused with a toast when no network is available.
                if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.showToastRes(KGCommonApplication.getContext(), R.string.c1l);
                    return;
                }
                MiniAppManager.getInstance().getPageManager().handlePageEvent("reloadMiniApp", null, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    /**
     * Posts to the UI thread because startMatch calls this from its io-thread flatMap; the level
     * goes to the signed-in user's card.
     */
    private void showLevel(final int level) {
        if (DebugLog.enabled) {
            DebugLog.debug("kg_miniapp", "CurUserReady");
        }
        post(new Runnable() {
            @Override
            public void run() {
                getMineUserInfoView().setLevelInfo(level);
            }
        });
    }
}
