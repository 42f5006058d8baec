/*
 * Turns chat-screen actions into outgoing messages through ChatMsgSender and ChatMsgListManager,
 * and loads the chat partner's relationship so the settings page can open with a blocked flag.
 * Requests run on RxJava IO schedulers and results come back on the Android main thread, which is
 * where the chatUser field is written. The view comes from attachView and supplies the context,
 * input clearing and fragment starts, so methods that touch it need attachView first. openChatPage
 * reads chatUser, which stays null until a loadChatUser call has succeeded.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;
import com.zaltatro.android.app.minigame.data.MergedGameListLoader;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgSender;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatPresenter implements ChatContract.Presenter {

    private ChatContract.ChatModel model = new ChatMsgControllerImpl();

    private ChatContract.View2 view;
    private RelationshipEntity chatUser;


    ChatPresenter() {
    }


    public void setView(ChatContract.View2 view) {
        this.view = view;
    }

    @Override
    public void attachView(ChatContract.View2 view) {
        setView(view);
    }

    @Override
    public void detachView() {
    }


    @Override
    public void sendGameMsg(AppItem appItem) {
        // Each invite gets a fresh id: a random UUID with its four dashes removed, so 36
        // characters become 32 hex digits. Code 10 with type 1 is the pair every new-invite path
        // in these files uses.
        ChatMsgSender.sendBattleInvite(10, buildGameMsg(1, appItem, UUID.randomUUID().toString().replaceAll("-", "")));
    }

    @Override
    public void sendTextMsg(String inputText) {
        ChatMsgSender.sendTextMessage(inputText);
    }

    @Override
    public void sendTextInBackground(final String inputText) {
        // Runs ChatMsgDao.clearUnread with the given text on an IO worker so the DAO call stays
        // off the calling thread; nothing is reported back.
        Schedulers.io().createWorker().schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                ChatMsgDao.clearUnread(inputText);
            }
        });
    }


    @Override
    public void sendGameShare(long targetUserId) {
        // Follows the uid that ChatMsgListManager currently holds as its target, using the view's
        // context.
        ChatMsgListManager.getInstance().follow(view.getContext3(), ChatMsgListManager.getInstance().getTargetUid());
    }

    @Override
    public String buildGameMsg(int type, AppItem appItem, String inviteMsgId) {
        // Uses the manager's shared Gson. acceptInvite and rejectInvite pass the incoming invite's
        // random string as inviteMsgId instead of a new UUID.
        return ChatMsgSender.buildInviteJson(ChatMsgListManager.getInstance().getGson(), type, appItem, inviteMsgId);
    }

    @Override
    public void sendGameMsgByAppId(final int appId) {
        // Looks first in the category games cached in the home controller's state.
        MiniGameController keyManager = GameHomeManager.getInstance().getCallback();
        if (keyManager != null) {
            GameHomeState gameHomeState = keyManager.getState();
            List<AppItem> categoryGames = gameHomeState.getCategoryGames();
            if (categoryGames != null && !categoryGames.isEmpty()) {
                AppItem appItem = findAppItem(appId, categoryGames);
                if (appItem != null) {
                    ChatMsgSender.sendBattleInvite(10, buildGameMsg(1, appItem, UUID.randomUUID().toString().replaceAll("-", "")));
                }
                // A non-empty cached list ends the method whether or not the game was found. The
                // network lookup below runs only when there is no controller or the cached list is
                // null or empty.
                return;
            }
        }

        // Not in the cached category list: look it up in the user's played games
        Observable.just((Object) null).observeOn(Schedulers.io()).flatMap(new Func1() {
            @Override
            public Observable call(Object o) {
                return MiniAppApi.getPlayedGames(UserPrefs.getValidUserId());
            }
        }).map(new Func1<PlayedGameListEntity, List<AppItem>>() {
            @Override
            public List<AppItem> call(PlayedGameListEntity playedGameListEntity) {
                return MergedGameListLoader.toPlayedAppItems(playedGameListEntity);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<AppItem>>() {
            @Override
            public void call(List<AppItem> appItems) {
                AppItem appItem = findAppItem(appId, appItems);
                if (appItem != null) {
                    ChatMsgSender.sendBattleInvite(10, buildGameMsg(1, appItem, UUID.randomUUID().toString().replaceAll("-", "")));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logException(throwable);
            }
        });


    }

    /**
     * Linear search that returns the first item whose gameId equals appId, or null for a null list
     * or no match. For example, ids [3, 7, 7] with appId 7 return the first 7.
     */
    private AppItem findAppItem(int appId, List<AppItem> categoryGames) {
        if (categoryGames != null) {
            List<AppItem> appItems = categoryGames;
            for (AppItem appItem : appItems) {
                if (appItem.gameId == appId) {
                    return appItem;
                }
            }
        }
        return null;
    }

    @Override
    public void loadChatUser(long friendId) {
        // subscribeOn moves the relationship request to IO. The result replaces chatUser on the
        // main thread; an error is logged and leaves chatUser as it was.
        Observable.just(Long.valueOf(friendId)).map(new Func1<Long, RelationshipEntity>() {
            @Override
            public RelationshipEntity call(Long uid) {
                RelationshipProtocol getRelationshipProtocol = new RelationshipProtocol();
                RelationshipEntity relationshipEntity = getRelationshipProtocol.getRelationship(uid, 0);
                return relationshipEntity;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RelationshipEntity>() {
            @Override
            public void call(RelationshipEntity relationshipEntity) {
                chatUser = relationshipEntity;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logException(throwable);
            }
        });
    }

    @Override
    public void sendText(String inputText) {
        // The network check comes first, so offline input stays in the box and only a toast is
        // shown.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.c1l);
            return;
        }

        // Rejects null, empty or blank text. Each literal slash-newline pair is removed before
        // trimming, so a slash, a newline and spaces count as blank.
        if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.replace("/\n", "").trim())) {
            ToastUtils.showToast(view.getContext3(), "不能发送空白消息。");
            return;
        }
        // Input is cleared only after both checks pass, right before sending.
        view.clearInput();
        ChatMsgSender.sendTextMessage(inputText);
    }

    @Override
    public void acceptInvite(InviteInfoEntity item) {
        AppItem appItem = item.getAppItem();
        // Order: reset the list manager, mark the game's invite state 22 locally, report the
        // statistic, send status 22 with a type-3 body carrying the original invite id, then hand
        // the invite to acceptGame.
        ChatMsgListManager.getInstance().notifyReset();
        ChatMsgListManager.getInstance().updateInviteState(appItem.gameId, 22);
        StatisticsReporter.post(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.ACCEPT_GAME_INVITE));
        ChatMsgSender.sendInviteStatus(22, buildGameMsg(3, item.getAppItem(), item.getRandomString()));
        ChatMsgListManager.getInstance().acceptGame(false, item);
    }

    @Override
    public void rejectInvite(InviteInfoEntity item) {
        AppItem appItem = item.getAppItem();
        // Mirrors acceptInvite with state 17 and a type-4 body, but reports no statistic and
        // starts no game.
        ChatMsgListManager.getInstance().notifyReset();
        ChatMsgListManager.getInstance().updateInviteState(appItem.gameId, 17);
        ChatMsgSender.sendInviteStatus(17, buildGameMsg(4, item.getAppItem(), item.getRandomString()));
    }


    @Override
    public void openChatPage(Bundle bundle, MsgEntity chatUser) {
        // A fresh Bundle is built. Only the two type ints are copied from the incoming one, and
        // each is 0 when its key is absent.
        Bundle data = new Bundle();
        if (bundle != null) {
            data.putInt("key_smp_type", bundle.getInt("key_smp_type"));
            data.putInt("key_svip_type", bundle.getInt("key_svip_type"));
        }

        data.putSerializable("user", chatUser);
        data.putLong("guest_user_id", chatUser.gettUid());

        // this.chatUser is the field filled by loadChatUser, shadowed here by the parameter.
        // Relation 5 or 6 sets isBlack; if the load has not finished, the flag is left out.
        if (this.chatUser != null) {
            if (this.chatUser.relation == 5 || this.chatUser.relation == 6) {
                data.putBoolean("isBlack", true);
            }
        }
        view.startFragment2(GameChatSetFragment.class, data);
    }
}
