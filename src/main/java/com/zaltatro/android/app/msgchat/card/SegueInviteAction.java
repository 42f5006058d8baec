/*
 * Starts the duet join flow from a chat invite card. It reports the click, then builds a
 * PlayerBase from the invite's opus uid, the chat title and the adapter's avatar URL. It submits
 * KTV initialization to a background executor and navigates to the recording screen without
 * waiting for that task. The owning delegate supplies the fragment and adapter it reads.
 */
package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.chat.ChatSegueData;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.adapter.ChatMsgAdapter;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.helper.KtvEnterInitUtil;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;

import java.util.List;

class SegueInviteAction implements Action<List<String>> {
    final SegueInviteDelegate owner;
    final ChatSegueData data;

    SegueInviteAction(SegueInviteDelegate owner, ChatSegueData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onAction(List<String> list) {
        handleAction(list);
    }

    public void handleAction(List<String> list2) {
        StatisticsReporter.report(EasyTraceKeys.CLICK_SEGUE_JOIN);
        SegueProtocol.SegueInfo segueInfo = data.segue_info;
        // The click statistic is reported even when segue_info is null; in that case nothing else
        // happens.
        if (segueInfo == null) {
            return;
        }
        // The target id falls back to 0 when the host fragment is not a ChatFragment; the nickname
        // is likewise left unset.
        final long targetId = (owner.fragment instanceof ChatFragment) ? ((ChatFragment) owner.fragment).getTargetId() : 0L;
        final PlayerBase playerBase = new PlayerBase();
        playerBase.setPlayerId(segueInfo.opus_uid);
        if (owner.fragment instanceof ChatFragment) {
            playerBase.setNickname(((ChatFragment) owner.fragment).getChatTitle());
        }
        if (owner.adapter instanceof ChatMsgAdapter) {
            playerBase.setHeadImg(((ChatMsgAdapter) owner.adapter).getImageHelper().getAvatarUrl(false));
        }
        // Initialization runs on the background executor, while the navigation call below runs
        // right away on the calling thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KtvEnterInitUtil.initKtv(owner.fragment.getContext());
            }
        });
        NavigationUtils.openSegueOpusRecording(0, targetId, owner.fragment, segueInfo, playerBase, 0);
    }
}
