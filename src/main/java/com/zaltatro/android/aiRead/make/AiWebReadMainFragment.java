/*
 * Input screen where the user types or pastes text that contains a web address; the address pulled
 * out of that text is either opened in AIWebReaderFragment or checked over the network first.
 * Tapping the input area opens web addresses directly and sends others to a connectivity check
 * with isAll=false. Back, whether from the key or the title bar, runs submitUrl, which may finish,
 * ask to save the address to recent reading records, or start a check with isAll=true. Both checks
 * end in onConnectionChecked. EventBus events close the page when a FinishEvent matches
 * fromContainer, or mark it to finish on back when a type-7 MineListItem arrives.
 */
package com.zaltatro.android.aiRead.make;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.AiReadTitleBarHelper;
import com.zaltatro.android.aiRead.config.VoiceConfig;
import com.zaltatro.android.aiRead.delegate.FinishEvent;
import com.zaltatro.android.aiRead.make.webreader.AIWebReaderFragment;
import com.zaltatro.android.aiRead.mvp.network.INetworkCheckPresenter;
import com.zaltatro.android.aiRead.mvp.network.NetworkCheckView;
import com.zaltatro.android.aiRead.presenter.NetworkCheckPresenter;
import com.zaltatro.android.aiRead.util.UrlTextUtils;
import com.zaltatro.android.aiRead.widget.ClipboardPasteController;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SoftInputUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;
import com.zaltatro.framework.database.program.AIReadRecordDao;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import java.util.concurrent.TimeUnit;

