/*
 * Builds and shows the rank activity dialog for one game from a RankActivityInfoEntity.DataBean,
 * plus helpers that find or launch that game. showRankDialog picks the active layout when lefttime
 * is above 0, which has a reward hint, a button handed to the caller's listener and a play button.
 * Otherwise it picks the ended layout, whose winners are listed through WinnerListAdapter. Play
 * and start buttons either launch by id through startGameFromRank, which asks for the game list
 * with message 70001, or launch the AppItem from findAppItem through GameLauncher, sending the
 * user to login first when there is none. DialogVisibilityEvent is posted on EventBus with true
 * before the dialog shows and false when it is dismissed.
 */
package com.zaltatro.android.app.minigame.rank;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * @Descrip:排名相关弹窗
 */
public class RankDialogs {
    /**
     * When allowGUNotExited is true, the dialog opens even if findAppItem finds nothing, and the
     * buttons launch by game id instead of by item.
     */
    public static void showRankDialog(
            final Context context,
            final RankActivityInfoEntity.DataBean bean,
            final View.OnClickListener listener,
            final boolean allowGUNotExited /* game list missing */) {
        // With no time left and no winners, there is nothing to show, so a toast replaces the
        // dialog; a negative lefttime passes this check and takes the ended branch.
        if (bean.getLefttime() == 0 && (bean.getWinners() == null || bean.getWinners().length == 0)) {
            ToastUtils.show(context, "当前服务器不稳定，请稍后重试");
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.ez);
        dialog.setContentView(R.layout.bzn);
        final Window window = dialog.getWindow();
        // Both early returns come before the shown=true event is posted, so listeners never see a
        // show that is not followed by a dismiss.
        if (window == null) return;
        final AppItem item = findAppItem(bean.getGame_id());
        if (!allowGUNotExited && item == null) return;
        EventBus.getDefault().post(new DialogVisibilityEvent(true));
        // 17 is Gravity.CENTER and -2 is WRAP_CONTENT, giving a centred, full-width dialog whose
        // height fits its content.
        window.setGravity(17);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, -2);
        window.setWindowAnimations(R.style.ek);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Fires on every kind of dismiss, including the close button and each button that
        // dismisses.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new DialogVisibilityEvent(false));
            }
        });

        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.RANK_DIALOG_SHOW));

        ImageView closeBtn = dialog.findViewById(R.id.b64);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dialog.dismiss();
            }
        });
        final RelativeLayout bottomBgLayout = dialog.findViewById(com.zaltatro.common.R.id.kg_dialog_bottom_bg);
        final LinearLayout rewardLayout = dialog.findViewById(R.id.l4r);
        TextView gameNameText = dialog.findViewById(R.id.l4s);
        gameNameText.setText(bean.getGame_name());
        TextView middleGameNameText = dialog.findViewById(R.id.l4w);
        middleGameNameText.setText(String.format("玩%s赢", bean.getGame_name()));
        // Both are assigned only in the active branch; playButton is final so the login runnable
        // can capture it.
        final SkinBasicTransText buttonText,playButton;
        if (bean.getLefttime() > 0) {
            //开始活动状态
            rewardLayout.setVisibility(View.GONE);
            bottomBgLayout.setVisibility(View.VISIBLE);
            buttonText  = dialog.findViewById(R.id.l4p);
            playButton  = dialog.findViewById(R.id.l4q);
            buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    // The caller's listener receives the tapped view and runs before the dialog
                    // closes.
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
            TextView hintText = dialog.findViewById(R.id.l4o);
            String hint = String.format("截至今日21:00，%s排行榜日榜第一名将赢取7天豪华VIP，第二名至第五名将赢取3天豪华VIP",
                    bean.getGame_name());
            SpannableStringBuilder builder = new SpannableStringBuilder(hint);
            // Colours the text between the first full-width comma and "排行榜", which is the game
            // name; for the name X, only "X" in "截至今日21:00，X排行榜…" turns purple.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8846ff")), hint.indexOf("，") + 1,
                    hint.indexOf("排行榜"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            hintText.setText(builder);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    // With allowGUNotExited, item may be null, so the game is launched by id and
                    // no login check is made.
                    if (allowGUNotExited) {
                        DebugLog.info("kg_miniapp", "KMA startGame");
                        startGameFromRank(bean.getGame_id(),context);
                        dialog.dismiss();
                        return;
                    }
                    // Without a valid user, login opens and a LoginCompleteEvent carries a
                    // runnable that launches the game only if login then succeeded.
                    if (!UserPrefs.hasValidUser()) {
                        //跳转登录
                        NavigationUtils.startLoginFragment(v.getContext(), "其他");
                        EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                            @Override
                            public void run() {
                                if (UserPrefs.hasValidUser()) {
                                    GameLauncher.launchGame(playButton.getContext(), item, new GameRouteEntity());
                                }
                            }
                        }));
                        // The dialog stays open on the login path; only the direct launch
                        // dismisses it.
                        return;
                    } else {
                        GameLauncher.launchGame(playButton.getContext(), item, new GameRouteEntity());
                        dialog.dismiss();
                        return;
                    }
                }
            });

        } else {
            //结束状态
            rewardLayout.setVisibility(View.VISIBLE);
            bottomBgLayout.setVisibility(View.GONE);
            // The ended layout's start button follows the same rules as the active layout's play
            // button: launch by id, login first, or launch directly.
            final SkinBasicTransText startButton = dialog.findViewById(R.id.l4v);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (allowGUNotExited) {
                        startGameFromRank(bean.getGame_id(),context);
                        dialog.dismiss();
                        return;
                    }
                    if (!UserPrefs.hasValidUser()) {
                        NavigationUtils.startLoginFragment(v.getContext(), "其他");
                        EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                            @Override
                            public void run() {
                                if (UserPrefs.hasValidUser()) {
                                    DebugLog.info("kg_miniapp", "startGame");
                                    GameLauncher.launchGame(startButton.getContext(), item, new GameRouteEntity());
                                }
                            }
                        }));
                        return;
                    } else {
                        GameLauncher.launchGame(startButton.getContext(), item, new GameRouteEntity());
                        dialog.dismiss();
                    }
                }
            });
            RecyclerView rankList = dialog.findViewById(R.id.l4u);
            // The adapter itself caps the list at five rows whatever the length of the winners
            // array.
            final WinnerListAdapter adapter = new WinnerListAdapter(bean.getWinners());
            rankList.setAdapter(adapter);
            rankList.setLayoutManager(new LinearLayoutManager(rankList.getContext()));
            TextView rankTip = dialog.findViewById(R.id.l4t);
            rankTip.setText(String.format("截至今日21:00，%s游戏排行榜日榜前五名为以下用户：", bean.getGame_name()));
        }
    }

    /**
     * Sends message 70001 and, in its callback, reads the parcelable "game_list", drops the game
     * running in the current mini app session, and launches the first remaining entry with gameId.
     * Example: asking for game 5 while game 5 is running filters it out, so nothing launches.
     */
    static void startGameFromRank(final int gameId,final Context context) {
        MiniAppMessageSender.send(MessageBuilder
                .obtain(70001)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message msg) throws RemoteException {
                        Bundle bundle = msg.getData();
                        if (bundle == null) return false;
                        // The class loader must be set before the parcelable list is read, or the
                        // AppItem entries cannot be unmarshalled.
                        bundle.setClassLoader(AppItem.class.getClassLoader());
                        List<AppItem> list = bundle.getParcelableArrayList("game_list");
                        if (list == null) return false;
                        // Stays 0 without a valid session, so only an entry with gameId 0 would
                        // then be dropped.
                        int currentGameId = 0;
                        if (MiniAppManager.getInstance().hasValidSession()) {
                            currentGameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
                        }
                        final List<AppItem> finalList = new ArrayList<>();
                        for (AppItem one : list) {
                            if (one.gameId == currentGameId) continue;
                            finalList.add(one);
                        }
                        // subscribeOn(mainThread) makes the map run on the main thread; it returns
                        // null, and only its launch side effect matters, with break stopping after
                        // the first match.
                        Observable.just(finalList)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .map(new Func1<List<AppItem>, AppItem>() {
                                    @Override
                                    public AppItem call(List<AppItem> list) {
                                        for (AppItem one : list) {
                                            if (gameId == one.gameId) {
                                                // 匹配到gid，启动并退出循环
                                                GameLauncher.launchGame(context, one, new GameRouteEntity());
                                                break;
                                            }
                                        }
                                        return null;
                                    }
                                })
                                .subscribe();
                        // The callback returns false on every path.
                        return false;
                    }
                })
                .build());
    }

    /**
     * Searches the category games of the home controller's state; it returns null when the
     * controller or state is missing or when no entry has gameId.
     */
    public static AppItem findAppItem(int gameId) {
        MiniGameController gameStore = GameHomeManager.getInstance().getCallback();
        if (gameStore == null) {
            DebugLog.info("kg_miniapp", "gameStore == null");
            return null;
        }
        GameHomeState state = gameStore.getState();
        if (state == null) {
            DebugLog.info("kg_miniapp", "state == null");
            return null;
        }
        List<AppItem> list = state.getCategoryGames();
        DebugLog.info("kg_miniapp", "all list size :" + list.size());
        for (AppItem one : list) {
            if (one.gameId == gameId) {
                return one;
            }
        }
        return null;
    }

    /**
     * Posted with true just before the rank dialog shows and with false from its dismiss listener.
     */
    public static class DialogVisibilityEvent {
        public boolean shown;

        DialogVisibilityEvent(boolean shown) {
            this.shown = shown;
        }
    }
}
