/*
 * Renders message-center chat entries as list rows and turns taps on them into navigation,
 * playback or server requests. newView builds a shared message shell with this layout inside it,
 * and createViewHolder caches one ViewHolder per row view. bindView then calls bindContent (text,
 * highlighted spans, avatar, card or special layout, sender name) and after it bindExtra (song
 * card). Taps and long presses reach dispatchClick, which switches on the entity's message type;
 * song cards instead use songClickListener, which reads a RevenueChatSongEntity stored on the
 * tapped view. bindContent sets the adapter-wide isSpecialType field, and bindAvatar reads it
 * within the same bind.
 */
package com.zaltatro.android.app.msgchat.revenuechat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedBaseFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailMainFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDraftFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentMainFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.revenuechat.entity.RevenueChatMsgEntity;
import com.zaltatro.android.app.msgchat.revenuechat.entity.RevenueChatSongEntity;
import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.chat.base.BaseMessageAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGShadowImageView;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.msgcenter.helper.MsgTypeUtils;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.auth.PlaylistAuthApi;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.android.userCenter.newest.entity.UserCenterMusicPhotoInfoEntity;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.navigation.ModuleNavigator;
import com.zaltatro.common.msgcenter.commonui.itemadapter.MsgAdapterBase;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.store.MsgCenterStore;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.pressedLayout.KGRressedBlackTransLinearLayout;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.ui.MyAssetMainFragment;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Binds RevenueChatMsgEntity rows for the chat list and acts as the shared click listener for
 * every clickable part of a row except song-card views.
 */
