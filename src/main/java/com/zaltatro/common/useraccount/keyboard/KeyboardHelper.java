/*
 * Shows a custom on-screen keyboard inside a given layout in place of the system keyboard, and
 * writes its keys into whichever EditText is the current target. switchKeyboard is the entry
 * point: it records the mode and target and hides the system keyboard. Then, after 400 ms if the
 * system keyboard had been open, it makes the container visible, loads the Keyboard layout for the
 * mode into the PpKeyBoardView and schedules a scroll toward the field. Key presses go through
 * keyActionListener, which edits the target text, toggles case, or calls switchKeyboard again to
 * change layout. hide undoes the visible state and notifies the StateCallback. mode and the
 * Keyboard instances are static, so every helper instance shares them.
 */
package com.zaltatro.common.useraccount.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 通用的KeyboardHelper
 */
public class KeyboardHelper {

	/**
	 * 数字 keyboardNum
	 */
	public static final int MODE_NUMBER = 1;

	/**
	 * abc keyboardAbc
	 */
	public static final int MODE_ABC = 8;

	/**
	 * 符号 keyboardSymbol
	 */
	public static final int MODE_SYMBOL = 7;

	/**
	 * abc+符号 keyboardAbc
	 */
	public static final int MODE_ABC_AND_SYMBOL = 6;

	/**
	 * 等宽的数字键盘 keyboardNum
	 */
	public static final int MODE_NUMBER_FINISH = 2;

	/**
	 * 浮点数字键盘 keyboardNum
	 */
	public static final int MODE_NUMBER_POINT = 3;
	/**
	 * 包含符号，数字，小数点，X的键盘 keyboardNum
	 */
	public static final int MODE_NUMBER_X = 4;
	/**
	 * 等宽下一项数字键盘 keyboardNum
	 */
	public static final int MODE_NUMBER_NEXT = 5;
	/**
	 * 切换abc键
	 */
	public static final int CHANGE_ABC = 123123;
	/**
	 * 切换123键
	 */
	public static final int CHANGE_123 = 456456;
	/**
	 * 切换符号键
	 */
	public static final int CHANGE_SYMBOL = 789789;
	/**
	 * 切换abc+符号键盘（不重置大小写）
	 */
	public static final int CHANGE_NEXT = 741741;

	/**
	 * 刷新
	 */
	public static final int REFRESH = -3;

	/**
	 * 关闭键盘或者下一个
	 */
	public static final int CLOSE = -4;

	/**
	 * 大小写切换
	 */
	public static final int SHIFT = -1;

	/**
	 * 删除
	 */
	public static final int DELETE = -5;

	/**
	 * 当前键盘模式
	 */
	public static int mode = 1;

	/**
	 * True while the letter keys of keyboardAbc show upper case; toggleCase flips it and rewrites
	 * those keys' labels and codes to match, so the flag and the keys must change together.
	 */
	public boolean shifted = false;

	/**现在处在的键盘状态是否可见，true 为可见，否则为不可见
	 */
	public boolean visible = false;

	/**
	 * Each character typed from a key code is XORed with this value before insertion, so with 0
	 * the code is inserted unchanged; onText applies it only when it is above 0.
	 */
	private int xorKey;

