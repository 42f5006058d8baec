/*
 * Draws a vertical A–Z plus # index strip on a rounded, faintly tinted background and reports
 * which letter a finger is over. onMeasure works out the row height, text size and vertical
 * placement that onDraw and handleTouchMove both use, so a new letter set needs a layout pass
 * before those fields match it. Touches update chooseIndex through an optional veto listener and
 * notify a touch listener. Touch and scroll-state changes drive an optional fade-out: a delayed
 * handler message fades the strip after 1.5 s, and showView brings it back. Letters come from an
 * array or from a map's keys, which are deduplicated, sorted with # last off the main thread, then
 * applied.
 */
package com.zaltatro.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.setting.util.SettingLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LetterListViewNew extends View implements SkinAware {

	/**
	 * Reused fade-out animator, created on the first animated hide.
	 */
	private Animator alphaAnimator;
	/**
	 * Runs the delayed hide on the looper of the thread that built the view.
	 */
	private UIHandler handler;
	/**
	 * 1 means faded out (alpha 0) and 2 means shown; while it is 1, touches are not handled.
	 */
	private int animState;
	private OnLetterChangeListener letterChangeListener;


	/**
	 * Field initializers have already run when the constructor body calls this. In the layout
	 * editor it returns at once, leaving the handler and the colours unset.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LetterListView);
		enableDelayDismiss = typedArray.getBoolean(R.styleable.LetterListView_enable_delay_dismiss, false);
		typedArray.recycle();
		updateSkinColors();

		handler = new UIHandler(Looper.myLooper(), this);

		this.textPaint.setTypeface(Typeface.DEFAULT);
		this.textPaint.setAntiAlias(true);

		//复位到LerterListview初始的时候状态
		this.letters = LETTERS;

		//设置默认值
		this.letterPadding = DisplayUtil.dip2px(context, 10f);
		// The background paint uses primaryColor, which updateSkinColors has just set with 5%
		// alpha.
		this.bgPaint.setColor(this.primaryColor);
		this.bgPaint.setAntiAlias(true);
		this.topPadding = DisplayUtil.dip2px(context, 2f);

		//背景圆角半径
		this.cornerRadius = DisplayUtil.dip2px(context, 9f);

		// With delayed dismiss on, the strip starts hidden (alpha 0, animState 1) and appears only
		// through showView.
		if (enableDelayDismiss){
			dismissView(false);
		}
	}


	/***********************************布局操作相关开始*************************/

	private boolean enableDelayDismiss = false;

	/**
	 * Number of rows the height is divided into; applyLetters sets it to 20 for short sets so rows
	 * are taller, and to 27 otherwise.
	 */
	private int layoutLetterCount = LETTERS.length;

	/**
	 * 默认的字母索引
	 */
	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
		"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	/**
	 * Letters currently drawn and hit-tested; init sets it to LETTERS.
	 */
	private String[] letters = null;
	private float baseTextSize = 1.0F;

	/**
	 * 水平padding，用于计算字母内容宽度
	 */
	private int paddingRight;
	private int paddingLeft;

	/**
	 * itemView内容的宽度
	 */
	private int contentWidth;

	/**
	 * Static, so one value is shared by every instance; until a touch or changeChosenLetter sets
	 * it, no letter is drawn highlighted.
	 */
	private static boolean highlightChosen = false;

	/**
	 * Set once the chosen letter changes a second time within one touch, so the release can tell a
	 * slide from a single tap.
	 */
	private boolean scrolledAfterTouch = false;

	/**
	 * Number of chosen-letter changes in the current touch; reset on release.
	 */
	private int moveCount = 0;

	private boolean chosenByCaller = false;

	private boolean isTouching = false;


	/**
	 * Enabling schedules a fade 1.5 s later; disabling makes later dismiss calls return without
	 * hiding.
	 */
	public void setEnableDelayDismiss(boolean enableDelayDismiss) {
		this.enableDelayDismiss = enableDelayDismiss;
		dismissDelayed();
	}

	public LetterListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public LetterListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.paddingLeft = getPaddingLeft();
		this.paddingRight = getPaddingRight();
		// contentWidth is the width minus horizontal padding; centerX is half of it, and onDraw
		// adds paddingLeft back when placing letters.
		this.contentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - this.paddingLeft - this.paddingRight;
		this.mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Example: a screen height of 2000 at 60 percent gives 1200, which a measured height of
		// 1000 caps to 1000; 100 percent or a zero result uses the measured height.
		if (this.needPrecentHeight){

			this.mRealHeight = (int) (DisplayUtils.getScreenHeight(getContext()) * (percent/100));
			if (percent == 100){
				this.mRealHeight = mHeight;
			}else{
				if (this.mRealHeight > mHeight){
					this.mRealHeight = mHeight;
				}
			}

			if (this.mRealHeight == 0){
				this.mRealHeight = mHeight;
			}

		}else{
			this.mRealHeight = this.mHeight;
		}

		if (DebugLog.isDebug()) {
			DebugLog.d("wwhLetter", "needPrecentHeight :" + needPrecentHeight + " ** mRealHeight :" +
				"" + mRealHeight + " ** mHeight :" + this.mHeight);
		}
		this.centerX = this.contentWidth / 2;
		// Row height divides by layoutLetterCount, but the text size below always divides by 27,
		// so compact sets get taller rows with the same text. Example: real height 1000 and
		// letterPadding 30 give (1000 - 60) / 27 = 34 px rows, or 940 / 20 = 47 px with 20 rows.
		this.itemHeight = (this.mRealHeight - 2 * this.letterPadding) / this.layoutLetterCount;
		int itemWithPaddingHeight = (this.mRealHeight - 2 * this.letterPadding) / LETTERS.length;

		// Font height is measured at size 1 so that it serves as a ratio: height grows with size,
		// so the row height divided by it is the size that fills a row, and 5/6 or 7/8 of that is
		// used.
		this.baseTextSize = 1.0F;
		this.textPaint.setTextSize(this.baseTextSize);
		Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
		float standardTextHeight = metrics.descent - metrics.ascent;
		// The 7/8 factor applies when the second value from SystemUtils.getScreenSize is below
		// 480.
		if (SystemUtils.getScreenSize(this.getContext())[1] >= 480) {
			this.textSize = itemWithPaddingHeight / standardTextHeight * 5.0F / 6.0F;
		} else {
			this.textSize = itemWithPaddingHeight / standardTextHeight * 7.0F / 8.0F;
		}

		this.textPaint.setTextSize(this.textSize);
		// baselineOffset is how far above a row's bottom the baseline sits, which roughly centres
		// the glyph and its descent in the row.
		this.baselineOffset = (int) (((float) this.itemHeight
			- (int) standardTextHeight) / 2.0F
			+ Math.abs(metrics.descent));
		this.mDrawHeight = getDrawHeight();
		// Centres the background in the full measured height; startTop then moves down by
		// letterPadding to the top of the first row.
		this.startTop = (this.mHeight - getDrawHeight()) / 2;
		this.mDrawTop = this.startTop;
		this.startTop += this.letterPadding;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The background covers only the letters present, plus topPadding and two letterPaddings.
	 * Example: 12 letters at 47 px with paddings 6 and 30 give 564 + 6 + 60 = 630.
	 */
	private int getDrawHeight() {
		int letterCount = this.letters.length;
		return this.itemHeight * letterCount + this.topPadding + this.letterPadding * 2;
	}

	/************************************布局操作相关结束**************************/

	/***********************************绘制相关开始*************************/

	//上下顶部的padding，默认2dp
	private int topPadding;

	/**
	 * 控件总高度,用于背景高度
	 */
	private int mDrawHeight;

	/**
	 * 背景顶部位置
	 */
	private int mDrawTop;

	/**
	 * Top of the first row in view coordinates; drawing and hit-testing both count rows from here.
	 */
	private int startTop;
	//itemView内容的高度
	private int itemHeight;

	private int centerX;
	//上下间距，默认10dp
	private int letterPadding;

	//基线偏移
	private int baselineOffset;
	//默认字体大小
	private float textSize = -1.0F;

	//计算字体宽度的画笔
	Paint textPaint = new Paint();

	private int primaryColor;
	private int basicColor;
	private int highlightColor;
	//未选中字母颜色
	private int secondaryTextColor;

	Paint bgPaint = new Paint();
	//滴管背景矩形
	RectF bgRect = new RectF();

	//绘制圆角背景时的圆角方度
	private int cornerRadius;

	/**
	 * Index into letters of the chosen letter, or -1 when there is none.
	 */
	int chooseIndex = -1;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.drawBackground(canvas);
		// Running row bottom. Each row's height is added before drawing, so the baseline is the
		// row bottom minus baselineOffset.
		float localFloat = startTop;
		int i = 0;
		while (i < letters.length) {
			//选中字母高亮加粗放大
			if (LetterListViewNew.highlightChosen) {
				if (i == chooseIndex) {
					textPaint.setColor(highlightColor);
					this.textPaint.setFakeBoldText(true);
					// The chosen letter is enlarged by topPadding pixels on top of the normal
					// size.
					textPaint.setTextSize(textSize + topPadding);
				} else {
					textPaint.setColor(secondaryTextColor);
					this.textPaint.setFakeBoldText(false);
					textPaint.setTextSize(this.textSize);
				}
			} else {
				textPaint.setColor(secondaryTextColor);
				this.textPaint.setFakeBoldText(false);
				textPaint.setTextSize(this.textSize);
			}
			// Centres each letter horizontally within the padded content area.
			float letterStartX = this.paddingLeft + centerX
				- textPaint.measureText(this.letters[i]) / 2.0F;
			localFloat += itemHeight;
			float letterStartY = localFloat - baselineOffset;
			canvas.drawText(
				this.letters[i],
				letterStartX,
				letterStartY, textPaint);
			i++;
		}
	}

	/**
	 * 绘制背景
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
		// The background spans the full content width starting at mDrawTop, with corners of radius
		// cornerRadius.
		this.bgRect.set(0, this.mDrawTop, this.contentWidth, this.mDrawTop + this.mDrawHeight);
		canvas.drawRoundRect(this.bgRect, cornerRadius, cornerRadius, this.bgPaint);
	}

	/**
	 * 获取指定页面的滴管高亮色
	 * @return
	 */
	protected int getCCColor() {
		return this.highlightColor;
	}

	/**
	 * 获取指定页面的滴管正常灰色
	 * @return
	 */
	protected int getBEColor() {
		return this.basicColor;
	}

	/** Sets the highlight colour of the chosen letter in place of the skin's, until the skin changes. */
	public void setSkinCCColor(int color) {
		this.highlightColor = color;
		invalidate();
	}

	/** Sets the normal grey in place of the skin's, until the skin changes. */
	public void setSkinBEColor(int color) {
		this.basicColor = color;
		invalidate();
	}


	/***********************************绘制操作相关结束**************************/

	/***********************************手势逻辑相关开始*************************/

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch clears chosenByCaller. While faded out this returns false, so the touch goes
		// to views below. Otherwise it consumes every event without calling super, so onTouchEvent
		// does not run for this view.
		this.chosenByCaller = false;
		if (this.animState == 1) {
			return false;
		}

		switch (event.getAction()) {
			// UP and CANCEL both turn on highlighting, fire the slide callback if needed, and
			// schedule the fade.
			case MotionEvent.ACTION_CANCEL:
				onTouchRelease();
				setIsTouching(false);
				break;
			case MotionEvent.ACTION_DOWN:
				// DOWN picks a letter first; then setIsTouching(true) shows the strip and drops
				// any pending fade.
				handleTouchMove(event);
				setIsTouching(true);
				break;
			case MotionEvent.ACTION_MOVE:
				handleTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchRelease();
				setIsTouching(false);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 松手后的处理
	 */
	private void onTouchRelease() {
		LetterListViewNew.highlightChosen = true;
		invalidate();
		//如果有滑动到下一复字母被选中，则在手指抬起的时候回调
		if (scrolledAfterTouch && touchListener != null) {
			touchListener.onScrolledAndHandUp();
		}
		scrolledAfterTouch = false;
		moveCount = 0;
	}

	/**
	 * 手指移动或者触摸的高亮处理
	 *
	 */
	private synchronized void handleTouchMove(MotionEvent event) {
		// Maps the y position to a row. Example: with startTop 100 and itemHeight 34, y 200 gives
		// floor(100 / 34) = 2, the third letter; y above startTop is ignored, and y in the bottom
		// padding clamps to the last letter.
		LetterListViewNew.highlightChosen = true;
		// Points more than mDrawHeight below startTop are ignored.
		if (event.getY() - this.startTop > this.mDrawHeight) {
			return;
		}
		//通过当前Y值相对首行顶部的偏移除以行高，计算出在letter1~letters.length中对应的分阈值
		int formatIndex = (int) Math.floor((event.getY() - this.startTop) / this.itemHeight);
		float tempIndex = (event.getY() - this.startTop) * 1.0F / this.mDrawHeight * letters.length;
		//如果分阈值小于0，不处理
		if (formatIndex < 0) {
			return;
		}
		//如果分阈值大于LETTERS.length，则设置为默认最后的值
		if (formatIndex >= letters.length) {
			formatIndex = letters.length - 1;
		}
		int oldChoose = this.chooseIndex;

		// Further moves within the same row do nothing.
		if (oldChoose != formatIndex) {
			//没有监听或监听返回true时才更新选中项
			if (this.letterChangeListener == null || this.letterChangeListener.onLetterChange(this.letters[formatIndex])) {
				this.chooseIndex = formatIndex;
			}

			if (DebugLog.isDebug()) {
				DebugLog.d("wwhLetter", "event.getY:" + event.getY() + " ** startTop:" +
					"" + this.startTop + " ** mDrawHeight:" + this.mDrawHeight + " **letter" +
					"length :" + letters.length + " ** chooseIndex:" + formatIndex + " ** " +
					"oldChoose :" + oldChoose + " ** letter:" + this.letters[formatIndex]+" ** tempIndex:" + tempIndex+" ** formatIndex :" + Math.round(tempIndex));
			}

			if (touchListener != null) {
				touchListener.onTouchingLetterChanged(this.letters[formatIndex]);
			}
			postInvalidate();
			//放在invalidate后执行
			if (moveCount++ > 0) {
				scrolledAfterTouch = true;
			}
		}
	}


	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/***********************************手势逻辑相关结束**************************/

	/***********************************Change回调相关开始*************************/
	OnTouchingLetterChangedListener touchListener;

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.touchListener = listener;
	}

	/**
	 * 由外部指定当前选中的字母
	 *
	 * @param chooseLetter
	 */
	public void changeChosenLetter(String chooseLetter) {
		// Compares chooseLetter, upper-cased and trimmed, against letters, so it must not be null.
		// With no match nothing changes except that highlighting turns on, and no listener is
		// called.
		LetterListViewNew.highlightChosen = true;
		for (int i = 0; i < letters.length; i++) {
			if (letters[i].equals(chooseLetter.toUpperCase().trim())) {
				this.chosenByCaller = true;
				this.chooseIndex = i;
				if (DebugLog.isDebug()) {
					DebugLog.d("wwhLetter", "wwhLetter-changeChosenLetter-choose:" + chooseIndex + " ** letter :" + this.letters[chooseIndex]);
				}
				invalidate();
				break;
			}
		}
	}
	/***********************************Change回调相关结束*************************/

	/***********************************数据源操作相关开始*************************/

	public String[] getLetters() {
		return this.letters;
	}

	/**
	 * Replaces only the array; letterIndexCount, the row count and the layout stay as they were
	 * until applyLetters or a measure pass.
	 */
	public void setLetters(String[] params) {
		this.letters = params;
	}


	private final int compactLetterCount = 20;

	/**
	 * Five or fewer letters hide the strip at once (when delayed dismiss is on) and skip the
	 * row-count update. Example: 12 letters give 20 layout rows, 26 give 27. Without
	 * doRequestLayout, the new geometry waits for the next measure.
	 */
	public void applyLetters(String[] params, boolean doRequestLayout) {
		this.letters = params;
		letterIndexCount = letters.length;
		if (DebugLog.debugEnabled){
			SettingLog.log("setLetters letterIndexCount: "+letterIndexCount);
		}
		if (this.letterIndexCount <= 5){
			dismissView(false);
			return;
		}
		if (letterIndexCount <= compactLetterCount){
			layoutLetterCount = compactLetterCount;
		}else{
			layoutLetterCount = LETTERS.length;
		}
		if (doRequestLayout){
			requestLayout();
		}

	}

	/***********************************数据源操作相关结束*************************/

	/***********************************方法/回调相关开始*************************/

	@Override
	public void updateSkin() {
		// Re-reading skin colours discards any values set through setSkinCCColor and
		// setSkinBEColor.
		updateSkinColors();
		this.bgPaint.setColor(this.primaryColor);
		invalidate();
	}

	private void updateSkinColors() {
		highlightColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		basicColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);

		primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
		// The background colour is the primary text colour at 5% alpha.
		primaryColor = SkinColorUtils.withAlpha(primaryColor, 0.05f);

		secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
	}

	public boolean isTouching() {
		return isTouching;
	}

	/**
	 * true shows the strip at once; false schedules the fade 1.5 s later.
	 */
	public void setIsTouching(boolean isTouching) {
		this.isTouching = isTouching;
		if (this.isTouching) {
			showView();
		} else {
			dismissDelayed();
		}
	}

	/**
	 * Called before a touch changes chooseIndex; returning false stops the highlight from moving.
	 */
	public interface OnLetterChangeListener {
		/**
		 * letterview选中字母改变时响应
		 *
		 * @param c
		 * @return true:调整字母选中状态
		 */
		boolean onLetterChange(String c);
	}

	public OnLetterChangeListener getOnLetterChangeListener() {
		return letterChangeListener;
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		this.letterChangeListener = listener;
	}

	private boolean needPrecentHeight = false;
	private int mRealHeight;
	private int mHeight;
	private double percent = 100;

	// 按屏幕高度的百分比限制绘制高度
	public void setPercent(int params) {
		// percent is a share of the screen height; it takes effect at the next measure.
		needPrecentHeight = true;
		percent = params;
	}

	private boolean isDelayDismissEnabled(){
		return enableDelayDismiss;
	}

	/**
	 * Both counts start at Integer.MAX_VALUE, so the strip can show until a caller reports 15 or
	 * fewer items or 5 or fewer letters.
	 */
	private boolean canShowView(){
		return (listDataCount > 15 && letterIndexCount > 5);
	}

	/**
	 * Sources 1 and 2 act the same: dragging or settling shows the strip and idle schedules the
	 * fade; any other source is ignored.
	 */
	public void handleScrollState(int newState, int scrollSource){
		if (scrollSource == 1){
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING){
				showView();
			}else if (newState == RecyclerView.SCROLL_STATE_IDLE){
				dismissDelayed();
			}
		}else if (scrollSource == 2){
			if (newState == RecyclerView.SCROLL_STATE_IDLE){
				dismissDelayed();
			}else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING){
				showView();
			}
		}
	}

	/**
	 * Ties the fade to the list's scroll state as source 2; a null list is ignored.
	 */
	public void bindRecyclerView(KGRecyclerView recyclerView){
		if (recyclerView != null){
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					handleScrollState(newState, 2);
				}
			});
		}
	}

	private void dismissDelayed(){
		dismissView(true);
	}

	/**
	 * Does nothing unless delayed dismiss is on. A delayed call replaces any pending hide message,
	 * so only the last call's 1.5 s countdown fires; an immediate call sets alpha 0 without
	 * animation.
	 */
	private void dismissView(boolean delay) {
		if (!isDelayDismissEnabled()){
			if (DebugLog.debugEnabled){
				SettingLog.log("dismissView !checkEnableDelayDismiss() letterIndexCount: "+letterIndexCount+" listCount: "+listDataCount);
			}
			return;
		}

		if (DebugLog.debugEnabled){
			SettingLog.log("dismissView letterIndexCount: "+letterIndexCount+" listCount: "+listDataCount);
		}

		if (delay) {
			this.handler.removeMessages(1);
			Message message = Message.obtain();
			message.what = 1;
			this.handler.sendMessageDelayed(message, 1500L);
		} else {
			hideView(false);
		}
	}

	/**
	 * Needs delayed dismiss on and enough items and letters. It drops a pending hide and cancels a
	 * running fade, whose cancel listener also restores alpha 1.
	 */
	private void showView(){

		if (!isDelayDismissEnabled()){
			if (DebugLog.debugEnabled){
				SettingLog.log("showView !checkCanShowView() letterIndexCount: "+letterIndexCount+" listCount: "+listDataCount);
			}
			return;
		}

		if (!canShowView()){
			if (DebugLog.debugEnabled){
				SettingLog.log("showView !checkCanShowView() letterIndexCount: "+letterIndexCount+" listCount: "+listDataCount);
			}
			return;
		}

		if (DebugLog.debugEnabled){
			SettingLog.log("showView letterIndexCount: "+letterIndexCount+" listCount: "+listDataCount);
		}

		this.handler.removeMessages(1);
		if (this.alphaAnimator != null && this.alphaAnimator.isRunning()){
			this.alphaAnimator.cancel();
		}
		this.animState = 2;
		setAlpha(1.0F);
	}


	/**
	 * Returns early when the view is already hidden or a fade is running. Old listeners are
	 * removed first so reuse does not stack them, and the end of the fade marks the view hidden,
	 * which blocks touches.
	 */
	private void hideView(boolean animate) {
		if (!isDelayDismissEnabled()){
			return;
		}
		if (this.animState == 1){
			return;
		}
		if (animate) {
			if (this.alphaAnimator == null){
				alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0F, 0.0F});
			}
			if (alphaAnimator.isRunning()){
				return;
			}
			alphaAnimator.setDuration(300L);
			alphaAnimator.removeAllListeners();
			alphaAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					animState = 1;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					//取消时恢复可见状态
					animState = 2;
					setAlpha(1.0F);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			alphaAnimator.start();
		} else {
			animState = 1;
			setAlpha(0.0F);
		}
	}





	private int listDataCount = Integer.MAX_VALUE;

	private int letterIndexCount = Integer.MAX_VALUE;

	/**
	 * Holds the view weakly, so a pending message does not keep it reachable; if the view has been
	 * collected, the message is dropped. Message 1 runs the animated hide.
	 */
	private static class UIHandler extends Handler {

		private WeakReference<LetterListViewNew> activityRef;

		public UIHandler(Looper looper, LetterListViewNew activity){
			super(looper);
			this.activityRef = new WeakReference<LetterListViewNew>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LetterListViewNew activity = this.activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				case 1:
					activity.hideView(true);
					break;
			}
		}
	}

	/**
	 * Fifteen or fewer items hide the strip at once when delayed dismiss is on; a larger count
	 * does not show it by itself.
	 */
	public void setListDataCount(int listDataLength){
		this.listDataCount = listDataLength;
		if (DebugLog.debugEnabled){
			SettingLog.log("setListDataCount listDataCount: "+listDataCount);
		}
		if (this.listDataCount <= 15){
			dismissView(false);
		}
	}

	/**
	 * Keys are upper-cased, trimmed and deduplicated, and the map's values are not used. Five or
	 * fewer distinct letters hide the strip and keep the current letters.
	 */
	public void setLetters(Map<String, Integer> letterMap) {
		if (letterMap == null){
			return;
		}

		HashMap<String, Integer> mapCopy = new HashMap<String, Integer>(letterMap);
		List<String> letterList = new ArrayList<String>();
		Iterator<Map.Entry<String, Integer>> iterator = mapCopy.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<String, Integer> entry = iterator.next();
			String letter = entry.getKey().toUpperCase().trim();
			if (!letterList.contains(letter)){
				letterList.add(letter);
			}
		}
		letterIndexCount = letterList.size();
		if (DebugLog.debugEnabled){
			SettingLog.log("setLetters2 letterIndexCount: "+letterIndexCount);
		}
		if (letterIndexCount <= 5){
			dismissView(false);
			return;
		}

		// Sorting runs on the io scheduler and the result is applied on the main thread with a
		// layout request. Errors are dropped, which leaves the old letters. Example: keys "b", "#"
		// and " a" become A, B, #.
		Observable.just(letterList)
			.subscribeOn(Schedulers.io())
			.map(new Func1<List<String>, String[]>() {
				@Override
				public String[] call(List<String> letterList) {
					Collections.sort(letterList,new LetterSort());
					String[] letters = new String[letterList.size()];
					letterList.toArray(letters);
					return letters;
				}
			})
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<String[]>() {
				@Override
				public void call(String[] letters) {
					applyLetters(letters, true);
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
				}
			});
	}

	class LetterSort implements Comparator {

		public int compare(Object obj1, Object obj2) {
			String string1 = (String) obj1;
			String string2 = (String) obj2;

			return compareLetters(string1, string2);
		}

		/**
		 * Puts "#" after every other letter; all other pairs use String.compareTo, which orders by
		 * UTF-16 code.
		 */
		public int compareLetters(String letter1, String letter2) {
			if ("#".equals(letter1)) {
				return 1;
			} else if ("#".equals(letter2)) {
				return -1;
			}
			return letter1.compareTo(letter2);
		}
	}


}
