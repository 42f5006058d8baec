/*
 * Edits a radio title on its own screen: the current title arrives in the "key.radio.title_data"
 * argument, and the done action checks that the trimmed title is not empty, posts it as a type 4
 * MineListItem on EventBus for AIEditContentFragment to pick up, and closes. The keyboard is
 * requested shortly after each resume and hidden when the view is destroyed.
 */
package com.zaltatro.android.aiRead.make;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.aiRead.AiReadTitleBarHelper;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.KugouEditText;

import de.greenrobot.event.EventBus;

/**
 * 电台编辑标题页
 */
@FragmentId(value = 316445723)
public class AIEditTilteFragment extends DelegateFragment {

    private KugouEditText titleEdit;
    private TextView counterText;
    private AiReadTitleBarHelper titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a28, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        initViews();
        loadTitleArgument();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The 50ms delay lets the resumed view settle before focus and the keyboard are requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 50);
    }

    @Override
    public void showSoftInput() {
        // Focus is moved to the title field before the base class shows the keyboard, so typing
        // goes there.
        if (titleEdit != null) {
            titleEdit.requestFocus();
            titleEdit.setFocusable(true);
            titleEdit.findFocus();
        }
        super.showSoftInput();
    }

    @Override
    public void hideSoftInput() {
        super.hideSoftInput();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
    }

    private void initTitleBar() {
        titleBar = new AiReadTitleBarHelper(this);
        titleBar.bindViews();
        titleBar.setTitle("编辑标题");
        titleBar.setActionText("完成");
        titleBar.setActionListener(new AiReadTitleBarHelper.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                if (validateTitle(true)) {
                    hideSoftInput();
                    // Posts the same cleaned string that passed validation, so spaces and newlines
                    // are never sent back.
                    EventBus.getDefault().post(new MineListItem(4, getTrimmedTitle()));
                    finish();
                }
            }
        });
    }

    private void loadTitleArgument() {
        if (getArguments() != null) {
            String titleData = getArguments().getString("key.radio.title_data", "");
            // An empty or missing argument leaves the field blank.
            if (!TextUtils.isEmpty(titleData)) {
                titleEdit.setText(titleData);
            }
        }
    }

    private void initViews() {
        titleEdit = (KugouEditText) findViewById(R.id.gfa);
        counterText = (TextView) findViewById(R.id.c2d);
        // 20 is passed to MaxLengthWatcher as the title's length with the counter view; each text
        // change re-evaluates the done action.
        titleEdit.addTextChangedListener(new MaxLengthWatcher(getContext(), titleEdit, counterText, 20) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                updateSubmitState();
            }
        });
        titleEdit.setOnFocusChangeListener(new SelectAllOnFocusListener(titleEdit));
        updateSubmitState();
    }

    private boolean validateTitle(boolean showToast) {
        if (TextUtils.isEmpty(getTrimmedTitle())) {
            if (showToast) {
                ToastUtils.showShortToast(KGCommonApplication.getContext(), "你还没有输入内容哦~");
            }
            return false;
        }
        return true;
    }

    private String getTrimmedTitle() {
        // After trimming, every space, every newline and every carriage return followed by a tab
        // are removed; for example "  My Radio \n" becomes "MyRadio".
        return titleEdit.getText().toString().trim().replaceAll("\\r\\t|\\n| ", "");
    }

    private void updateSubmitState() {
        boolean titleEmpty = !validateTitle(false);
        titleBar.setActionEnabled(titleEmpty);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