	/**
	 * Inflated keyboard layout appended to the root LinearLayout; containerView refers to the same
	 * view and is the one hideKeyboardView sets to GONE.
	 */
	private View container;
	private View containerView;
	/**
	 * 查找键盘视图的根布局，为空时从Activity中查找
	 */
	private View rootView;
	/**
	 * Looked up by id each time a layout loads, so it is null until the first show and may point
	 * to a different view after a mode change.
	 */
	private PpKeyBoardView keyboardView;
	/**
	 * Static, so the most recently loaded layouts are shared across helper instances; keyboardNum
	 * holds whichever numeric or MODE_ABC layout loaded last.
	 */
	public static Keyboard keyboardNum;
	public static Keyboard keyboardAbc;
	public static Keyboard keyboardSymbol;
	public static Keyboard currentKeyboard;
	EditText targetEdit;
	private Context context;
	private Activity activity;
	private KeyboardHelper self;
	private View anchorView;
	StateCallback stateCallback;
	private Handler scrollHandler;
	/**
	 * ScrollView position used by the delayed scroll; a negative value passed to switchKeyboard
	 * skips scheduling a scroll.
	 */
	private int scrollOffset = 0;
	private ScrollView scrollView;
	/**
	 * Created only when a show must wait for the system keyboard to close; hide removes its
	 * pending show.
	 */
	private Handler delayHandler;

	/**
	 * Keyboard按键回调
	 */
	KeyCallback keyCallback;

	private int screenWidth;

	private ImageView closeButton;

	/**
	 * context must be an Activity, since it is cast. The keyboard layout is added to rootView
	 * before bindViews, and rootView also becomes the anchor whose next layout pass triggers
	 * scrolling.
	 */
	public KeyboardHelper(Context context, LinearLayout rootView, ScrollView scrollView) {
		this.context = context;
		activity = (Activity) context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		addKeyboardView(rootView);
		bindViews(rootView, scrollView);
		self = this;
	}

	/** Back to the letters, unshifted, and no field being typed into: the next field starts fresh. */
	public void clearKeyboardState() {
		shifted = false;
		targetEdit = null;
	}

