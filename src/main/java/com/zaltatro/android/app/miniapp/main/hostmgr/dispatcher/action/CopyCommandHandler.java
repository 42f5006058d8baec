/*
 * Turns mini-app commands into host broadcasts and replies to the caller through its callback.
 * Most commands go through handleAsyncMessage: it copies fields from the Bundle into an Intent
 * with a fixed action, sends it, and replies success (what = 1) at once. Command 100003 works in
 * two phases: song batches collect in pendingSongs until a call with a sheet detail sends them all
 * as JSON and clears the cache. Command 100010 shows a CollectDialog and replies only when it
 * closes, adding whether its agree box was ticked. The dialog and dialogCallback fields link
 * showCopyDialog to finishCopy.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.widget.CollectDialog;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

/**
 * 描述: 处理复制的指令
 */
public class CopyCommandHandler extends MessageDispatcher2 {
    /**
     * Dialog currently open for command 100010; finishCopy reads its agree state and then sets it
     * back to null.
     */
    private CollectDialog dialog;

    /**
     * Callback of the open dialog, kept so that a newer 100010 can answer this one before
     * replacing it.
     */
    private MiniAppCallback dialogCallback;

    /**
     * Stays null between sheet submissions; it is created on the first batch that has no sheet
     * detail.
     */
    private ArrayList<Object> pendingSongs;  // 缓存待提交的歌单歌曲

    @Override
    public int[] getHandledIds() {
        // Commands 100001 to 100010 are routed to this handler; 100009 is handled in handleMessage,
        // the rest in handleAsyncMessage.
        return new int[]{
                100001,
                100002,
                100003,
                100004,
                100005,
                100006,
                100007,
                100008,
                100009,
                100010
        };
    }

    /**
     * No command has a synchronous query answer; every call returns null.
     */
    @Override
    public Message handleQuery(int cmd, Bundle args) {

        return null;
    }

    /**
     * Only 100009 has an effect: the "lists" sub-bundle is forwarded to the play-queue insert
     * broadcast, flagged as a copied list. No reply message is returned for any command.
     */
    @Override
    public Message handleMessage(int cmd, Bundle in) {
        if (cmd == 100009) {
            if (in != null) {
                Intent intent = new Intent("com.zaltatro.android.action.action_mini_app_insert_play_queue");
                intent.putExtra("is_copy_list", true);
                intent.putExtra("music_list_data", in.getBundle("lists"));
                BroadcastHelper.send(intent);
            }
            return null;
        }

        return null;
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback callBack, int cmd, Bundle in) {
        switch (cmd) {
            case 100001:
                // In every case except 100010, a null Bundle means no broadcast and no reply to
                // the caller.
                if (in != null) {
                    String all = in.getString("all");
                    Intent intent = new Intent("com.zaltatro.android.action.action_mini_collect_music");
                    intent.putExtra("all", all);
                    BroadcastHelper.send(intent);

                    replyResult(callBack, true);
                }
                break;
            case 100002:
                if (in != null) {
                    String album_audio_id = in.getString("album_audio_id");
                    String hash = in.getString("hash");
                    Intent intent = new Intent("com.zaltatro.android.action.action_mini_uncollect_music");
                    intent.putExtra("album_audio_id", album_audio_id);
                    intent.putExtra("hash", hash);
                    BroadcastHelper.send(intent);

                    replyResult(callBack, true);
                }
                break;
            case 100003:
                if (in != null) {
                    String playlist_id = in.getString("sheet_detail");

                    // Example: call A has an empty sheet_detail and songs [a, b], and call B has
                    // an empty sheet_detail and song [c]. Both are only cached and get no reply.
                    // Call C has sheet_detail "X", so it broadcasts "X" with the JSON of [a, b,
                    // c], replies success and empties the cache.
                    if (TextUtils.isEmpty(playlist_id)) {
                        // 没有歌单详情时，先缓存本次传来的歌曲
                        if (pendingSongs == null) {
                            pendingSongs = new ArrayList<>(); // 初始化存储列表
                        }
                        pendingSongs.addAll((ArrayList<Object>) in.getSerializable("sheet_song_list")); // 存储歌单歌曲列表
                    } else {
                        // 有歌单详情时发送收藏歌单广播
                        Intent intent = new Intent("com.zaltatro.android.action.action_mini_collect_music_sheet");
                        intent.putExtra("sheet_detail", playlist_id);

                        // 附带之前缓存的所有歌曲
                        intent.putExtra("sheet_song_list", new Gson().toJson(pendingSongs));

                        BroadcastHelper.send(intent);

                        // 返回 回调
                        replyResult(callBack, true);
                        // Resetting here means the next sheet starts with no songs from this one.
                        pendingSongs = null;
                    }
                }

                break;
            case 100004:
                if (in != null) {
                    String global_collection_id = in.getString("global_collection_id");
                    Intent intent = new Intent("com.zaltatro.android.action.action_mini_uncollect_music_sheet");
                    intent.putExtra("global_collection_id", global_collection_id);
                    BroadcastHelper.send(intent);

                    replyResult(callBack, true);
                }
                break;
            case 100005:
                if (in != null) {
                    Intent intent = new Intent("com.zaltatro.android.action.action_mini_collect_album");
                    intent.putExtra("album_detail", in.getString("album_detail"));
                    intent.putExtra("album_song_list", in.getString("album_song_list"));
                    BroadcastHelper.send(intent);

                    replyResult(callBack, true);
                }

                break;
            case 100006:
                if (in != null) {
                    // Bundle.getInt returns 0 when album_id is missing, so 0 is broadcast in that
                    // case.
                    int album_id = in.getInt("album_id");
                    Intent intent = new Intent("com.zaltatro.android.action.action_mini_uncollect_album");
                    intent.putExtra("album_id", album_id);
                    BroadcastHelper.send(intent);

                    replyResult(callBack, true);
                }
                break;
            case 100007:
                if (in != null) {
                    String all = in.getString("all");
                    Intent intent = new Intent("com.zaltatro.android.action.action_mini_collect_mv");
                    intent.putExtra("all", all);
                    BroadcastHelper.send(intent);

                    replyResult(callBack, true);
                }
                break;
            case 100008:
                if (in != null) {
                    // A missing mv_id is read as 0 as well.
                    int mv_id = in.getInt("mv_id");
                    Intent intent = new Intent("com.zaltatro.android.action.action_mini_uncollect_mv");
                    intent.putExtra("mv_id", mv_id);
                    BroadcastHelper.send(intent);

                    replyResult(callBack, true);
                }
                break;
            case 100010:
                // This branch has no null check on the Bundle, unlike the others; showCopyDialog
                // reads from it directly.
                showCopyDialog(in, callBack);
                break;
            default:
                break;
        }
    }

