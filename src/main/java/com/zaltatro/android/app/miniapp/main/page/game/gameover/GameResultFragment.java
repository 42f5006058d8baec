/*
 * Shows the end-of-match screen for a two-player mini game: the outcome, both players' avatars and
 * names, the local player's level and experience bar, and the replay, rematch, switch-game, follow
 * and quit buttons. onViewCreated reads a GameResultEntity from the arguments, registers this page
 * with GameResultController and GameOverJsCallback, and passes the entity to the controller. It
 * then binds whatever message the controller currently holds through bindResult. Later changes
 * arrive through the GameInviteCallback methods, several of which rebind from the controller's
 * current message, while button taps go through handleClick and either send a state string to the
 * JavaScript callback or ask the page manager to kill the mini app. A Handler countdown and
 * EventBus events close the page or the app from outside the click path.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.page.game.GameDialog;
import com.zaltatro.android.app.miniapp.main.page.game.LevelResourceProvider;
import com.zaltatro.android.app.miniapp.main.page.game.control.GameMicManager;
import com.zaltatro.android.app.miniapp.main.page.game.event.GameCenterOpenEvent;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverJsCallback;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultMessage;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteMsgSender;
import com.zaltatro.android.app.miniapp.main.page.game.score.ScoreLevelCalculator;
import com.zaltatro.android.app.miniapp.main.page.outer.BaseOuterSubPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterPageSwitchEvent;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppConfig;
import com.zaltatro.android.app.miniapp.utils.MiniAppErrorCodes;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GameInviteCallback;
import com.zaltatro.android.app.minigame.rank.RankDialogs;
import com.zaltatro.android.app.minigame.rank.RankMainFragmentMiniGame;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 游戏结束页面
 */
@FragmentId(733411517)
public class GameResultFragment extends BaseOuterSubPage implements View.OnClickListener, GameInviteCallback {

    /**
     * Header views filled from the current route's name and icon; this view field and the others
     * down to quitButton stay null until onViewCreated looks them up.
     */
    private TextView gameNameText;
    private ImageView gameIconView;
    private ImageView levelIcon;
    private ImageView nextLevelIcon;
    /**
     * levelText and levelIcon show the local player's level, and the nextLevel views show level +
     * 1.
     */
    private TextView levelText;
    private TextView nextLevelText;

    /**
     * Avatar and name views for both players; a tap on otherAvatar opens the opponent's profile.
     */
    private ImageView mineAvatar;
    private ImageView otherAvatar;
    private TextView mineNameText;
    private TextView otherNameText;

    /**
     * Its tag holds a user id that handleClick reads back as a Long for the follow request.
     */
    private Button followButton;
    private TextView resultText;
    private ImageView resultIcon;
    //双方总胜场比分
    private TextView winCountText;
    /**
     * Text, alpha, enabled state and visibility are driven by tryAgainState in bindResult.
     */
    private Button replayButton;
    /**
     * Visible only when the session's game invite mode is 1, as decided by rematchVisibility.
     */
    private Button rematchButton;
    private Button switchGameButton;
    private View quitButton;

    private TextView expText;
    /**
     * Progress is a percentage of the local player's position inside the current level's score
     * range.
     */
    private SeekBar expProgress;

    /**
     * Tapping it opens the rank dialog; its enclosing rankLayout is shown only once rank data has
     * loaded.
     */
    TextView rankEntryText;
    /* 排位入口区域*/
    private RelativeLayout rankLayout;

    //结算按钮状态
    private int tryAgainState;

    /**
     * Set on each bindResult; the switch-game button and the countdown open a chat with this user,
     * and the switch-game button does nothing while it is null.
     */
    private GameResultEntity.UserInfo opponentInfo;
    /**
     * Guards the rematch button so one binding sends the rematch state only once; bindResult
     * clears it.
     */
    private boolean rematchPending;
    /**
     * Seconds left before the page opens a chat and kills the app; hideInvite resets it to 5 and
     * each handler tick lowers it by one.
     */
    private int countdown = 5;
    //是否点击了再来一局
    private boolean replayRequested = false;