	/** The page scrolled back to where it was before the keyboard moved it up. */
	public void resetScroll() {
		scrollOffset = 0;
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	public void setXorKey(int xorKey) {
		this.xorKey = xorKey;
	}

	public static Keyboard getCurrentKeyboard() {
		return currentKeyboard;
	}

	/**
	 * 添加键盘布局
	 *
	 * @param rootView
	 */
	private void addKeyboardView(LinearLayout rootView) {
		// Inflated with no parent, so it has no layout params yet and adjustLayoutHeight creates
		// them before addView.
		container = LayoutInflater.from(context).inflate(R.layout.input, null);
		container.setVisibility(View.GONE);
		container.setBackgroundColor(activity.getResources().getColor(R.color.keyboard_product_list_bac));
		adjustLayoutHeight((LinearLayout) container);
		containerView = container;
		rootView.addView(container);
		if (container != null && container.getVisibility() == View.VISIBLE) {
			DebugLog.log("KeyboardUtil", "visible");
		}
	}
	/**
	 * Sizes the keyboard to 39.1% of the screen height and its top bar to 5.3%, and wires the
	 * close button. For example, on a 2000 px tall screen the keyboard gets (int)(2000*0.391)=782
	 * px and the bar (int)(2000*0.053)=106 px. New params are created when none exist; otherwise
	 * only the height of the existing params is changed.
	 */
	public void adjustLayoutHeight(LinearLayout container) {
		// 获取键盘弹出窗口
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) container.getLayoutParams();
		RelativeLayout rl_keyboard_view_top = (RelativeLayout) container.findViewById(R.id.keyboard_view_top_rl);
		closeButton = (ImageView)container.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(new CloseClickListener());
		if (param == null) {
			int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.391F);
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			param.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.391F);
		}

		LinearLayout.LayoutParams keyboardTopParam = (LinearLayout.LayoutParams) rl_keyboard_view_top.getLayoutParams();
		if (keyboardTopParam == null) {
			int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.053F);
			rl_keyboard_view_top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			keyboardTopParam.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.053F);
		}
	}

	/**
	 * 屏蔽系统软键盘
	 *
	 * @param targetEditText
	 * @return 系统软键盘是否被隐藏
	 */
	public boolean disableSystemInput(EditText targetEditText) {
		// Also makes the field the target. The result is true only when the system keyboard was
		// active and hiding it reported a change, and switchKeyboard then delays the custom
		// keyboard.
		this.targetEdit = targetEditText;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		boolean isOpen = false;
		if (imm.isActive()) {
			isOpen = imm.hideSoftInputFromWindow(targetEditText.getWindowToken(), 0);
		}

		int currentVersion = android.os.Build.VERSION.SDK_INT;
		String methodEdittext = null;
		// API 16 and up and API 14–15 name the method differently. Below 14, or when the lookup
		// throws NoSuchMethodException, the field falls back to TYPE_NULL, which keeps the system
		// keyboard from opening for it.
		if (currentVersion >= 16) {
			// 4.1
			methodEdittext = "setShowSoftInputOnFocus";
		} else if (currentVersion >= 14) {
			// 4.0
			methodEdittext = "setSoftInputShownOnFocus";
		}
		if (methodEdittext == null) {
			targetEditText.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = EditText.class.getMethod(methodEdittext, boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				// Passing false stops focus on this field from opening the system keyboard while
				// the field stays editable.
				setSoftInputShownOnFocus.invoke(targetEditText, false);
			} catch (NoSuchMethodException e) {
				targetEditText.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return isOpen;
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the container's window token, so it closes the system keyboard for the window that
		// holds the keyboard layout.
		imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
	}

	/**
	 * 手动收键盘
	 */
	public void dismiss() {
		hideSoftInput();
		hide();
	}

	/**
	 * 当前键盘是否可见
	 *
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 返回当前目标输入框
	 *
	 * @return
	 */
	public EditText getTargetEdit() {
		return targetEdit;
	}

	@SuppressLint("HandlerLeak")
	private void bindViews(View rootView, ScrollView scrollView) {
		this.scrollView = scrollView;
		// A scroll runs only when the message's what equals the current target's id, so a delayed
		// scroll queued for a field that is no longer the target is dropped.
		scrollHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (targetEdit != null && msg.what == targetEdit.getId()) {
					if (KeyboardHelper.this.scrollView != null) {
						KeyboardHelper.this.scrollView.smoothScrollTo(0, scrollOffset);
					}
				}
			}
		};
		anchorView = rootView;
	}

	/**
	 * Waits for the anchor's next global layout, after the keyboard has become visible and changed
	 * the layout, then posts a scroll 500 ms later tagged with the field's id. The listener
	 * unregisters itself on its first call, so it fires only once per request.
	 */
	private void scrollToEditText(final EditText editText, final int scrollOffset) {
		this.scrollOffset = scrollOffset;
		// 当前输入界面未获焦监听,避免输入界面未完全显示而定位有误
		final ViewTreeObserverRegister register = new ViewTreeObserverRegister();
		register.observe(anchorView, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Message msg = new Message();
				msg.what = editText.getId();
				scrollHandler.sendMessageDelayed(msg, 500);
				new ViewTreeObserverRegister().destroy();
				register.destroy();
			}
		});
	}

	/**
	 * 给输入框添加触摸事件的adapter，点击输入框后隐藏键盘，延时一段时间后再次隐藏
	 *
	 * @param views
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void attachTouchListeners(EditText... views) {
		// Each field gets its own ReopenTouchListener bound to this helper; on touch-up that
		// listener sets the field as target and hides the keyboard.
		for (EditText view : views) {
			view.setOnTouchListener(new ReopenTouchListener(this));
		}
	}

	/**
	 * 大小写切换
	 */
	private void toggleCase() {

		// Only single-letter labels change, and their first code moves by 32, the ASCII gap
		// between cases; for example 'q' 113 becomes 'Q' 81 and back. Only keyboardAbc is touched,
		// so it must already be loaded.
		List<Keyboard.Key> keys = keyboardAbc.getKeys();

		if (shifted) {
			shifted = false;
			for (Keyboard.Key k : keys) {
				if (null != k.label) {
					if (isAlphabetic(k.label.toString())) {
						k.label = k.label.toString().toLowerCase();
						k.codes[0] = k.codes[0] + 32;
					}
				}
			}
		} else {
			shifted = true;
			for (Keyboard.Key k : keys) {
				if (null != k.label) {
					if (isAlphabetic(k.label.toString())) {
						k.label = k.label.toString().toUpperCase();
						k.codes[0] = k.codes[0] - 32;
					}
				}
			}
		}

	}

	/**键盘可见调用
	 */
	public void show() {
		// The old view is hidden first because loadKeyboardLayout may pick a different view id;
		// the mode must be one of the eight handled there, since the found view is then used
		// without a null check.
		if (keyboardView != null) {
			keyboardView.setVisibility(View.GONE);
		}
		loadKeyboardLayout();
		visible = true;
		keyboardView.setVisibility(View.VISIBLE);
	}

	class CloseClickListener implements View.OnClickListener {
		public void hideOnClick(View v){
			hide();
		}

		@Override
		public void onClick(View v) {
			// Anything DataCollector throws is ignored so the keyboard still hides.
			try {
				DataCollector.getInstance().onViewClick(v);
			} catch (Throwable ignored) {
				// 解决数据收集底层抛的异常
			}
			hideOnClick(v);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void findKeyboardView(int layoutId) {
		activity = (Activity) context;
		// With rootView null, the id is searched in the whole Activity window; if nothing matches,
		// keyboardView becomes null and no listener is bound.
		if (rootView != null) {
			keyboardView = (PpKeyBoardView) rootView.findViewById(layoutId);
		} else {
			keyboardView = (PpKeyBoardView) activity.findViewById(layoutId);
		}
		if (keyboardView != null) {
			keyboardView.setEnabled(true);
			keyboardView.setOnKeyboardActionListener(keyActionListener);
			/**屏蔽keyboardview的touch事件（如果不屏蔽，那么keyboardview和edittext同时获取touch事件，那么会相继执行touch事件了）
			 */
			keyboardView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						DataCollector.getInstance().onViewTouch(v, event);
					} catch (Throwable ignored) {
						// 解决数据收集底层抛的异常
					}
					return handleTouch(v, event);
				}

				public boolean handleTouch(View v, MotionEvent event) {
					// Only ACTION_MOVE is consumed; returning false for down and up lets
					// KeyboardView still receive them, so key presses register.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					}
					return false;
				}

			});
		}
	}

	/**
	 * Each call builds a new Keyboard from XML, which discards case changes made by toggleCase.
	 * MODE_ABC_AND_SYMBOL therefore resets shifted so toggleCase starts from the unshifted state.
	 * Values outside the eight modes load nothing.
	 */
	private void loadKeyboardLayout() {
		/** 泛用键盘：键盘类型mode为MODE_NUMBER（xml对应view id为keyboard_view） */
		if (mode == MODE_NUMBER) {
			findKeyboardView(R.id.keyboard_view);
			keyboardView.setPreviewEnabled(false);
			keyboardNum = new Keyboard(context, R.xml.symbols);
			applyKeyboard(keyboardNum);
			/** 完成键盘：键盘类型mode为MODE_NUMBER_FINISH（xml对应view id为keyboard_view） */
		} else if (mode == MODE_NUMBER_FINISH) {
			findKeyboardView(R.id.keyboard_view);
			keyboardView.setPreviewEnabled(false);
			keyboardNum = new Keyboard(context, R.xml.symbols_finish);
			applyKeyboard(keyboardNum);
			/** 数字键盘：键盘类型mode为MODE_NUMBER_POINT（xml对应view id为keyboard_view） */
		} else if (mode == MODE_NUMBER_POINT) {
			findKeyboardView(R.id.keyboard_view);
			keyboardView.setPreviewEnabled(false);
			keyboardNum = new Keyboard(context, R.xml.symbols_point);
			applyKeyboard(keyboardNum);
			/** 包含符号，数字，小数点，X的键盘：键盘类型mode为MODE_NUMBER_X（xml对应view id为keyboard_view） */
		} else if (mode == MODE_NUMBER_X) {
			findKeyboardView(R.id.keyboard_view);
			keyboardView.setPreviewEnabled(false);
			keyboardNum = new Keyboard(context, R.xml.symbols_x);
			applyKeyboard(keyboardNum);
			/** 下一项键盘：键盘类型mode为MODE_NUMBER_NEXT（xml对应view id为keyboard_view） */
		} else if (mode == MODE_NUMBER_NEXT) {
			findKeyboardView(R.id.keyboard_view);
			keyboardView.setPreviewEnabled(false);
			keyboardNum = new Keyboard(context, R.xml.symbols_next);
			applyKeyboard(keyboardNum);
			/** ABC和符号整合的键盘：键盘类型mode为MODE_ABC_AND_SYMBOL（xml对应view id为keyboard_view_abc_sym） */
		} else if (mode == MODE_ABC_AND_SYMBOL) {
			shifted = false;
			findKeyboardView(R.id.keyboard_view_abc_sym);
			keyboardView.setPreviewEnabled(false);
			keyboardAbc = new Keyboard(context, R.xml.symbols_abc);
			applyKeyboard(keyboardAbc);
			/** 符号键盘：键盘类型mode为MODE_SYMBOL（xml对应view id为keyboard_view_abc_sym） */
		} else if (mode == MODE_SYMBOL) {
			findKeyboardView(R.id.keyboard_view_abc_sym);
			keyboardView.setPreviewEnabled(false);
			keyboardSymbol = new Keyboard(context, R.xml.symbols_symbol);
			applyKeyboard(keyboardSymbol);
			/** abc键盘：键盘类型mode为MODE_ABC（xml对应view id为keyboard_view） */
		} else if (mode == MODE_ABC) {
			findKeyboardView(R.id.keyboard_view);
			keyboardView.setPreviewEnabled(false);
			keyboardNum = new Keyboard(context, R.xml.symbols_num_abc);
			applyKeyboard(keyboardNum);

		}
	}

	private void applyKeyboard(Keyboard keyboardNum) {
		// currentKeyboard always follows what the view was last given here, and it is read through
		// the static getter.
		currentKeyboard = keyboardNum;
		keyboardView.setKeyboard(keyboardNum);
	}

	/**键盘不可见调用
	 */
	public void hide() {
		// A pending delayed show is dropped; otherwise does nothing when already hidden. The
		// callback runs before targetEdit is cleared, so it still receives the field.
		if (delayHandler != null) {
			delayHandler.removeCallbacksAndMessages(null);
		}
		if (isVisible()) {
			if (container != null) {
				container.setVisibility(View.GONE);
			}
			if (null != stateCallback) {
				stateCallback.onStateChanged(StateCallback.STATE_HIDE, targetEdit);
			}
			visible = false;
			hideKeyboardView();
			targetEdit = null;
		}
	}

	/**
	 * 切换输入框，支持调用时找不到输入框以及键盘模式切换，不保证正确性，请谨慎使用<br/>
	 *
	 * @param Edit
	 *            新输入框
	 * @param type
	 *            键盘类型，键盘类型为建议值，不能保证键盘布局符合
	 * @param scrollOffset
	 *            当前输入界面可能会改变原来的布局，避免输入框被键盘盖住的问题，所以把与输入框的偏移值保存起来
	 */
	public void switchKeyboard(EditText Edit, int type, final int scrollOffset) {
		/**如果是当前target输入框，并且键盘可见 则直接返回
		 */
		if (Edit.equals(targetEdit) && isVisible() && mode == type) {
			return;
		}
		// mode is static, so this changes the mode every helper instance sees.
		KeyboardHelper.mode = type;
		this.scrollOffset = scrollOffset;

		if (container != null && container.getVisibility() == View.VISIBLE) {
			DebugLog.log("KeyboardUtil", "visible");
		}

		/**如果系统软键盘显示则先隐藏 */
		if (disableSystemInput(Edit)) {
			/**系统软键盘隐藏后延时显示 */
			delayHandler = new Handler();
			// Edit is captured, so the delayed show targets this field even if targetEdit changes
			// in the meantime; hide removes this pending show.
			delayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showKeyboardFor(Edit);
				}
			}, 400);

		} else {
			showKeyboardFor(Edit);
		}

	}

	private void showKeyboardFor(EditText Edit) {

		// Order matters: the container becomes visible before show loads the layout, and
		// STATE_SHOW is reported before the scroll is scheduled. Key-triggered layout changes pass
		// -1, so the page does not scroll.
		targetEdit = Edit;
		if (container != null) {
			container.setVisibility(View.VISIBLE);
		}
		show();

		/**键盘显示回调
		 */
		if (null != stateCallback) {
			stateCallback.onStateChanged(StateCallback.STATE_SHOW, Edit);
		}

		if (scrollOffset >= 0) {
			scrollToEditText(Edit, scrollOffset);
		}
	}

	/**
	 * Every view found by findKeyboardView uses this listener; all edits go to targetEdit, and a
	 * null target turns text and key events into no-ops.
	 */
	private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
			if (targetEdit == null) {
				return;
			}
			// When xorKey is above 0, only the first character is encoded and kept; for example,
			// with xorKey 1 the text "a" (97) becomes "`" (96).
			if (xorKey > 0) {
				text = Character.toString(((char) (text.charAt(0) ^ xorKey)));
			}
			Editable editable = targetEdit.getText();
			int start = targetEdit.getSelectionStart();
			targetEdit.getSelectionEnd();
			// The text is inserted at the selection start without removing a selected range, and
			// the whole field is replaced, so the cursor is placed again below.
			String newText = editable.subSequence(0, start) + text.toString() + editable.subSequence(start, editable.length());
			targetEdit.setText(newText);
			editable = targetEdit.getText();
			// The cursor goes one past the insertion point, capped by the first LengthFilter's max
			// so it stays within text the filter may have trimmed. For example, start 16 with max
			// 16 leaves the cursor at 16. getMax needs API 21, so older versions use a cap of 16.
			int maxLength = Integer.MAX_VALUE;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (targetEdit.getFilters() != null) {
					for (InputFilter filter : targetEdit.getFilters()) {
						if (filter instanceof InputFilter.LengthFilter) {
							maxLength = ((InputFilter.LengthFilter) filter).getMax();
							break;
						}
					}
				}
			} else {
				maxLength = 16;
			}

			Selection.setSelection(editable, Math.min(start + 1, maxLength));
		}

		@Override
		public void onRelease(int primaryCode) {
			if (mode != MODE_ABC) {
				if (primaryCode == -1) {
					keyboardView.setPreviewEnabled(false);
				}
			}
		}

		@Override
		public void onPress(int primaryCode) {

			// Key previews end up disabled in every mode and for every key.
			if ((mode == MODE_ABC) || (mode == MODE_NUMBER) || (mode == MODE_NUMBER_POINT) || (mode == MODE_NUMBER_FINISH)
					|| (mode == MODE_NUMBER_NEXT) || (mode == MODE_NUMBER_X)) {
				keyboardView.setPreviewEnabled(false);
			} else {
				if (primaryCode == SHIFT || primaryCode == DELETE || primaryCode == CHANGE_123 || primaryCode == CHANGE_ABC
						|| primaryCode == CHANGE_SYMBOL || primaryCode == 32) {

					keyboardView.setPreviewEnabled(false);
				} else {
					keyboardView.setPreviewEnabled(false);
				}
			}
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			if (targetEdit == null) {
				return;
			}
			Editable editable = targetEdit.getText();
			int start = targetEdit.getSelectionStart();
			EditText edit = targetEdit;
			// hide() runs first and clears targetEdit when the keyboard was visible, so the
			// callback receives the field saved before it.
			if (primaryCode == REFRESH) {
				// 刷新
				hide();
				if (keyCallback != null) {
					keyCallback.onKeyEvent(primaryCode, edit);
				}
			} else if (primaryCode == DELETE) {
				// 删除
				if (editable != null && editable.length() > 0 && start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == SHIFT) {
				// 大小写切换
				toggleCase();
				// Setting keyboardAbc again makes the view redraw the labels toggleCase changed;
				// keyboardAbc must already be loaded.
				keyboardView.setKeyboard(keyboardAbc);
			} else if (primaryCode == CLOSE) {
				// 关闭
				if (keyboardView.getRightType() == 4) {
					hide();
					if (keyCallback != null) {
						keyCallback.onKeyEvent(keyboardView.getRightType(), edit);
					}
				} else if (keyboardView.getRightType() == 5) {
					if (keyCallback != null) {
						keyCallback.onKeyEvent(keyboardView.getRightType(), targetEdit);
					}
				}

			} else {
				// Layout keys reload through switchKeyboard with offset -1, so no scroll runs.
				// CHANGE_123 and CHANGE_NEXT both choose MODE_ABC_AND_SYMBOL, and only CHANGE_123
				// clears shifted first.
				switch (primaryCode) {
					case CHANGE_123 :
						shifted = false;
						switchKeyboard(targetEdit, MODE_ABC_AND_SYMBOL, -1);
						break;

					case CHANGE_SYMBOL :
						shifted = false;
						switchKeyboard(targetEdit, MODE_SYMBOL, -1);
						break;
					case CHANGE_ABC :
						shifted = false;
						switchKeyboard(targetEdit, MODE_ABC, -1);
						break;
					case CHANGE_NEXT :
						switchKeyboard(targetEdit, MODE_ABC_AND_SYMBOL, -1);
						break;
					case 0 :
						// 按键码为0时不处理
						break;
					default :
						// Any other code is taken as a character and inserted at the cursor; for
						// example, 'a' (97) inserts 'a' with xorKey 0 and 'b' (98) with xorKey 3.
						editable.insert(start, Character.toString((char) (primaryCode ^ xorKey)));
						break;
				}
			}

		}

	};

	private void hideKeyboardView() {
		visible = false;
		// The view is set INVISIBLE only if it is currently visible, while containerView is set
		// GONE unconditionally.
		if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
		if (containerView != null) {
			containerView.setVisibility(View.GONE);
		}
	}

	/**
	 * STATE_SHOW is sent after the keyboard becomes visible, and STATE_HIDE before the target is
	 * cleared, so both calls receive the field involved.
	 */
	public interface StateCallback {
		/**
		 * 键盘显示
		 */
		int STATE_SHOW = 1;

		/**
		 * 键盘隐藏
		 */
		int STATE_HIDE = 2;

		/**
		 * 键盘状态变化回调
		 *
		 * @param state
		 *            键盘状态
		 * @param edit
		 *            当前活跃EditText
		 */
		void onStateChanged(int state, EditText edit);
	}

	/**
	 * 按钮事件回调
	 */
	public interface KeyCallback {
		/**
		 * keyCode is REFRESH or the view's right-type value (4 or 5), never a typed character.
		 */
		abstract void onKeyEvent(int keyCode, EditText editText);
	}

	/**
	 * 判断是否为字母字符
	 *
	 * @param s
	 * @return
	 */
	private boolean isAlphabetic(String s) {
		// Matches one ASCII letter in either case, so toggleCase leaves digits, symbols and
		// multi-character labels alone.
		return s.length() == 1 && "abcdefghijklmnopqrstuvwxyz".indexOf(s.toLowerCase()) > -1;
	}
}
