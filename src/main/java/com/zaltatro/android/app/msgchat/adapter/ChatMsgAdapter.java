/*
 * Chat message list adapter that picks, for each message, one card delegate to draw it, and routes
 * avatar, text input, menu and share callbacks back to the chat fragment. getItemViewType turns a
 * message type into a view type: own messages are offset by 300, then the value is shifted down by
 * 201 and clamped to 0..600. getItemAdapter shifts that value back and uses a switch to pick a
 * delegate from the map built in initHandlers, falling back to the default delegate. The share
 * callback given to the share delegates runs RxJava chains that fetch playlist info on an IO
 * thread and share on the main thread. Their subscriptions are gathered in one composite, which
 * clearSubscriptions cancels.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.ViewTypeMapper;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.card.ChatMsgMenuHelper;
import com.zaltatro.android.app.msgchat.card.ChatMvDelegate;
import com.zaltatro.android.app.msgchat.card.ChatSensitivityTipDelegate;
import com.zaltatro.android.app.msgchat.card.ChatTextDelegate;
import com.zaltatro.android.app.msgchat.card.ChatVoiceDelegate;
import com.zaltatro.android.app.msgchat.card.ChatFileDelegate;
import com.zaltatro.android.app.msgchat.card.ChatLocationDelegate;
import com.zaltatro.android.app.msgchat.card.ChatRedPacketDelegate;
import com.zaltatro.android.app.msgchat.card.ChatTransferDelegate;
import com.zaltatro.android.app.msgchat.card.ChatSongDelegate;
import com.zaltatro.android.app.msgchat.card.ChatCardDelegate;
import com.zaltatro.android.app.msgchat.card.ChatContactDelegate;
import com.zaltatro.android.app.msgchat.card.ChatPlaylistDelegate;
import com.zaltatro.android.app.msgchat.card.ChatAlbumDelegate;
import com.zaltatro.android.app.msgchat.card.ChatMusicDelegate;
import com.zaltatro.android.app.msgchat.card.ChatSingerDelegate;
import com.zaltatro.android.app.msgchat.card.ChatShareDelegate;
import com.zaltatro.android.app.msgchat.card.ChatNoticeDelegate;
import com.zaltatro.android.app.msgchat.card.ChatRingtoneDelegate;
import com.zaltatro.android.app.msgchat.card.ChatLinkDelegate;
import com.zaltatro.android.app.msgchat.card.SegueInviteDelegate;
import com.zaltatro.android.app.msgchat.card.ChatCommentDelegate;
import com.zaltatro.android.app.msgchat.card.ChatEventDelegate;
import com.zaltatro.android.app.msgchat.card.ChatSongListDelegate;
import com.zaltatro.android.app.msgchat.card.ChatDefaultDelegate;
import com.zaltatro.android.app.msgchat.utils.MsgEntityUtils;
import com.zaltatro.android.app.msgchat.revenuechat.adapter.RevenueChatAdapter;
import com.zaltatro.android.app.msgchat.revenuechat.helper.AvatarHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.chatui.popup.PopupHelperAware;
import com.zaltatro.android.kuqun.share.KuqunShareHelper;
import com.zaltatro.android.msgcenter.helper.MsgAvatarUtils;
import com.zaltatro.common.msgcenter.commonui.itemadapter.MsgAdapterBase;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.MainTaskRunner;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudlist.CloudListInfoResult;
import com.zaltatro.framework.mymusic.cloudlist.CloudListInfoTask;
import com.zaltatro.framework.mymusic.cloudlist.PlaylistInfo;
import com.zaltatro.framework.share.entity.ShareList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatMsgAdapter<T extends MsgEntityBaseForUI> extends BaseChatMsgAdapter {

    /**
     * The untyped overloads cast to MsgEntityBaseForUI, so passing any other object throws
     * ClassCastException here.
     */
    @Override
    public void addData(int pos, Object data) {
        insertData(pos, (MsgEntityBaseForUI) data);
    }

    @Override
    public void addData(Object data) {
        appendData((MsgEntityBaseForUI) data);
    }

    @Override
    public Object getItem(int pos) {
        return getDataItem(pos);
    }

    /**
     * The cast needs the runtime array type itself to be MsgEntityBaseForUI[] or a subtype; a
     * plain Object[] that holds messages still fails the cast.
     */
    @Override
    public void setData(Object[] obj) {
        setDataArray((MsgEntityBaseForUI[]) obj);
    }

    /**
     * Maps an internal view type (the number before the 201 shift) to the delegate that draws it.
     * It is filled once in initHandlers and read by getItemAdapter.
     */
    Map<Integer, MsgAdapterBase> viewTypeHandlers = new HashMap<>();
    private MsgAdapterBase defaultHandler = null;
    private MainTaskRunner adapterHelper = null;

    private DelegateFragment fragment;

    private ChatFragment chatConfig;

    /**
     * Popup menu callbacks, given to delegates through getPopupHelper and setPopupHelper; every
     * action is forwarded to chatConfig.
     */
    private ChatMsgMenuHelper itemActionListener = new ChatMsgMenuHelper() {

        @Override
        public void onDismiss() {
            chatConfig.dismissMenu();
        }

        // For own messages, when nothing is playing, starts playback if the fragment reports
        // items, except for a message whose tag equals the literal below, and shows the empty
        // state when the count is zero. For messages from others it only hides the menu.
        @Override
        public void onAction(View anchor, Object data) {
            MsgEntityBaseForUI message = (MsgEntityBaseForUI) data;

            if (!message.isOtherSender()) {// 发出的消息

                if (!chatConfig.isPlaying()) {

                    if (chatConfig.getCount() > 0) {
                        if (!TextUtils.equals("singer:780333", message.tag)) {
                            chatConfig.play();
                        }
                    } else {
                        chatConfig.showEmpty();
                    }

                }

            } else {

                chatConfig.hideMenu();

            }

        }
    };

    /**
     * The same ChatFragment may be passed as both arguments. The first supplies the context, the
     * view and the delegate host; the second supplies the target id, the playlist type and the
     * callbacks.
     */
    public ChatMsgAdapter(ChatFragment fragment, ChatFragment config, boolean autoLoadPending) {
        super(fragment.getContext(), config.getTargetId());
        this.fragment = fragment;
        this.chatConfig = config;

        // While autoLoadPending is true, each notifyDataChanged tries to bind the last item; the
        // posted task turns the flag off after five seconds. If the fragment has no view yet,
        // nothing is posted and the flag keeps the value passed in.
        this.autoLoadPending = autoLoadPending;
        if (autoLoadPending && fragment.getView() != null) {//5秒后关闭
            fragment.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatMsgAdapter.this.autoLoadPending = false;
                }
            }, TimeUnit.SECONDS.toMillis(5));
        }

        avatarHelper = new AvatarHelper(chatConfig);
        initHandlers();
    }

    /**
     * Creates one delegate per message kind, reused for all rows of that kind. The share delegates
     * receive shareListener, which is a field initializer and so is already set when the
     * constructor calls this method.
     */
    private void initHandlers() {
        defaultHandler = new ChatDefaultDelegate(context, this);
        // Keys are the unshifted view types from ViewTypeMapper. A new delegate needs both an
        // entry here and a case in getItemAdapter.
        viewTypeHandlers.put(201, new ChatTextDelegate(context, this));
        viewTypeHandlers.put(202, new ChatVoiceDelegate(fragment, this));
        viewTypeHandlers.put(203, new ChatFileDelegate(fragment, this));
        viewTypeHandlers.put(251, new ChatLocationDelegate(fragment, this));
        viewTypeHandlers.put(271, new ChatRedPacketDelegate(fragment, this));
        viewTypeHandlers.put(272, new ChatTransferDelegate(fragment, this));
        viewTypeHandlers.put(208, new ChatSongDelegate(fragment, this, chatConfig.getTargetId()));
        viewTypeHandlers.put(213, new ChatCardDelegate(fragment, this));
        viewTypeHandlers.put(210, new ChatContactDelegate(context, this));
        viewTypeHandlers.put(252, new ChatPlaylistDelegate(fragment, this, chatConfig.getPlaylistType()));
        viewTypeHandlers.put(250, new ChatAlbumDelegate(fragment, this));
        viewTypeHandlers.put(223, new ChatMusicDelegate(fragment, this));
        viewTypeHandlers.put(253, new ChatSingerDelegate(fragment, this));
        // The same delegate class is registered twice, with 2 and 4 as its extra argument, so
        // kinds 254 and 255 get separate instances.
        viewTypeHandlers.put(254, new ChatShareDelegate(fragment, this, 2, shareListener));
        viewTypeHandlers.put(255, new ChatShareDelegate(fragment, this, 4, shareListener));
        viewTypeHandlers.put(260, new ChatNoticeDelegate(fragment, this));
        viewTypeHandlers.put(5, new RevenueChatAdapter(fragment, this));
        viewTypeHandlers.put(261, new ChatRingtoneDelegate(fragment, this));
        viewTypeHandlers.put(262, new ChatLinkDelegate(fragment, this));
        viewTypeHandlers.put(276, new SegueInviteDelegate(fragment, this));
        viewTypeHandlers.put(273, new ChatCommentDelegate(fragment, this));
        viewTypeHandlers.put(274, new ChatEventDelegate(fragment, this));
        viewTypeHandlers.put(267, new ChatSongListDelegate(fragment, this));
        viewTypeHandlers.put(277, new ChatMvDelegate(fragment, this));
        viewTypeHandlers.put(299, new ChatSensitivityTipDelegate(fragment, this));
    }

    /**
     * After the base pass, copies the first item's isLast into its last flag; a null or empty list
     * is left untouched.
     */
    @Override
    protected void markShowTime(List datas) {
        super.markShowTime(datas);

        if (datas != null && datas.size() > 0) {
            MsgEntityBaseForUI message = (MsgEntityBaseForUI) datas.get(0);
            message.setLastFlag(message.isLast);
        }
    }

    /**
     * resolveViewType returns values from 0 through 600, so 601 types must be reported; ListView
     * requires every view type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 601;
    }

    public void refresh() {
        notifyDataSetChanged();

    }

    private AvatarHelper avatarHelper;

    public AvatarHelper getImageHelper() {
        return avatarHelper;
    }

    /**
     * Typed wrappers over the base list methods; the Object overloads above forward to these.
     */
    public void appendData(MsgEntityBaseForUI message) {
        super.addData(message);
    }

    public MsgEntityBaseForUI getDataItem(int position) {
        return (MsgEntityBaseForUI) super.getItem(position);
    }

    @Override
    public void addData(int index, List list) {
        super.addData(index, list);
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    @Override
    public void setData(List list) {
        super.setData(list);
    }

    public void setDataArray(MsgEntityBaseForUI[] array) {
        super.setData(array);
    }

    public void insertData(int position, MsgEntityBaseForUI object) {
        super.addData(position, object);
    }

    @Override
    public void addData(List list) {
        super.addData(list);
    }

    /**
     * Recomputed on every call, including calls from getItemAdapter, so the result depends only on
     * the message's fields and its sender.
     */
    @Override
    public int getItemViewType(int postion) {

        MsgEntityBaseForUI data = getDataItem(postion);
        return resolveViewType(data);

    }

    /**
     * Example: an own message whose mapped type is 208 becomes 208+300=508 and is normalized to
     * 307. getItemAdapter adds 201 back to get 508 and selects the song delegate. The same kind
     * from another sender gives 7, which maps back to 208.
     */
    private int resolveViewType(MsgEntityBaseForUI message) {
        int tmpType = message.msgtype;
        // A msgtype of 0 means the type has not been read yet. It is parsed from the message body
        // and written back, so later calls skip the parsing.
        if (tmpType == 0) {
            tmpType = MsgEntityUtils.parseMsgType(message.message);
            message.msgtype = tmpType;
        }
        int mappedType = ViewTypeMapper.mapType(tmpType);
        // Own messages are shifted by 300 so each kind gets a separate view type per side.
        // getItemAdapter maps both numbers back to one delegate.
        if (!message.isOtherSender()) {
            return normalizeViewType(mappedType + 300);
        }

        return normalizeViewType(mappedType);
    }

    /**
     * Both the incoming number and the +300 outgoing number of a kind share one delegate instance.
     * Any delegate that accepts a popup helper receives the menu callbacks each time it is looked
     * up.
     */
    @Override
    protected MsgAdapterBase getItemAdapter(int position) {

        int viewType = getItemViewType(position);
        int originType = toInternalViewType(viewType);

        MsgAdapterBase result;

        switch (originType) {
            case 201:
            case 501:
                result = viewTypeHandlers.get(201);
                break;
            case 202:
            case 502:
                result = viewTypeHandlers.get(202);
                break;
            case 203:
            case 503:
                result = viewTypeHandlers.get(203);
                break;
            case 251:
            case 551:
                result = viewTypeHandlers.get(251);
                break;
            case 271:
            case 571:
                result = viewTypeHandlers.get(271);
                break;
            case 272:
            case 572:
                result = viewTypeHandlers.get(272);
                break;
            case 208:
            case 508:
                result = viewTypeHandlers.get(208);
                break;
            case 213:
            case 513:
                result = viewTypeHandlers.get(213);
                break;
            case 210:
            case 510:
                result = viewTypeHandlers.get(210);
                break;
            case 252:
            case 552:
                result = viewTypeHandlers.get(252);
                break;
            case 250:
            case 550:
                result = viewTypeHandlers.get(250);
                break;
            case 223:
            case 523:
                result = viewTypeHandlers.get(223);
                break;
            case 253:
            case 553:
                result = viewTypeHandlers.get(253);
                break;
            case 254:
            case 554:
                result = viewTypeHandlers.get(254);
                break;
            case 255:
            case 555:
                result = viewTypeHandlers.get(255);
                break;
            case 260:
            case 560:
                // Unlike the other cases, this one builds a new notice delegate on each lookup
                // instead of using the one in the map.
                result = new ChatNoticeDelegate(fragment, this);
                break;
            case 5:
            case 305:
                result = viewTypeHandlers.get(5);
                break;
            case 261:
            case 561:
                result = viewTypeHandlers.get(261);
                break;
            case 262:
            case 562:
                result = viewTypeHandlers.get(262);
                break;
            case 276:
            case 576:
                result = viewTypeHandlers.get(276);
                break;
            case 273:
            case 573:
                result = viewTypeHandlers.get(273);
                break;
            case 274:
            case 574:
                result = viewTypeHandlers.get(274);
                break;
            case 267:
            case 567:
                result = viewTypeHandlers.get(267);
                break;
            case 277:
            case 577:
                result = viewTypeHandlers.get(277);
                break;
            case 299:
            case 599:
                result = viewTypeHandlers.get(299);
                break;
            default:
                result = defaultHandler;
                break;
        }
        // Set on every lookup, so a delegate always holds this adapter's itemActionListener.
        if (result instanceof PopupHelperAware) {
            ((PopupHelperAware) result).setPopupHelper(getPopupHelper());
        }

        return result;
    }

    /**
     * Created on the first request and then reused for the adapter's lifetime.
     */
    public MainTaskRunner getAdapterHelper() {

        if (adapterHelper == null) {
            adapterHelper = new MainTaskRunner(context);
        }

        return adapterHelper;
    }

    /**
     * Shifts by 201 so the lowest card type, 201, becomes view type 0; anything outside 0..600
     * collapses onto 600. Example: an incoming 150 gives -51 and an outgoing 510 gives 609, and
     * both are clamped to 600.
     */
    private int normalizeViewType(int type) {

        int originType = type - 201;

        if (originType < 0 || originType >= getViewTypeCount()) {
            originType = getViewTypeCount() - 1;
        }

        return originType;
    }

    /**
     * After the base handling, redraws the avatar. Own messages use the locally stored bitmap, or
     * else the remote URL through Glide with a loading placeholder, or else the default resource.
     * Other senders get a bitmap chosen by the current color type, and the image is left as it is
     * if no bitmap exists.
     */
    @Override
    public void onImageClick(ImageView image, ChatMsgEntityForUI entity) {
        super.onImageClick(image, entity);

        if (image != null) {

            if (!entity.isOtherSender()) {

                if (avatarHelper.hasLocalAvatar()) {
                    image.setImageBitmap(avatarHelper.getLocalAvatar());
                } else {
                    String url = avatarHelper.getAvatarUrl(false);

                    if (TextUtils.isEmpty(url)) {
                        image.setImageResource(avatarHelper.getDefaultAvatarRes());
                    } else {
                        // Glide is bound to the fragment, so the request follows the fragment's
                        // lifecycle.
                        Glide.with(fragment)
                                .load(MsgAvatarUtils.getAvatarUrl(url))
                                .placeholder(avatarHelper.getLoadingRes())
                                .into(image);
                    }
                }

            } else {

                Bitmap bitmap = avatarHelper.getAvatarBitmap(
                        PreferenceManager2.getInstance().getColorType());

                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }

        }

    }

    /**
     * Same avatar rules as onImageClick, with right standing for the own-message side.
     */
    @Override
    public void onImageState(ImageView image, boolean right) {

        if (image != null) {

            if (right) {

                if (avatarHelper.hasLocalAvatar()) {
                    image.setImageBitmap(avatarHelper.getLocalAvatar());
                } else {
                    String url = avatarHelper.getAvatarUrl(false);

                    if (TextUtils.isEmpty(url)) {
                        image.setImageResource(avatarHelper.getDefaultAvatarRes());
                    } else {
                        Glide.with(fragment)
                                .load(MsgAvatarUtils.getAvatarUrl(url))
                                .placeholder(avatarHelper.getLoadingRes())
                                .into(image);
                    }
                }

            } else {

                Bitmap bitmap = avatarHelper.getAvatarBitmap(
                        PreferenceManager2.getInstance().getColorType());

                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }

        }
    }

    /**
     * Drops the item when the chat fragment reports that adding is not allowed.
     */
    @Override
    public void addItemIfAllowed(MsgEntityBaseForUI data) {
        if (chatConfig.canAddItem()) super.addItemIfAllowed(data);
    }

    @Override
    public ChatMsgMenuHelper getPopupHelper() {

        return itemActionListener;
    }

    /**
     * Marks the time flags before the base notify, so the rows rebuilt by it see the updated
     * flags.
     */
    @Override
    public void notifyDataSetChanged() {
        markShowTime(getDatas());
        super.notifyDataSetChanged();
    }

    /**
     * Only triggers the first-item bind; it does nothing once the five-second window has closed.
     */
    @Override
    protected void notifyDataChanged() {
        if (autoLoadPending) {
            loadFirstItemIfPending();
        }
    }

    private boolean autoLoadPending;
    private boolean firstItemBound;

    /**
     * Binds the last element through its delegate, and repeats on each data change until bindItem
     * reports true. An empty list leaves firstItemBound false, so a later call can try again.
     */
    private void loadFirstItemIfPending() {
        ArrayList<MsgEntityBaseForUI> items = getDatas();
        if (items == null || items.isEmpty()) return;

        if (!firstItemBound) {
            int index = getDatas().size() - 1;
            MsgAdapterBase handler = getItemAdapter(index);
            firstItemBound = handler.bindItem(items.get(index));
        }
    }

    //*********************分享处理*********************//
    private Subscription shareSubscription;
    private Subscription pendingShareSubscription;
    /**
     * Routes a share tap: playlists go through sharePlaylistById, which also needs the local
     * playlist record, and song lists go through shareSongList.
     */
    ChatShareDelegate.ShareCallback shareListener = new ChatShareDelegate.ShareCallback() {
        @Override
        public void onShare(ShareList shareList, boolean isSongList, ArrayList<Integer> userIds,
                            ArrayList<Integer> listIds) {
            if (!isSongList) {
                sharePlaylistById(shareList, userIds, listIds, isSongList);
            } else {
                shareSongList(userIds, listIds, shareList, isSongList);
            }
        }
    };

    /**
     * The cloud lookup runs on IO. A main-thread filter then drops the result if the fragment is
     * gone or nothing was found. A second IO step finds the local playlist, another main-thread
     * filter repeats the checks, and the filled ShareList is shared. A missing result shows a
     * toast and unsubscribes, which also stops the later steps.
     */
    private void sharePlaylistById(final ShareList shareList, final ArrayList<Integer> userIds,
                                   final ArrayList<Integer> listIds,
                                   final boolean isSongList) {
        shareSubscription = Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, PlaylistInfo>() {
                    @Override
                    public PlaylistInfo call(String s) {
                        return fetchSongForShare(userIds, listIds, shareList.getAddTime());
                    }
                }).observeOn(AndroidSchedulers.mainThread()).filter(
                        new Func1<PlaylistInfo, Boolean>() {
                            @Override
                            public Boolean call(PlaylistInfo playlistInfo) {
                                // Checked on the main thread because a late result can arrive
                                // after the fragment has closed.
                                if (fragment == null || !fragment.isAlive()) return false;

                                if ((playlistInfo == null)) {
                                    ToastUtils.show(context, "歌单已不存在,不支持跳转");
                                    if (shareSubscription != null && !shareSubscription.isUnsubscribed()) {
                                        shareSubscription.unsubscribe();
                                    }
                                }
                                return playlistInfo != null;
                            }
                        }).observeOn(Schedulers.io())
                .map(new Func1<PlaylistInfo, Playlist>() {
                    @Override
                    public Playlist call(PlaylistInfo playlistInfo) {

                        // Looks up the local playlist by the shared list's type and the creator
                        // id. When nothing matches and the cloud name equals the literal below, it
                        // falls back to a lookup by that name, with 2 as the second argument.
                        Playlist list = KGPlayListDao.queryPlaylist(
                                shareList.getListType(),
                                playlistInfo.getCreateUserId()
                        );

                        if (list == null) {
                            //判断是否是我喜欢
                            if ("我喜欢".equals(playlistInfo.getName())) {
                                list = KGPlayListDao.getPlaylistByName("我喜欢",
                                        2);
                            }
                        }
                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Playlist, Boolean>() {
                    @Override
                    public Boolean call(Playlist playlist) {

                        if (fragment == null || !fragment.isAlive()) return false;

                        if (playlist == null) {
                            ToastUtils.show(context, "歌单正在同步,暂不支持跳转");
                            if (shareSubscription != null && !shareSubscription.isUnsubscribed()) {
                                shareSubscription.unsubscribe();
                            }
                        }

                        return playlist != null;
                    }
                }).map(new Func1<Playlist, ShareList>() {
                    @Override
                    public ShareList call(Playlist playlist) {

                        return fillShareFromPlaylist(playlist, shareList);
                    }
                }).subscribe(new Action1<ShareList>() {
                    @Override
                    public void call(ShareList data) {

                        if (data != null) {
                            KuqunShareHelper.share(data, isSongList);
                        } else {
                            ToastUtils.show(context, "歌单已不存在,不支持跳转");
                        }
                    }
                });
        // Added to the composite so clearSubscriptions can cancel a share in flight; the
        // shareSubscription field itself is overwritten by the next share.
        getSubscriptions().add(shareSubscription);

    }

    /**
     * A shorter chain than sharePlaylistById: both mapping steps run on IO, and the fragment check
     * happens only in the final main-thread subscriber. A null lookup becomes a null ShareList,
     * which shows the not-found toast.
     */
    private void shareSongList(final ArrayList<Integer> userIds, final ArrayList<Integer> listids,
                               final ShareList data,
                               final boolean isSongList) {

        pendingShareSubscription = Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, PlaylistInfo>() {
                    @Override
                    public PlaylistInfo call(String s) {
                        return fetchSongForShare(userIds, listids, data.getAddTime());
                    }
                }).map(new Func1<PlaylistInfo, ShareList>() {
                    @Override
                    public ShareList call(PlaylistInfo playlistInfo) {
                        if (playlistInfo != null)
                            return fillShareFromSong(playlistInfo, data);
                        else return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareList>() {
                    @Override
                    public void call(ShareList data) {
                        if (fragment == null || !fragment.isAlive()) return;

                        if (data != null) {
                            KuqunShareHelper.share(data, isSongList);
                        } else {
                            ToastUtils.show(context, "歌单已不存在,不支持跳转");
                        }
                    }
                });

        getSubscriptions().add(pendingShareSubscription);
    }

    /**
     * Runs the cloud list request synchronously, so it must be called off the main thread, as both
     * chains do. Returns the first list only when the status is 1 and the list is non-empty;
     * otherwise returns null.
     */
    private PlaylistInfo fetchSongForShare(ArrayList<Integer> userIds, ArrayList<Integer> listids,
                                           long addTime) {
        PlaylistInfo result = null;
        CloudListInfoResult cloudListResult =
                new CloudListInfoTask(userIds, listids, addTime).execute();

        if (cloudListResult.getStatus() == 1) {
            ArrayList<PlaylistInfo> playlists = cloudListResult.getListInfos();
            if (playlists != null && playlists.size() > 0) {
                result = playlists.get(0);
            }
        }

        return result;
    }

    /**
     * Copies playlist fields into the share object by the fixed pairing below, creating the target
     * if it is null. A null playlist yields null, which the subscriber reports with a toast. The
     * setter names do not match the getters, so any change to the pairing changes what
     * KuqunShareHelper receives.
     */
    private ShareList fillShareFromPlaylist(Playlist data, ShareList target) {
        if (data != null) {

            if (target == null) {
                target = new ShareList();
            }

            target.setTotal(data.getListId());
            target.setPageNo(data.getFavoriteCount());
            target.setPlayCount(data.getSource());
            target.setDuration(data.getListType());
            target.setRemark(data.getIntro());
            target.setLabel(data.getOname());
            target.setStartTime(data.getObjectId());
            target.setArtist(data.getListName());
            target.setListType(data.getOriginId());
            target.setAlbum(data.getUrl(0));
            return target;
        }

        return null;
    }

    /**
     * Does the same for the cloud PlaylistInfo used in song-list shares. It fills fewer fields and
     * leaves the total untouched.
     */
    private ShareList fillShareFromSong(PlaylistInfo data, ShareList target) {
        if (data == null) return null;

        if (target == null) {
            target = new ShareList();
        }

        target.setPageNo(data.getListId());
        target.setAlbum(data.getPic());
        target.setRemark(data.getIntro());
        target.setDuration(data.getType());
        target.setPlayCount(data.getSort());
        target.setLabel(data.getCreateUsername());
        target.setStartTime(data.getCreateUserId());
        target.setListType(data.getCreateListId());

        return target;
    }

    private CompositeSubscription subscriptions;
    private StarVipApi.StarVipResult userCenterCallback;

    /**
     * Created on demand. A new composite is needed after clearSubscriptions, because an RxJava
     * CompositeSubscription that has been unsubscribed immediately unsubscribes anything added to
     * it later.
     */
    private CompositeSubscription getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }

        return subscriptions;
    }

    /**
     * Cancels every pending share chain, so none of their callbacks run once the owning screen has
     * gone away.
     */
    public void clearSubscriptions() {

        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    /**
     * Only stored here.
     */
    public void setUserCenterCallback(StarVipApi.StarVipResult callback) {
        this.userCenterCallback = callback;
    }

    /**
     * The cast holds because the constructor's first argument is a ChatFragment.
     */
    @Override
    public void onText(String content) {
        super.onText(content);
        ((ChatFragment) fragment).sendTextMessage(content);
    }

    /**
     * 外层耦合viewtype的时候，进入这里做一次逆转
     */
    private int toInternalViewType(int type) {
        // Inverse of normalizeViewType: 0 becomes 201 and 300 becomes 501. The clamp value 600
        // becomes 801, which no case in getItemAdapter matches.
        return type + 201;
    }
}