@FragmentId(id = 424452799)
public class AiWebReadMainFragment extends DelegateFragment
        implements NetworkCheckView, ClipboardPasteController.PasteConfirmListener {

    /**
     * Used as the limit passed to MaxLengthWatcher and shown after the slash in countText.
     */
    private final int maxLength = VoiceConfig.requestTimeout;
    private EditText inputField;

    private TextView countText;

    protected MessageDialog dialog;
    private AiReadTitleBarHelper titleView;

    /**
     * Container id read from the arguments (0 if absent). It is passed on to every fragment
     * started from here and compared against FinishEvent.containerId.
     */
    private int fromContainer;
    /**
     * Set by a type-7 MineListItem; once set, back finishes at once without asking to save or
     * checking the network.
     */
    private boolean finishRequested = false;

    private ClipboardManager clipboardManager;

    private LinearLayout inputContainer;
    private View keyboardBar;
    private AIMakeSkinBGRelativeLayout contentLayout;
    private KGCommonButton pasteButton;
    private ImageView clearButton;

    private ClipboardPasteController inputHelper;
    INetworkCheckPresenter presenter;
    /**
     * Present when the page was opened from a saved record; while it is non-null, back finishes
     * directly. saveRecord compares its content against the current address.
     */
    private AIReadRecordBean recordBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a3e, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMenuHelper();
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        initViews();
        applySkinBackground();
        initListeners();
        updateCountText();

        // This fragment receives pasted text through onConfirm; the lifecycle callbacks below
        // drive the controller, and onDestroyView releases it.
        inputHelper = new ClipboardPasteController(this, 2);
        inputHelper.setPasteListener(this);
        presenter = new NetworkCheckPresenter(this);

        // Focus and the keyboard are requested 300 ms after the view is created, not within
        // onViewCreated itself.
        inputField.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 300);
        EasyTraceReporter.report(EasyTraceKeys.WEB_READ_PAGE_SHOW);
    }

    /**
     * Gives the input field focus before the base class shows the keyboard, so typed text goes
     * into it.
     */
    @Override
    public void showSoftInput() {
        if (inputField != null) {
            inputField.requestFocus();
            inputField.setFocusable(true);
            inputField.findFocus();
        }
        super.showSoftInput();
    }


    private void initMenuHelper() {
        titleView = new AiReadTitleBarHelper(this);
        titleView.bindViews();
        titleView.setTitle(getResources().getString(R.string.ex));
        titleView.setActionText(getResources().getString(R.string.eq));
        titleView.setActionListener(new AiReadTitleBarHelper.OnActionClickListener() {
            @Override
            public void onActionClick(View view) {
                EasyTraceReporter.report(EasyTraceKeys.WEB_READ_RECORD_CLICK);
                Bundle bundle = new Bundle();
                bundle.putInt("key.from.container", fromContainer);
                startFragmentFromRecent(AIReadRecordFragment.class, bundle);
                hideLoading();
            }
        });
        titleView.setBackListener(new AiReadTitleBarHelper.OnBackClickListener() {
            @Override
            public void onBackClick(View backView) {
                handleBack();
            }
        });
    }

    /**
     * Default and light skins get a light grey background and dark skins a dark one; any other
     * skin uses its MAIN drawable.
     */
    private void applySkinBackground() {
        if (SkinUtils.isDefaultSkin() || SkinUtils.isLightSkin()) {
            $(R.id.dao).setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else if (SkinUtils.isDarkSkin()) {//黑色皮肤
            $(R.id.dao).setBackgroundColor(Color.parseColor("#202228"));
        } else {
            $(R.id.dao).setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
    }

    /**
     * Returns true whenever a primary clip exists, even if it holds no usable text; in that case
     * getClipboardText returns "" and the paste clears the field. It also decides the paste
     * button's alpha.
     */
    private boolean hasClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces the whole field with the clipboard text and moves the cursor to the end.
     */
    private void pasteFromClipboard() {
        if (!hasClipboardText()) {
            return;
        }
        String content = getClipboardText(getContext());
        inputField.setText(content);
        inputField.setSelection(inputField.getText().length());
    }

    /**
     * Reads only the first clip item and trims it; for example, "  abc \n" gives "abc". It returns
     * "" when there are no items, the text is null or empty, or the text is only whitespace.
     */
    public String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = cm.getPrimaryClip();
        if (cd.getItemCount() == 0) return "";

        ClipData.Item item = cd.getItemAt(0);
        if (item == null || TextUtils.isEmpty(item.getText())) {
            return "";
        }

        String txt = item.getText().toString().trim();
        if (TextUtils.isEmpty(txt)) {
            return "";
        }

        return txt;
    }

    /**
     * Exceptions from registering, for example when already registered, are swallowed.
     * Unregistering happens in onDetach and again in onDestroyView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    /**
     * Ignores finish requests aimed at other containers, so only the flow this page belongs to is
     * closed.
     */
    public void onEventMainThread(FinishEvent event) {

        if (fromContainer != event.containerId) {
            return;
        }
        finish(true);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Back is always consumed here and routed through submitUrl, so it never just pops the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        submitUrl();
    }


    /**
     * The dialog is built once and reused. Confirm saves the record and then finishes; cancel
     * finishes without saving, so both choices close the page.
     */
    private void showExitDialog() {
        if (dialog == null) {
            dialog = new MessageDialog(getContext());
            dialog.setTitleVisible(false);
            dialog.setMessage(getDialogMessage());
            dialog.setPositiveHint("确定");
            dialog.setNegativeHint("取消");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    saveRecord();
                    finish();
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }

                @Override
                public void onNegativeClick() {
                    finish();
                }
            });
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * If the page was opened from a record with the same address, only that record's date is
     * updated, on a background thread, and a type-5 MineListItem is posted. Otherwise a new record
     * with status 1 is written on the calling thread, and the recordBean field stays unchanged.
     */
    private void saveRecord() {
        if (isRecordSaved()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AIReadRecordDao.updateRecordDate(recordBean.getContent(), System.currentTimeMillis());
                    EventBus.getDefault().post(new MineListItem(5));
                }
            });
        } else {
            AIReadRecordBean recordBean = new AIReadRecordBean();
            recordBean.setContent(getInputUrl());
            recordBean.setDataTime(System.currentTimeMillis());
            recordBean.setStatus(1);
            AIReadRecordDao.saveRecord(recordBean);
        }
    }

    private boolean isRecordSaved() {
        return recordBean != null && TextUtils.equals(getInputUrl(), recordBean.getContent());
    }

    /**
     * The system focus callbacks map to the controller's focus methods, while the fragment-level
     * resume and pause map to its onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        inputHelper.onFocusGained();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        inputHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        inputHelper.onFocusLost();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        inputHelper.onPause();
    }

    /**
     * Finishes directly when opened from a record, after a type-7 event, or when no URL is found.
     * A web URL asks to save. Any other URL gets a network check with isAll=true, and
     * onConnectionChecked decides.
     */
    private void submitUrl() {
        String validUrl = getInputUrl();
        if (hasRecordData() || finishRequested || TextUtils.isEmpty(validUrl) || !isValidUrl(validUrl)) {
            finish();
            return;
        }
        // isValidUrl is always true at this point because of the check above. The progress dialog
        // shown in the else branch is dismissed in onConnectionChecked.
        if (isValidUrl(validUrl) && UrlTextUtils.isWebUrl(validUrl)) {
            showExitDialog();
        } else {
            showProgressDialog(true);
            presenter.checkConnection(UrlTextUtils.ensureHttpPrefix(validUrl), true);
        }
    }

    private boolean isValidUrl(String content) {
        return UrlTextUtils.isUrl(content);
    }

    /**
     * Only type 7 sets the flag; the type-5 item posted by saveRecord has no effect here.
     */
    public void onEventMainThread(MineListItem event) {
        if (event != null && event.getType() == 7) {
            finishRequested = true;
        }
    }

    /**
     * Recomputed from the current field text on every call: trim, then trimText, then extraction
     * of the address, so an empty or address-free input gives whatever extractUrl returns for it.
     */
    private String getInputUrl() {
        String content = inputField.getText().toString().trim();
        String validUrl = UrlTextUtils.extractUrl(trimText(content));
        if (DebugLog.enabled) {
            DebugLog.info("TAG", "===validUrl===:::" + validUrl);
        }
        return validUrl;
    }

    /**
     * Strips leading and trailing spaces, tabs and newlines only, so '\r' is kept. Trace for "
     * ab\n": i stops at 2 and j moves from 4 to 3, giving substring(2, 4) = "ab". For "   ", i
     * stops at j = 2 on a space, so the result is "". Exceptions and empty input also give "".
     */
    public String trimText(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                int i = 0;
                int j = text.length() - 1;
                while ((i < j) && ((text.charAt(i) == ' ') ||
                        (text.charAt(i) == '\t') ||
                        (text.charAt(i) == '\n'))) {
                    i++;
                }
                while ((i < j) && ((text.charAt(j) == ' ') ||
                        (text.charAt(j) == '\t') ||
                        (text.charAt(j) == '\n'))) {
                    j--;
                }
                if ((text.charAt(i) != ' ') &&
                        (text.charAt(i) != '\t') &&
                        (text.charAt(i) != '\n')) {
                    return text.substring(i, j + 1);
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    private boolean hasRecordData() {
        return recordBean != null;
    }

    /**
     * Also unregisters from EventBus here, in addition to onDetach, and detaches the presenter so
     * no check result arrives after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.detach();
        }
        inputHelper.release();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * The same two keys are read again in onNewBundle.
     */
    private void initArguments() {
        if (getArguments() != null) {
            fromContainer = getArguments().getInt("key.from.container", 0);
            recordBean = getArguments().getParcelable("key.radio.record_title_data");
        }
    }

    private void initViews() {
        this.contentLayout = (AIMakeSkinBGRelativeLayout) $(R.id.gin);
        inputField = (EditText) $(R.id.ggl);
        countText = (TextView) $(R.id.c2d);
        inputContainer = (LinearLayout) $(R.id.ggr);
        keyboardBar = findViewById(R.id.en7);
        pasteButton = (KGCommonButton) $(R.id.en8);
        clearButton = (ImageView) $(R.id.en9);
    }

    private void initListeners() {
        // throttleFirst keeps only the first tap in any 500 ms window, so a double tap cannot open
        // the reader twice. Empty input shows a toast; when offline and the address is not a web
        // URL, nothing starts. The keyboard bar is hidden in every case.
        RxViewUtil.clicks(inputContainer).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void unused) {
                        if (checkInputNotEmpty(true)) {
                            if (UrlTextUtils.isWebUrl(getInputUrl())) {
                                openWebReader(UrlTextUtils.ensureHttpPrefix(getInputUrl()));
                            } else if (DisplayUtils.isNetworkAvailable(getContext())) {
                                showProgressDialog(true);
                                presenter.checkConnection(getInputUrl(), false);
                            }
                        }
                        hideLoading();
                        keyboardBar.setVisibility(View.GONE);
                    }
                });

        // The counter view and the maxLength limit are handed to MaxLengthWatcher, which reacts to
        // every edit.
        this.inputField.addTextChangedListener(
                new MaxLengthWatcher(getContext(), inputField, countText, maxLength));

        inputField.setOnFocusChangeListener(new SelectAllOnFocusListener(inputField));

        // Keyboard show and hide events resize the content area and move the paste bar; see
        // adjustForKeyboard.
        SoftInputUtils.addSoftInputListener(getView(), new SoftInputUtils.SoftInputListener() {
            @Override
            public void onSoftInputShow(int keyboardHeight) {
                adjustForKeyboard(keyboardHeight, true);
            }

            @Override
            public void onSoftInputHide(int keyboardHeight) {
                adjustForKeyboard(keyboardHeight, false);
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed, so they cannot stop the paste.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }

                onPasteClick(v);
            }

            public void onPasteClick(View view) {
                pasteFromClipboard();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }

                onClearClick(v);
            }

            public void onClearClick(View view) {
                hideLoading();
            }
        });
    }

    /**
     * The host is taken from the address after ensureHttpPrefix; any exception is dropped, so
     * reporting never blocks opening the reader.
     */
    private void reportVisit() {
        try {
            Uri uri = Uri.parse(UrlTextUtils.ensureHttpPrefix(getInputUrl()));
            EasyTraceReporter.reportSvar2AndAbsSvar3(EasyTraceKeys.WEB_READ_VISIT, UrlTextUtils.escapeParams(getInputUrl()), uri.getHost());
        } catch (Exception e) {
        }
    }

    /**
     * Hides the child page's title menu and playing bar and passes fromContainer on, so a
     * FinishEvent for this container reaches the whole flow. The visit is reported after the page
     * is started.
     */
    private void openWebReader(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putInt("key.from.container", fromContainer);
        startFragmentFromRecent(AIWebReaderFragment.class, bundle);
        reportVisit();
    }

    /**
     * Content height must be adjusted together with the bar, so both always get the same height
     * and state.
     */
    void adjustForKeyboard(int keyboardHeight, boolean isShow) {
        updateContentHeight(keyboardHeight, isShow);
        updateBottomBar(keyboardHeight, isShow);
    }

    /**
     * The bottom margin equal to the keyboard height keeps the bar just above the keyboard. The
     * bar is visible only while the keyboard is up, and the paste button is dimmed to 0.3 when the
     * clipboard is empty.
     */
    private void updateBottomBar(int keyboardHeight, boolean isShow) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keyboardBar.getLayoutParams();
        if (params != null) {
            params.bottomMargin = keyboardHeight;
        }
        keyboardBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        pasteButton.setAlpha(hasClipboardText() ? 1.0f : 0.3f);
    }


    /**
     * 键盘弹出时调整内容区域高度
     */
    private void updateContentHeight(int keyboardHeight, boolean isShow) {
        // Measured before the change. For example, with a 1600 px layout, a 700 px keyboard and 40
        // dp equal to 120 px, the height becomes 780 px with weight 0. When the keyboard hides,
        // height 0 with weight 1 lets the layout fill the space again.
        int contentHeight = contentLayout.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        if (params != null) {
            params.height = isShow ? contentHeight - keyboardHeight - DisplayUtils.dip2px(40.0F) : 0;
            params.weight = isShow ? 0 : 1;
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * Shows the current length over the limit, for example "12/" followed by maxLength for a
     * 12-character input.
     */
    private void updateCountText() {
        Editable text = inputField.getText();
        if (countText != null) {
            countText.setText(String.valueOf(text.length()) + "/" + maxLength);
        }
    }

    /**
     * flag only controls whether the toast is shown; the result is the same either way.
     */
    private boolean checkInputNotEmpty(boolean flag) {
        if (TextUtils.isEmpty(getInputUrl())) {
            if (flag) {
                ToastUtils.showToast(KGCommonApplication.getContext(), "你还没有输入内容哦~");
            }
            return false;
        }
        return true;
    }

    /**
     * Pasted text replaces the input, and the reader opens with the extracted address straight
     * away, with no network check.
     */
    @Override
    public void onConfirm(String text, boolean isClipboard) {
        hideLoading();
        inputField.setText(text);
        inputField.setSelection(inputField.getText().length());
        openWebReader(UrlTextUtils.extractUrl(text));
    }

    /**
     * isAll=true comes from the back path: a reachable address asks to save, and an unreachable
     * one finishes without asking. isAll=false comes from tapping the input: a reachable address
     * opens the reader, and otherwise a toast says the address is wrong.
     */
    @Override
    public void onConnectionChecked(boolean available, boolean isAll) {
        dismissProgressDialog();
        if (isAll) {
            if (available) {
                showExitDialog();
            } else {
                finish();
            }
        } else {
            if (available) {
                openWebReader(getInputUrl());
            } else {
                ToastUtils.showToast(getContext(), "你输入的网址不对哦~");
            }
        }
    }

    /**
     * Runs only when a bundle is given, but the values are read from getArguments(), not from the
     * bundle parameter.
     */
    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        if (bundle != null) {
            fromContainer = getArguments().getInt("key.from.container", 0);
            recordBean = getArguments().getParcelable("key.radio.record_title_data");
        }
        updateCountText();
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    /**
     * Protected so that subclasses can change the save prompt; it is read once, when the dialog is
     * first built.
     */
    protected String getDialogMessage() {
        return "当前有内容正在编辑，是否保存至最近朗读";
    }
}
