/*
 * Shows a risk-warning tip row inside a chat. Binding parses the message as a JSON object, takes
 * its "alert" text (falling back to a built-in sentence when empty) and its "code". When code is
 * 1, the text is built as a spannable: an icon on the first two characters, the alert in the
 * secondary text color, and a clickable report link that opens ReportDetailActivity with the
 * sender's uid and, when available, the chat target id. Otherwise the alert is shown as plain
 * colored text. Any error while binding is caught and logged only in debug builds.
 */
package com.zaltatro.android.app.msgchat.card;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.ReportDetailActivity;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.chatui.delegate.ChatItemDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.widget.IconTagSpan;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.MsgItemDelegate;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONObject;

/**
 * 聊天界面敏感区提醒tip appItem 的 delegate
 */
public class ChatSensitivityTipDelegate extends ChatItemDelegate {
    /**
     * Stays null when the host fragment is not a ChatFragment; the report intent then goes out
     * without the "userFrom" extra.
     */
    private ChatFragment chatFragment;

    public ChatSensitivityTipDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter, null);
        if (fragment instanceof ChatFragment) {
            this.chatFragment = (ChatFragment) fragment;
        }
    }

    /**
     * Returns null for null data; the layout is inflated without a parent, and the list machinery
     * attaches it.
     */
    public View createTipView(LayoutInflater inflater, ChatMsgEntityForUI data) {
        if (data == null) {
            return null;
        }
        ViewGroup container = (ViewGroup) inflater.
                inflate(R.layout.kg_kuqun_chat_sensitivity_tip_layout, null);
        return container;
    }

    @Override
    public View createItemView(LayoutInflater inflater, Object data) {
        return createTipView(inflater, (ChatMsgEntityForUI) data);
    }

    @Override
    public MsgItemDelegate.ViewHolder createViewHolder(View viewContent) {
        // Caches the holder in the view's tag so recycled views reuse it.
        TipViewHolder holder = (TipViewHolder) viewContent.getTag();
        if (holder == null) {
            holder = new TipViewHolder(viewContent);
            viewContent.setTag(holder);
        }

        return holder;
    }


    public void bindTipMessage(MsgItemDelegate.ViewHolder viewHolder, ChatMsgEntityForUI msg, int position) {
        // The base bind runs before the null check, so even a null message reaches the parent
        // class.
        super.bindMsgView(viewHolder, msg, position);
        if (msg == null) {
            return;
        }
        TipViewHolder holder = (TipViewHolder) viewHolder;

        // Tip rows never show the status view.
        holder.statusView.setVisibility(View.GONE);

        try {
            // message must be a JSON object string; otherwise the exception is caught below, and
            // the text view keeps whatever a previous bind put there.
            JSONObject extJson = new JSONObject(msg.message);
            String alert = extJson.optString("alert");
            // optInt returns 0 when "code" is missing or not numeric, which selects the plain-text
            // branch.
            int reportVis = extJson.optInt("code");
            if (TextUtils.isEmpty(alert)) {
                alert = "当前聊天可能存在风险！若存在骚扰或诈骗等情况，可";
            }
            // The secondary text color from the skin, with alpha scaled by 0.8.
            int color = SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor("skin_secondary_text", com.zaltatro.android.remix.R.color.skin_secondary_text), 0.8f);
            if(reportVis==1) {

                String divRed = "tx";
                String tip = divRed+alert;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tip);

                // The icon span covers characters 0 to 2, which is exactly the length of divRed;
                // changing the prefix needs this range changed with it.
                spannableStringBuilder.setSpan(
                        new IconTagSpan(context, com.zaltatro.android.remix.R.drawable.c6y, DisplayUtils.dip2px(context, 5), Color.WHITE, 2),
                        0,2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan aTextSpan = new ForegroundColorSpan(color);
                // The color span runs from after the prefix to the current end of the builder, so
                // the link appended later lies outside it and keeps its own color.
                spannableStringBuilder.setSpan(aTextSpan, divRed.length(),spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                String clickText = "一键举报";
                final int clickTextLen = clickText.length();
                SpannableString clickSpan = new SpannableString(clickText);

                clickSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        int linkColor = SkinManager2.getInstance().getColor("skin_headline_text", com.zaltatro.android.remix.R.color.skin_headline_text);
                        ds.setColor(linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        try {
                            DataCollector.getInstance().collectClick(widget);
                        } catch (Throwable e) {}
                        // Click collection failures are ignored, so the report page still opens.
                        onReportClick(widget);
                    }

                    public void onReportClick(View widget) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("ChatSensitivityTipDelegate", "ChatSensitivityTipDelegate 一键举报");
                        }
                        Intent intent = new Intent(context, ReportDetailActivity.class);
                        intent.putExtra("guest_user_id", msg.uid);
                        if (chatFragment != null) {
                            intent.putExtra("userFrom", chatFragment.getTargetId());
                        }
                        context.startActivity(intent);
                    }
                }, 0, clickTextLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The link is appended with one space on each side, after the colored alert text.
                spannableStringBuilder.append(" ").append(clickSpan).append(" ");
                holder.contentText.setText(spannableStringBuilder);  //  可点击的
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance()); //加上便可以点击上面的内容了
            } else {
                // Here the color is set on the whole TextView rather than through a span.
                holder.contentText.setTextColor(color); //  普通文本，不可进行点击操作
                holder.contentText.setText(alert);
            }

        } catch (Throwable th) {
            // Errors are swallowed; nothing is logged unless debug logging is on.
            if (DebugLog.isDebug) {
                DebugLog.log("ChatSensitivityTipDelegate", "ChatSensitivityTipDelegate throwable " + th);
            }
        }
    }

    @Override
    public void bindMsgView(MsgItemDelegate.ViewHolder viewHolder, MsgEntityBaseForUI data, int position) {
        bindTipMessage(viewHolder, (ChatMsgEntityForUI) data, position);
    }

    @Override
    public void bindView(MsgItemDelegate.ViewHolder viewHolder, Object data, int position) {
        bindTipMessage(viewHolder, (ChatMsgEntityForUI) data, position);
    }


    /**
     * Adds only the content text view to the base chat holder.
     */
    private class TipViewHolder extends ChatItemDelegate.ChatViewHolder {
        TextView contentText;

        TipViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.textviewContent);
        }
    }

}