    /**
     * Set when the switch-game button is tapped; once true, the countdown handler stops ticking.
     */
    private boolean inviteSent = false;
    /**
     * Created lazily by buildInviteMessage or onInviteReceived and then reused.
     */
    private Gson gson;

    /**
     * Filled from the activity config response; bindResult shows the rank section only when this
     * is non-null and rankVisible is true.
     */
    RankActivityInfoEntity.DataBean rankData;
    /**
     * Mirrors whether a rank dialog is shown, so taps on the rank entry are ignored while one is
     * open.
     */
    boolean rankEnabled = false;
    private boolean rankVisible = false;
    /**
     * elapsedRealtime taken in onResume and used by reportPageDuration in onPause, which then
     * zeroes it.
     */
    private long pageStartTime = 0;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.byy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration must come first so onEvent and onEventMainThread can fire; onDestroyView
        // unregisters as its last step.
        EventBus.getDefault().register(this);

        //结算页是竖屏的
        lockPortrait();

        gameNameText = view.findViewById(R.id.l0q);
        gameIconView = view.findViewById(R.id.l0r);

        levelIcon = view.findViewById(R.id.l0x);
        nextLevelIcon = view.findViewById(R.id.l0z);
        levelText = view.findViewById(R.id.l0y);
        nextLevelText = view.findViewById(R.id.l10);

        mineAvatar = view.findViewById(R.id.l19);
        otherAvatar = view.findViewById(R.id.l1a);
        mineNameText = view.findViewById(R.id.l1b);
        otherNameText = view.findViewById(R.id.l1c);

        followButton = view.findViewById(R.id.l1d);
        resultText = view.findViewById(R.id.l0u);
        resultIcon = view.findViewById(R.id.l1e);
        winCountText = view.findViewById(R.id.l17);

        replayButton = view.findViewById(R.id.l1f);
        rematchButton = view.findViewById(R.id.l1h);
        switchGameButton = view.findViewById(R.id.l1g);
        quitButton = view.findViewById(R.id.l1i);

        expText = view.findViewById(R.id.l0w);
        expProgress = view.findViewById(R.id.l0v);

        rankEntryText = view.findViewById(R.id.l15);
        rankLayout = view.findViewById(R.id.l12);


