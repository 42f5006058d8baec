/*
 * Lets the user pick friends to send a shared item to: a song, a list, game share data, chat segue
 * data or CC video data, chosen by the shareType argument. It works either one friend at a time
 * or, in multi mode, with several friends sent together. onActivityCreated sets up the title bar
 * and requests loading. onPageLoaded then loads the friend list from the network or the cache,
 * pins up to ten friends from MsgCenterManager at the top, and posts a what code to the
 * main-looper handler; onMessage turns that code into the list, empty or error view. In single
 * mode a tap opens a confirm dialog or goes straight to ChatFragment. In multi mode taps toggle
 * selection, and the title button sends everything that hideLetterOverlay gathers through
 * FriendShareSender.
 */
package com.zaltatro.android.userCenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.chat.ChatCCVideoData;
import com.zaltatro.android.app.chat.ChatSegueData;
import com.zaltatro.android.app.minigame.share.DailyTaskHelper;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.ChatMsgSender;
import com.zaltatro.android.app.msgchat.bean.ChatMsgInfo;
import com.zaltatro.android.app.msgchat.content.GameInviteMsg;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.entity.GameShareInfo;
import com.zaltatro.android.share.countersign.helper.FriendShareSender;
import com.zaltatro.android.share.countersign.helper.FriendShareTrace;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.OnDialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.ShareInputDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.SyncVersionResult;
import com.zaltatro.common.userCenter.request.SyncVersionProtocol;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareFriendListFragment extends BaseFriendListFragment implements TitleDelegate.ListDelegate,
        LetterListView.OnLetterChangeListener {
    /**
     * Read from the "multiMode" argument in initData. It decides whether taps toggle selection or
     * share at once, and whether the title gets a send button.
     */
    private boolean multiMode = false;
    /**
     * User ids the caller passes in as already chosen. markPreselectedFriends marks them after
     * each list load, and they set the initial count on the send button.
     */
    private ArrayList<Long> selectedUserIds;
    /**
     * Friends pinned at the top of the list. onPageLoaded fills it and handleNetworkResult
     * rebuilds it, and in multi mode it also carries selection flags that hideLetterOverlay merges
     * with the adapter's.
     */
    protected ArrayList<RoomUser> selectedFriends = new ArrayList<RoomUser>();
    /**
     * Text placed in the multi-mode confirm dialog's input box. The single-mode dialog reads the
     * separate "inputText" argument instead.
     */
    protected String inputContent;
    private KGSong shareSong;
    private ShareList shareList;
    private GameShareInfo gameShareInfo;
    private ChatSegueData chatSegueData;
    /**
     * Picks which share payload is read in createLetterOverlay and which dialog title and send
     * path are used: 1 song, 2 and 4 shareList, 5 gameShareInfo, 6 chatSegueData, 8 ccVideoData.
     */
    private int shareType;
    /**
     * 0 shows a confirm dialog before sharing. 1 sends counterSignText straight to the chat page
     * without a dialog.
     */
    private int shareFormType;
    private String counterSignText;
    private ChatCCVideoData ccVideoData;

    @Override
    protected String getEmptyText() {
        return "暂无好友";
    }

    @Override
    protected boolean isMyFriendMode() {
        return false;
    }

    /**
     * Besides building the label, this dims the right title view to 0.6 alpha when nothing is
     * selected and restores full alpha otherwise. For example, size 3 returns "发送(3)" at alpha 1,
     * and size 0 returns "发送" at alpha 0.6.
     */
    private String updateSendButtonText(int size) {
        if (size > 0)
            getTitleDelegate().getRightView().setAlpha(1f);
        else
            getTitleDelegate().getRightView().setAlpha(0.6f);

        String text = "发送";
        if (size > 0)
            text = String.format("发送(%d)", size);

        return text;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // pageIndex comes from the "new_friend" argument and defaults to 0 when the argument is
        // absent.
        pageIndex = getArguments().getInt("new_friend", 0);
        boolean inActivity = getArguments().getBoolean("inActivity", false);

        enableTitleDelegate();
        initDelegates();
        // multiMode is the value initData read from the arguments. Only multi mode gets a title
        // click listener and a visible right view, which acts as the send button.
        if (multiMode) {
            getTitleDelegate().setTitle("选择多个好友");
            getTitleDelegate().setRightVisible(true);
            getTitleDelegate().setTitleClickListener(titleClickListener);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getTitleDelegate().getRightView().getLayoutParams();
            // The right view is switched to WRAP_CONTENT so its width follows the label as the
            // count is added to it or removed.
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            getTitleDelegate().getRightView().setLayoutParams(lp);
            // With no preselected ids the button starts at size 0, which means the plain label and
            // the dimmed alpha.
            getTitleDelegate().setRightText(selectedUserIds != null ? updateSendButtonText(selectedUserIds.size()) : updateSendButtonText(0));
        } else {
            getTitleDelegate().setTitle("我的好友");
        }
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        // When hosted inside an activity, the back button is hidden.
        if (inActivity) {
            getTitleDelegate().setBackVisible(false);
        }
        // Loading work goes to a handler on the work looper, while results come back through
        // uiHandler on the main looper, where onMessage updates the views.
        listHandler = new ListLoadHandler(getWorkLooper(), this);
        uiHandler = new ListEventHandler(Looper.getMainLooper(), this);

        // Only the loading and content views stay visible until onMessage picks the list, empty or
        // error view.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // initialLoaded is cleared before requestPage, so this request counts as the first load.
        initialLoaded = false;
        requestPage(loadType, true);

        if (!UserPrefs.isOnline()) {
            DisplayUtils.showOfflineTip(getActivity());
        }

        // Despite its name, this call reads the share payload from the arguments. It runs after
        // requestPage, and item clicks and dialogs later depend on the fields it sets.
        createLetterOverlay();
    }

    private void createLetterOverlay() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 for a missing key. In that case shareType matches no branch and all
            // payload fields stay null.
            shareType = bundle.getInt("shareType");
            shareFormType = bundle.getInt("shareFormType");

            if (shareType == 1) {
                ShareSong ss = bundle.getParcelable("song");
                // A KGSong is always created for shareType 1, even when the "song" parcelable is
                // missing. In that case it stays empty, with only the empty-string constructor
                // applied.
                this.shareSong = new KGSong("");

                if (ss != null) {
                    this.shareSong.setHashValue(ss.hashValue);
                    this.shareSong.setTrackName(ss.trackName);
                    this.shareSong.setArtistName(ss.artistName);
                    this.shareSong.setFileName(ss.fileName);
                    // When the recognize hash is a long-audio one, the song is marked as album
                    // type 2.
                    if (AlbumTypeChecker.isLongAudio(ss.recognizeHash)) {
                        this.shareSong.setAlbumType(2);
                    }
                }
            } else if (shareType == 2 || shareType == 4) {
                this.shareList = bundle.getParcelable("list");
            } else if (shareType == 5) {
                this.gameShareInfo = bundle.getParcelable("shareGameInfo");
            } else if (shareType == 6) {
                chatSegueData = bundle.getParcelable("segue");
            } else if (shareType == 8) {
                ccVideoData = bundle.getParcelable("ccVideoData");
            }

            // counterSignText is read only for shareFormType 1. openChatWithShare and sendShare
            // pass it on.
            if (shareFormType == 1) {
                counterSignText = bundle.getString("counterSignTxt");
            }
        }
    }

    @Override
    protected void createAdapter() {
        // Instead of building the adapter, this hook adds a footer row holding countText to the
        // list. The footer stays hidden until showFriendList fills in the friend count. initData
        // builds the adapter itself.
        View view = getContext().getLayoutInflater().inflate(R.layout.c8r, null);
        countText = (TextView) view.findViewById(R.id.c4a);
        countText.setVisibility(View.GONE);
        // Passing false for isSelectable keeps the footer from reacting to taps like a friend row.
        listView.addFooterView(view, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set each time the fragment resumes, not only on the first load.
        showLetterIndex = true;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each argument falls back to a default when missing: multiMode to false, and the
            // other two fields to whatever the Bundle getters return for an absent key.
            multiMode = bundle.getBoolean("multiMode", false);
            // Unchecked cast of the serialized "selectedUsers" argument to a list of Long ids. It
            // stays null if the key is missing.
            selectedUserIds = (ArrayList<Long>) bundle.getSerializable("selectedUsers");
            inputContent = bundle.getString("inputContent");
        }
        // The adapter gets itemClickListener, so every row tap goes through handleItemClick. The
        // adapter is then told the mode and the preselected ids.
        adapter = new FeedContract(this, itemClickListener, null);
        adapter.setMultiMode(multiMode);
        adapter.setSelectedIds(selectedUserIds);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Errors from click tracking are swallowed so they never stop the share action that
            // follows.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleItemClick(v);
        }

        public void handleItemClick(View v) {
            // Views without a RoomUser tag are ignored.
            if (v.getTag() == null)
                return;

            final RoomUser roomUser = (RoomUser) v.getTag();
            // In multi mode a tap flips the user's flag and copies it onto the entry with the same
            // id in the adapter items and in selectedFriends. The same friend can appear as a
            // separate object in both lists, and hideLetterOverlay reads the flags from both. The
            // button label then shows the deduplicated count.
            if (multiMode) {
                roomUser.setSelected(!roomUser.isSelected());
                setFriendChecked(roomUser.isSelected(), roomUser, adapter.getItems());
                setFriendChecked(roomUser.isSelected(), roomUser, selectedFriends);
                adapter.notifyDataSetChanged();
                getTitleDelegate().setRightText(updateSendButtonText(hideLetterOverlay().size()));
            } else {
                // Single mode: form 0 asks for confirmation first, while form 1 records the send
                // and opens the chat at once with counterSignText. Any other form value ignores
                // the tap.
                if (shareFormType == 0) {
                    showSingleShareDialog(roomUser);
                } else if (shareFormType == 1) {
                    ArrayList<RoomUser> lists = new ArrayList<>();
                    lists.add(roomUser);
                    FriendShareTrace.traceSend(shareFormType, shareType, lists, "更多");
                    openChatWithShare(roomUser, counterSignText);
                }
            }

        }
    };

    private TitleDelegate.TitleClickListener titleClickListener = new TitleDelegate.TitleClickListener() {

        @Override
        public void onClick(View v) {
            // The selected friends are collected once for the send and again for the trace call.
            ArrayList<RoomUser> arr = hideLetterOverlay();
            FriendShareTrace.traceSendClick(shareFormType, shareType, hideLetterOverlay());
            // An empty selection only shows a toast. When MusicStoreUtils.checkAvailable fails,
            // the method returns before any dialog is shown.
            if (arr.size() > 0) {
                if (!com.zaltatro.android.netmusic.musicstore.MusicStoreUtils.checkAvailable(getActivity())) {
                    return;
                }
                showShareConfirmDialog(arr);
            } else {
                ToastUtils.show(getContext(), "请先选择好友");
            }

        }
    };

    /**
     * The title depends on shareType: 1, 2, 4, 6 and 8 each get their own, and any other type
     * keeps the dialog's default title. Types 6 and 8 hide the song info area.
     */
    private void showShareConfirmDialog(final ArrayList<RoomUser> list) {
        final ShareInputDialog sImDialog = new ShareInputDialog(getContext(), true);
        if (shareType == 1) {
            sImDialog.setTitle("分享歌曲“" + shareSong.getDisplayName() + "”?");
        } else if (shareType == 2) {
            sImDialog.setTitle("分享歌单“" + shareList.getArtist() + "”?");
        } else if (shareType == 4) {
            sImDialog.setTitle("分享专辑“" + shareList.getArtist() + "”?");
        } else if (shareType == 6) {
            sImDialog.setTitle("确认发送领唱歌曲给好友？");
            sImDialog.setSongInfoVisible(false);
        } else if (shareType == 8) {
            sImDialog.setTitle("分享竖屏MV视频给好友？");
            sImDialog.setSongInfoVisible(false);
        }
        sImDialog.setMaxInputLength(50);

        // The input is prefilled from the "inputContent" argument when it is not empty.
        if (!TextUtils.isEmpty(inputContent)) {
            sImDialog.getInputView().setText(inputContent);
        }

        sImDialog.setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                // The availability check runs again on confirm, since conditions can change while
                // the dialog is open.
                if (!com.zaltatro.android.netmusic.musicstore.MusicStoreUtils.checkAvailable(getActivity())) {
                    return;
                }
                // Types 6 and 8 send their own payload and ignore the typed text. Every other type
                // records the send and passes the input text to sendShare.
                if (shareType == 6) {
                    sendToSegue(list, chatSegueData);
                } else if (shareType == 8) {
                    sendToVideo(list, ccVideoData);
                } else {
                    FriendShareTrace.traceSend(shareFormType, shareType, list, "更多");
                    sendShare(list, sImDialog.getInputText());
                }
            }

            @Override
            public void onOptionClick(DialogOption paramDialogOption) {

            }

            @Override
            public void onNegativeClick() {
                sImDialog.dismiss();
            }
        });
        sImDialog.show();
    }

    /**
     * 竖屏MV视频分享
     */
    private void sendToVideo(ArrayList<RoomUser> list, ChatCCVideoData ccVideoData) {
        new FriendShareSender().setShareType(shareType).setShareFormType(0)
                .setCCVideoData(ccVideoData).setCallback(new FriendShareSender.Callback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(getContext(), "发送成功");
                finish();
            }

            @Override
            public void onFail(Throwable throwable) {

            }

        }).send(list);
    }

    /**
     * 领唱歌曲分享
     */
    private void sendToSegue(ArrayList<RoomUser> list, ChatSegueData chatSegueData) {
        new FriendShareSender().setShareType(shareType).setShareFormType(0)
                .setSegueData(chatSegueData).setCallback(new FriendShareSender.Callback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(getContext(), "发送成功");
                finish();
            }

            @Override
            public void onFail(Throwable throwable) {

            }

        }).send(list);
    }

    /**
     * The single-friend dialog adds the friend's nickname to the titles for types 1, 2 and 4. Type
     * 5 uses the title supplied by gameShareInfo, and type 6 hides the song info. Unlike the
     * multi-mode dialog, this one reads the "inputText" argument and does not call checkAvailable
     * on confirm.
     */
    private void showSingleShareDialog(final RoomUser roomUser) {
        final ShareInputDialog sImDialog = new ShareInputDialog(getContext(), true);
        if (shareType == 1) {
            sImDialog.setTitle("分享歌曲“" + shareSong.getDisplayName() + "”给" + roomUser.getNickName() + "?");
        } else if (shareType == 2) {
            sImDialog.setTitle("分享歌单“" + shareList.getArtist() + "”给" + roomUser.getNickName() + "?");
        } else if (shareType == 4) {
            sImDialog.setTitle("分享专辑“" + shareList.getArtist() + "”给" + roomUser.getNickName() + "?");
        } else if (shareType == 5) {
            sImDialog.setTitle(gameShareInfo.getDialogTitle());
        } else if (shareType == 6) {
            sImDialog.setTitle("确认发送领唱歌曲给好友？");
            sImDialog.setSongInfoVisible(false);
        }

        String inputText = getArguments().getString("inputText");
        if (!TextUtils.isEmpty(inputText)) {
            sImDialog.setInputText(inputText);
        }

        sImDialog.setMaxInputLength(50);
        sImDialog.setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                // Type 5 sends a game invite straight away. Every other type records the send and
                // moves to the chat page with the typed text, instead of sending from here.
                if (shareType == 5) {
                    String text = sImDialog.getInputText();
                    sendGameInvite(roomUser, text);
                } else {
                    ArrayList<RoomUser> lists = new ArrayList<>();
                    lists.add(roomUser);
                    FriendShareTrace.traceSend(shareFormType, shareType, lists, "更多");
                    openChatWithShare(roomUser, sImDialog.getInputText());
                }
            }

            @Override
            public void onOptionClick(DialogOption paramDialogOption) {

            }

            @Override
            public void onNegativeClick() {
                sImDialog.dismiss();
            }
        });
        sImDialog.show();
    }

    /**
     * Sends the typed text as a separate plain text message after the main share. An empty or null
     * text sends nothing.
     */
    private void sendShareMessage(RoomUser roomUser, String text) {
        if (!TextUtils.isEmpty(text)) {
            ChatMsgSender.sendText(new ChatMsgInfo(UserPrefs.getValidUserId(),
                            roomUser.getUserIdNum(), 0,
                            PreferenceManager2.getInstance().getNickName(), 0, false, roomUser.getSingerId(), "", 0),
                    text);
        }
    }

    /**
     * Builds and sends a game message off the main thread, then reports on the main thread. The
     * map step returns true only for mode "invite" or "share". An unknown or missing mode returns
     * false, since optString gives "" and no case matches, and so does any exception, such as a
     * malformed JSON string.
     */
    private void sendGameInvite(RoomUser roomUser, String inputContent) {
        Observable.just(new Pair<>(roomUser, inputContent))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Pair<RoomUser, String>, Boolean>() {

                    @Override
                    public Boolean call(Pair<RoomUser, String> input) {
                        try {
                            RoomUser roomUser = input.first;
                            String text = input.second;
                            ChatMsgInfo info = new ChatMsgInfo(UserPrefs.getValidUserId(),
                                    roomUser.getUserIdNum(), 0,
                                    PreferenceManager2.getInstance().getNickName(), 0, false, roomUser.getSingerId(), "", 0);
                            // The share details come from the JSON string held by gameShareInfo,
                            // which createLetterOverlay set for shareType 5.
                            String jsonText = gameShareInfo.getJson();
                            JSONObject jsonObject = new JSONObject(jsonText);
                            String mode = jsonObject.optString("mode");
                            switch (mode) {
                                case "invite":
                                    JSONObject inviteInfo = jsonObject.optJSONObject("inviteInfo");
                                    // If "inviteInfo" is absent, no invite message is sent. The
                                    // optional text message is still sent and the step still
                                    // reports success.
                                    if (inviteInfo != null) {
                                        String title = inviteInfo.optString("label");
                                        String icon = inviteInfo.optString("iconUrl");
                                        String subTitle = inviteInfo.optString("desc");

                                        String url = inviteInfo.optString("url");
                                        String miniappId = inviteInfo.optString("company");
                                        String inviteRandom = inviteInfo.optString("inviteRandomString");

                                        // Missing numeric or boolean keys fall back to the optX
                                        // defaults of 0 or false, so a partial inviteInfo still
                                        // builds a message.
                                        int appId = inviteInfo.optInt("gameId");
                                        int gameMode = inviteInfo.optInt("mode");
                                        long inviteUid = inviteInfo.optLong("inviteUid");
                                        int inviteMaxCount = inviteInfo.optInt("player");
                                        int miniAppVersion = inviteInfo.optInt("appVersion");
                                        boolean isShowLine = inviteInfo.optBoolean("voice");

                                        GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
                                        userInfo.setUserId(inviteUid);

                                        GameRouteEntity gameRouteEntity = new GameRouteEntity(appId, inviteMaxCount, miniAppVersion, isShowLine, gameMode, userInfo);
                                        gameRouteEntity.setRandomString(inviteRandom);
                                        ChatMsgSender.sendRawMessage(info, new GameInviteMsg(new GameInviteMsg.GameInviteInfo(0, appId,
                                                inviteMaxCount, info.userId, info.title, PreferenceManager2.getInstance().getUserAvatar(),
                                                3, roomUser.getUserId(), url, icon, title, subTitle, miniappId, miniAppVersion, inviteRandom), info.type, info.title,
                                                info.count,
                                                info.extra).buildJson());
                                    }
                                    sendShareMessage(roomUser, text);
                                    return true;
                                case "share":
                                    // Share mode builds the invite message only from
                                    // gameShareInfo's icon and label. All other game fields are
                                    // zero or empty.
                                    ChatMsgSender.sendRawMessage(info, new GameInviteMsg(new GameInviteMsg.GameInviteInfo(0, 0, 0, info.userId, info.title, PreferenceManager2.getInstance().getUserAvatar(),
                                            1, roomUser.getUserId(), "", gameShareInfo.getIconUrl(), gameShareInfo.getLabel(), "", "", 27, ""), info.type, info.title,
                                            info.count,
                                            info.extra).buildJson());
                                    sendShareMessage(roomUser, text);
                                    return true;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//在UI线程进行处理
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean success) {
                        onShareResult(success);
                    }

                    // A toast reports the outcome. Only when the host is ShareFriendListActivity
                    // does it also set RESULT_OK or RESULT_CANCELED and close.
                    public void onShareResult(Boolean success) {
                        ToastUtils.show(getContext(), success ? "分享成功" : "分享失败");
                        if (getActivity() instanceof ShareFriendListActivity) {
                            getActivity().setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                    }
                }, new Action1<Throwable>() {//异常回调
                    @Override
                    public void call(Throwable throwable) {
                        onShareError(throwable);
                    }

                    // Catches anything the map step lets through, which covers Throwables that are
                    // not Exceptions. It is treated like a failed share: RESULT_CANCELED and the
                    // activity closes.
                    public void onShareError(Throwable e) {
                        ToastUtils.show(getContext(), "分享失败");
                        if (getActivity() instanceof ShareFriendListActivity) {
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Multi-friend send for every type other than 6 and 8. All payload fields go to
     * FriendShareSender, and the fields that don't apply to the current type stay null.
     */
    private void sendShare(final ArrayList<RoomUser> arr, String text) {
        new FriendShareSender().setShareType(shareType).setShareFormType(shareFormType)
                .setInputText(text).setCounterSignText(counterSignText)
                .setSong(shareSong).setShareList(shareList)
                .setCallback(new FriendShareSender.Callback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(getContext(), "发送成功");
                        // Only song shares also sign the share mission and fetch daily task 2.
                        if (shareType == 1) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("devlog", "ChatMsgSendHelper: 分享成功");
                            }
                            ShareUtils.signShareMission();
                            DailyTaskHelper.fetchDogTask(2, null);
                        }
                        finish();
                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }
                }).send(arr);
    }

    /**
     * Opens ChatFragment with the target friend's info and the share payload in its bundle,
     * replacing this fragment. With form 0, types 1, 2 and 4 attach the payload and any other type
     * attaches none. Form 1 passes the counter-sign type and text instead.
     */
    private void openChatWithShare(RoomUser roomUser, String text) {
        Bundle bundle = new Bundle();
        MsgChatDependInfo info = new MsgChatDependInfo(
                PreferenceManager2.getInstance().getAvatarPath(),
                roomUser.getUserIdNum(), 0);
        info.mAvatarUrl = UserPrefs.getAvatarUrl();
        info.targetNickName = roomUser.getNickName();
        info.targetAvatarUrl = roomUser.getAvatarUrl();

        bundle.putSerializable("chat_depend_info", info);

        if (shareFormType == 0) {
            if (shareType == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.SHARE_SONG_TO_CHAT));
                // The message text travels inside the payload itself: shareText on the song, or
                // genre on the list. This changes the fields' contents for any later use.
                this.shareSong.setShareText(text);
                bundle.putParcelable("song", this.shareSong);
            } else if (shareType == 2) { // 分享歌单到私信
                traceShareStatistics(2);
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.SHARE_PLAYLIST_TO_CHAT));
                this.shareList.setGenre(text);
                bundle.putParcelable("bill", this.shareList);
            } else if (shareType == 4) { // 分享专辑到私信
                traceShareStatistics(4);
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.SHARE_ALBUM_TO_CHAT));
                this.shareList.setGenre(text);
                bundle.putParcelable("album", this.shareList);
            }
        } else if (shareFormType == 1) {
            bundle.putInt("counterSignType", shareType);
            bundle.putString("counterSignTxt", text);
        }

        replaceFragment(ChatFragment.class, bundle);
    }

    /**
     * Reports a share KPI built from shareList, so it only works for types 2 and 4, where
     * shareList was read. Source is fixed at 8.
     */
    private void traceShareStatistics(int shareType) {
        KpiShareEntity kpi = new KpiShareEntity();
        kpi.setShareType(shareType);
        kpi.setStatus(shareList.getStatus());
        kpi.setSource(8);
        kpi.setName(shareList.getArtist());
        StatisticsReporter.report(new KpiReportTask(getActivity(), kpi));
    }

    @Override
    public void onPageLoaded(int page, boolean isEnd, boolean passive) {
        // Up to ten non-null friends from MsgCenterManager become placeholder RoomUsers with
        // relationType -1. handleNetworkResult later swaps each one for the loaded entry with the
        // same id. For example, with 25 friends only the first 10 non-null ones are kept.
        final List<FriendEntity> myFriendList = MsgCenterManager.getFriends();
        if (myFriendList != null) {
            int size = myFriendList.size();
            int count = 0;
            for (int i = 0; i < size; i++) {
                FriendEntity entity = myFriendList.get(i);
                if (entity == null)
                    continue;
                RoomUser user = new RoomUser();
                user.setUserIdNum(entity.getUserId());
                user.setNickName(entity.getNickName());
                user.setAvatarUrl(entity.getAvatarUrl());
                user.setRelationType(-1);
                selectedFriends.add(user);
                count++;
                if (count >= 10)
                    break;
            }
        }

        FriendListResult r = null;
        long cached_user_id = PreferenceManager2.getInstance().getFriendCacheUserId();
        SyncVersionProtocol syncVersionProtocol = new SyncVersionProtocol();
        // This is a blocking protocol call made on the thread that runs onPageLoaded, before any
        // list is loaded.
        SyncVersionResult v = syncVersionProtocol.getSyncVersions();
        // A friend list is loaded only when the sync call reports status 1. The network is used
        // when the server's friend list version differs from the cached one, and the cache is used otherwise. Any
        // other status leaves r null, which ends in the error view.
        if (v.getStatus() == 1) {
            if (v.getFriendsVersion() != cached_user_id) {
                r = loadNetworkFriends(page);
            } else {
                r = loadCachedFriends(page);
            }
        }

        waitForFragmentFirstStart();
        // Runs before the status check, so the pinned friends are refreshed from any non-null
        // result.
        handleNetworkResult(r);
        // Loaded status 1 with count 0 posts what 2 (empty), and a non-zero count posts what 1
        // with the letter index. A null result or any other status posts what 3 (error). The page
        // number goes in arg1 so onMessage can drop stale replies.
        if (r != null && r.getStatus() == 1) {
            if (r.getCount() == 0) {
                uiHandler.obtainMessage(2, page, 0).sendToTarget();
            } else {
                uiHandler.obtainMessage(1, page, 0,
                        buildLetterIndex(r.getFriends())).sendToTarget();
            }
        } else {
            uiHandler.obtainMessage(3, page, 0).sendToTarget();
        }
    }

    /**
     * Rebuilds selectedFriends in its current order, keeping only the ids found in the loaded list
     * and using the loaded objects. For example, placeholders with ids [5, 9, 12] and loaded
     * friends holding 9 and 5 give [loaded 5, loaded 9]. A null result leaves the list as it is.
     */
    private void handleNetworkResult(FriendListResult r) {
        if (r == null)
            return;

        ArrayList<RoomUser> temp = new ArrayList<RoomUser>();
        temp.addAll(selectedFriends);
        selectedFriends.clear();
        for (int i = 0; i < temp.size(); i++) {
            for (int j = 0; j < r.getFriends().size(); j++) {
                if (temp.get(i).getUserIdNum() == r.getFriends().get(j).getUserIdNum()) {
                    selectedFriends.add(r.getFriends().get(j));
                    break;
                }
            }
        }

        temp.clear();
        // The adapter gets the pinned friends only when at least one matched and the adapter is a
        // FeedContract.
        if (selectedFriends.size() > 0 && adapter instanceof FeedContract) {
            ((FeedContract) adapter).setTopFriends(selectedFriends);
        }
    }

    @Override
    public void showFriendList(LetterIndex friendList) {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        if (friendList != null) {
            HashMap<String, Integer> letterIndex = friendList.getPositionMap();
            // The letter sidebar appears only when the position map has more than one letter. A
            // list where every friend falls under the same letter hides it.
            if (letterIndex != null && letterIndex.size() > 1) {
                letterListView.setVisibility(View.VISIBLE);
            } else {
                letterListView.setVisibility(View.GONE);
            }
        } else
            letterListView.setVisibility(View.GONE);

        adapter.setData(friendList);
        // Preselected ids are marked in both lists after setData, so the flags land on the new
        // objects. Marking before setData would flag objects the adapter no longer shows.
        markPreselectedFriends(adapter.getItems());
        markPreselectedFriends(selectedFriends);
        adapter.notifyDataSetChanged();

        // The footer shows the adapter's item count, for example "共37位" for 37 friends. The pinned
        // friends are not added to this count.
        countText.setText(String.format("共%d位", adapter.getItems().size()));
        countText.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, this returns the current selection: the selected adapter items first, then
     * the selected pinned friends whose id is not in the result yet. It returns an empty list if
     * the adapter or its items are null.
     */
    public ArrayList<RoomUser> hideLetterOverlay() {
        ArrayList<RoomUser> selected = new ArrayList<RoomUser>();
        if (adapter == null || adapter.getItems() == null)
            return selected;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).isSelected()) {
                selected.add(adapter.getItems().get(i));
            }
        }

        if (selectedFriends != null && selectedFriends.size() > 0) {
            for (int i = 0; i < selectedFriends.size(); i++) {
                if (selectedFriends.get(i).isSelected()) {
                    boolean exist = false;
                    for (RoomUser roomUser : selected) {
                        if (roomUser.getUserIdNum() == selectedFriends.get(i).getUserIdNum()) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist)
                        selected.add(selectedFriends.get(i));
                }
            }
        }

        return selected;
    }

    protected void setFriendChecked(boolean checked, final RoomUser roomUser, ArrayList<RoomUser> arr) {
        // Does nothing outside multi mode or for a null user or a null or empty list. Otherwise it
        // sets the flag only on the first entry with a matching id.
        if (!multiMode || roomUser == null || arr == null || arr.size() <= 0)
            return;

        for (int i = 0; i < arr.size(); i++) {
            if (roomUser.getUserIdNum() == arr.get(i).getUserIdNum()) {
                arr.get(i).setSelected(checked);
                break;
            }
        }
    }

    /**
     * Sets the flag on every non-null entry whose id is in selectedUserIds. It only ever sets
     * flags and never clears them, and it runs only in multi mode.
     */
    private void markPreselectedFriends(ArrayList<RoomUser> arr) {
        if (!multiMode)
            return;

        if (selectedUserIds == null || selectedUserIds.size() <= 0 || arr == null || arr.size() <= 0)
            return;

        for (int i = 0; i < arr.size(); i++) {
            RoomUser roomUser = arr.get(i);
            if (roomUser == null)
                continue;

            for (int j = 0; j < selectedUserIds.size(); j++) {
                if (roomUser.getUserIdNum() == selectedUserIds.get(j)) {
                    roomUser.setSelected(true);
                    break;
                }
            }
        }
    }


    @Override
    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }


    @Override
    protected void onMessage(Message msg) {
        // Replies are handled only when their page, carried in arg1, equals loadType. what 1, 2
        // and 3 map to the list, empty and error views, and any other code is ignored.
        if (msg.arg1 != loadType)
            return;

        switch (msg.what) {
            case 1:
                showFriendList((LetterIndex) msg.obj);
                break;
            case 2:
                showEmptyView();
                break;
            case 3:
                showErrorView();
                break;
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // The soft input mode is changed only in multi mode and only while an activity is
        // attached.
        if (multiMode) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindow().setSoftInputMode(50);
            }
        }
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }
}
