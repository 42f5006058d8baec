/*
 * Shows a dialog with another player's profile and their result in one game, and lets the viewer
 * follow them, open their profile, confirm back to the script layer, send a gift or invite them.
 * Callers pass ids through setGameInfo and then showSendGift, which loads score and profile data
 * off the main thread and fills the views once both have arrived. Clicks are ignored until that
 * load succeeds. Gift and invite actions share one GiftController and one GiftSender kept in the
 * GameOverSessionRefs singleton, creating them when they are first needed, and both ask the game
 * process for the parental-mode state before acting.
 */
package com.zaltatro.android.app.minigame.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.game.LevelResourceProvider;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowEntity;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameApi;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverSessionRefs;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.achievement.api.AchieveUserEntity;
import com.zaltatro.android.app.minigame.achievement.api.GameInfoEntity;
import com.zaltatro.android.app.minigame.achievement.api.TopScoreApi;
import com.zaltatro.android.app.minigame.achievement.api.UserInfoApi2;
import com.zaltatro.android.app.minigame.gift.api.GiftApi;
import com.zaltatro.android.app.minigame.gift.data.Gift;
import com.zaltatro.android.app.minigame.gift.data.GiftListEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.minigame.rank.detail.RankListViewHolder;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class GiftSendDialog extends BaseDialog implements OnClickListener {
    /**
     * gameId is required by showSendGift and sent to every server call here; nickname starts unset
     * and is filled only by a successful profile load, so profile and gift actions read whatever
     * the latest load stored.
     */
    private String gameId,nickname;
    private TextView nicknameText;
    private ImageView avatarImage;
    private TextView descText;
    private Button confirmButton;

    private TextView gameNameText;
    private TextView scoreText;
    private TextView rankLevelText;
    private ImageView rankIcon;
    private String avatarUrl;
    private View genderBackground;
    private KGSexImageView genderView;
    private Button followButton;
    private View inviteView;
    private Button sendGiftButton;
    /**
     * Kept so the gift, invite and panel helpers can check whether the dialog was built from an
     * Activity; with any other context those actions do nothing.
     */
    private Context context;
    /**
     * Set by showSendGift and passed on to the gift panel and to notifyJsCallback, so showSendGift
     * must run before any click can use it.
     */
    private IJSCallback jsCallback;
    /**
     * Target user id written into the confirm payload and given to the gift panel as the receiver.
     */
    private String userId;

    /**
     * Mirrors the last relation shown on the follow button; refreshFollowState reads it to choose
     * which update to request.
     */
    private boolean isFollowed = false;
    /**
     * Set only in the success path of loadUserInfo and never cleared; while false, handleClick
     * ignores every click, so a failed load leaves all buttons inert.
     */
    private boolean hasUserInfo = false;
    /**
     * gameTags are handed to GiftSender.setExtras before a gift or invite; gameLabels are only
     * stored.
     */
    private String[] gameTags;
    private String[] gameLabels;

    public GiftSendDialog(Context context) {
        super(context);
        // Inflated against the body area with attachToRoot false so the layout params resolve,
        // then attached explicitly by addBodyView.
        View contentView = getLayoutInflater().inflate(R.layout.byq, getBodyArea(), false);
        this.context = context;
        addBodyView(contentView);
        // Views must be bound before listeners are set, since bindClickListeners passes these
        // fields directly.
        bindViews(contentView);
        bindClickListeners();
        goneBodyDivider();
        setupDialogStyle();
    }

    private void bindClickListeners() {
        // Registers this dialog for five views; onClick then routes each one through handleClick
        // by view id.
        ViewUtils.setOnClickListener(this, avatarImage,followButton,confirmButton,sendGiftButton,inviteView);
    }

    private void bindViews(View parent){
        avatarImage = (ImageView) ViewUtils.findView(parent, R.id.kzm);
        nicknameText = (TextView) ViewUtils.findView(parent, R.id.kzn);
        descText = (TextView) ViewUtils.findView(parent, R.id.kzp);
        genderView = (KGSexImageView)ViewUtils.findView(parent, R.id.kzr);
        genderBackground = ViewUtils.findView(parent, R.id.kzq);
        followButton = (Button) ViewUtils.findView(parent, R.id.kzo);
        rankIcon = (ImageView) ViewUtils.findView(parent, R.id.kzs);
        rankLevelText = (TextView) ViewUtils.findView(parent, R.id.kzt);
        scoreText = (TextView) ViewUtils.findView(parent, R.id.kzu);
        gameNameText = (TextView) ViewUtils.findView(parent, R.id.kzv);
        confirmButton = (Button) ViewUtils.findView(parent, R.id.kzw);
        sendGiftButton = (Button) ViewUtils.findView(parent, R.id.kzx);
        inviteView = ViewUtils.findView(parent, R.id.kzy);

    }

    /**
     * Must be called before showSendGift: an empty gameId makes showSendGift report an issue and
     * skip showing the dialog.
     */
    public void setGameInfo(String  gameId,String[] gameTags,String userId,String[] gameLabels) {
        this.gameId = gameId;
        this.gameTags = gameTags;
        this.userId = userId;
        this.gameLabels = gameLabels;
    }

    /**
     * The confirm button appears only when isGameRank is true. Loading starts before show(), so
     * results may reach the views before or after the dialog is on screen; ensureGamePanel then
     * prepares the shared gift objects ahead of any click.
     */
    public void showSendGift(boolean isGameRank ,int gameIdInt,IJSCallback jsCallback) {
        this.jsCallback = jsCallback;
        if(TextUtils.isEmpty(this.gameId)){
            AppUtils.reportIssue("empty game id");
        }else {
            confirmButton.setVisibility(isGameRank?View.VISIBLE:View.GONE);
            loadUserInfo(gameIdInt,gameId);
            this.show();
            ensureGamePanel();
        }
    }

    /**
     * Creates the shared controller before the sender because a new GiftSender is wired to the
     * controller's load listener; both are stored so later dialogs reuse them.
     */
    private void ensureGamePanel() {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            GiftSender sendGiftPanel = GameOverSessionRefs.getInstance().getReward();
            GiftController giftController = GameOverSessionRefs.getInstance().getGift();
            if(giftController == null){
                // Uses the first child of the Activity content frame, the root of the layout set
                // on the Activity, as the controller's container.
                ViewGroup contentView = (ViewGroup) ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                giftController = new GiftController(activity, contentView, false, null);
                GameOverSessionRefs.getInstance().setGift(giftController);
            }
           if(sendGiftPanel == null) {
               sendGiftPanel = new GiftSender(activity, 0);
               sendGiftPanel.onGiftEvent(giftController.getLoadListener());
               GameOverSessionRefs.getInstance().setReward(sendGiftPanel);
           }
        }
    }

    public void loadUserInfo(final int gameIdInt, final String gameId) {
        // Fetches the top scores on an IO thread, then in map fetches the profile synchronously on
        // that same thread, so the main thread receives both results together as one pair.
        TopScoreApi.fetchTopScore(gameId).subscribeOn(Schedulers.io()).map(new Func1<GameInfoEntity, Pair<AchieveUserEntity, GameInfoEntity>>() {
            @Override
            public Pair<AchieveUserEntity, GameInfoEntity> call(GameInfoEntity entity) {
                AchieveUserEntity achieveUserEntity = UserInfoApi2.fetchUserInfoSync(gameId);
                return new Pair<>(achieveUserEntity,entity);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<AchieveUserEntity,GameInfoEntity>> () {
            @Override
            public void call(Pair<AchieveUserEntity, GameInfoEntity> achieveUserEntityGameInfoEntityPair) {
                // Set before the null check, so clicks are enabled even when the profile body is
                // missing.
                hasUserInfo = true;
                AchieveUserEntity achieveUserEntity  = achieveUserEntityGameInfoEntityPair.first;
                GameInfoEntity gameInfoEntity = achieveUserEntityGameInfoEntityPair.second;
                AchieveUserEntity.DataBean dataBean= achieveUserEntity.getData();
                if(dataBean != null){
                    nickname = dataBean.getNickname();
                    avatarUrl = dataBean.getHeadimg();
                    nicknameText.setText(dataBean.getNickname());
                    descText.setText(ChatMsgListManager.buildAchieveInfo(dataBean));
                    updateFollowState(dataBean.getRelation(),followButton);
                    // Scans the game list for the entry whose game_id equals gameIdInt; with
                    // entries for ids 3 and 5 and gameIdInt 5, the second fills the views and the
                    // loop stops. With no match the game fields keep their layout content.
                    if(gameInfoEntity!=null && gameInfoEntity.getData() != null && gameInfoEntity.getData().getGame_list() != null) {
                        List<GameInfoEntity.DataBean.GameListBean> gameListBeans = gameInfoEntity.getData().getGame_list();
                        for (GameInfoEntity.DataBean.GameListBean bean : gameListBeans) {
                            if (bean.getGame_id() == gameIdInt) {
                                int score = bean.getSegment();
                                int scoreInt = bean.getScore();
                                String gameName = bean.getGame_name();
                                // Wraps the name in full-width parentheses, so a name "X" shows as
                                // "（X）".
                                gameNameText.setText(String.format(Locale.CHINA,"（%s）",gameName));
                                scoreText.setText(RankListViewHolder.formatScore(scoreInt));
                                // The segment picks level resources: index 0 is a text resource
                                // for the label and index 1 the icon drawable.
                                int[] levelResources = LevelResourceProvider.getLevelResources(score);
                                rankIcon.setImageResource(levelResources[1]);
                                rankLevelText.setText(levelResources[0]);
                                break;
                            }
                        }
                    }
                    genderView.setGenderManColor("#ffffff");
                    genderView.setGenderWomanColor("#ffffff");
                    genderView.setSex(dataBean.getGender());
                    // Gender 1 and 0 each get their own background drawable; any other value hides
                    // the background view.
                    if(dataBean.getGender() == 1){
                        genderBackground.setVisibility(View.VISIBLE);
                        genderBackground.setBackgroundResource(R.drawable.aaq);
                    }else if(dataBean.getGender() == 0){
                        genderBackground.setVisibility(View.VISIBLE);
                        genderBackground.setBackgroundResource(R.drawable.aar);
                    }else {
                        genderBackground.setVisibility(View.GONE);
                    }
                    // Loads the avatar into the view with a placeholder drawable shown while it
                    // loads.
                    Glide.with(avatarImage.getContext()).load(dataBean.getHeadimg()).placeholder(R.drawable.eo6).into(avatarImage);

                }else {
                    // A response without a data body shows the same failure toast as a network
                    // error.
                    ToastUtils.show(getContext(), "用户信息获取失败，请稍后重试");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.printException(throwable);
                ToastUtils.show(getContext(), "用户信息获取失败，请稍后重试");
            }
        });
    }

    /**
     * Only the text and isFollowed depend on the relation; color and background are the same in
     * every branch. Relations 1 and 3 count as followed, so relation 2 ends up as not followed
     * with the "+关注" label.
     */
    private void updateFollowState(int relation,TextView followButton) {
        followButton.setVisibility(View.VISIBLE);
        if(relation ==  1){
            isFollowed = true;
            followButton.setText("已关注");
            followButton.setTextColor(followButton.getContext().getResources().getColor(R.color.cl));
            followButton.setBackgroundResource(R.drawable.aiy);
        }else  if(relation ==  3){
            isFollowed = true;
            followButton.setText("互相关注");
            followButton.setTextColor(followButton.getContext().getResources().getColor(R.color.cl));
            followButton.setBackgroundResource(R.drawable.aiy);
        }else {
            isFollowed = false;
            followButton.setText("+关注");
            followButton.setTextColor(followButton.getContext().getResources().getColor(R.color.cl));
            followButton.setBackgroundResource(R.drawable.aiy);
        }
    }

    public void handleClick(View view) {
        // Ignores every click until loadUserInfo has delivered a result.
        if (!hasUserInfo) return;


        final int id = view.getId();

        if (id == R.id.kzm) {
            //跳转他人主页
            UserProfileOpener.open(gameId, nickname, avatarUrl);
            dismiss();
        } else if (id == R.id.kzo) {
            //关注,取关注
            refreshFollowState();
        } else if (id == R.id.kzw) {
            // Reports the confirm to the script side before closing the dialog.
            notifyJsCallback();
            dismiss();
        } else if (id == R.id.kzx) {
            if (!MiniGameUtils.isFastClick()) {
                // isFastClick guards against repeated taps; a fast repeat only shows a toast and
                // sends nothing.
                trySendGiftWithParentalCheck();
            } else {
                ToastUtils.show(getContext(), "操作过于频繁");
            }
        } else if (id == R.id.kzy) {
            // The invite runs its parental check asynchronously, so the dialog is dismissed before
            // that check answers.
            inviteFriend();
            //发起邀请
            dismiss();
        }
    }

    private void notifyJsCallback() {
        try {
            // Builds {"type":1,"data":{"userId":userId}} and sends it under the name "callback"; a
            // null userId simply leaves the key out of data.
            JSONObject object = new JSONObject();
            object.put("type",1);
            JSONObject data = new JSONObject();
            data.put("userId",userId);
            object.put("data",data);
            jsCallback.callback("callback",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trySendGiftWithParentalCheck() {
            // Sending goes ahead only when DisplayUtils.checkParentalMode returns false for the
            // reported flag; when it returns true, that call handles the blocked case and nothing
            // is sent.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                checkParentalMode(new ParentalCheckCallback() {
                    @Override
                    public void onParentalChecked(boolean parentalMode) {
                        if ((DisplayUtils.checkParentalMode(parentalMode, context, "青少年模式下，无法进行送礼", null,true, false))) {
                        } else {
                            sendGift();
                        }
                    }
                });
            }
    }

    /**
     * Prepares the shared panel the same way ensureGamePanel does, then gives it the receiver,
     * callback, game id, nickname and tags before choosing between reopening the panel and loading
     * gifts.
     */
    private void sendGift() {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            GiftSender sendGiftPanel = GameOverSessionRefs.getInstance().getReward();
            GiftController giftController = GameOverSessionRefs.getInstance().getGift();
           if(giftController == null){
               ViewGroup contentView = (ViewGroup) ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
               giftController = new GiftController(activity, contentView,false,null);
               GameOverSessionRefs.getInstance().setGift(giftController);
           }
            if(sendGiftPanel == null){
                sendGiftPanel = new GiftSender(activity, 0);
                sendGiftPanel.onGiftEvent(giftController.getLoadListener());
                GameOverSessionRefs.getInstance().setReward(sendGiftPanel);
            }
            sendGiftPanel.setReceiverName(jsCallback,userId);
            GameOverSessionRefs.getInstance().setCallback(jsCallback);
            sendGiftPanel.onResult(gameId, nickname);
            sendGiftPanel.setExtras(gameTags);
            // If the panel is already visible it is simply shown again; otherwise the gift list is
            // loaded and the gift with id 7 is selected on the panel.
            if(!sendGiftPanel.isPanelShowing()){
                GiftSender finalSendGiftPanel = sendGiftPanel;
                loadGiftList(new GiftLoadCallback() {
                    @Override
                    public void onGiftsLoaded(List<Gift> gifts) {
                        // loadGiftList hands back either null or a non-empty list, so this check
                        // separates a failed load from a real list.
                        if(CollectionUtils.isNotEmpty(gifts)){

                        }else {
                            ToastUtils.show(getContext(), "服务器连接失败，请稍后重试");
                        }
                        // A null or empty list was reported above, so only a list without the
                        // default gift shows the toast here.
                        Gift gift = findDefaultGift(gifts);
                        if(gift!=null) {
                            finalSendGiftPanel.onGiftSelected(gift);
                        }else if(CollectionUtils.isNotEmpty(gifts)) {
                            ToastUtils.show(getContext(), "服务器连接失败，请稍后重试");
                        }
                    }
                });
            }else {
                sendGiftPanel.showGiftPanel();
            }
        }
    }

    /**
     * Returns the first gift whose id is 7, or null for a null or empty list or when no gift
     * matches.
     */
    public Gift findDefaultGift(List<Gift> gifts) {
        if(CollectionUtils.isNotEmpty(gifts)){
            for (Gift gift : gifts) {
                if(gift.getGift_id() == 7){
                return gift;
                }
            }
        }
        return null;
    }

    public void loadGiftList(GiftLoadCallback callback) {
        // Fetches on an IO thread and reports on the main thread. Every outcome (error, null
        // entity, null data, empty list) reaches the callback as null, so callers never receive an
        // empty list.
        GiftApi.getGiftList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GiftListEntity>(){

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (DebugLog.isDebug()) {
                    DebugLog.log("onError"+throwable.getMessage());
                }
                if(callback != null){
                    callback.onGiftsLoaded(null);
                }
            }

            @Override
            public void onNext(GiftListEntity giftListEntity) {
                if(DebugLog.isDebug()) {
                    DebugLog.log("GiftListEntity giftListEntity"+giftListEntity);
                }
                if(giftListEntity==null || giftListEntity.getData() == null || !CollectionUtils.isNotEmpty(giftListEntity.getData().getData())){
                    if(callback != null){
                        callback.onGiftsLoaded(null);
                    }
                }else {
                    if(callback != null){
                        callback.onGiftsLoaded(giftListEntity.getData().getData());
                    }
                }

            }
        });
    }

    /**
     * Receives the flag computed in checkParentalMode, passed on to DisplayUtils.checkParentalMode
     * to decide whether an action is blocked.
     */
    public interface ParentalCheckCallback {
        void onParentalChecked(boolean parentalMode);
    }

    // Asks the game process for the parental mode state and reports it on the main thread
    private void checkParentalMode(final ParentalCheckCallback callback) {
        // Sends message code 80005 through MiniAppMessageSender; the reply handler reads a JSON
        // string stored under "game_process_info" in the reply bundle.
        MiniAppMessageSender.send(MessageBuilder.obtain(80005).setCallback(new MessageCallback() {
            @Override
            public boolean handleMessage(Message msg) {
                String str = "game_process_info";
                String jsonStr = msg.getData().getString(str);
                String str2 = "isParentalPatternOpen";
                String str3 = "isParentalPatternOverdue";
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // optBoolean yields false for a missing key, so an empty JSON object counts as
                    // not open and not overdue.
                    boolean isParentalPatternOpen = json.optBoolean(str2);
                    boolean isParentalPatternOverdue = json.optBoolean(str3);
                    // True when the pattern is not open or is overdue: open=true with
                    // overdue=false gives false, while open=false gives true whatever overdue is.
                    final boolean finalParentalMode = !isParentalPatternOpen || isParentalPatternOverdue;

                    // Drops a null callback and invokes the rest with subscribeOn the main thread,
                    // so the callback runs there. If the JSON cannot be parsed, the callback is
                    // never invoked and the gift or invite does not happen.
                    Observable.just(callback).filter(new Func1<ParentalCheckCallback, Boolean>() {
                        @Override
                        public Boolean call(ParentalCheckCallback g) {
                            return g != null;
                        }

                    }).map(new Func1<ParentalCheckCallback, Object>() {
                        @Override
                        public Object call(ParentalCheckCallback t) {
                            t.onParentalChecked(finalParentalMode);
                            return null;
                        }

                    }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns true whether or not parsing succeeded.
                return true;
            }
        }).build());
    }

    public interface GiftLoadCallback{
        void onGiftsLoaded(List<Gift> gifts);
    }

    /**
     * Checks the network first and stops with a toast when offline. It then prepares the shared
     * panel like sendGift, though onResult runs before setReceiverName here, and after a passed
     * parental check hands the avatar URL to the panel's onMessage.
     */
    private void inviteFriend() {
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (!DisplayUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showRes(activity, R.string.c2a);
                    return;
                }
                GiftSender songApplyPanel =  GameOverSessionRefs.getInstance().getReward();
                GiftController giftController = GameOverSessionRefs.getInstance().getGift();
                if(giftController == null){
                    ViewGroup contentView = (ViewGroup) ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                    giftController = new GiftController(activity, contentView,false,null);
                    GameOverSessionRefs.getInstance().setGift(giftController);
                }
                if(songApplyPanel == null){
                    songApplyPanel = new GiftSender(activity,0);
                    songApplyPanel.onGiftEvent(giftController.getLoadListener());
                    GameOverSessionRefs.getInstance().setReward(songApplyPanel);
                }
                songApplyPanel.onResult(gameId, nickname);
                songApplyPanel.setReceiverName(jsCallback,userId);
                GameOverSessionRefs.getInstance().setCallback(jsCallback);
                songApplyPanel.setExtras(gameTags);
                GiftSender finalSongApplyPanel = songApplyPanel;
                // The panel is fully set up before this asynchronous check, so the callback only
                // needs the final reference captured above.
                checkParentalMode(new ParentalCheckCallback() {
                    @Override
                    public void onParentalChecked(boolean parentalMode) {
                        if ((DisplayUtils.checkParentalMode(parentalMode, context, "青少年模式下，无法进行送礼", null,true, false))) {
                            
                        } else {
                            finalSongApplyPanel.onMessage(avatarUrl);
                        }
                    }
                });

            }
    }

    /**
     * 刷新关注状态
     */
    private void refreshFollowState() {
        // Runs on an IO thread: sends a synchronous follow update, with 2 when currently followed
        // and -1 otherwise, then always refetches the profile so the button shows the server's
        // relation even if the update threw an IOException.
        Observable.just(gameId).subscribeOn(Schedulers.io())
                .map(new Func1<String, AchieveUserEntity>() {
                    @Override
                    public AchieveUserEntity call(String s) {
                        try {

                            FollowEntity followEntity = GameApi.updateFollow(s, isFollowed ? 2 : -1).execute().body();
                            if (followEntity != null) {
                                int errcode = followEntity.getErrcode();
                                // A non-null response always goes to showFollowError with its
                                // errcode, which receives the dialog's context.
                                GameResultController.showFollowError(getContext(), errcode);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return UserInfoApi2.fetchUserInfoSync(s);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AchieveUserEntity>() {
            @Override
            public void call(AchieveUserEntity dataBeanCallbackEntity) {
                // Only the follow button is refreshed; a missing body leaves the button and
                // isFollowed unchanged.
                if (dataBeanCallbackEntity != null && dataBeanCallbackEntity.getData() != null) {
                    updateFollowState(dataBeanCallbackEntity.getData().getRelation(), followButton);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Analytics failures are swallowed so the dialog always closes.
        try {
            DataCollector.getInstance().onDialogDismiss(this);
        } catch (Throwable throwable) {

        }
        dismissDialog();
    }

    /**
     * Closes the dialog without the analytics report that dismiss sends.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    @Override
    protected boolean isUseCustomBg() {
        // Returns true so the base dialog uses a custom background.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Records the click for analytics and ignores any failure, so handleClick always runs.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable throwable) {

        }
        handleClick(v);
    }
}
