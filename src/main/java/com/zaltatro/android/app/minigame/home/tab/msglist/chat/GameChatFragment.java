/*
 * Runs a one-to-one chat page in the mini-game section. It reads the chat partner from the
 * fragment arguments, passes loading to the shared ChatMsgListManager and sending to a
 * ChatPresenter, and shows a message list, a quick-reply row, a text box with an emoticon pager, a
 * game-invite picker and a gift panel. The bottom bar shows a send button while the input holds
 * text, and the invite and gift buttons while it is empty. The emoticon panel and invite picker
 * are height-animated panels, and opening one collapses the other. EventBus events drive list
 * refreshes, gift display and unread handling, and onDestroyView undoes what onCreateView and
 * onViewCreated set up.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import android.animation.Animator;
import android.content.Context;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltatro.android.app.miniapp.main.page.game.event.GameCenterOpenEvent;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.minigame.GameBaseFragment;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.gift.GiftController;
import com.zaltatro.android.app.minigame.gift.GiftListener;
import com.zaltatro.android.app.minigame.gift.GiftSender;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GameInviteCallback;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.event.ChatRefreshEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.event.ItemClickEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.event.ItemLongClickEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgSender;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.GameInviteView;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.phrase.QuickPhraseAdapter;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.app.minigame.rank.allgame.MineAllGameView;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.app.msgchat.adapter.ChatEmoticonViewPageAdapter;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.widget.CirclePageIndicator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.game.GameMessageStore;
import com.zaltatro.common.database.game.UnreadChangedEvent;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 326375478)
@com.zaltatro.common.base.PageTitle(title = "游戏私聊页")
public class GameChatFragment extends GameBaseFragment implements GameInviteCallback, View.OnClickListener, ChatContract.View2 {
    private RecyclerView quickReplyList;
    private RecyclerView messageList;
    private ChatMsgAdapter messageAdapter;
    private EmoticonsEditText inputEdit;
    private ViewPager emoticonPager;
    private CirclePageIndicator emoticonIndicator;

    /**
     * True after showEmoticonPanel, false after hideEmoticonPanel or showKeyboard; handleClick
     * reads it to decide whether the emoticon button opens the keyboard or the panel.
     */
    private boolean emoticonShown = false;

    private ViewGroup emoticonPanel; // 表情面板容器
    private GameInviteView inviteView;

    private ImageView emoticonToggle; // 表情按钮
    private ImageView inviteButton;   // 邀请按钮
    private ImageView giftButton; // 礼物按钮
    private Button sendButton;

    private View inviteTipView;

    /**
     * Created in initGiftPanel and released and nulled in onDestroyView, which is why event
     * handlers null-check it.
     */
    private GiftController giftPanel;
    /**
     * Built lazily on the first gift tap in refreshGiftInfo, then reused until onDestroyView
     * resets it.
     */
    private GiftListener giftSender;

    /**
     * Holds Rx subscriptions started by gift events; cleared in onDestroyView so pending work is
     * unsubscribed with the view.
     */
    private SubscriptionManager2 subscriptions;

    /**
     * Chat partner read from the "msg_entity" argument; when it is absent the page calls finish(),
     * and later code null-checks it.
     */
    private MsgEntity msgEntity;
    private ChatContract.Presenter presenter;
    /**
     * Set in onPause and cleared in onResume; isInviteValid reads it.
     */
    private boolean paused = false;

    /**
     * Started on onResume and onFragmentResume, stopped on onPause and onFragmentPause.
     */
    private PageStayTimer pageTracker = new PageStayTimer(getClass());

    /**
     * 礼物接收者信息
     */
    private String userName = "";
    /**
     * Start as empty strings, so refreshGiftInfo passes non-null values to the gift sender even
     * when msgEntity is null.
     */
    private String avatarUrl = "";
    private String userId = "";

    /**
     * Casts the argument, so anything that is not a ChatContract.Presenter throws
     * ClassCastException; setPresenter also attaches this view to it.
     */
    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((ChatContract.Presenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asserts the page runs in the foreground process, then registers for EventBus events;
        // onDestroyView unregisters.
        AppUtils.assertTrue(KGCommonApplication.isForeProcess());
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.bxo, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The presenter must exist before the init methods run, because requestHistory calls it at
        // once and every listener set up below calls it later.
        setPresenter(new ChatPresenter());
        // Registers this page with the shared list manager; onDestroyView calls release() on the
        // manager.
        ChatMsgListManager.getInstance().setListener(this);

        subscriptions = SubscriptionManager2.create();

        // May call finish() when arguments or the entity are missing, yet setup still continues;
        // the msgEntity null checks in initTitleBar and requestHistory cover that case.
        parseArguments();

        initTitleBar(rootView);
        initQuickReplyList(rootView);
        // Also assigns inviteView, which onResume and the list's touch handler read without a null
        // check.
        initMessageList(rootView);
        // inputEdit must be assigned here before initEmoticonPager hands it to the emoticon
        // adapter, otherwise the adapter would receive null.
        initInputBox(rootView);
        initEmoticonPager(rootView);
        initBottomButtons(rootView);
        initInviteTip(rootView);
        initGiftPanel(rootView);

        requestHistory();
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_CHAT_PAGE_SHOW));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the page collapses the emoticon panel and invite picker. It also expires
        // invites held by the list manager.
        hideEmoticonPanel();
        paused = false;
        if (inviteView.getVisibility() == View.VISIBLE) {
            animateInviteView(View.GONE);
        }
        pageTracker.start();
        ChatMsgListManager.getInstance().expireInvites();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        pageTracker.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pageTracker.stop();
    }

    private void initGiftPanel(View rootView) {
        ViewGroup rootViewGroup = rootView.findViewById(R.id.kvb);
        giftPanel = new GiftController(this, rootViewGroup, false);
    }

    /**
     * The GiftSender is created once, with its gift events wired to giftPanel's load listener.
     * Each call then pushes the current recipient id, name and avatar. If msgEntity is null, the
     * previous values go out (empty strings at first). This needs giftPanel to be non-null, so it
     * only works between initGiftPanel and onDestroyView.
     */
    private void refreshGiftInfo() {
        if (giftSender == null) {
            giftSender = new GiftSender(getActivity(), 2);
            giftSender.onGiftEvent(giftPanel.getLoadListener());
        }

        if (msgEntity != null) {
            avatarUrl = msgEntity.gettAvatarUrl();
            userName = msgEntity.gettUserName();
            userId = String.valueOf(msgEntity.gettUid());
        }

        giftSender.onResult(userId, userName);
        giftSender.onMessage(avatarUrl);
    }

    private void initInviteTip(View rootView) {
        inviteTipView = rootView.findViewById(R.id.kvq);
        // Starts hidden; onInviteStart shows it only when the list manager reports the user is not
        // following.
        inviteTipView.setVisibility(View.GONE);
    }

    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            msgEntity = args.getParcelable("msg_entity");
            // The quick-chat flag defaults to false and is passed, together with the entity, to
            // the list manager's load.
            boolean isQuickChat = args.getBoolean("msg_quick_game", false);
            if (msgEntity != null) {
                ChatMsgListManager.getInstance().load(isQuickChat, msgEntity);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Sets the state for empty input: gift and invite are visible and send is hidden. The focus
     * and text listeners in initInputBox later swap these. All four buttons share this fragment's
     * onClick.
     */
    private void initBottomButtons(View rootView) {
        giftButton = rootView.findViewById(R.id.kvj);
        giftButton.setVisibility(View.VISIBLE);
        giftButton.setOnClickListener(this);

        inviteButton = rootView.findViewById(R.id.kvi);
        inviteButton.setVisibility(View.VISIBLE);
        inviteButton.setOnClickListener(this);

        sendButton = rootView.findViewById(R.id.kvk);
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);

        emoticonToggle = rootView.findViewById(R.id.kvm);
        emoticonToggle.setImageResource(R.drawable.b_w);
        emoticonToggle.setOnClickListener(this);

        emoticonPanel = rootView.findViewById(R.id.kvf);

        addIgnoredView(emoticonPanel);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initMessageList(View rootView) {
        messageList = rootView.findViewById(R.id.kvp);
        messageList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        messageAdapter = new ChatMsgAdapter();
        messageList.setAdapter(messageAdapter);
        // Scrolls to the last item only when the fresh adapter already reports rows; position
        // count-1 would be -1 on an empty list.
        if (messageAdapter.getItemCount() > 0) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tracker failure is caught and ignored, so it cannot stop the touch handling
                // below.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable throwable) {

                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View view, MotionEvent event) {
                // On finger lift it collapses the emoticon panel and the invite picker and hides
                // the keyboard. It returns false so the RecyclerView still handles scrolling and
                // item touches.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideEmoticonPanel();
                    if (inviteView.getVisibility() == View.VISIBLE) {
                        animateInviteView(View.GONE);
                    }
                    DisplayUtils.hideSoftInput(getActivity(), inputEdit);
                }
                return false;
            }
        });

        inviteView = rootView.findViewById(R.id.kvg);
        inviteView.setOnItemClickListener(new MineAllGameView.OnItemClickListener() {
            @Override
            public void onItemClick(AppItem item) {
                // Picking a game in the picker sends it as a game message through the presenter.
                presenter.sendGameMsg(item);
            }
        });
    }

    /**
     * Loads the partner by uid through the presenter; ItemClickEvent id 2 runs it again.
     */
    private void requestHistory() {
        if (msgEntity != null) {
            presenter.loadChatUser(msgEntity.gettUid());
        }
    }

    private void initQuickReplyList(View rootView) {
        quickReplyList = rootView.findViewById(R.id.kvn);
        quickReplyList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        QuickPhraseAdapter adapter = new QuickPhraseAdapter();
        // Tapping a phrase sends it straight through presenter.sendTextMsg, without going through
        // the input box or its send button.
        adapter.setListener(new QuickPhraseAdapter.OnPhraseClickListener() {
            @Override
            public void onPhraseClick(String phrase) {
                presenter.sendTextMsg(phrase);
            }
        });
        quickReplyList.setAdapter(adapter);

        addIgnoredView(quickReplyList);
    }

    private void initTitleBar(View rootView) {
        // The delegates must be enabled and initialised before getTitleDelegate() is used below.
        enableTitleDelegate();
        initDelegates();
        setupTitleBar();

        // The default back arrow is hidden and the action button takes its place, with its own
        // icon tinted by the skin color filter.
        getTitleDelegate().setBackVisible(false);
        ImageView backButton = getTitleDelegate().getActionButton();
        backButton.setVisibility(View.VISIBLE);
        getTitleDelegate().setActionIcon(R.drawable.fjo);

        backButton.getDrawable().setColorFilter(SkinManager2.getColorFilter(getResources().getColor(R.color.az)));

        getTitleDelegate().getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {

                }
                doClick(v);
            }

            // Hides the keyboard, then asks the presenter to open the chat page with this
            // fragment's own arguments and partner.
            public void doClick(View view) {
                DisplayUtils.hideSoftInput(getActivity());
                presenter.openChatPage(getArguments(), msgEntity);
            }
        });

        if (msgEntity != null) {
            getTitleDelegate().setTitle(msgEntity.gettUserName());
        }
    }

    private void initEmoticonPager(View rootView) {
        emoticonPager = rootView.findViewById(R.id.awf);
        emoticonIndicator = rootView.findViewById(R.id.awe);
        // The adapter receives inputEdit, so emoticons picked in the pager go into the same text
        // box.
        emoticonPager.setAdapter(new ChatEmoticonViewPageAdapter(getActivity(), inputEdit, false));
        emoticonIndicator.setViewPager(emoticonPager);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initInputBox(View rootView) {
        inputEdit = rootView.findViewById(R.id.kvl);
        //不用全选
        inputEdit.setSelectAllOnFocus(false);
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {

                }
                doClick(v);
            }

            public void doClick(View view) {
                // Tapping the box closes both panels so the keyboard has the space, then scrolls
                // to the newest message.
                hideEmoticonPanel();

                animateInviteView(View.GONE);

                // 滚动消息列表到最底部
                scrollToBottom();
            }
        });

        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable throwable) {

                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View view, MotionEvent motionEvent) {
                // Restores the focusability that setInputFocus(false) removes in onPause, so a tap
                // after returning can focus the box. It returns false so the EditText still
                // handles the touch itself.
                if (!inputEdit.isFocused()) {
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                }

                // 滚动消息列表到最底部
                scrollToBottom();
                return false;
            }
        });

        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus always brings back invite and gift. Gaining focus shows send only
                // when text is present; with empty text the buttons stay as they are.
                setInputFocus(hasFocus);
                if (!hasFocus) {
                    sendButton.setVisibility(View.GONE);
                    inviteButton.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(inputEdit.getText().toString())){
                    sendButton.setVisibility(View.VISIBLE);
                    inviteButton.setVisibility(View.GONE);
                    giftButton.setVisibility(View.GONE);
                }
            }
        });

        inputEdit.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The same rule runs on every edit: typing "a" hides invite and gift and shows
                // send, and deleting it reverses this.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    sendButton.setVisibility(View.GONE);
                    inviteButton.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    inviteButton.setVisibility(View.GONE);
                    giftButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onInitSoftInputMode() {
        // The keyboard stays hidden on entry, and the window resizes when it opens, so the bottom
        // bar and list stay above it.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops input focusability and marks the page paused; the touch handler in initInputBox
        // restores focusability.
        setInputFocus(false);
        paused = true;
        pageTracker.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: detach the presenter and hide the keyboard, send invite status 11 built
        // by the presenter, unregister from EventBus, release the list manager, then call
        // sendTextInBackground for the partner uid.
        presenter.detachView();
        DisplayUtils.hideSoftInput(getActivity());
        ChatMsgSender.sendInviteStatus(11, presenter.buildGameMsg(2, null, null));
        EventBus.getDefault().unregister(this);
        ChatMsgListManager.getInstance().release();
        if (msgEntity != null) {
            presenter.sendTextInBackground(String.valueOf(msgEntity.gettUid()));
        }

        // The gift objects are nulled after release so that later null checks in refreshGiftInfo
        // and handleGiftUpdate see them as gone.
        if (giftPanel != null) {
            giftPanel.release();
            giftPanel = null;
        }

        if (giftSender != null) {
            giftSender.onReset();
            giftSender = null;
        }

        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Dispatches the bottom bar by view id. The emoticon button first closes the invite picker and
     * focuses the input, then switches between keyboard and panel based on emoticonShown. The gift
     * button stops with a toast when DisplayUtils.checkAvailable fails.
     */
    public void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.kvm) { // 表情按钮
            animateInviteView(View.GONE);

            setInputFocus(true);
            if (emoticonShown) {
                showKeyboard();
            } else {
                showEmoticonPanel();
            }
        } else if (id == R.id.kvk) { // 发送按钮
            // Sends the raw text of the box; the presenter decides what happens with it.
            presenter.sendText(inputEdit.getText().toString());
        } else if (id == R.id.kvi) { // 邀请按钮
            toggleInviteView();
        } else if (id == R.id.kvj) { // 礼物按钮
            if (!DisplayUtils.checkAvailable(getContext())) {
                ToastUtils.show(getContext(), R.string.c2a);
                return;
            }
            refreshGiftInfo();
        }
    }

    @Override
    public void clearInput() {
        inputEdit.setText("");
    }

    /**
     * Contract hooks that expose the base fragment's navigation and context through
     * ChatContract.View2.
     */
    @Override
    public void startFragment2(Class<? extends DelegateFragment> clazz, Bundle arguments) {
        startFragment(clazz, arguments);
    }

    @Override
    public Context getContext3() {
        return getContext();
    }

    /**
     * Posts with a 100 ms delay so the scroll runs after the panel or keyboard height change has
     * been laid out. The item count is read again when the Runnable runs, so with 5 items it
     * scrolls to position 4 even if rows arrived in between. An empty list is skipped.
     */
    private void scrollToBottom() {
        if (messageAdapter.getItemCount() > 0) {
            messageList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }, 100);
        }
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. Id 1 redraws all rows, id 2
     * reloads the partner, and any other id is ignored.
     */
    public void onEventMainThread(ItemClickEvent event) {
        switch (event.itemId) {
            case 1:
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
                break;

            case 2:
                requestHistory();
                break;

            default:
                break;
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.minigame.gift.event.GiftRecordEvent event) {
        handleGiftUpdate(event.data);
        // After showing the gift, the store calls run on an io thread. The subscription is kept so
        // onDestroyView can cancel it.
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, String>() {
            @Override
            public String call(Object o) {
                GameMessageStore.markUnreadAsRead();
                GameMessageStore.clearShownMessages();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe();
        subscriptions.add(subscription);
    }

    private void handleGiftUpdate(com.zaltatro.android.app.minigame.gift.data.GiftMessage data) {
        // Only gifts whose sender id equals the partner uid are shown; the giftPanel check skips
        // the case after onDestroyView.
        if (msgEntity != null && msgEntity.gettUid() == data.getUserId()) {
            if (giftPanel != null) {
                giftPanel.showGift(data);
            }
        }
    }

    public void onEventMainThread(ChatRefreshEvent event) {
        // Goes through the same path as the invite button, including the network check.
        toggleInviteView();
    }

    /**
     * A plain onEvent runs on the posting thread, so this can reach the presenter off the main
     * thread.
     */
    public void onEvent(ItemLongClickEvent event) {
        presenter.sendGameMsgByAppId(event.itemId);
    }

    public void onEvent(UnreadChangedEvent event) {
        // Acts only for a known partner with a non-zero uid whose id matches the event's userId.
        if (msgEntity != null && msgEntity.gettUid() != 0 && event.userId == msgEntity.gettUid()) {
            presenter.sendTextInBackground(String.valueOf(msgEntity.gettUid()));
        }
    }

    private void toggleInviteView() {

        // Without a network it shows a toast and leaves both panels unchanged.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.c1l);
            return;
        }

        // Flips the picker: visible becomes GONE and anything else becomes VISIBLE. The emoticon
        // panel and keyboard are then closed so only the picker remains.
        int targetVisibility = inviteView.getVisibility() == View.VISIBLE ?
                View.GONE : View.VISIBLE;

        animateInviteView(targetVisibility);

        hideEmoticonPanel();
        DisplayUtils.hideSoftInput(getActivity());
    }

    private void animateEmoticonPanel(int targetVisibility) {
        // GONE and INVISIBLE both count as hiding. The panel height runs between 0 and the alv
        // dimension over 200 ms. With a target of 600 px, a hide runs 600 to 0 and only then sets
        // GONE; a show sets VISIBLE first, so the growth is seen.
        final boolean hide = (targetVisibility == View.GONE
                || targetVisibility == View.INVISIBLE);

        int targetHeight = getResources()
                .getDimensionPixelSize(R.dimen.alv);

        ValueAnimator animator =
                (targetVisibility == View.GONE
                        || targetVisibility == View.INVISIBLE)
                        ? ValueAnimator.ofInt(targetHeight, 0)
                        : ValueAnimator.ofInt(0, targetHeight);


        if (!hide) {
            emoticonPanel.setVisibility(View.VISIBLE);
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is set to GONE only at the end, because a GONE view would not show
                // the shrinking frames. Cancel does the same so the panel is not left half-height
                // and visible.
                if (hide) {
                    emoticonPanel.setVisibility(View.GONE);
                }
                scrollToBottom();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (hide) {
                    emoticonPanel.setVisibility(View.GONE);
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the layout height; after a show ends,
                // the height stays at the target.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = emoticonPanel.getLayoutParams();
                params.height = value;
                emoticonPanel.setLayoutParams(params);
            }
        });

        animator.setDuration(200);
        animator.start();
    }

    /**
     * Works like animateEmoticonPanel for the invite picker, with the same alv height, but returns
     * early when the picker is already in the requested state. Any target other than GONE counts
     * as show, and the picker is refreshed before it grows.
     */
    private void animateInviteView(int targetVisibility) {
        final boolean hide;
        ValueAnimator animator;

        int targetHeight = getResources()
                .getDimensionPixelSize(R.dimen.alv);

        if (targetVisibility == View.GONE) {
            if (View.GONE == inviteView.getVisibility()) {
                return;
            }

            animator = ValueAnimator.ofInt(targetHeight, 0);
            hide = true;
        } else {
            if (inviteView.getVisibility() == View.VISIBLE) {
                return;
            }

            inviteView.setVisibility(View.VISIBLE);
            inviteView.refresh();

            hide = false;
            animator = ValueAnimator.ofInt(0, targetHeight);
        }


        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hide) {
                    inviteView.setVisibility(View.GONE);
                }

                scrollToBottom();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (hide) {
                    inviteView.setVisibility(View.GONE);
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = inviteView.getLayoutParams();
                params.height = value;
                inviteView.setLayoutParams(params);
            }
        });

        animator.setDuration(200);
        animator.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open invite picker, then an open emoticon panel, and consumes the
        // key in either case. Only when neither is open does the base class handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inviteView.getVisibility() == View.VISIBLE) {
                animateInviteView(View.GONE);
                return true;
            } else if (emoticonPanel.getVisibility() == View.VISIBLE) {
                hideEmoticonPanel();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    private void showEmoticonPanel() {
        // The keyboard is hidden before the panel grows so the two do not stack. The toggle then
        // shows the keyboard icon, and the next tap takes the showKeyboard branch in handleClick.
        DisplayUtils.hideSoftInput(getActivity());
        animateEmoticonPanel(View.VISIBLE);
        emoticonShown = true;
        emoticonToggle.setImageResource(com.zaltatro.common.R.drawable.kg_chat_keyboard_icon_selector);
    }

    private void showKeyboard() {
        hideEmoticonPanel();
        emoticonShown = false;
        DisplayUtils.showSoftInput(getActivity(), inputEdit);
    }

    private void hideEmoticonPanel() {
        // Acts only while the panel is visible, so the many calls from resume, touches and clicks
        // do not start animations on a closed panel. It also restores the emoticon icon.
        if (emoticonPanel.getVisibility() == View.VISIBLE) {
            animateEmoticonPanel(View.GONE);
            emoticonShown = false;
            emoticonToggle.setImageResource(R.drawable.b_w);
        }
    }

    private void setInputFocus(boolean focus) {
        // Passing true makes the box focusable and requests focus; passing false only removes
        // focusability.
        if (focus) {
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.requestFocus();
        } else {
            inputEdit.setFocusable(false);
            inputEdit.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void setInviteEnabled(boolean force) {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
            if (force || isAtBottom(messageList)) {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * At bottom means visible extent plus scroll offset reaches the total range. With range 2000
     * and extent 800, an offset of 1200 gives true and 1100 gives false. A null view gives false.
     */
    public static boolean isAtBottom(RecyclerView rv) {
        if (rv == null) return false;
        return rv.computeVerticalScrollExtent() + rv.computeVerticalScrollOffset()
                >= rv.computeVerticalScrollRange();
    }

    @Override
    public void onInviteStart() {
        // The tip appears only when the list manager reports the user is not following. Its button
        // listener is set again each time it is shown, replacing the previous one.
        if (ChatMsgListManager.getInstance().isFollowing()) {
            inviteTipView.setVisibility(View.GONE);
        } else {
            inviteTipView.setVisibility(View.VISIBLE);

            inviteTipView.findViewById(R.id.kvu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {

                    }
                    doClick(v);
                }

                public void doClick(View view) {
                    StatisticsReporter.report(
                            new StatisticsEvent(KGCommonApplication.getContext(),
                                    StatisticsKeys.GAME_CHAT_TIP_CLICK));
                    // Reports the tip click, then asks the presenter to send a game share to the
                    // manager's target uid.
                    presenter.sendGameShare(ChatMsgListManager.getInstance().getTargetUid());
                }
            });
        }
    }

    @Override
    public void onInviteResult(boolean success, InviteInfoEntity data) {
    }

    @Override
    public boolean isInviteShowing() {
        // Sends invite status 15 with the presenter's message built from 4, and always returns
        // true.
        ChatMsgSender.sendInviteStatus(15, presenter.buildGameMsg(4, null, null));
        return true;
    }

    @Override
    public void refreshInvite() {

    }

    @Override
    public void clearInvite() {
        // Sends invite status 16 with the message built from 5, then posts GameCenterOpenEvent to
        // EventBus.
        ChatMsgSender.sendInviteStatus(16, presenter.buildGameMsg(5, null, null));
        EventBus.getDefault().post(new GameCenterOpenEvent());
    }

    @Override
    public void onInviteReceived(InviteInfoEntity data) {
        // Accepting is handled entirely by the presenter.
        presenter.acceptInvite(data);
    }

    @Override
    public void hideInvite() {

    }

    @Override
    public void showInvite(InviteInfoEntity data) {
        presenter.rejectInvite(data);
    }

    @Override
    public boolean isInviteValid() {
        // True only while the page is paused (between onPause and onResume) and isAlive() holds.
        return paused && isAlive();
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    public void setPresenter(ChatContract.Presenter presenter) {
        // Attaches this view to the presenter; it is called from onViewCreated and from
        // bindPresenter.
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        // The single click entry for the four bottom buttons. A tracker failure is swallowed so
        // the click still reaches handleClick.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {

        }
        handleClick(v);
    }
}
