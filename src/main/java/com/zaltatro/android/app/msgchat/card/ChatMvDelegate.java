/*
 * Renders a chat message that carries a video card and starts its playback. Creating a row
 * inflates the common chat item and fills its content area with the card layout. Binding parses
 * the message into a CCVideoInfo, lays out the cover images, song name and singer, and stores the
 * message on the content view. A click reparses that message and hands it to playMvVideo.
 * playMvVideo runs a chain of checks, shows the static shared loading dialog, runs
 * FeeChecker.check on an IO thread, and back on the main thread either opens the play page or
 * shows a toast, hiding the dialog on every path that showed it.
 */
package com.zaltatro.android.app.msgchat.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.CCVideoInfo;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.content.CcVideoInfoParser;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.chatui.delegate.ChatItemDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.MsgItemDelegate;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.shortvideo.util.SvDialogUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for every card's content view; each clicked view's tagKey tag
 * supplies the message to play.
 */
public class ChatMvDelegate extends ChatItemDelegate implements View.OnClickListener{

    /**
     * Supplies the drawable resources and the activity that playback is launched from.
     */
    private DelegateFragment fragment;


    public ChatMvDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
        this.fragment = fragment;
    }


    /**
     * Builds the shared chat item first, then fills its content container with the card layout and
     * a card background; the item layout must contain the container id, or the cast and calls on
     * it fail.
     */
    public View createChatView(LayoutInflater inflater, ChatMsgEntityForUI data) {

        View view = inflateChatView(inflater, data);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.b2d);
        content.setBackground(fragment.getResources().getDrawable(R.drawable.aus));
        inflater.inflate(R.layout.a8k, content);
        return view;
    }

    @Override
    public MsgItemDelegate.ViewHolder createViewHolder(View viewContent) {
        // The holder is cached in the view's tag, so a recycled view skips the lookups, and the
        // click listener is attached only once, when the holder is first created.
        MvViewHolder holder = (MvViewHolder) viewContent.getTag();
        if (holder == null) {
            holder = new MvViewHolder(viewContent);
            holder.contentView.setOnClickListener(this);
            viewContent.setTag(holder);
        }

        return holder;
    }

    /**
     * Runs the base bind first, then the adapter's avatar handling, then fills the card from a
     * freshly parsed CCVideoInfo.
     */
    public void bindMvMessage(MsgItemDelegate.ViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
        super.bindMsgView(viewHolder, data, position);
        CcVideoInfoParser parser = new CcVideoInfoParser(data.message);
        final MvViewHolder holder = (MvViewHolder) viewHolder;
        // An OutOfMemoryError while handling the avatar is caught and printed, so the covers and
        // text are still bound.
        try {
            adapter.onImageClick(holder.avatarView, data);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        CCVideoInfo videoInfo = parser.getVideoInfo();
        List<String> covers = videoInfo.covers;
        // Old covers are always cleared; new ones are added only when the list is non-empty. Each
        // ImageView has width WRAP_CONTENT, height MATCH_PARENT and weight 1, so the covers split
        // the width evenly; with 3 covers, each gets a third.
        holder.coverLayout.removeAllViews();
        if (covers != null && covers.size() > 0) {
            for (int i = 0; i < covers.size(); i++) {
                String link = covers.get(i);
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -1);
                lp.weight = 1;
                holder.coverLayout.addView(iv, lp);
                com.bumptech.glide.Glide.with(context)
                        .load(link).into(iv);
            }
        }
        // Empty fields are set to GONE rather than left alone, so a recycled row never shows the
        // previous message's song name or singer.
        if (!TextUtils.isEmpty(videoInfo.songName)) {
            holder.songNameText.setText(videoInfo.songName);
            holder.songNameText.setVisibility(View.VISIBLE);
        } else {
            holder.songNameText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(videoInfo.singer)) {
            holder.singerText.setText(videoInfo.singer);
            holder.singerText.setVisibility(View.VISIBLE);
        } else {
            holder.singerText.setVisibility(View.GONE);
        }

        // playMv reads the message back from this tag, so it must be set on every bind or a click
        // plays whatever message was bound to the row before.
        holder.contentView.setTag(tagKey, data);
    }

    /**
     * Each of the three base entry points casts to ChatMsgEntityForUI and funnels into the same
     * create or bind path; any other type throws ClassCastException.
     */
    @Override
    public View createItemView(LayoutInflater inflater, Object data) {
        return createChatView(inflater, (ChatMsgEntityForUI) data);
    }

    @Override
    public void bindMsgView(MsgItemDelegate.ViewHolder viewHolder, MsgEntityBaseForUI data, int position) {
        bindMvMessage(viewHolder, (ChatMsgEntityForUI) data, position);
    }

    @Override
    public void bindView(MsgItemDelegate.ViewHolder viewHolder, Object data, int position) {
        bindMvMessage(viewHolder, (ChatMsgEntityForUI) data, position);
    }

    /**
     * Adds the cover row and the two text views to the base chat holder's views; the fields are
     * filled once, when the holder is created.
     */
    private static class MvViewHolder extends ChatItemDelegate.ChatViewHolder {

        LinearLayout coverLayout;
        TextView songNameText;
        TextView singerText;

        public MvViewHolder(View itemView) {
            super(itemView);

            coverLayout = (LinearLayout) itemView.findViewById(R.id.gvh);
            songNameText = (TextView) itemView.findViewById(R.id.gvi);
            singerText = (TextView) itemView.findViewById(R.id.gvj);
        }
    }


    /**
     * Parses the message again instead of reusing the bind result; mixId arrives as a string and
     * is parsed into the long that the fee check takes.
     */
    public void playMv(View view) {
        ChatMsgEntityForUI data = (ChatMsgEntityForUI) view.getTag(tagKey);

        CCVideoInfo videoInfo = new CcVideoInfoParser(data.message).getVideoInfo();

        long songId = Long.parseLong(videoInfo.mixId);
        playMvVideo(fragment.getActivity(), videoInfo.lvidstr, videoInfo.firstVideoId,
                videoInfo.singer, videoInfo.songName, videoInfo.songhash, songId);

    }


    /**
     * Each precondition that fails shows feedback and returns before the loading dialog appears,
     * so those early exits have no dialog to hide.
     */
    public static void playMvVideo(final Activity activity, final String lvidStr, final String firstVideoId,
                                   final String singer, final String songName, final String songHash, final long mixId) {
        if (!DisplayUtil.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, "未找到可用的网络连接");
            return;
        }

        // When the user is offline, the offline dialog is shown only if the activity is not
        // finishing; the method returns in both cases.
        if (!UserPrefs.isOnline()) {
            if (!activity.isFinishing()) {
                FanxingUtils.showOfflineDialog(activity);
            }
            return;
        }

        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            ToastUtils.show(activity, "该模式暂不支持播放竖屏MV");
            return;
        }

        if (!SvModeUtils.isSupportSvMode()) {
            ToastUtils.show(activity, "当前系统暂不支持播放，请升级到高版本系统");
            return;
        }

        setLoadingVisible(activity, true);

        // The 1 only triggers the chain and is ignored; map runs the fee check on the IO
        // scheduler, and the result is delivered on the main thread.
        Observable.just(1).map(new Func1<Integer, FeeChecker.FeeCheckResult>() {
            @Override
            public FeeChecker.FeeCheckResult call(Integer integer) {
                FeeChecker.FeeCheckResult playInfo = FeeChecker.check(singer, songName, songHash, mixId);
                return playInfo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeeChecker.FeeCheckResult>() {
                    @Override
                    public void call(FeeChecker.FeeCheckResult playInfo) {

                        if (playInfo.isSuccess()) {
                            if (playInfo.canPlay()) {
                                startPlayPage(activity, buildPlayArgs(lvidStr, firstVideoId, playInfo.getSong()));
                            } else {
                                ToastUtils.show(activity, "因版权所限，非乐享VIP用户无法观看");
                            }
                        } else {
                            ToastUtils.show(activity, "播放竖屏MV失败");
                        }

                        setLoadingVisible(activity, false);
                    }
                }, new SimpleErrorAction() {
                    @Override
                    public void call(Throwable error) {
                        super.call(error);
                        ToastUtils.show(activity, "播放竖屏MV失败");
                        setLoadingVisible(activity, false);
                    }
                });

    }


    /**
     * Besides packing the extras, this sets the play source in PlayerSettings as a side effect,
     * before the activity is started.
     */
    private static Bundle buildPlayArgs(String lvidStr, String firstVideoId, KGSong song) {
        Bundle bundle = new Bundle();
        bundle.putString("vstr_id", lvidStr);
        bundle.putString("firstVideoId", firstVideoId);
        bundle.putParcelable("song", song);

        PlayerSettings.setCcPlaySource(11);
        return bundle;
    }

    /**
     * There is one dialog shared by all callers. It is created from the first non-finishing
     * activity passed in and reused until it is hidden.
     */
    private static Dialog loadingDialog;

    /**
     * 设置对话框是否显示
     */
    public static void setLoadingVisible(Activity activity, boolean isShow) {
        // The dialog is created lazily; if none exists and the activity is finishing, no dialog is
        // made and the call does nothing.
        if (loadingDialog == null && !activity.isFinishing()) {
            loadingDialog = SvDialogUtil.createLoadingDialog(activity);
        }

        if (loadingDialog == null) {
            return;
        }

        // Showing twice does not show it twice. Hiding dismisses it and drops the reference, so
        // the next show builds a new dialog from that call's activity.
        if (isShow) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * The activity class is looked up by name at runtime; a lookup or start failure is caught,
     * printed and turned into the failure toast.
     */
    private static void startPlayPage(Context context, Bundle args) {
        try {
            Class<?> mediaActivityClass = Class.forName("com.zaltatro.android.app.MediaActivity");
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target activity in the
            // task come forward and clears the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.zaltatro.android.show_playpage");
            intent.setClass(context, mediaActivityClass);
            if (args != null) {
                intent.putExtras(args);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "播放竖屏MV失败");
        }

    }

    @Override
    public void onClick(View v) {
            // A failure in click collection is swallowed, so playback still starts.
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable re) {}

        playMv(v);
    }

}