    /**
     * what 1 means success and 2 means failure; CopyDialogManager tests what == 1 on its 100010
     * reply. A RemoteException is only printed, so a gone caller does not stop the handler.
     */
    private void replyResult(MiniAppCallback callBack, boolean res) {
        Message msg = Message.obtain();
        msg.what = res ? 1 : 2;
        try {
            callBack.handleMsg(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same codes as replyResult, with the Bundle attached as the message data; finishCopy uses it
     * to carry the agree flag.
     */
    private void replyResultWithBundle(MiniAppCallback callBack, boolean res,Bundle bundle) {
        Message msg = Message.obtain();
        msg.what = res ? 1 : 2;
        msg.setData(bundle);
        try {
            callBack.handleMsg(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Async queries are ignored and get no reply.
     */
    @Override
    public void handleAsyncQuery(MiniAppCallback callBack, int cmd, Bundle in) {

    }

    private void showCopyDialog(Bundle in, MiniAppCallback callback) {
        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "showCopyDialog");
        }

        // The previous caller is answered with failure before its dialog is replaced. finishCopy
        // must run while dialog still points to the old one, so it reads that dialog's agree
        // state. The saved reference is needed because finishCopy sets dialog to null.
        if (dialog != null && dialog.isShowing()) {
            CollectDialog previous = dialog;
            finishCopy(dialogCallback, false);
            previous.dismiss();
        }

        String type = in.getString("copy_dialog_params_type");
        Context context = getContext();

        // Without a Context no dialog can be built, so the caller is answered with failure at
        // once.
        if(context == null){
            if (DebugLog.isDebug) {
                DebugLog.log("kg_miniapp", "showCopyDialog context = null");
            }

            finishCopy(callback, false);
            return;
        }

        // The dialog and its callback are stored together so that a later 100010 can answer this
        // caller.
        dialog = new CollectDialog(context);
        dialogCallback = callback;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        // copy_dialog_params_type selects the title, the body and the confirm hint.
        dialog.setTitleByType(type);
        dialog.setContentByType(type);
        dialog.updateConfirmHint(type);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            // Confirm replies success, Cancel replies failure; both use the callback captured for
            // this dialog.
            @Override
            public void onPositiveClick() {
                finishCopy(callback, true);
            }

            @Override
            public void onNegativeClick() {
                finishCopy(callback, false);
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    /**
     * Reads the agree state before clearing dialog. Clearing it means a later 100010 finds no open
     * dialog to answer.
     */
    private void finishCopy(MiniAppCallback callback, boolean res) {
        // 没有弹窗时（如获取不到 context）视为未勾选
        boolean isChecked = dialog != null && dialog.isAgreed();
        Bundle bundle = new Bundle();
        bundle.putBoolean("copy_dialog_params_check",isChecked);
        replyResultWithBundle(callback, res,bundle);
        dialog = null;
    }
}
