package com.zaltatro.android.app.minigame.home.tab.msglist.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultMessage;
import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgDao;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.ChatSystemItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.ChatTextItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GiftItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.widget.RoundProgressBar;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：消息列表item
 */
public class MsgViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView; //头像
    private ImageView statusIcon; //状态图标
    private TextView unreadBadge; //未读
    private TextView timeView; //时间
    private TextView nameView; //名称
    private ImageView vipIcon; //VIP标识
    private TextView lastMsgView; //最后一条消息内容
    private ImageView muteIcon; //免打扰
    private RoundProgressBar countdownBar; //倒计时

    private Gson gson = new Gson();

    public MsgViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.u7);
        statusIcon = (ImageView) itemView.findViewById(R.id.aud);
        unreadBadge = (TextView) itemView.findViewById(R.id.u8);
        timeView = (TextView) itemView.findViewById(R.id.uo);
        nameView = (TextView) itemView.findViewById(R.id.ud);
        vipIcon = (ImageView) itemView.findViewById(R.id.ub);
        lastMsgView = (TextView) itemView.findViewById(R.id.ue);
        muteIcon = (ImageView) itemView.findViewById(R.id.u5);
        countdownBar = (RoundProgressBar) itemView.findViewById(R.id.l4h);
    }

    public void bind(MsgEntity entity) {
        CharSequence lastMsg = "";
        long lastMsgTime = 0;
        long createTime = entity.getAddTime();
        String msg = entity.getMessage();
        boolean isPrefix = entity.gettUid() == 1356336959;//特殊账号
        boolean isEmpty =  entity.gettUid() == Integer.MAX_VALUE;//空UID
        //该账号的消息用alert字段代替content
        if (isPrefix) {
            msg =  msg.replace("alert", "content");
        }else if (isEmpty){//空消息单独处理
            bindEmptyMessage(entity);
            return;
        }
        switch (entity.getType()) {
            case 4: //聊天消息
                ChatTextItem chatTextItem = new ChatTextItem(createTime, gson.fromJson(msg, ChatMsgEntity.class));
                lastMsgTime = chatTextItem.getTimestamp();
                //游戏邀请
                String labelStr;
                try {
                    JSONObject jsonObject = new JSONObject(chatTextItem.getData().getContent());
                    JSONObject objItem = jsonObject.optJSONObject("appItem");
                    labelStr = objItem.optString("label");
                } catch (JSONException e) {
                    e.printStackTrace();
                    labelStr = null;
                }
                int status = chatTextItem.getData().getMsgInviteState();
                String status_str;
                if (status == 17) {
                    status_str = "已拒绝 ";
                } else if (status == 11) {
                    status_str = "邀请失败 ";
                } else {
                    status_str = "游戏邀请 ";
                }
                lastMsg= status_str + (!TextUtils.isEmpty(labelStr) ? labelStr :"");
                break;
            case 7://礼物
                GiftItem giftItem = new GiftItem(createTime, gson.fromJson(msg, GiftMsgHandler.GiftMsgEntity.class));
                lastMsgTime = giftItem.getTimestamp();
                GiftMsgHandler.GiftMsgEntity giftMsgEntity = giftItem.getData();
                if(giftMsgEntity != null &&
                        !TextUtils.isEmpty(giftMsgEntity.getGift_name())) {
                    lastMsg = (giftMsgEntity.isSendToMe() ? "收到" : "送出") + giftMsgEntity.getGift_name();
                }else {
                    lastMsg = "礼物消息";
                }
                break;
            case 2: //系统消息
                ChatSystemItem systemItem = new ChatSystemItem(createTime, gson.fromJson(msg, ChatMsgEntity.class));
                String content = systemItem.getData().getContent();
                lastMsgTime = systemItem.getTimestamp();
                lastMsg =  MessageSpanBuilder.build(itemView.getContext(), lastMsgView, content);
                break;
            case 1: //对战结果
                GameResultMessage gameResultMessage = new GameResultMessage(createTime, gson.fromJson(msg, GameResultEntity.class));
                lastMsgTime = gameResultMessage.getTimestamp();
                lastMsg= (gameResultMessage.getData() == null || gameResultMessage.getData().getGameName() == null ? "" : gameResultMessage.getData().getGameName()) + " 对战结果";
                break;
            default:
                AppUtils.reportUnexpected();
                return;
        }
        //未关注消息的过期倒计时
        long now = System.currentTimeMillis(); //当前时间
        if (entity.gettFollowed() == 0 && !isPrefix) { //非关注状态
            long interval = now - lastMsgTime;
            if (interval > 86400000L) { //超过一天
                countdownBar.setVisibility(View.GONE);
                ChatMsgDao.deleteMessages(UserPrefs.getValidUserId(), entity.gettUid());
                ChatMsgDao.clearUnread(String.valueOf(entity.gettUid()));
            } else {
                countdownBar.setVisibility(View.VISIBLE);
                countdownBar.setMax(240);
                countdownBar.setProgress(240 - (int) (interval / 360000L));
            }
        }else {
            countdownBar.setVisibility(View.GONE);
        }

        //有效消息
        if (lastMsgTime > 0 && !entity.isMsgDelete()) {
            timeView.setText(TimeUtil.formatChatTime(lastMsgTime, true, true)); //时间
            lastMsgView.setVisibility(View.VISIBLE);
            lastMsgView.setText(lastMsg);
            if (entity.isDisturb()) { //打扰模式
                unreadBadge.setText("");
                unreadBadge.setBackgroundResource(R.drawable.jx);
            } else {
                int unreadNum = entity.getUnreadNum();
                if (unreadNum > 0) { //未读
                    unreadBadge.setVisibility(View.VISIBLE);
                    String str_badge = "";
                    if (unreadNum > 99) {
                        unreadBadge.setBackgroundResource(R.drawable.jy);
                        str_badge = "99+";
                    } else {
                        if (unreadNum > 9) {
                            unreadBadge.setBackgroundResource(R.drawable.jz);
                        } else {
                            unreadBadge.setBackgroundResource(R.drawable.jx);
                        }
                        str_badge = Integer.toString(unreadNum);
                    }
                    unreadBadge.setText(str_badge);
                } else { //无未读
                    unreadBadge.setVisibility(View.GONE);
                }
            }
        } else { //无效消息
            timeView.setText("");
            lastMsgView.setText("");
            unreadBadge.setVisibility(View.GONE);
        }
        if (entity.isDisturb()) { //免打扰开启
            muteIcon.getDrawable().setColorFilter(SkinManager2.createColorFilter(muteIcon.getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint)));
            muteIcon.setVisibility(View.VISIBLE);
        }else {
            muteIcon.setVisibility(View.GONE);
        }
        nameView.setText(entity.gettUserName()); //名称
        //头像
        Glide.with(itemView.getContext())
                .load(entity.gettAvatarUrl())
                .placeholder(R.drawable.eo6)
                .into(avatarView);
        vipIcon.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
    }

    private void bindEmptyMessage(MsgEntity entity) {
        countdownBar.setVisibility(View.GONE);
        timeView.setText(""); //时间
        if(TextUtils.isEmpty(entity .getMessage())) {
            lastMsgView.setText("暂无互动消息");
            unreadBadge.setVisibility(View.GONE);
        }else {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText("");
            unreadBadge.setBackgroundResource(R.drawable.jx);
            lastMsgView.setText(entity.getMessage());
        }
        muteIcon.setVisibility(View.GONE);
        nameView.setText(entity.gettUserName()); //名称
        avatarView.setImageResource(R.drawable.aic);

        vipIcon.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
    }
}
