package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.android.app.tabting.feed.model.ShortVideoModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.protocol.DkShortVideoProtocolHelper;
import com.zaltatro.android.app.tabting.x.feed.data.response.TingTabResponse;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.GainCommand;
import com.zaltatro.fanxing.entity.OpusInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "short_video" module of the listen tab: pages of short videos (opus). The command's gain is
 * the page asked for; a page that says more follow moves the next request on by one.
 */
public class OpusPageLoader extends PageLoader<OpusInfo, GainCommand, TingTabResponse> {
    /** Short videos per card. */
    private static final int CARD_SIZE = 6;

    private final DkShortVideoProtocolHelper protocolHelper = new DkShortVideoProtocolHelper();
    /**
     * The page the next request asks for; static, as the module is one for the app and the short
     * video player pages on from it.
     */
    public static int pageIndex = 1;

    @Override
    public JSONObject buildJson(PlayQueueState queueState, boolean order, QueueItem queueItem) {
        if (queueState == null) {
            return null;
        }
        GainCommand command = new GainCommand();
        command.setGain(order ? 1 : pageIndex);
        command.setLevel(queueState.maxSize).setPriority(queueState.retryCount);
        if (!command.isValidType()) {
            return null;
        }
        JSONObject result = protocolHelper.getRequestJson(command.getGain());
        if (result != null) {
            queueState.putCommand("short_video", command);
        }
        return result;
    }

    @Override
    public void onResponse(PlayQueueState queueState, GainCommand command, TingTabResponse response) {
        if (command == null || !command.isValidType() || queueState == null) {
            return;
        }
        protocolHelper.handleResponse(queueState.maxSize, response);
    }

    @Override
    public boolean applyResponse(GainCommand command, TingTabResponse response, int mode, int index) {
        if (response == null || response.tingTabInfo == null) {
            return false;
        }
        List<OpusInfo> opus = response.tingTabInfo.getOpusList();
        if (opus == null) {
            return false;
        }
        // Refreshes (1, 4) put the new page on top, loads of more pages (2, 7, 8) after, a full
        // reload (5, 6) replaces everything.
        if (mode == 1 || mode == 4) {
            insertItems(0, opus);
        } else if (mode == 2 || mode == 7 || mode == 8) {
            addItems(opus);
        } else if (mode == 5 || mode == 6) {
            replaceItems(opus);
        }
        pageIndex = command.getGain();
        if (response.tingTabInfo.isHasNext() && !opus.isEmpty()) {
            pageIndex++;
        }
        return true;
    }

    /** One card with the next CARD_SIZE short videos; null when none are left. */
    @Override
    public TabModel createResult(int mode, QueueItem queueItem) {
        if (queueItem == null || position < 0 || position >= items.size()) {
            return null;
        }
        int last = Math.min(position + CARD_SIZE, items.size());
        List<OpusInfo> opus = new ArrayList<>(items.subList(position, last));
        position = last;
        ShortVideoModel model = new ShortVideoModel();
        model.opusList = opus;
        model.setSortIndex(getBasePage());
        model.setLoader(queueItem);
        addNewItems(opus);
        return model;
    }

    @Override
    public void clearItems() {
        super.clearItems();
        pageIndex = 1;
    }
}
