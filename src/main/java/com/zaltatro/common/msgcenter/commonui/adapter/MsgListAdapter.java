/*
 * Base list adapter for chat message rows. A subclass picks an item adapter for each position.
 * When a row is first built, getView inflates it through that item adapter and stores the item
 * adapter in the row's tag under a key from ChatConfig. A recycled row is then rebound by the item
 * adapter stored with it. The user id is read from UserPrefs once, at construction.
 */
package com.zaltatro.common.msgcenter.commonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.commonui.ChatConfig;
import com.zaltatro.common.msgcenter.commonui.itemadapter.MsgAdapterBase;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * 所有Adapter的基类
 */
@SuppressWarnings("unchecked")
public abstract class MsgListAdapter<T extends MsgEntityBaseForUI> extends AbstractKGAdapter<T> {

    protected Context context;
    protected LayoutInflater inflater;
    protected long userId = 0;
    protected long targetId = 0;
    /**
     * The one tag key under which every row keeps the item adapter that built it.
     */
    private static final int viewTagKey = ChatConfig.getViewTagKey();

    public long getTargetId() {
        return targetId;
    }

    public MsgListAdapter(final Context context) {
        super();
        this.context = context;
        init();
    }

    /**
     * May return null; the row then gets a placeholder layout and is never bound.
     */
    protected abstract MsgAdapterBase<T> getItemAdapter(int position);

    /**
     * The targetId is set after this(context) runs, so it is still 0 while init() runs.
     */
    public MsgListAdapter(final Context context, final long targetId) {
        this(context);
        this.targetId = targetId;
    }


    private void init() {
        userId = UserPrefs.getValidUserId();
        this.inflater = LayoutInflater.from(context);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public View getView(int position, final View contentView, ViewGroup arg2) {
        View result;
        if (contentView == null) {
            //新建View
            MsgAdapterBase adapter = getItemAdapter(position);
            if (adapter == null) {
                result = LayoutInflater.from(context).inflate(R.layout.kg_chat_msg_no_default_item, arg2, false);
            } else {
                // A new row is bound right after it is created, so it never shows empty.
                result = adapter.createView(LayoutInflater.from(arg2.getContext()), mDatas.get(position));
                adapter.bindView(adapter.getHolder(result), mDatas.get(position), position);
            }
            // For a placeholder row this stores null, so a recycled placeholder row is left
            // unbound below.
            result.setTag(viewTagKey, adapter);
        } else {
            result = contentView;
            // A recycled row is rebound by the item adapter recorded when it was built, not by
            // getItemAdapter(position).
            MsgAdapterBase adapter = (MsgAdapterBase) contentView.getTag(viewTagKey);
            if (adapter != null) {
                adapter.bindView(adapter.getHolder(contentView), mDatas.get(position), position);
            }
        }
        return result;
    }

}
