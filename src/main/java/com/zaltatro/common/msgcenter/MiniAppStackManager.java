package com.zaltatro.common.msgcenter;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;

/**
 * The main process's own listener of every new message, beside the callbacks registered by tag: a
 * module offers it through the router's services (RouterHolder), and MsgManager hands it each new
 * batch and each multi-conversation list.
 */
public interface MiniAppStackManager {

    void onNewMsgs(MsgEntity[] entities, boolean isHistory, int type);

    void onMultiList(MsgMultiListEntity entity);
}