        // The result entity must be stored under the key game_over_result and carry a non-empty
        // result list; otherwise the else branch closes the page.
        Bundle param = getArguments();
        GameResultEntity resultEntity = param.getParcelable("game_over_result");
        if (resultEntity != null && resultEntity.getResultBeanList() != null
                && resultEntity.getResultBeanList().size() != 0) {
            // Game name, icon and id come from the session's current route and state and are
            // written onto the entity before the controller receives it.
            MiniAppState state = MiniAppManager.getInstance()
                    .getAppSession()
                    .getState();
            String gameName = state.getCurrentRoute().getName();
            String icon = state.getCurrentRoute().getIcon();
            int gameId = state.getGameId();

            // The page is handed to the controller and the JS bridge before loadResult so that
            // they can call back into it.
            GameResultController.getInstance().setPage(this);
            GameOverJsCallback.getInstance().setPage(this);
            // Any exception while filling the header or loading the result kills the whole mini
            // app instead of leaving the page half built.
            try {
                gameNameText.setText(gameName);
                Glide.with(this)
                        .load(icon)
                        .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                        .into(gameIconView);

                resultEntity.setGameName(gameName);
                resultEntity.setGameIconUrl(icon);
                resultEntity.setGameId(gameId);
                GameResultController.getInstance().loadResult(getPageContext(), gameId, resultEntity);
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", Log.getStackTraceString(e));
                }
                MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
            }
        } else {
            if (DebugLog.isDebug) {
                ToastUtils.showText(getPageContext(), "数据传递错误");
            }
            if ((pageHost) != null) {
                pageHost.closePage();
            }
        }

        // Reports a statistics event through KmaMessenger on both branches, including when the
        // page is closing.
        Bundle extraData = new Bundle();
        extraData.putInt("statistics", 3);
        KmaMessenger.getInstance().sendMessage(40, extraData, null);

        //取出保存在controller中的数据
        GameResultMessage host = GameResultController.getInstance().getCurrentMsg();
        // The controller may have no message yet; then the result views stay empty until a later
        // callback such as setInviteEnabled rebinds them.
        if (host != null) {
            bindResult(host.getData());
        }

        // Runs asynchronously; on success it rebinds the page so the rank entry appears.
        loadRankInfo();
    }


    @SuppressLint("SourceLockedOrientationActivity")
    private void lockPortrait() {
        // Returns without change when the fragment is not attached to an activity.
        if ((this.getActivity()) == null) {
            return;
        }
        // Portrait is requested only when the current configuration is landscape; in portrait the
        // requested orientation is left alone.
        if ((this.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            (this.getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, even when building the dialog throws, so it never
        // falls through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                showExitDialog();
            } catch (Exception e) {
                DebugLog.printStackTrace(e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showExitDialog() {
        // Invite mode 1 turns the dialog's negative button into a change-opponent action.
        int matchMode = MiniAppManager.getInstance().
                getAppSession()
                .getState()
                .getGameState()
                .getGameInviteMode();

        final boolean canRematch = matchMode == 1;

        // The positive button exits the game; the negative button reads change opponent in mode 1
        // and cancel otherwise.
        GameDialog.Builder builder = new GameDialog.Builder(getPageContext())
                .setMessage("确认退出游戏吗？")
                .setPositiveText("退出游戏")
                .setNegativeText(canRematch ? "换个对手" : "取消")
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // In rematch mode this sends the same state "1" payload as the rematch
                        // button, fires the gameRematch page event and posts GameCenterOpenEvent,
                        // which onEvent handles by closing this page; otherwise the tap only
                        // dismisses the dialog.
                        if (canRematch) {
                            IJSCallback jsCallback = GameOverJsCallback.getInstance().getCallback();
                            if (jsCallback != null) {
                                jsCallback.onSuccess(
                                        JsonHelper.mapToJson(ApiParams.create()
                                                .putParam("code", String.valueOf(0))
                                                .putParam("msg", "success")
                                                .putParam("state", "1")
                                                .getParams())
                                );
                            }
                            MiniAppManager.getInstance().getPageManager().handlePageEvent("gameRematch", null, null);
                            EventBus.getDefault().post(new GameCenterOpenEvent());
                        }
                    }
                })
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click tracking failures are swallowed so they cannot block the exit.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        // 0、直接关闭小程序
                        closeApp(v);
                    }

                    private void closeApp(View v) {
                        MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
                    }
                });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the timer that reportPageDuration reads when the page pauses.
        pageStartTime = SystemClock.elapsedRealtime();
        // Light status bar mode is switched on here and switched off again in onPause.
        StatusBarUtils.setStatusBarLightMode(getActivity().getWindow(), true);
    }

    private void loadRankInfo() {
        // The request runs on an io scheduler and its result is delivered on the main thread,
        // because the success path rebinds views.
        MiniAppApi.getActivityConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RankActivityInfoEntity>() {
                    @Override
                    public void call(RankActivityInfoEntity entity) {
                        // Only an errcode of 0 with non-null data and a non-zero game_id shows the
                        // rank entry; every other response leaves it hidden.
                        if (entity != null && entity.getErrcode() == 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug("kg_miniapp", "RankActivityInfoEntity:gameOver" + new Gson().toJson(entity));
                            }
                            if (entity.getData() == null || entity.getData().getGame_id() == 0) return;
                            // Visibility and data must be set before setInviteEnabled rebinds,
                            // since bindResult checks both fields.
                            setRankVisible(true);
                            setRankData(entity.getData());
                            setInviteEnabled(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged and the rank section stays hidden.
                        DebugLog.printStackTrace(throwable);
                    }
                });
    }

    /**
     * 收到事件后关闭游戏结束页面
     */
    public void onEvent(GameCenterOpenEvent event) {
        // Closes this page whenever any GameCenterOpenEvent is posted, including those this page
        // posts itself.
        if (pageHost != null) {
            pageHost.closePage();
        }
        // Landscape is requested again only when MiniAppErrorCodes.isNotModified accepts the
        // session's current game id.
        if (MiniAppErrorCodes.isNotModified(MiniAppManager.getInstance().
                getAppSession()
                .getState()
                .getGameId())) {
            //恢复横屏
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /**
     * Rebuilds the whole result view from an entity: rank entry, outcome text, scores, avatars,
     * level and experience, listeners and button states. Each call reattaches every listener, so
     * it can run repeatedly as the controller's message changes; it expects exactly two result
     * beans and non-null user infos.
     */
    public void bindResult(GameResultEntity resultEntity) {
        FragmentActivity activity = this.getActivity();
        // Returns without change when the fragment has no activity, since Glide and resources need
        // one.
        if (activity == null) return;

        // The rank layout is shown only when both rank fields are set and is never hidden again in
        // this method.
        if (rankVisible && rankData != null) {
            rankLayout.setVisibility(View.VISIBLE);
            rankEntryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleRankClick(v);
                }

                private void handleRankClick(View v) {
                    // Ignored while a rank dialog is open or before rank data exists; otherwise it
                    // reports a statistics event and opens the dialog, whose button posts an
                    // OuterPageSwitchEvent to open RankMainFragmentMiniGame with an empty Bundle.
                    if (rankEnabled) return;
                    if (rankData == null) return;
                    Bundle b = new Bundle();
                    b.putInt("statistics", 7);
                    KmaMessenger.getInstance().sendMessage(40, b, null);
                    RankDialogs.showRankDialog(
                            rankEntryText.getContext(),
                            rankData,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable e) {
                                    }
                                    openRankPage(v);
                                }

                                private void openRankPage(View v) {
                                    Bundle params = new Bundle();
                                    EventBus.getDefault().post(new OuterPageSwitchEvent(3, RankMainFragmentMiniGame.class, params));

                                }
                            },
                            true);
                }
            });
        }

        // Each fresh binding allows one more rematch tap.
        rematchPending = false;

        List<GameResultEntity.ResultBean> results = resultEntity.getResultBeanList();
        // Besides the assertion, a list of any other size returns here, leaving everything but the
        // rank section as it was.
        AppUtils.assertEquals(results.size(), 2);
        if (results.size() != 2) {
            return;
        }


        GameResultEntity.ResultBean mine = null;
        GameResultEntity.ResultBean other = null;
        mine = results.get(0);
        other = results.get(1);
        // Names, avatars, levels and scores come from these two user infos, not from the result
        // beans.
        GameResultEntity.UserInfo userInfo = resultEntity.getMineUserInfo();
        final GameResultEntity.UserInfo enemyUserInfo = resultEntity.getOtherUserInfo();


        opponentInfo = enemyUserInfo;
        // The beans are swapped when the first one carries the local user's id; afterwards other's
        // result picks the outcome and mine's user id becomes the follow button's tag.
        if (mine.getUserId() == userInfo.getUserId()) {
            GameResultEntity.ResultBean temp = mine;
            mine = other;
            other = temp;
        }

        // The outcome text starts with the game name and a space, followed by the phrase chosen
        // below.
        StringBuilder builder = new StringBuilder(resultEntity.getGameName());
        builder.append(" ");

        // A result of -1 shows the win icon and text, with the score gain appended only when
        // positive, such as 12 giving "积分 +12"; -2 shows the loss text; any other value shows a
        // draw.
        switch (other.getResult()) {
            case -1:
                resultIcon.setImageResource(R.drawable.d4w);
                int changedScore = resultEntity.getScoreChanged();
                if (changedScore > 0) {
                    builder.append(String.format(Locale.CHINA, "对战胜利，积分 +%d", changedScore));
                } else {
                    builder.append("对战胜利");
                }
                break;
            case -2:
                resultIcon.setImageResource(R.drawable.d4v);
                builder.append("对战失败");
                break;
            default:
                resultIcon.setImageResource(R.drawable.d4u);
                builder.append("对战平局");
                break;
        }
        resultText.setText(builder.toString());
        //比分情况
        winCountText.setText(String.format("%s:%s", resultEntity.getMineTotalWinCount(), resultEntity.getOtherTotalWinCount()));

        //头像加载
        Glide
                .with(activity)
                .load(userInfo.getAvatarUrl())
                .placeholder(R.drawable.eo6)
                .into(mineAvatar);
        // Both avatars fall back to the same placeholder while loading or when the URL fails.
        mineNameText.setText(userInfo.getNickName());

        Glide
                .with(activity)
                .load(enemyUserInfo.getAvatarUrl())
                .placeholder(R.drawable.eo6)
                .into(otherAvatar);
        otherNameText.setText(enemyUserInfo.getNickName());


        //等级渲染
        int level = userInfo.getLevel();
        // The provider returns a pair of a text resource at index 0 and an icon resource at index
        // 1.
        int[] levelRes = LevelResourceProvider.getLevelResources(level);
        levelText.setText(levelRes[0]);
        levelIcon.setImageResource(levelRes[1]);

        // Without a score point list, the bar and its text keep whatever they showed before.
        List<Integer> scorePoints = userInfo.getScorePointList();
        if (scorePoints != null) {
            // Returns the level's score range as [lower, upper].
            int[] currentScroe = ScoreLevelCalculator.getScoreRange(level, scorePoints);

            int text = userInfo.getScore();
            // A zero-width range or a score below the lower bound gives 0, which avoids dividing
            // by zero. For a range of 100 to 300 and a score of 250, progress is (150 / 200) * 100
            // = 75; a score above the upper bound goes past 100 and is clamped by the SeekBar to
            // its maximum.
            int current = currentScroe[1] - currentScroe[0];
            if (current == 0) {
                expProgress.setProgress(0);
            } else if (text < currentScroe[0]) {
                expProgress.setProgress(0);
            } else {
                int progress = (int) (((float) (text - currentScroe[0]) / current) * 100);
                expProgress.setProgress(progress);
            }

            // The text pairs the raw score with the range's upper bound, for example "250/300".
            expText.setText(String.format("%s/%s", text, currentScroe[1]));
        }

        // The next level's name and icon are looked up for level + 1 from the same provider.
        int[] nextLevelRes = LevelResourceProvider.getLevelResources(level + 1);
        nextLevelText.setText(nextLevelRes[0]);
        nextLevelIcon.setImageResource(nextLevelRes[1]);

        //点击对方头像弹出个人资料
        otherAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openProfile(v);
            }

            private void openProfile(View v) {
                // An opponent id of 0 disables the profile tap, and the same check hides the
                // follow button below.
                if (enemyUserInfo.getUserId() == 0) {
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    ToastUtils.showToast(v.getContext(), R.string.c1l);
                    return;
                }

                UserProfileOpener.showUserProfile(
                        String.valueOf(enemyUserInfo.getUserId()),
                        enemyUserInfo.getNickName(),
                        enemyUserInfo.getAvatarUrl()
                );
            }
        });

        // All four buttons route through onClick into handleClick, which tells them apart by view
        // id.
        rematchButton.setOnClickListener(this);
        switchGameButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (enemyUserInfo.getUserId() == 0) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            // The follow button's text, color and background switch between the followed and
            // not-followed styles according to isFollow.
            followButton.setTag(mine.getUserId());
            if (resultEntity.isFollow()) {
                followButton.setText(R.string.bww);
                followButton.setTextColor(followButton.getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint));
                followButton.setBackgroundResource(R.drawable.aus);
            } else {
                followButton.setText(R.string.bwv);
                followButton.setTextColor(followButton.getResources().getColor(R.color.a63));
                followButton.setBackgroundResource(R.drawable.ail);
            }
            followButton.setOnClickListener(this);
        }

        // Cached for handleClick. Replay is reset to full alpha and enabled on every bind because
        // states 3, 5 and 6 dim or disable it.
        tryAgainState = resultEntity.getTryAgainState();
        replayButton.setAlpha(1.0f);
        replayButton.setEnabled(true);

        // State 6 is the only state whose switch-game text carries the countdown number.
        if (tryAgainState != 6) {
            //换个游戏按钮文字是固定的
            switchGameButton.setText("换个游戏");
        }

        // States: 1 offers a replay; 3 waits for the opponent with the button dimmed to 0.4 but
        // still enabled; 4 means the opponent is ready; 2 hides both replay and rematch; 5 means
        // the opponent left and disables replay; 6 means the opponent wants another game, disables
        // replay and shows the countdown. Any other value leaves visibility as it was.
        if (tryAgainState == 1) {
            //再来一局
            replayButton.setVisibility(View.VISIBLE);
            rematchButton.setVisibility(rematchVisibility(View.VISIBLE));
            replayButton.setText("再来一局");
            replayButton.setBackgroundResource(R.drawable.aid);
        } else if (tryAgainState == 3) {
            //已准备待对方回应
            replayButton.setVisibility(View.VISIBLE);
            rematchButton.setVisibility(rematchVisibility(View.VISIBLE));
            replayButton.setText("已准备，等待对方回应");
            replayButton.setAlpha(0.4f);
            replayButton.setBackgroundResource(R.drawable.aid);
        } else if (tryAgainState == 4) {
            //对方准备好了
            replayButton.setVisibility(View.VISIBLE);
            rematchButton.setVisibility(rematchVisibility(View.VISIBLE));
            replayButton.setText("对方已准备，点击参战");
            replayButton.setBackgroundResource(R.drawable.aid);
        } else if (tryAgainState == 2) {
            //不能再来一局
            replayButton.setVisibility(View.GONE);
            rematchButton.setVisibility(rematchVisibility(View.GONE));
        } else if (tryAgainState == 5) {
            //对方已离开
            replayButton.setVisibility(View.VISIBLE);
            rematchButton.setVisibility(rematchVisibility(View.VISIBLE));
            replayButton.setText("对方已离开");
            replayButton.setBackgroundResource(R.drawable.ait);
            replayButton.setEnabled(false);
        } else if (tryAgainState == 6) {
            //对方想换个游戏
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setText("对方想换个游戏");
            replayButton.setBackgroundResource(R.drawable.aid);
            replayButton.setEnabled(false);
            switchGameButton.setText("换个游戏 " + countdown);
            rematchButton.setVisibility(rematchVisibility(View.VISIBLE));
        }
    }

    private int rematchVisibility(int own) {
        // Returns VISIBLE only when VISIBLE is requested and the invite mode is 1; a GONE request
        // always gives GONE.
        if (own == View.VISIBLE && MiniAppManager.getInstance()
                .getAppSession()
                .getState()
                .getGameState()
                .getGameInviteMode() == 1) {
            return View.VISIBLE;
        }
        return View.GONE;
    }


    public void handleClick(View v) {
        // Without network no action runs, and replayRequested keeps its earlier value.
        if (!NetworkUtils.isNetworkAvailable(getPageContext())) {
            ToastUtils.showToastRes(getPageContext(), R.string.c1l);
            return;
        }

        // Cleared on every handled tap and set only by the replay button, so onDestroyView keeps
        // the mic streaming only if the last handled tap was replay.
        replayRequested = false;
        int id = v.getId();
        if (id == R.id.l1f) {
            replayRequested = true;
            // State 1 asks the JS bridge for state 3; state 3 does nothing; state 4 answers the JS
            // callback with state "2", then sets the controller's round state to 2 and refreshes
            // the page.
            if (tryAgainState == 1) {
                GameOverJsCallback.getInstance().handleState(3);

            } else if (tryAgainState == 3) {
                //什么也不干
            } else if (tryAgainState == 4) {
                GameOverJsCallback.getInstance()
                        .getCallback()
                        .onSuccess(
                                JsonHelper.mapToJson(ApiParams.create()
                                        .putParam("code", String.valueOf(0))
                                        .putParam("msg", "success")
                                        .putParam("state", "2")
                                        .getParams()));
                if (DebugLog.isDebug) {
                    DebugLog.info("kg_miniapp", "再来一局");
                }
                GameResultController.getInstance().onRoundState(2);
                GameResultController.getInstance().notifyPageRefresh();
            }
        } else if (id == R.id.l1h) {
            // Sends state "1" to the JS callback, fires gameRematch and posts GameCenterOpenEvent,
            // which closes this page; rematchPending blocks further taps until the next bind.
            if (!rematchPending) {
                rematchPending = true;
                GameOverJsCallback.getInstance()
                        .getCallback()
                        .onSuccess(
                                JsonHelper.mapToJson(ApiParams.create()
                                        .putParam("code", String.valueOf(0))
                                        .putParam("msg", "success")
                                        .putParam("state", "1")
                                        .getParams()));
                if (DebugLog.isDebug) {
                    DebugLog.info("kg_miniapp", "Rematch game!");
                }

                MiniAppManager.getInstance().getPageManager().handlePageEvent("gameRematch", null, null);
                EventBus.getDefault().post(new GameCenterOpenEvent());
            }
        } else if (id == R.id.l1g) {
            // Setting inviteSent first stops the countdown; the page then sends an invite message
            // of type 21 with status 6, opens a chat with the opponent and kills the mini app.
            if (opponentInfo != null) {
                inviteSent = true;
                InviteMsgSender.sendInviteMessage(21,
                        buildInviteMessage(6, null, null));
                UserProfileOpener.openChat(
                        opponentInfo.getUserId(),
                        opponentInfo.getSex(),
                        opponentInfo.getNickName(),
                        opponentInfo.getAvatarUrl());
                MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
            }
        } else if (id == R.id.l1d) {
            // The user id comes from the tag set in bindResult.
            GameResultController.getInstance().followUser(getPageContext(),
                    ((Long) v.getTag()
                    ));
            Bundle b = new Bundle();
            b.putInt("statistics", 2);
            KmaMessenger.getInstance().sendMessage(40, b, null);
        } else if (id == R.id.l1i) {
            //退出
            MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
            // The game home opens after the kill request for the mini app.
            UserProfileOpener.openGameHome();
        }
    }

    /**
     * These setters only store values; loadRankInfo rebinds afterwards so bindResult reads them.
     */
    public void setRankVisible(boolean visible) {
        this.rankVisible = visible;
    }

    public void setRankData(RankActivityInfoEntity.DataBean data) {
        this.rankData = data;
    }

    /**
     * EventBus delivers this on the main thread; rankEnabled then gates handleRankClick.
     */
    public void onEventMainThread(RankDialogs.DialogVisibilityEvent event) {
        rankEnabled = event.shown;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Reports the visible time, then the status bar's light mode is switched off to undo
        // onResume.
        reportPageDuration();
        StatusBarUtils.setStatusBarLightMode(getActivity().getWindow(), false);
    }

    private void reportPageDuration() {
        Bundle b = new Bundle();
        // Duration is the elapsed time since onResume, for example resumed at 10000 ms and paused
        // at 25500 ms reports "15500".
        b.putString("spt", String.valueOf(SystemClock.elapsedRealtime() - pageStartTime));
        b.putString("svar1", "游戏结束页时长");
        b.putInt("statistics", 8);
        KmaMessenger.getInstance().sendMessage(40, b, null);
        pageStartTime = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending countdown ticks are removed so they cannot open a chat or kill the app after the
        // view is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        DisplayUtils.setFullScreen(getActivity(), false);
        // Sends an invite message of type 11 with status 2 each time the view is destroyed.
        InviteMsgSender.sendInviteMessage(11,
                buildInviteMessage(2, null, null));
        GameResultController.getInstance().setPlayerExitRoom(false);

        // The mic stream stops unless the last handled tap was replay; in that case, when the
        // miniapp_sound_connect config is true (its default), only a statistics event is sent.
        if ((!replayRequested)) {
            GameMicManager.getInstance().stopStreaming();
        } else {
            final boolean connectSound = MiniAppConfig.getInstance().getBoolean("miniapp_sound_connect", true);
            if (connectSound) {
                Bundle data = new Bundle();
                data.putInt("statistics", 20);
                KmaMessenger.getInstance().sendMessage(40, data, null);
            }
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isInviteValid() {
        // Always reports the invite as not valid.
        return false;
    }

    @Override
    public void onInviteStart() {
    }

    @Override
    public void onInviteResult(boolean success, InviteInfoEntity entity) {
    }

    @Override
    public void setInviteEnabled(boolean enable) {
        // Ignores its flag and rebinds from the controller's current message; loadRankInfo and the
        // countdown call it to redraw the page.
        GameResultMessage msg = GameResultController.getInstance().getCurrentMsg();
        if (msg != null) {
            bindResult(msg.getData());
        }
    }

    @Override
    public void showInvite(InviteInfoEntity inviteEntity) {
    }

    @Override
    public boolean isInviteShowing() {
        // Sends an invite message of type 15 with status 4 and always returns true.
        InviteMsgSender.sendInviteMessage(15,
                buildInviteMessage(4, null, null));
        return true;
    }


    @Override
    public void clearInvite() {
        // Sends an invite message of type 16 with status 5, then posts GameCenterOpenEvent, which
        // closes this page.
        InviteMsgSender.sendInviteMessage(16,
                buildInviteMessage(5, null, null));
        EventBus.getDefault().post(new GameCenterOpenEvent());
    }

    /**
     * Drives the switch-game countdown on the looper of the thread that constructs the fragment;
     * message 1 is a tick and message 2 kills the app.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ticks stop when the fragment is detached or the switch-game invite was sent.
            // Starting from 5, ticks at 0 to 4 seconds lower the count to 4, 3, 2, 1 and 0 and
            // rebind so the switch button shows it; the tick at 5 seconds opens a chat with the
            // opponent and queues message 2 for 300 ms later.
            switch (msg.what) {
                case 1: {
                    if (isDetached()) {
                        return true;
                    }
                    if (inviteSent) {
                        return true;
                    }
                    if (countdown > 0) {
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        countdown--;
                        setInviteEnabled(false);
                    } else {
                        countdownHandler.sendEmptyMessageDelayed(2, 300);
                        UserProfileOpener.openChat(
                                opponentInfo.getUserId(),
                                opponentInfo.getSex(),
                                opponentInfo.getNickName(),
                                opponentInfo.getAvatarUrl());
                    }
                    break;
                }
                case 2: {
                    MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void hideInvite() {
        // Restarts the countdown from 5; removing queued ticks first keeps two tick chains from
        // running at once.
        countdown = 5;
        countdownHandler.removeMessages(1);
        countdownHandler.sendEmptyMessage(1);
    }

    @Override
    public void refreshInvite() {
    }


    @Override
    public void onInviteReceived(InviteInfoEntity inviteEntity) {
        if (gson == null) {
            gson = new Gson();
        }
        inviteEntity.getAppItem();

        // Closes this page, resets the controller's page, sends an invite message of type 22 with
        // status 3 carrying the invite's app item and random string, then opens the invite route.
        EventBus.getDefault().post(new GameCenterOpenEvent());

        GameResultController.getInstance().resetPage();

        InviteMsgSender.sendInviteMessage(22,
                buildInviteMessage(3, inviteEntity.getAppItem(), inviteEntity.getRandomString()));
        GameResultController.getInstance().openInviteRoute(false, inviteEntity);
    }

    private String buildInviteMessage(int inviteStatus, AppItem item, String randomString) {
        // Reuses one lazily created Gson for every invite message.
        if (gson == null) {
            gson = new Gson();
        }
        return InviteMsgSender.buildInviteJson(gson, inviteStatus, item, randomString);
    }


    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so the tap still reaches handleClick.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

}
