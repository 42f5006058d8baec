/*
 * Backs the chat screen's RecyclerView with the message list held by ChatMsgListManager, choosing
 * one holder class and layout per item type. RecyclerView calls getItemViewType, then
 * onCreateViewHolder with that type, then onBindViewHolder for the position. Binding hands each
 * holder a uuid, a timestamp and a payload. Most types pass their own data. Game-result items
 * (type 1) are first reshaped into a ChatMsgEntity so they can share the invite holder.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultMessage;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteGameEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.BaseMsgItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder.BaseMsgHolder;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder.ChatMsgHolder;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder.GiftMsgHolder;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder.InviteMessageViewHolder;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder.TextMessageViewHolder;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder.TextViewHolder;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder.TimeViewHolder;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.android.remix.R;

import java.util.List;

public class ChatMsgAdapter extends RecyclerView.Adapter {
    /**
     * Fetched once from the ChatMsgListManager singleton when the adapter is built and never
     * reassigned here. getItemCount, getItemViewType and bindViewHolder all index into this same
     * list.
     */
    private List<BaseMsgItem> messages = ChatMsgListManager.getInstance().getMsgList();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMsgHolder only returns BaseMsgHolder subclasses.
        bindViewHolder((BaseMsgHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMsgHolder(parent, viewType);
    }

    /**
     * Package-private, so only classes in this package can create the adapter.
     */
    ChatMsgAdapter() {}

    /**
     * Inflates with attachToRoot false, so RecyclerView attaches the view itself. The type value
     * comes from getItemViewType, which is the item's own getItemType.
     */
    public BaseMsgHolder createMsgHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            TextMessageViewHolder holder = new TextMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.byw, parent, false));
            return holder;
        } else if (viewType == 3) {
            TimeViewHolder holder = new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bz0, parent, false));
            return holder;
        } else if (viewType == 5) {
            TextViewHolder holder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.byz, parent, false));
            return holder;
        } else if (viewType == 4 || viewType == 1) {
            InviteMessageViewHolder holder = new InviteMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.byv, parent, false));
            // Only this holder type gets a reference back to the adapter.
            holder.setAdapter(this);
            return holder;
        } else if (viewType == 6) {
            ChatMsgHolder holder = new ChatMsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bxq, parent, false));
            return holder;
        } else if (viewType == 7) {
            GiftMsgHolder holder = new GiftMsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bys, parent, false));
            return holder;
        }
        // Any view type other than 1 to 7 fails here, before any binding happens.
        throw new UnsupportedOperationException("not support type: " + viewType);
    }

    public void bindViewHolder(BaseMsgHolder holder, int position) {
        int itemType = getItemViewType(position);
        BaseMsgItem item = messages.get(position);
        // Cases 3, 7, 5, 2 and 4 have empty bodies and no break, so they fall through to case 6.
        // All of them bind the item's own getData(); only type 1 needs conversion.
        switch (itemType) {
            case 3: {
            }
            case 7: {
            }
            case 5: {
            }
            case 2: {
            }
            case 4: {
            }
            case 6: {
                holder.bindMsg(item.getUuid(), item.getTimestamp(), item.getData());
                break;
            }
            case 1: {
                // A type 1 item is cast to GameResultMessage, the class ChatMsgDao.queryMessages
                // builds for type 1 rows.
                GameResultEntity gameResultEntity = ((GameResultMessage) item).getData();
                List<GameResultEntity.ResultBean> resultBeanList = gameResultEntity.getResultBeanList();
                ChatMsgEntity inviteMsgEntity = new ChatMsgEntity();
                // The entity is filled in only when there are exactly two results. Otherwise a
                // freshly constructed ChatMsgEntity, with none of the setters below applied, is
                // bound.
                if (resultBeanList.size() == 2) {
                    GameResultEntity.ResultBean resultBean1 = resultBeanList.get(0);
                    GameResultEntity.ResultBean resultBean2 = resultBeanList.get(1);
                    GameResultEntity.UserInfo userInfo = gameResultEntity.getMineUserInfo();
                    GameResultEntity.UserInfo otherUserInfo = gameResultEntity.getOtherUserInfo();
                    // Keeps the current user's result. Example: beans [uid 7, uid 5] with my uid
                    // 5: the first does not match, so the second is used. If the first matches, it
                    // is kept as is.
                    if (resultBean1.getUserId() != userInfo.getUserId()) {
                        resultBean1 = resultBean2;
                    }
                    inviteMsgEntity.setMsgInviteState(20);
                    inviteMsgEntity.setAvatarUrl(userInfo.getAvatarUrl());
                    inviteMsgEntity.setNickName(userInfo.getNickName());
                    inviteMsgEntity.setUid(userInfo.getUserId());
                    inviteMsgEntity.setTargetUid(otherUserInfo.getUserId());
                    // The converted entity is always shown as sent by the current user, with the
                    // other player as target.
                    inviteMsgEntity.setMine(true);
                    inviteMsgEntity.setMsgState(1);
                    // If building or serializing the game entity throws, the content stays unset
                    // and the bind below still runs.
                    try {
                        InviteGameEntity inviteGameEntity = new InviteGameEntity();
                        inviteGameEntity.setGameId(gameResultEntity.getGameId());//游戏id
                        inviteGameEntity.setGameResult(resultBean1.getResult());//游戏结果
                        inviteGameEntity.setGameName(gameResultEntity.getGameName());
                        inviteGameEntity.setGameIconUrl(gameResultEntity.getGameIconUrl());
                        inviteMsgEntity.setContent(ChatMsgListManager.getInstance().getGson().toJson(inviteGameEntity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.bindMsg(item.getUuid(), item.getTimestamp(), inviteMsgEntity);
                break;
            }
            default: {
                // Reached only for types that createMsgHolder would already have rejected.
                throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // These values line up with the type column that ChatMsgDao writes from getItemType.
        return messages.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
