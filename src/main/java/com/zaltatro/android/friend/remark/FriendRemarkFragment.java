/*
 * Lets the user edit a remark for another user. The input is filled from the "current_remark"
 * argument or, when that is empty, from a lookup run on a background thread. A clear button
 * appears or disappears as the text becomes non-empty or empty. On save, the fragment traces an
 * add or an edit and passes the typed text to FriendRemarkHelper.updateRemark. Views are looked up
 * in onViewCreated and wired only in onActivityCreated, so listeners rely on that order. Each
 * resume requests focus and shows the soft keyboard after a delay.
 */
package com.zaltatro.android.friend.remark;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.friend.FriendRemarkHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.bills.comment.util.CommentColorHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class FriendRemarkFragment extends DelegateFragment {

    private RelativeLayout rootLayout;
    private TextView nameView;
    private EditText remarkInput;
    private SkinCommonTransBtn clearButton;
    private SkinButtonCornerView saveButton;
    private TextView countView;

    /**
     * Read from the "user_id" argument; stays 0 when no arguments are supplied, and that 0 is then
     * used for both the lookup and the save.
     */
    private long userId;
    /**
     * Remark known before editing; whether it is empty decides whether a save is traced as an add
     * or an edit, and the background lookup may overwrite it from another thread.
     */
    private String currentRemark;
    private String nickname;
    private String defaultRemark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ajc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These fields are used by onActivityCreated and later callbacks, so this lookup must run
        // before them.
        rootLayout = (RelativeLayout) findViewById(R.id.b7g);
        nameView = (TextView) findViewById(R.id.bm2);
        remarkInput = (EditText) findViewById(R.id.b7n);
        clearButton = (SkinCommonTransBtn) findViewById(R.id.bm0);
        countView = (TextView) findViewById(R.id.b5o);
        remarkInput.setHintTextColor(CommentColorHelper.getHintColor());
        saveButton = (SkinButtonCornerView) findViewById(R.id.b1u);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initTitleBar();

        // Without arguments, userId stays 0 and currentRemark stays null, which later triggers the
        // background lookup.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("user_id");
            currentRemark = args.getString("current_remark");
            nickname = args.getString("nickname");

            // The clear button is shown explicitly here because this setText runs before the
            // TextWatcher below is attached, so afterTextChanged does not fire for this initial
            // text.
            if (!TextUtils.isEmpty(currentRemark)) {
                remarkInput.setText(currentRemark);
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        // 初始化输入框监听
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear button once the input is emptied, e.g. after pressing clear, and
                // shows it for any non-empty text.
                if (s == null || s.toString().equals("")) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // One shared listener serves all four views; for a view whose id matches no branch in
        // handleClick, only the DataCollector report happens.
        rootLayout.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        // 尝试获取原有备注
        if (TextUtils.isEmpty(currentRemark)) {
            // The stored remark is read off the main thread, and the input is only touched again
            // through postToUiThread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    currentRemark = com.zaltatro.common.userCenter.UserInfoRelationDao.getRemark(userId);
                    postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a non-empty stored remark replaces the input; an empty or null
                            // result leaves the input as it is.
                            if (!TextUtils.isEmpty(currentRemark)) {
                                remarkInput.setText(currentRemark);
                                clearButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again on every resume, and showSoftInput runs 800 ms later, posted
        // through the input view so it runs on the UI thread.
        remarkInput.setFocusable(true);
        remarkInput.setFocusableInTouchMode(true);
        remarkInput.requestFocus();

        remarkInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 800);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setLeftVisible(false);
        getTitleDelegate().setRightVisible(false);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setTitle("设置备注名");
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // The keyboard is hidden before finish so it does not stay open after this screen
                // closes.
                hideSoftInput();
                finish();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any Throwable from reporting is swallowed, so analytics never prevents handleClick
            // from running.
            try {
                DataCollector.getInstance().report(v);
            } catch (Throwable t) {}
            handleClick(v);
        }

        public void handleClick(View v) {
            int id = v.getId();
            if (id == R.id.b1u) {
                // 保存
                if (MusicStoreUtils.checkAvailable(getContext())) {
                    // An empty currentRemark means no earlier remark was known, so the save is
                    // traced as REMARK_ADD; otherwise it is traced as REMARK_EDIT, even if the new
                    // text is empty.
                    if (TextUtils.isEmpty(currentRemark)) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.REMARK_ADD));
                    } else {
                        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.REMARK_EDIT));
                    }
                    // The raw input text is passed as it is, without trimming.
                    FriendRemarkHelper.updateRemark(FriendRemarkFragment.this, userId, remarkInput.getText().toString());
                }
            } else if (id == R.id.bm0) {
                // 清空
                remarkInput.setText("");
            } else if (id == R.id.b1x) {
                remarkInput.setText(defaultRemark);
            }
        }
    };

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
