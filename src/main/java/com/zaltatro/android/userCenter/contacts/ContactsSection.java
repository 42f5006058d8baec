/*
 * Wraps the contacts section: it inflates the section layout, builds the ContactsAdapter on the
 * first list with at least three entries, and shows or hides the section root. The UserView
 * callbacks update the adapter and forward outcomes to one ContactsListener, which also receives
 * the adapter's follow and unfollow clicks. setListener must come before the showItems call that
 * creates the adapter, since only then is the listener handed to the adapter.
 */
package com.zaltatro.android.userCenter.contacts;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.model.UserEntry;
import com.zaltatro.android.userCenter.view.UserView;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.HScrollFixRecyclerView;

import java.util.List;

/**
 * 可能认识的人View，封装友人列表展示和交互逻辑
 */
public class ContactsSection implements UserView {

    private TextView titleText;
    private ImageView closeIcon;
    private HScrollFixRecyclerView contactList;
    private TextView subtitleText;
    private String moreUrl;
    private ContactsAdapter adapter;
    private ContactsListener listener;
    private View rootView;
    private AbsFrameworkFragment fragment;

    public ContactsSection(Context context, ViewGroup rootView, String moreUrl) {
        initViews(context, rootView);
        this.moreUrl = moreUrl;
    }

    /** 初始化视图 */
    private void initViews(Context context, ViewGroup rootView) {
        // Inflated without attaching; the caller adds getRootView() to a parent.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.ayh, rootView, false);

        titleText = (TextView) this.rootView.findViewById(R.id.ii0);
        closeIcon = (ImageView) this.rootView.findViewById(R.id.ii1);
        contactList = (HScrollFixRecyclerView) this.rootView.findViewById(R.id.ii3);
        subtitleText = (TextView) this.rootView.findViewById(R.id.ii2);

        // closeClickListener is a field initializer, which Java runs before the constructor body,
        // so it is already set here.
        closeIcon.setOnClickListener(closeClickListener);
    }

    /** 关闭按钮点击处理 */
    private void onCloseClick(View view) {
        // Empties the adapter's list, hides the section, then tells the listener.
        if (adapter != null) {
            adapter.clearContacts();
        }
        setSectionVisible(false);

        if (listener != null) {
            listener.onClearContacts();
        }
    }

    /** 更多点击处理 */
    private void onMoreClick(View view) {
        // Does nothing unless fragment is set.
        if (fragment != null) {
            NavigationUtils.startWebFragment(fragment, moreUrl, null);
        }
    }

    @Override
    public void updateSkin() {

        if (adapter != null) {
            adapter.updateSkin();
        }
    }

    @Override
    public void showItems(List<UserEntry> items) {
        // Null or fewer than three items hides the section: 2 items hides it, 3 shows it, 25 shows
        // the adapter's first 20.
        if (items != null && items.size() >= 3) {
            // Adapter and horizontal layout are set up once, on the first qualifying list; later
            // calls only replace the data.
            if (adapter == null) {
                adapter = new ContactsAdapter(rootView.getContext());
                contactList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                contactList.setItemAnimator(new DefaultItemAnimator());
                contactList.setDisallowIntercept(true);
                contactList.setAdapter(adapter);
                if (listener != null) {
                    adapter.setListener(listener);
                }
            }
            adapter.setContacts(items);

            // 显示区块
            if (listener != null) {
                listener.onVisibilityChanged(true);
            }
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            // 隐藏区块
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onVisibilityChanged(false);
            }
        }

    }

    @Override
    public void showToast(String content) {
        // The content replaces the title text; null or empty content keeps the current title.
        if (titleText != null && !TextUtils.isEmpty(content)) {
            titleText.setText(content);
        }
    }


    @Override
    public void onFollowResult(boolean success, long userId) {
        // Only success marks the entry followed, before the listener hears of it; either way the
        // listener gets a message and onRefreshed.
        if (success) {
            if (adapter != null) {
                adapter.updateFollowState(userId, true);
            }
            if (listener != null) {
                listener.onFollowResult(true, "关注成功");
                listener.onRefreshed();
            }
        } else {
            if (listener != null) {
                listener.onFollowResult(false, "关注失败");
                listener.onRefreshed();
            }
        }
    }

    @Override
    public void updateState(long userId, int state) {

        // State 1 marks the entry followed and 2 not followed; other states, user id 0, or no
        // adapter yet change nothing.
        if (adapter != null && userId != 0) {
            if (state == 1) {
                adapter.updateFollowState(userId, true);
            } else if (state == 2) {
                adapter.updateFollowState(userId, false);
            }
        }
    }

    public void setSectionVisible(boolean visible) {
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** 设置操作监听器 */
    public void setListener(ContactsListener listener) {
        this.listener = listener;
    }


    /** 获取区块根视图 */
    public View getRootView() {
        return rootView;
    }

    public boolean isShowing() {
        // isShown() also needs each ancestor visible and the view attached to a window, so this
        // can be false after setSectionVisible(true).
        return rootView != null && rootView.isShown();
    }

    // ========== 点击监听器 ==========

    /** 关闭按钮点击监听器 */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            onCloseClick(v);
        }
    };
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            onMoreClick(v);
        }
    };

    // ========== 内部接口 ==========

    /**
     * 联系人操作监听器
     */
    public interface ContactsListener {

        /**
         * Called by the adapter when the follow button of a not-yet-followed contact is clicked.
         */
        void onFollow(long userId);

        /**
         * Called by the adapter for an already followed contact's follow button and for avatar
         * clicks.
         */
        void onUnfollow(long userId);

        void onClearContacts();

        /**
         * Called by showItems: true when the section is shown, false when hidden.
         */
        void onVisibilityChanged(boolean visible);

        void onFollowResult(boolean success, String message);

        void onRefreshed();
    }

}