public class RevenueChatAdapter
        extends BaseMessageAdapter<RevenueChatMsgEntity>
        implements View.OnClickListener {
    
    /**
     * Log tag, used only by onJumpUnsupported.
     */
    private static final String TAG = RevenueChatAdapter.class.getSimpleName();
    /**
     * Holds 19, the same value bindExtra and dispatchClick treat as the song-card message type.
     */
    private final int viewType = 19;
    /**
     * Shared across all rows, so it only describes the row currently being bound: bindContent sets
     * it from the message type (true for 18) before bindAvatar reads it.
     */
    private boolean isSpecialType;
    /**
     * Read once in the constructor; cases 8 and 9 of dispatchClick select a tab on it before
     * showing the main container.
     */
    private MainFragmentContainer mainContainer;
    /**
     * Shared by the play button, card root and item row of song cards (see bindSongCard); each of
     * those views carries its RevenueChatSongEntity under the R.id.gs2 tag, which is where the
     * song comes from.
     */
    private View.OnClickListener songClickListener = new View.OnClickListener() {

        // The play button toggles pause and resume when it shows the song already loaded in the
        // player, and otherwise starts that song; a tap anywhere else on the card starts the song
        // if needed and then always opens the player screen.
        private void handleSongClick(View v) {
            KGSong song = ((RevenueChatSongEntity) getViewTag(v)).toSong();
            // R.id.j2n is the id given to playButton in ViewHolder, so this branch covers only the
            // button itself.
            if (v.getId() == R.id.j2n) {
                ImageButton button = (ImageButton) v;
                // When the tapped song is the one already loaded in the player, no network is
                // needed, so the connectivity checks below are skipped.
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        // The icon is set to true right before pausing and to false right before
                        // resuming.
                        setPlayButtonIcon(button, true);
                        PlaybackServiceUtil.pause(7);
                    } else {
                        setPlayButtonIcon(button, false);
                        PlaybackServiceUtil.play();
                    }
                } else {
                    // Starting a different song needs the network: with no connection a toast is
                    // shown, and if the app's network preference isn't ready a network tip is
                    // shown instead; in both cases nothing plays.
                    if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                        fragment.showToast(R.string.c2a);
                        return;
                    }
                    if (!UserPrefs.isNetworkReady()) {
                        DisplayUtils.showNetworkTip(fragment.getContext());
                        return;
                    }
                    // playSong clears the queue, so the chat song replaces whatever was queued.
                    playSong(song);
                }
            } else {
                // The card or row path runs the same two network checks before anything else, so
                // the player screen isn't opened while offline.
                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                    fragment.showToast(R.string.c2a);
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkTip(fragment.getContext());
                    return;
                }
                // The song is restarted only if it isn't already loaded; a song that is already
                // loaded keeps its current position and state.
                if (!PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                    playSong(song);
                }
                // Reached for every card or row tap that passes the network checks, whether or not
                // a new song was started.
                fragment.showPlayerFragment(true);
            }
            
        }

        // Errors from click tracking are swallowed so that tracking can never stop the tap from
        // being handled.
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable localThrowable) {
            }
            
            handleSongClick(v);
        }
        
    };
    /**
     * Host fragment: it scopes Glide loads to its lifecycle and supplies the context, toasts, page
     * key, source path and arguments used by the navigation helpers.
     */
    private DelegateFragment fragment;
    
    /**
     * The base adapter gets the fragment's activity, and the main container is captured once here
     * for later tab switches, so the fragment must already be attached when the adapter is built.
     */
    public RevenueChatAdapter(DelegateFragment fragment, BaseChatMsgAdapter parent) {
        super(fragment.getActivity(), parent);
        this.fragment = fragment;
        this.mainContainer = fragment.getMainFragmentContainer();
    }

    /**
     * Inflates the shared message shell through the base class, then adds this adapter's content
     * layout into the shell's R.id.b2d container; ViewHolder looks up its views in the combined
     * tree.
     */
    @Override
    public View newView(LayoutInflater layoutInflater,
                        RevenueChatMsgEntity baseForUI) {
        View itemView = inflateBaseView(layoutInflater, baseForUI);
        ViewGroup contentParent = (ViewGroup) itemView.findViewById(R.id.b2d);
        layoutInflater.inflate(R.layout.b7u, contentParent);
        return itemView;
    }

    /**
     * The holder is cached in the root view's tag, so a recycled row view skips both the view
     * lookups and the listener setup. Listeners attached here don't depend on the item; the
     * per-item data reaches them through view tags set during bind.
     */
    @Override
    public MsgAdapterBase.ViewHolder createViewHolder(View rootView) {
        ViewHolder viewHolder = (ViewHolder) rootView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(rootView);
            viewHolder.nameLayout.setOnClickListener(this);
            viewHolder.itemLayout.setOnLongClickListener(longClickListener);
            rootView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Order matters: bindContent sets title, subtitle and click listeners that bindSongCard,
     * called through bindExtra, then overwrites for song messages.
     */
    @Override
    public void bindView(MsgAdapterBase.ViewHolder oriViewHolder, RevenueChatMsgEntity baseforUi, int position) {
        super.bindView(oriViewHolder, baseforUi, position);
        ViewHolder viewHolder = (ViewHolder) oriViewHolder;
        // onMessageClick reads the entity back from the clicked view's entityTagKey tag, so the
        // item row needs the current entity on every bind.
        viewHolder.itemLayout.setTag(entityTagKey, baseforUi);
        InsertPlayIcon.apply(viewHolder.insertIconView, baseforUi);
        
        // bindContent runs first because it computes isSpecialType and resets the extra views that
        // later steps depend on.
        bindContent(viewHolder, baseforUi, position);
        bindExtra(viewHolder, baseforUi, position);
    }

    /**
     * Picks one of three layouts for the row: a rich card when the entity has one, the special
     * layout for message type 18, or neither. It also fills the main and secondary text and the
     * avatar.
     */
    private void bindContent(final ViewHolder holder, final RevenueChatMsgEntity entity, int position) {
        // Must be set before bindAvatar below, which hides the normal avatar for this type.
        if (entity.getMsgType() == 18) {
            isSpecialType = true;
        } else {
            isSpecialType = false;
        }
        //文本
        if (TextUtils.isEmpty(entity.content)) {
            // Empty content hides the text view entirely rather than showing a blank line.
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            // Highlighting applies only to messages whose tag starts with one particular mchat
            // prefix; every other message shows its content as plain text.
            if (entity.content.contains("") && entity.content.contains("")) {
                if (!TextUtils.isEmpty(entity.tag)) {
                    if (entity.tag.startsWith("mchat:520025822")) {
                        // The content is rewritten into anchor markup so that Html.fromHtml yields
                        // URLSpans, which buildHighlightText turns into clickable colored spans.
                        String text = entity.content.replace("", "<a href=''>").replace("", "");
                        // Selector 0 ties the spans in the main text to the entity's
                        // highlight-alter list; the secondary text uses selector 1 and the
                        // highlight-content list.
                        holder.content.setText(buildHighlightText(text, entity, 0,
                                                                  holder));
                        // Taps on this text view are forwarded to the item row's click listener,
                        // so the text behaves like the rest of the message.
                        holder.content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable localThrowable) {
                                }
                                clickRoot(v);
                            }

                            private void clickRoot(View v) {
                                holder.itemLayout.callOnClick();
                            }
                        });
                    } else {
                        // Tags without that prefix show the content unchanged, even if it contains
                        // markup.
                        holder.content.setText(entity.content);
                    }
                } else {
                    holder.content.setText(entity.content);
                }
            } else {
                holder.content.setText(entity.content);
            }
            
        }
        // The secondary text follows the same rules as the main text, with selector 1 so its spans
        // read the highlight-content list.
        if (TextUtils.isEmpty(entity.subContent)) {
            holder.subContent.setVisibility(View.GONE);
        } else {
            holder.subContent.setVisibility(View.VISIBLE);
            if (entity.subContent.contains("") && entity.subContent.contains("")) {
                if (!TextUtils.isEmpty(entity.tag)) {
                    if (entity.tag.startsWith("mchat:520025822")) {
                        // The rewrite here is the same as for the main text.
                        String text = entity.subContent.replace("", "<a href=''>").replace("", "");
                        holder.subContent.setText(buildHighlightText(text, entity, 1,
                                                                     holder));
                        // As for the main text, taps are forwarded to the item row.
                        holder.subContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable localThrowable) {
                                }
                                clickRoot(v);
                            }

                            private void clickRoot(View v) {
                                holder.itemLayout.callOnClick();
                            }
                        });
                    } else {
                        holder.subContent.setText(entity.subContent);
                    }
                } else {
                    holder.subContent.setText(entity.subContent);
                }
            } else {
                holder.subContent.setText(entity.subContent);
            }
        }
        //头像
        bindAvatar(holder, entity);
        //收起来再说
        holder.extraLayout.setVisibility(View.GONE);
        // Holders are reused, so the special layout and the album marker icon are reset to hidden
        // on every bind; only the branches below turn them back on.
        holder.extraIcon.setVisibility(View.GONE);
        
        // The card branch takes priority, so a type-18 message that also has a card is shown as a
        // card, not in the special layout.
        if (entity.hasCard()) {
            //适配无障碍
            holder.rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // 富文本卡片
            holder.rootLayout.setVisibility(View.VISIBLE);
            // The card root carries the entity so that its tap goes through onMessageClick to
            // dispatchClick; bindSongCard later replaces this listener for song messages.
            holder.rootLayout.setTag(entityTagKey, entity);
            holder.rootLayout.setOnClickListener(this);
            
            // The icon is loaded only when a URL is present, with a default icon shown while it
            // loads.
            if (!TextUtils.isEmpty(entity.iconUrl)) {
                Glide.with(fragment)
                        .load(entity.iconUrl)
                        .placeholder(com.zaltatro.common.R.drawable.kg_revenue_msg_default_icon)
                        .into(holder.icon);
            }
            // Article cards (type 31) fill the icon frame; other cards center the image without
            // scaling it to fill.
            if (entity.getMsgType() == 31) {
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.icon.setScaleType(ImageView.ScaleType.CENTER);
            }
            
            // Album cards (type 3) show the extra icon and take the card root out of accessibility
            // focus.
            if (entity.getMsgType() == 3) {
                holder.extraIcon.setVisibility(View.VISIBLE);
                holder.rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            
            // When there is no subtitle the title field is hidden and the card title moves into
            // the subtitle field, so a one-line card still uses the subtitle's position.
            if (TextUtils.isEmpty(entity.getCardSubtitle())) {
                holder.title.setVisibility(View.GONE);
                holder.subtitle.setText(entity.getCardTitle());
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(entity.getCardTitle());
                holder.subtitle.setText(entity.getCardSubtitle());
            }
        } else if (isSpecialType) {
            // 专有消息类型
            holder.rootLayout.setVisibility(View.GONE);
            // The special layout shows the sender's avatar image in place of the normal avatar,
            // which bindAvatar hides for this type.
            holder.extraLayout.setVisibility(View.VISIBLE);
            
            Glide.with(fragment)
                    .load(entity.avatarUrl)
                    .placeholder(R.drawable.f0i)
                    .into(holder.extraImage);
            // Tagged with the entity so that a tap routes through onMessageClick to dispatchClick,
            // where type 18 opens the MV.
            holder.extraLayout.setTag(entityTagKey,
                                      entity);
            holder.extraLayout.setOnClickListener(this);
            
            // A non-positive time hides the time label instead of formatting zero.
            if (entity.time > 0) {
                holder.extraText.setVisibility(View.VISIBLE);
                holder.extraText.setText(TimeFormatter.format(entity.time));
            } else {
                holder.extraText.setVisibility(View.GONE);
            }
        } else {
            // Rows with neither a card nor the special type show only text, avatar and name.
            holder.rootLayout.setVisibility(View.GONE);
        }
        // The name is bound last and sets the item row's click listener on every bind.
        bindNameTag(holder, entity);
    }

    /**
     * Parses the HTML, then replaces each URLSpan with a ClickableSpan over the same range. The
     * span's position j is the index into the entity's highlight list, so the first anchor uses
     * entry 0 and the second uses entry 1; if the list holds a single entry, the second anchor
     * finds no entry and falls back to a row click.
     */
    private CharSequence buildHighlightText(String text, RevenueChatMsgEntity entity, int type, ViewHolder holder) {
        Spanned spanned = Html.fromHtml(text);
        //超链接亮点高亮
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                spanned);
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(),
                                                             URLSpan.class);
        for (int j = 0; j < urlSpans.length; j++) {
            applyHighlightSpan(spannableStringBuilder, urlSpans[j], j, entity,
                               type,
                               holder);
            // The URLSpan is removed only after applyHighlightSpan has read its range; leaving it
            // in place would let LinkMovementMethod also handle the anchor's own link.
            spannableStringBuilder.removeSpan(urlSpans[j]);
            
        }
        return spannableStringBuilder;
    }

    /**
     * Adds a ClickableSpan over the URLSpan's range. Its tap behavior and text color come from the
     * highlight entry at the given index in the list chosen by type (0 for highlight-alter, 1 for
     * highlight-content).
     */
    private void applyHighlightSpan(SpannableStringBuilder spannableStringBuilder, final URLSpan url,
                                    final int index, final RevenueChatMsgEntity entity,
                                    final int type, final ViewHolder holder) {
        // The range is read from the URLSpan, which must still be attached to the builder at this
        // point.
        int start = spannableStringBuilder.getSpanStart(url);
        int end = spannableStringBuilder.getSpanEnd(url);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable localThrowable) {
                }
                handleSpanClick(v);
            }

            // Runs in two steps: first it sets the text view's press highlight color from the
            // matching highlight entry, then it navigates according to that entry's jump_type.
            private void handleSpanClick(View v) {
                if (v instanceof TextView) {
                    // Only the press highlight color is chosen in this switch; navigation follows
                    // in the next one.
                    switch (type) {
                        case 0:
                            if (entity.getHighlightAlter() != null && index < entity.getHighlightAlter().size()) {
                                if (entity.getHighlightAlter().get(index).has("color")) {
                                    String color = entity.getHighlightAlter().get(index).optString(
                                            "color");
                                    if (!TextUtils.isEmpty(color) && color.matches(
                                            "")) {
                                        ((TextView) v).setHighlightColor(
                                                Color.parseColor(
                                                        "" +
                                                        color));
                                    } else {
                                        ((TextView) v).setHighlightColor(
                                                Color.parseColor(
                                                        ""));
                                    }
                                } else {
                                    ((TextView) v).setHighlightColor(
                                            Color.parseColor(
                                                    ""));
                                }
                            } else if (entity.getHighlightAlter() != null && entity.getHighlightAlter().size() <= index) {
                                ((TextView) v).setHighlightColor(
                                        Color.parseColor(
                                                ""));
                            }
                            break;
                        case 1:
                            if (entity.getHighlightContent() != null && index < entity.getHighlightContent().size()) {
                                if (entity.getHighlightContent().get(index).has("color")) {
                                    String color = entity.getHighlightContent().get(index).optString(
                                            "color");
                                    if (!TextUtils.isEmpty(color) && color.matches(
                                            "")) {
                                        ((TextView) v).setHighlightColor(
                                                Color.parseColor(
                                                        "" +
                                                        color));
                                    } else {
                                        ((TextView) v).setHighlightColor(
                                                Color.parseColor(
                                                        ""));
                                    }
                                } else {
                                    ((TextView) v).setHighlightColor(
                                            Color.parseColor(
                                                    ""));
                                }
                            } else if (entity.getHighlightContent() != null && entity.getHighlightContent().size() <= index) {
                                ((TextView) v).setHighlightColor(
                                        Color.parseColor(
                                                ""));
                            }
                            break;
                    }
                }
                // A null highlight list does nothing. An index past the end of the list falls back
                // to a row click, and an entry inside the list acts on its jump_type and params.
                switch (type) {
                    case 0:
                        if (entity.getHighlightAlter() != null && index < entity.getHighlightAlter().size()) {
                            
                            // Inside this block, type holds the entry's jump_type and hides the
                            // outer list selector of the same name.
                            int type = entity.getHighlightAlter().get(index).optInt(
                                    "jump_type");
                            JSONObject jsonObj = entity.getHighlightAlter().get(
                                    index).optJSONObject(
                                    "params");
                            // jump_type 1 opens a web page from params.title and params.url, 4
                            // opens singer details from params.singername and params.singerid, and
                            // 0 behaves as a row tap. Any other value, or a missing params object
                            // for 1 or 4, does nothing.
                            if (type == 1) {
                                if (jsonObj != null) {
                                    openWebPage(jsonObj.optString("title"),
                                                jsonObj.optString("url"), false);
                                }
                            } else if (type == 4) {
                                if (jsonObj != null) {
                                    openSingerDetail(jsonObj.optString("singername"),
                                                     jsonObj.optInt("singerid"));
                                }
                            } else if (type == 0) {
                                holder.itemLayout.callOnClick();
                            }
                        } else if (entity.getHighlightAlter() != null && entity.getHighlightAlter().size() <= index) {
                            holder.itemLayout.callOnClick();
                        }
                        break;
                    case 1:
                        // This case does the same for highlight-content entries, which belong to
                        // the secondary text.
                        if (entity.getHighlightContent() != null && index < entity.getHighlightContent().size()) {
                            int type = entity.getHighlightContent().get(index).optInt(
                                    "jump_type");
                            JSONObject jsonObj = entity.getHighlightContent().get(
                                    index).optJSONObject(
                                    "params");
                            if (type == 1) {
                                if (jsonObj != null) {
                                    openWebPage(jsonObj.optString("title"),
                                                jsonObj.optString("url"), false);
                                }
                            } else if (type == 4) {
                                if (jsonObj != null) {
                                    openSingerDetail(jsonObj.optString("singername"),
                                                     jsonObj.optInt("singerid"));
                                }
                            } else if (type == 0) {
                                holder.itemLayout.callOnClick();
                            }
                        } else if (entity.getHighlightContent() != null && entity.getHighlightContent().size() <= index) {
                            holder.itemLayout.callOnClick();
                        }
                        break;
                }
            }

            // super sets the link color and underline; the color is then replaced from the entry
            // when one exists, so spans without an entry keep the default link color. The
            // underline is always removed.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                
                switch (type) {
                    case 0:
                        if (entity.getHighlightAlter() != null && entity.getHighlightAlter().size() > index) {
                            if (entity.getHighlightAlter().get(index).has("color")) {
                                String color = entity.getHighlightAlter().get(index).optString(
                                        "color");
                                if (!TextUtils.isEmpty(color) && color.matches(
                                        "")) {
                                    // The stored color is expected without a leading hash, which
                                    // is added here before parsing.
                                    ds.setColor(Color.parseColor(
                                            "#" +
                                            color));
                                } else {
                                    ds.setColor(Color.parseColor(
                                            ""));
                                }
                            } else {
                                ds.setColor(Color.parseColor(
                                        ""));
                            }
                        }
                        break;
                    case 1:
                        if (entity.getHighlightContent() != null && entity.getHighlightContent().size() > index) {
                            if (entity.getHighlightContent().get(index).has("color")) {
                                String color = entity.getHighlightContent().get(index).optString(
                                        "color");
                                if (!TextUtils.isEmpty(color) && color.matches(
                                        "")) {
                                    // The same hash prefixing applies to highlight-content
                                    // entries.
                                    ds.setColor(Color.parseColor(
                                            "#" +
                                            color));
                                } else {
                                    ds.setColor(Color.parseColor(
                                            ""));
                                }
                            } else {
                                ds.setColor(Color.parseColor(
                                        ""));
                            }
                        }
                        break;
                }
                // Runs for every span, whether or not a color entry matched.
                ds.setUnderlineText(false);
            }
            
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The name is shown only when the sender has a real name (the literal string "null" counts as
     * none), and the pressed-state effect of the black layout is enabled only then; the item row
     * gets this adapter as click listener either way.
     */
    private void bindNameTag(ViewHolder holder, RevenueChatMsgEntity baseForUi) {
        if (baseForUi.senderInfo != null && !TextUtils.isEmpty(baseForUi.senderInfo.name) && !"null".equals(baseForUi.senderInfo.name)) {
            holder.nameLayout.setVisibility(View.VISIBLE);
            // The empty-string concatenation only converts the name to a string for setText.
            holder.nameText.setText("" + baseForUi.senderInfo.name);
            holder.itemLayout.setOnClickListener(this);
            holder.blackLayout.setEnable(true);
        } else {
            holder.nameLayout.setVisibility(View.GONE);
            holder.blackLayout.setEnable(false);
            holder.itemLayout.setOnClickListener(this);
        }
        // The name layout's click, registered once in createViewHolder, reads the entity from this
        // tag.
        holder.nameLayout.setTag(entityTagKey, baseForUi);
        
    }

    /**
     * Special-type rows hide this avatar because bindContent loads the same URL into the special
     * layout's image instead.
     */
    private void bindAvatar(ViewHolder holder, RevenueChatMsgEntity baseForUi) {
        if (isSpecialType) {
            holder.avatar
                    .setVisibility(View.GONE);
            return;
        }

        // A missing URL or the literal string "null" hides the avatar rather than showing the
        // placeholder.
        if (!TextUtils.isEmpty(baseForUi.avatarUrl) && !"null".equals(baseForUi.avatarUrl)) {
            Glide.with(fragment).load(baseForUi.avatarUrl)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .placeholder(com.zaltatro.common.R.drawable.comm_msg_system_default_back)
                    .into(holder.avatar);
            holder.avatar
                    .setVisibility(View.VISIBLE);
        } else {
            holder.avatar
                    .setVisibility(View.GONE);
        }
        
    }

    /**
     * Only message type 19 gets the song-card treatment; for all other types the icon shadow and
     * play button are reset, because the holder may have last shown a song card.
     */
    private void bindExtra(ViewHolder holder, RevenueChatMsgEntity baseforUi, int position) {

        switch (baseforUi.getMsgType()) {
            case 19:
                bindSongCard(holder, baseforUi, position);
                break;
            default:
                holder.icon.setIsShadow(false);
                holder.playButton.setVisibility(View.GONE);
                break;
        }
        
    }

    /**
     * Wraps the message as a song, overwrites the card title and subtitle that bindContent set,
     * and points the play button, card root and item row at songClickListener, replacing the
     * adapter listener set by bindContent and bindNameTag.
     */
    private void bindSongCard(ViewHolder holder, RevenueChatMsgEntity baseforUi, int position) {
        RevenueChatSongEntity songEntity = new RevenueChatSongEntity(
                baseforUi);
        holder.icon.setIsShadow(true);
        holder.playButton.setVisibility(View.VISIBLE);
        // The subtitle is forced visible, undoing the one-line layout bindContent uses when the
        // card has no subtitle.
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.title.setText(songEntity.title);
        holder.subtitle.setText(songEntity.subtitle);
        
        // The pause icon is shown only when this song is loaded and playing at bind time; the icon
        // changes afterwards only through the button's own click handler or a rebind.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(songEntity.toSong())
            && PlaybackServiceUtil.isPlaying()) {
            holder.playButton.setImageResource(com.zaltatro.common.R.drawable.coolgroup_pause);
        } else {
            holder.playButton.setImageResource(com.zaltatro.common.R.drawable.coolgroup_play);
        }
        
        // songClickListener reads the song back from these tags, so all three views need it.
        setViewTag(holder.playButton, songEntity);
        setViewTag(holder.rootLayout, songEntity);
        setViewTag(holder.itemLayout, songEntity);
        
        holder.playButton.setOnClickListener(songClickListener);
        holder.rootLayout.setOnClickListener(songClickListener);
        holder.itemLayout.setOnClickListener(songClickListener);
        
    }

    /**
     * Stores the value under R.id.gs2 as a keyed tag; this doesn't touch the holder kept in the
     * root view's plain tag.
     */
    private void setViewTag(View view, Object o) {
        view.setTag(R.id.gs2, o);
    }

    /**
     * Returns whatever setViewTag stored under R.id.gs2, which is null for views it never tagged.
     */
    private Object getViewTag(View view) {
        return view.getTag(R.id.gs2);
    }

    /**
     * Expects the clicked view to carry the entity under entityTagKey, as set on the item row,
     * card root, special layout and name layout during bind.
     */
    public void onMessageClick(View v) {
        dispatchClick((RevenueChatMsgEntity) v.getTag(entityTagKey),
                      false);
    }

    /**
     * Entities of other classes get the base adapter's long-press handling. Revenue messages
     * navigate as a tap would, with the long-click flag passed through, and the event is reported
     * as consumed.
     */
    @Override
    public boolean onItemLongClick(MsgEntityBaseForUI baseforUi) {
        if (!(baseforUi instanceof RevenueChatMsgEntity)) {
            return super.onItemLongClick(baseforUi);
        }
        RevenueChatMsgEntity entity = (RevenueChatMsgEntity) baseforUi;
        dispatchClick(entity, true);
        return true;
    }

    /**
     * 跳转方法
     */
    private void dispatchClick(RevenueChatMsgEntity entity, boolean isLongClick) {
        // The entry is saved to the message-center store with the current time before any
        // navigation takes place.
        MsgCenterStore.saveEntry(entity.msg, 4,
                          System.currentTimeMillis(), "");
        
        int subMsgType = entity.getMsgType();
        
        // Every type except 0 posts a player-bar event, including types the switch below ignores.
        if (subMsgType != 0) {
            EventBus.getDefault().post(new PlayerBarEvent(false));
        }
        // Only case 7 uses this bundle, and it passes it empty.
        Bundle bundle = new Bundle();
        
        // Maps the message type to a destination. Only types 1 and 2 make use of the long-click
        // flag. Types 0, 4, 5, 6, 19, 22, 23 and 24 do nothing here (song cards, type 19, are
        // handled by songClickListener), and any unlisted type shows the upgrade toast.
        switch (subMsgType) {
            case 27:
                LiveListNavigator.openSongSquare2(null);
                break;
            case 1:
                openWebFragment(entity, isLongClick);
                break;
            case 2:
                openPlaylist(entity, isLongClick);
                break;
            case 3:
                openAlbum(entity);
                break;
            case 11:
                KuqunCommonNavUtil.openMainPage("");
                break;
            case 12:
                openHardwareEvent();
                break;
            case 13:
                openRingtone();
                break;
            case 14:
                openVip(entity);
                break;
            case 15:
                NavigationMoreUtils.startMonthlyTrafficActivity(activity);
                break;
            case 16:
                openAssets();
                break;
            case 17:
                openNavigation();
                break;
            case 35:
                requestAutoSort(entity);
                break;
            case 38:
                openTopic(entity);
                break;
            case 29:
                openMgr(entity);
                break;
            case 18:
                openMv(entity);
                break;
            case 7:
                FragmentLauncher.startFragment(DiscoveryRadioMainFragment.class, bundle);
                break;
            case 8:
                // Cases 8 and 9 differ only in the tab selected on the captured main container
                // before it is shown.
                mainContainer.setTargetTab(98);
                FragmentLauncher.showFragment(MainFragmentContainer.class,
                                    null);
                break;
            case 9:
                mainContainer.setTargetTab(97);
                FragmentLauncher.showFragment(MainFragmentContainer.class,
                                    null);
                break;
            case 10:
                ModuleNavigator.open((AbsFrameworkActivity) activity, 0);
                break;
            case 30:
                // Type 30 opens the account settings activity from the host fragment.
                Intent intent = new Intent();
                intent.setClass(activity, UserAccountSettingActivity.class);
                fragment.startActivity(intent);
                break;
            case 20:
                openLiveRoom(entity, false);
                break;
            case 21:
                openLiveRoom(entity, true);
                break;
            case 31:
                openArticleJump(entity);
                break;
            case 0:
            case 4:
            case 5:
            case 6:
            case 19:
            case 22:
            case 23:
            case 24:
                break;
            default:
                onJumpUnsupported(entity);
                break;
        }
        // Click tracing with the message id is sent only for messages whose tag lacks the mchat:
        // prefix.
        if (!entity.tag.startsWith("mchat:")) {
            
            BackgroundServiceUtil.trace(new EasyTraceTask(activity,
                                                          EasyTraceEvent.MSG_CLICK).setSvar1(
                    entity.msgid + ""));
        }
    }

    /**
     * Chooses the drawable shown on the song play button: true selects R.drawable.dj2 and false
     * selects R.drawable.dj3.
     */
    private void setPlayButtonIcon(ImageButton playButton, boolean playing) {

        if (playing) {
            playButton.setImageResource(R.drawable.dj2);
        } else {
            playButton.setImageResource(R.drawable.dj3);
        }
        
    }

    /**
     * Stamps source metadata on the song, clears the play queue, then plays a one-song array from
     * index 0, so the chat song ends up as the only queued item.
     */
    private void playSong(KGSong kgSong) {
        kgSong.setSourceType(2730);
        kgSong.setPlayFlag(1);
        kgSong.setSourcePath("/消息中心/客服私聊");
        kgSong.setModuleId(17);
        PlaybackServiceUtil.clearQueue();
        Initiator initiator = Initiator.create(fragment.getPageKey()).setPageId("89");
        PlaybackServiceUtil.playAll(activity,new KGSong[]{kgSong}, 0, -3L,
                                         initiator,fragment.getContext().getMusicFeesDelegate());
    }

    /**
     * Opens the in-app web page from the message's title and url fields. The funnel source id is
     * 2014 for mchat tags and 2051 otherwise, and a long press adds the two-fragment flag and
     * passes false for the third launch option.
     */
    private void openWebFragment(RevenueChatMsgEntity entity, boolean appendAnim) {
        String title = entity.getStringValue("title");
        String url = entity.getStringValue("url");
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        if (MsgTagHelper.isMchatTag(entity.tag)) {
            bundle.putInt("funnel_source_id", 2014);
        } else {
            bundle.putInt("funnel_source_id", 2051);
        }
        if ("".equals(title)) {
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        }
        bundle.putInt("extra_from",
                      1);
        if (appendAnim) {
            bundle.putBoolean("viewpager_framework_delegate_open_two_fragment",
                              true);
        }
        // Must run before the launch because it may add the identifier key to this same bundle.
        setSourceIdentifier(entity, bundle);
        FragmentLauncher.startFragmentWithOptions(KGFelxoWebFragment.class, bundle, !appendAnim, false,
                                        false);
    }

    /**
     * Only for mchat tags: the message JSON has an extras field that is itself a JSON string. When
     * that inner object has toplist_type 1, for example extras "{\"toplist_type\":1}", the bundle
     * gets the host's source path as identifier, the host fragment's own arguments are changed,
     * and an exposure event is reported. A parse error is logged and the bundle is left as it was.
     */
    private void setSourceIdentifier(RevenueChatMsgEntity entity, Bundle bundle) {
        if (entity.tag.startsWith("mchat:")) {
            JSONObject object = null;
            try {
                object = new JSONObject(entity.message);
                String extras = object.optString("extras");
                if (!TextUtils.isEmpty(extras)) {
                    JSONObject jsonObject = new JSONObject(extras);
                    boolean isHotListD = jsonObject.optInt(
                            "toplist_type") ==
                                         1;
                    if (isHotListD) {
                        if (bundle != null) {
                            bundle.putString("key_identifier",
                                             fragment.getSourcePath() + "");
                            // This writes to the host fragment's arguments, not to the launch
                            // bundle, so the change stays on the chat page itself.
                            fragment.getArguments().putString("key_custom_identifier",
                                                              "");
                            fragment.getArguments().putBoolean(
                                    "key_identifier_append_title",
                                    false);
                        }
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TOPLIST_MSG_EXPOSE)
                                                      .setFo(fragment.getSourcePath() + ""));
                    }
                    
                }
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
            
        }
    }

    /**
     * Target of highlighted-span taps; unlike openWebFragment it always uses funnel source 2051
     * and sets no source identifier. Every caller here passes false, so the third launch option is
     * true.
     */
    private void openWebPage(String title, String url, boolean appendAnim) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putInt("funnel_source_id", 2051);
        bundle.putInt("extra_from",
                      1);
        if (appendAnim) {
            bundle.putBoolean("viewpager_framework_delegate_open_two_fragment",
                              true);
        }
        FragmentLauncher.startFragmentWithOptions(KGFelxoWebFragment.class, bundle, !appendAnim, false,
                                        false);
    }

    /**
     * Opens the singer detail page on tab 5 by name and id; static so it can be used without an
     * adapter.
     */
    public static void openSingerDetail(String singerName, int singerId) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singerName);
        bundle.putInt("singer_id_search",
                      singerId);
        bundle.putInt("jump_to_tab",
                      5);
        FragmentLauncher.startFragment(SingerDetailFragment.class, bundle);
    }

    /**
     * A jump_type of 0 or less opens the playlist detail page from the message fields, preferring
     * global_id over specialid. A positive jump_type looks up the local copy of the playlist on an
     * IO thread and opens it on the main thread. If no local copy exists nothing opens, and errors
     * are only printed in debug builds.
     */
    private void openPlaylist(final RevenueChatMsgEntity entity, boolean isLongClick) {
        int jumpType = entity.getInt("jump_type");
        if (jumpType <= 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("activity_index_key",
                          19);
            bundle.putInt("list_id",
                          entity.getInt("slid"));
            bundle.putString("playlist_name",
                             entity.getStringValue("sname"));
            bundle.putInt("source_type",
                          3);
            bundle.putLong("list_user_id",
                           entity.getLongValue("suid"));
            int specialid = entity
                    .getInt("specialid");
            String globalId = entity
                    .getStringValue("global_id");
            // When global_id is present specialid isn't put in the bundle at all, so the detail
            // page receives only one of the two ids.
            if (!TextUtils
                    .isEmpty(globalId)) {
                bundle.putString(
                        "global_collection_id",
                        globalId);
            } else {
                

                bundle.putInt(
                        "specialid",
                        specialid);
            }
            bundle.putInt("list_type",
                          2);
            bundle.putBoolean(
                    "from_discovery",
                    true);
            bundle.putString(
                    "key_identifier",
                    "/我的消息/私信");
            bundle.putInt(
                    "source_id",
                    2047);
            if (isLongClick) {
                bundle.putBoolean("viewpager_framework_delegate_open_two_fragment",
                                  true);
            }
            FragmentLauncher.startFragmentWithOptions(SpecialDetailFragment.class, bundle, !isLongClick,
                                            false, false);
            
        } else {
            // The database lookup and possible update run on Schedulers.io(); the UI launch
            // happens on the main thread in the subscriber.
            Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Playlist>() {
                        @Override
                        public Playlist call(Object v) {
                            int mGlobalCollectionId = entity
                                    .getInt("specialid");
                            String globalId = entity
                                    .getStringValue("global_id");
                            boolean isGlobal =
                                    !TextUtils.isEmpty(globalId);
                            // With an empty global_id the lookup uses specialid as a string, for
                            // example specialid 12345 gives the id "12345" with isGlobal false.
                            String id = !isGlobal ? String
                                    .valueOf(mGlobalCollectionId) : globalId;
                            Playlist listEntity = KGPlayListDao
                                    .queryPlaylist(isGlobal, id);
                            if (listEntity != null) {
                                // The song count is taken from the playlist-song table before the
                                // fragment opens, so the list shows the stored number of songs.
                                listEntity.setSongCount(PlaylistSongDao.getSongCount(
                                        listEntity
                                                .getListId()));
                                // An edited playlist with a non-zero version and state 2 has its
                                // edited flag cleared, is written back, and a PlaylistChangedEvent
                                // is posted so other screens reload it.
                                if (listEntity.isEdited()) {
                                    if (listEntity.getVersion() !=
                                        0) {
                                        
                                        if (listEntity.getState() == 2) {
                                            listEntity.setEdited(false);
                                            KGPlayListDao
                                                    .updatePlaylist(listEntity);
                                            EventBus.getDefault()
                                                    .post(
                                                            new PlaylistChangedEvent());
                                            
                                        }
                                    }
                                }
                                
                            }
                            return listEntity;
                        }

                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Playlist>() {
                        @Override
                        public void call(Playlist playlist) {
                            openCloudList(playlist);
                        }
                        
                        private void openCloudList(Playlist listEntity) {
                            if (listEntity != null) {
                                FragmentLauncher.startFragment(MyCloudMusicListFragment.class, PlaylistActions.buildPlaylistBundle(listEntity));
                            }
                        }
                        
                    },
                             new Action1<Throwable>() {
                                 @Override
                                 public void call(Throwable throwable) {
                                     logError(throwable);
                                 }
                
                                 private void logError(Throwable throwable) {
                                     if (DebugLog.isDebug) {
                                         throwable.printStackTrace();
                                     }
                                 }
                             });
            
            
        }
    }

    /**
     * A push-content trace is sent when the entity enables tracing. If the sender's extra songinfo
     * has a positive album_audio_id, that album is played and nothing else happens; otherwise the
     * album detail opens only when the message has an albumid.
     */
    private void openAlbum(RevenueChatMsgEntity entity) {
        if (entity.traceEnabled) {
            BackgroundServiceUtil.trace(new EasyTraceTask(activity,
                                                          EasyTraceEvent.PUSH_CONTENT_CLICK));
        }
        if (entity.senderInfo != null && entity.senderInfo.extra != null) {
            if (entity.senderInfo.extra.optJSONObject("songinfo") != null) {
                if (NumberParser2.parseLong(
                        entity.senderInfo.extra.optJSONObject(
                                "songinfo")
                                .optString("album_audio_id")) >
                    0) {
                    
                    CommentUtils.playAlbumFromJson(entity.senderInfo.extra.optJSONObject("songinfo"), "新专上线私信");
                    return;
                }
            }
        }
        
        Bundle albumBundle = new Bundle();
        // -1 marks a missing albumid, in which case nothing opens.
        int albumid = entity.getIntOrDefault("albumid", -1);
        if (albumid != -1) {
            albumBundle.putInt("albumid", albumid);
            albumBundle.putInt("funnel_source_id", 2014);
            FragmentLauncher.startFragment(AlbumDetailFragment.class, albumBundle);
        }
    }

    /**
     * Does nothing when the hash is empty. Otherwise it builds an MV with the message's name set
     * as genre, the hash as singer name and the display name as song name, then starts the batch
     * downloader at position 0.
     */
    private void openMv(RevenueChatMsgEntity entity) {
        if (entity.traceEnabled) {
            BackgroundServiceUtil.trace(new EasyTraceTask(activity,
                                                          EasyTraceEvent.PUSH_CONTENT_CLICK));
        }
        
        String hash = entity.getStringValue("hash");
        String name = entity.getStringValue("name");
        if (!TextUtils.isEmpty(hash)) {
            MV mv = new MV("");
            mv.setGenre(name);
            mv.setSingerName(hash);
            mv.setSourceNameValue("消息中心/歌手消息");
            mv.setSongName(entity.displayName);
            new MvBatchDownloader(fragment)
                    .start(mv, 0);
            
        }
    }

    /**
     * Opens the message's vipurl through the VIP jump helper when present, otherwise the VIP
     * center; both paths use source id 2053.
     */
    private void openVip(RevenueChatMsgEntity entity) {
        String url = entity.getStringValue("vipurl");
        if (!TextUtils.isEmpty(url)) {
            VipJumpUtils.create().setIntent(new Intent(activity,
                                               VIPInfoFragment.class)).setFrom(1)
                    .setUrl(url).setSourceId(2053).start(activity);
        } else {
            NavigationMoreUtils.openVipCenter(activity, 2053);
        }
    }

    /**
     * PC rooms are entered by room id only, while mobile rooms also pass the user id read from the
     * message; both use the message-chat source.
     */
    private void openLiveRoom(RevenueChatMsgEntity entity, boolean isMobile) {
        long userId = entity.getLongValue("kugouid");
        int roomId = entity.getInt("roomid");
        Source source = Source.TING_MSG_CHAT;
        if (!isMobile) {//pc
            RoomEnterUtil
                    .enterPcRoom(fragment.getContext(),
                                 String.valueOf(roomId),
                                 source);
        } else {//手机
            LiveRoomEnterBuilder
                    .obtain()
                    .setRoomIdFromInt(roomId)
                    .setKugouId(userId)
                    .setLiveRoomType(LiveRoomType.MOBILE)
                    .enter(fragment.getContext());
        }
    }

    /**
     * Message type 0 opens the mini-game page in rank mode, 2 opens it with intent_type 2, and 4
     * either opens the interacting user's game profile (when interact is 1) or the page with
     * intent_type 4. Any other type does nothing.
     */
    private void openMgr(RevenueChatMsgEntity entity) {
        if (entity.getInt("type") == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("rankActivity",
                              true);
            FragmentLauncher.startFragmentWithOptions(MgrFragment.class, bundle, true,
                                            false, true);
        }
        
        else if (entity.getInt("type") == 4) {
            if (entity.interact == 1) {
                MgrFragment
                        .openGameLife(fragment.getContext(),
                                      String.valueOf(
                                              entity.interactUserId),
                                      "", entity.iconUrl);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("intent_type",
                              4);
                FragmentLauncher.startFragmentWithOptions(MgrFragment.class,
                                                bundle, true, false, true);
            }
        } else if (entity.getInt("type") == 2) {
            Bundle bundle = new Bundle();
            bundle.putInt("intent_type",
                          2);
            FragmentLauncher.startFragmentWithOptions(MgrFragment.class,
                                            bundle, true, false, true);
        }
    }

    /**
     * The ringtone page is loaded by class name through reflection, so this adapter has no
     * compile-time reference to it.
     */
    private static final String RINGTONE_MAIN_CLASS = "com.zaltatro.ringtone.fragment.KGRingtoneMainFragment";

    /**
     * Reports whether the ringtone module could be loaded ("2" when loadModule succeeds, "1"
     * otherwise) and then launches the page regardless. If the class can't be found, the module
     * mark set just before is cleared and the exception is logged.
     */
    private void openRingtone() {
        if (CrashReporter.getInstance(KGCommonApplication.getContext()).loadModule(ModuleInfo.RINGTONE)) {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "2");
        } else {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "1");
        }
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.RINGTONE);
            FragmentLauncher.startFragment((Class) Class.forName(RINGTONE_MAIN_CLASS),
                                            null);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
            DebugLog.printException(e);
        }
    }

    /**
     * Opens the assets page for the user id read from preferences at tap time.
     */
    private void openAssets() {
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(UserPrefs.getValidUserId()));
        FragmentLauncher.startFragment(MyAssetMainFragment.class, bundle);
    }

    /**
     * Opens a fixed web page in the in-app web fragment.
     */
    private void openHardwareEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("web_url",
                         "http://huodong.example/2015/html/hardware/hardware.html");
        bundle.putString("web_title",
                         "");
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }

    /**
     * Opens the album concert page from whichever fragment is current; the local bundle isn't
     * passed anywhere.
     */
    private void openNavigation() {
        Bundle bundle = new Bundle();
        NavigationUtils.openAlbumConcert(FragmentLauncher.getCurrentFragment()
                                         , null);
    }

    /**
     * Requests the opposite of the current auto-sort authorization: auth_status 0 sends 1, and any
     * other non-negative status sends 0. For example, status 1 sends 0. A missing status (-1)
     * returns without a request or trace.
     */
    private void requestAutoSort(RevenueChatMsgEntity entity) {
        final int authStatus = entity.getIntOrDefault("auth_status", -1);
        if (authStatus < 0) {
            return;
        }
        // One trace is built up front and reported exactly once, either from the result callback
        // or from the error callback.
        final EasyTraceTask trace = new EasyTraceTask(StatisticsKeys.AUTO_SORT_AUTH);
        trace.setFt(authStatus == 1 ? "已授权自动调序" : "授权自动排序");
        trace.setSvar1(authStatus == 1 ? "" : "");
        
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io()).map(
                new Func1<Object, PlaylistAuthApi.AuthResponse>() {
                    @Override
                    public PlaylistAuthApi.AuthResponse call(Object v) {
                        // The network request runs on Schedulers.io(); the trace is completed on
                        // the main thread.
                        int auth = authStatus ==
                                   0 ? 1
                                     : 0;
                        
                        return new PlaylistAuthApi().requestSpecialAuth(auth,
                                                                        2);
                    }
                    
                })
                .observeOn(AndroidSchedulers
                           .mainThread())
                .subscribe(new Action1<PlaylistAuthApi.AuthResponse>() {
                       @Override
                       public void call(PlaylistAuthApi.AuthResponse authResponse) {
                           handleAuthResult(authResponse);
                       }
                       
                       private void handleAuthResult(
                               PlaylistAuthApi.AuthResponse authResponse) {
                           if (DebugLog.isEnabled()) {
                               DebugLog.d("", (authResponse == null ? ""
                                                                    :
                                               authResponse
                                                       .getRawBody()));
                           }
                           // The result field depends on whether a response arrived with status 1.
                           trace.setFs(authResponse != null &&
                                       authResponse.getStatus() ==
                                       1 ? "" : "");
                           StatisticsReporter.report(trace);
                       }
                       
                   },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleAuthError(throwable);
                    }
                    
                    // Network or parse failures still report the trace so the attempt is counted.
                    private void handleAuthError(Throwable throwable) {
                        trace.setFs("");
                        StatisticsReporter.report(trace);
                    }
                    
                });
        
    }

    /**
     * 推送消息-专辑推文跳转逻辑
     */
    public static void openArticleJump(RevenueChatMsgEntity entity) {
        // Returns early when the network or OS check fails, or when there is no extra JSON. Then
        // jump_type 1 opens the album article, 2 the drafts, 3 the H5 url in the album content
        // page, and 4 the topic page only when both topic id and name are present; other values
        // are ignored and malformed JSON is printed.
        if (!NavigationUtils.checkNetworkAndOsReady(FragmentLauncher.getCurrentFragment())) {
            return;
        }

        String extra = entity.extraJson;
        if (extra == null || TextUtils.isEmpty(extra)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(extra);
            int jumpType = object.optInt("jump_type");
            String url = object.optString("url");
            String articleId = object.optString("article_id");
            String topicId = object.optString("topic_id");
            String topicName = object.optString("topic_name");
            switch (jumpType) {
                case 1://专辑推文
                    // Routes through openAlbumComment, which repeats the network checks and
                    // ignores an empty article id.
                    openAlbumComment(articleId, false, "");
                    break;
                case 2://草稿箱
                    FragmentLauncher.startFragment(AlbumContentDraftFragment.class, null);
                    break;
                case 3://h5
                    Bundle bundle = new Bundle();
                    bundle.putString("key_url", url);
                    bundle.putString("key_source", "");
                    FragmentLauncher.startFragment(AlbumContentMainFragment.class, bundle);
                    break;
                case 4://话题id
                    if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicName)) {
                        AlbumContentAggregatedBaseFragment.launchWithTrace(FragmentLauncher.getCurrentFragment(),
                                                                   6,
                                                                   topicId, topicName, "");
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing for a null entity or an empty topic field; otherwise it opens the topic page
     * for that topic from the host fragment.
     */
    public void openTopic(RevenueChatMsgEntity entity) {
        if (entity == null) {
            return;
        }
        String topic = entity.getStringValue("topic");
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        NavigationUtils.startTopicMainFragment(fragment, "", topic, "", "", "", "");
    }

    /**
     * Returns true and shows an upgrade toast only for entries of type "video"; a null entry or
     * any other type returns false, so callers can go on with their normal handling.
     */
    public static boolean showVideoUpgradeTip(
            UserCenterMusicPhotoInfoEntity.DataBean.ListBean songEntity) {
        if (songEntity == null) {
            return false;
        }

        if (!"video".equals(songEntity.getType())) {
            return false;
        }

        ToastUtils.show(KGApplication.getContext(),
                     "视频内容需升级版本后查看");
        return true;
    }

    /**
     * 跳转到专辑作品详情页，处理了草稿箱的情况
     *
     * @param articleId 专辑文章id
     * @param worksType 草稿为2
     */
    public static void openAlbumContent(String articleId, int worksType, String outsourcefrom) {

        // Runs the same two checks as openAlbumComment, then sends drafts (works type 2) to the
        // drafts page and everything else to the album content detail page.
        if (!NavigationUtils.checkNetworkAndOsReady(FragmentLauncher.getCurrentFragment())) {
            return;
        }
        Activity activity = FragmentLauncher.getCurrentFragment()
                .getActivity();
        if (!DisplayUtils.checkNetwork(activity, false)) {
            return;
        }

        if (worksType == 2) {
            FragmentLauncher.startFragment(AlbumContentDraftFragment.class, null);
        } else {
            openAlbumComment(articleId, false, outsourcefrom);
        }

    }

    /**
     * @param articleId   专辑文章id
     * @param showComment 是否跳转到评论tab
     */
    public static void openAlbumComment(String articleId, boolean showComment, String outSourceFrom) {
        // The current fragment supplies both the OS check and the activity used for the network
        // check, so one must be showing when this is called.
        if (!NavigationUtils.checkNetworkAndOsReady(FragmentLauncher.getCurrentFragment())) {
            return;
        }
        Activity activity = FragmentLauncher.getCurrentFragment()
                .getActivity();
        if (!DisplayUtils.checkNetwork(activity, false)) {
            return;
        }

        // An empty or null article id returns silently after the checks have passed.
        if (articleId == null || TextUtils.isEmpty(articleId)) {
            return;
        }

        Bundle bundle = new Bundle();
        AlbumContentEntity entity = new AlbumContentEntity();
        entity.setArticleId(articleId);
        // The detail page is marked as opened from outside unless the current fragment is already
        // the album content main page.
        if (!(FragmentLauncher.getCurrentFragment() instanceof AlbumContentMainFragment)) {
            bundle.putBoolean("key_from_outside", true);
        }
        bundle.putString("key_source", outSourceFrom);
        bundle.putSerializable("album_comment_data", entity);
        bundle.putBoolean("album_comment_show", showComment);
        bundle.putBoolean("can_scroll", false);
        if (DebugLog.isDebug) {
            DebugLog.log("dev-log-musicpic", "showComment:" + showComment);
        }
        FragmentLauncher.startFragment(AlbumContentDetailMainFragment.class, bundle);
    }

    /**
     * The raw message is logged in debug builds, and the upgrade toast is shown in every build.
     */
    private void onJumpUnsupported(RevenueChatMsgEntity entity) {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "onJumpUnSupport:" + entity.message);
        }
        ToastUtils.showText(KGCommonApplication.getContext(),
                     "当前版本暂不支持此消息，请升级后查看。");
    }

    /**
     * Registered on the name layout, the card root, the special layout and the item row, except
     * where bindSongCard has replaced it; tracking failures are ignored before the tap is
     * dispatched.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable localThrowable) {
        }
        onMessageClick(v);
    }

    /**
     * Holds every view of a revenue message row, looked up once per row view and reused across
     * binds.
     */
    public static class ViewHolder
            extends BaseMessageAdapter.ViewHolder {
        
        public TextView content, subContent;

        public ImageView avatar;

        public LinearLayout nameLayout;
        public TextView nameText;
        public KGRressedBlackTransLinearLayout blackLayout;

        public View rootLayout;
        public View iconLayout;
        public KGShadowImageView icon;
        public ImageButton playButton;
        public TextView title, subtitle;
        public RelativeLayout extraLayout;
        public ImageView extraImage;
        public ImageView extraIcon;
        public TextView extraText;
        
        public ViewHolder(View contentView) {
            super(contentView);
            
            content = (TextView) contentView.findViewById(R.id.j2k);
            // LinkMovementMethod is what lets the ClickableSpans built by buildHighlightText
            // receive taps inside the text.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setClickable(true);

            avatar = (ImageView) contentView.findViewById(R.id.j2l);
            subContent = (TextView) contentView.findViewById(R.id.gs1);
            subContent.setMovementMethod(LinkMovementMethod.getInstance());
            subContent.setClickable(true);

            nameText = (TextView) contentView.findViewById(R.id.j2u);
            nameLayout = (LinearLayout) contentView.findViewById(R.id.j2t);
            blackLayout = (KGRressedBlackTransLinearLayout) contentView.findViewById(R.id.grw);
            
            // The card root's view id is the same resource id that setViewTag uses as its tag key.
            rootLayout = contentView.findViewById(R.id.gs2);
            iconLayout = contentView.findViewById(R.id.j2m);
            // The icon and the play button are looked up inside iconLayout instead of the whole
            // row.
            icon = (KGShadowImageView) iconLayout.findViewById(R.id.gs3);
            playButton = (ImageButton) iconLayout.findViewById(R.id.j2n);
            title = (TextView) contentView.findViewById(R.id.gs4);
            subtitle = (TextView) contentView.findViewById(R.id.gs5);
            
            extraLayout = (RelativeLayout) contentView.findViewById(R.id.j2p);
            extraImage = (ImageView) contentView.findViewById(R.id.j2q);
            extraIcon = (ImageView) contentView.findViewById(R.id.j2o);
            extraText = (TextView) contentView.findViewById(R.id.j2s);
        }
        
    }
    
}
