/*
 * Pairs a text view with an expand or collapse icon for one comment, both looked up after
 * inflation. bind restores the collapsed flag for a list position from a shared
 * SparseBooleanArray, collapsed by default, and sets the text, which arms one special measure
 * pass: it measures the full text, shows the icon only when the text has more lines than
 * collapsedLines, and then clamps the lines if collapsed. Clicking the icon calls toggle, which
 * flips the flag, notifies the listener, stores the flag for that position and changes the line
 * limit. setNormalText turns all of this off until the next bind.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

/**
 * 描述：支持评论展开，收起的layout，集成了textview，点击的图标
 */
public class ExpandableTextViewLayout extends LinearLayout
		implements View.OnClickListener {

	/** 收起时的高度 */
	private int collapsedHeight;
	/** 展开时的高度 */
	private int fullHeight;
	/** 收起的行数 */
	private int collapsedLines;
	/** 高度差 */
	private int heightOffset; // super.getHeight() - contentView.getHeight()

	/** 真正显示文本的TextView */
	protected TextView contentView;
	/** 是否需要重新测量 */
	private boolean needsMeasure;

	private Drawable expandDrawable, collapseDrawable;
	/** 动画时长 */
	private int animDuration;
	/** 动画的百分比 */
	private float animRatio;
	/** 文本内容 */
	private CharSequence text;

	/** 当前是否为收起状态 */
	private boolean collapsed = true;
	/**
	 * 记录 position - collapsed
	 */
	private SparseBooleanArray expandStates;

	private int position;

	/** 展开收起后的监听接口 */
	ExpandClickListener expandClickListener;

	/** 为true时只显示普通文本，不再展开收起 */
	private boolean normalTextMode = false;

	/**
	 * 分享展开收起事件的监听接口
	 */
	public interface ExpandClickListener {
		/**
		 * 状态改变
		 * 
		 * @param expandableTextView
		 *            view
		 * @param isCollapsed
		 *            true:收起，false:展开
		 * @param position
		 *            当前的索引
		 */
		public void onExpandChanged(View expandableTextView, boolean isCollapsed,
									int position);
	}

	/**
	 * 设置展开后的监听
	 */
	public void setExpandClickListener(ExpandClickListener expandClickListener) {
		this.expandClickListener = expandClickListener;
	}

	public ExpandableTextViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExpandableTextViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * 设置展开收起图片
	 */
	private void updateIcon() {
		expandIcon.setExpand(collapsed);
	}

	/** 设置展开收起图片 */
	protected CommentExpandIconText expandIcon;

	@Override
	protected void onFinishInflate() {
		bindViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the first measure after setText runs the expand logic; later passes, hidden views
		// and normal text mode measure as a plain LinearLayout with whatever line limit is already
		// set.
		if (!needsMeasure || getVisibility() == GONE || normalTextMode) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		needsMeasure = false;
		// Icon hidden and lines unlimited so this measure counts every line of the text.
		expandIcon.setVisibility(View.GONE);
		contentView.setMaxLines(Integer.MAX_VALUE); // 为了测量 设置展开时候文本所占的高度
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int tempLine = contentView.getLineCount();
		// Returning here leaves the icon gone, which also makes toggle ignore clicks.
		if (tempLine <= collapsedLines) {
			// 文本不超过收起行数，无需展开收起
			return;
		}
		fullHeight = measureTextHeight(contentView);
		if (collapsed) {
			contentView.setMaxLines(collapsedLines); // 测量收起时文本所占高度
		}
		expandIcon.setVisibility(View.VISIBLE);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (collapsed) {
			// Posted because real heights are only known after layout; the gap between this view's
			// height and the text view's is taken then.
			contentView.post(new Runnable() {
				@Override
				public void run() {
					heightOffset = ExpandableTextViewLayout.this.getHeight()
							- contentView.getHeight(); // 获取contentView与本view的高度差
				}
			});
			collapsedHeight = getMeasuredHeight();
			if (DebugLog.isDebug) {
				DebugLog.print("xyz-expand", "mCollapsedHeight:" + collapsedHeight);
			}
		}
	}

	/**
	 * 读取自定义布局的属性
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				ResourceIds.Styleable.ExpandableTextViewLayout);
		// Styleable entries are read by index 0 to 4, with defaults of 5 lines, 300 duration and
		// 0.7 ratio.
		collapsedLines = typedArray.getInt(0, 5); // 默认收起时最大行数为5行
		animDuration = typedArray.getInt(1, 300);
		animRatio = typedArray.getFloat(2, 0.7f);
		expandDrawable = typedArray.getDrawable(3);
		collapseDrawable = typedArray.getDrawable(4);

		// Drawables not set in the layout attributes fall back to resource drawables.
		if (expandDrawable == null) {
			expandDrawable = getResources().getDrawable(R.drawable.eqs);
		}
		if (collapseDrawable == null) {
			collapseDrawable = getResources()
					.getDrawable(R.drawable.eqt);
		}
		typedArray.recycle();
	}

	/**
	 * 获取相关的view
	 */
	private void bindViews() {
		// Both views must be among the inflated children; updateIcon runs at once so the icon
		// matches the default collapsed flag.
		contentView = (TextView) findViewById(R.id.ve);
		expandIcon = (CommentExpandIconText) findViewById(R.id.a_m);
		updateIcon();
		expandIcon.setOnClickListener(this);
	}

	/**
	 * 设置显示的文字
	 */
	public void setNormalText(CharSequence text) {
		// Stays on until bind resets it; setText alone does not.
		normalTextMode = true; // 一旦调用这个方法 不再用于展开，收起评论了
		contentView.setMaxLines(Integer.MAX_VALUE);
		contentView.setText(text);
		expandIcon.setVisibility(View.GONE);
	}

	public void setText(CharSequence text) {
		// Arms the one-time expand measure in onMeasure.
		needsMeasure = true;
		contentView.setText(text);
		// Empty or null text hides the whole layout.
		setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 绑定评论文本及其展开收起状态
	 */
	public void bind(CharSequence text, SparseBooleanArray expandStates, int position) {
		normalTextMode = false;
		this.expandStates = expandStates;
		this.position = position;
		this.text = text;
		// Positions not stored yet default to collapsed.
		boolean collapsed = expandStates.get(position, true);
		// Any running animation is cleared before the state changes.
		clearAnimation();
		this.collapsed = collapsed;
		updateIcon();
		setText(text);
		// Resets the height to wrap content so a fixed height left on the params is dropped; the
		// params must already exist at this point.
		getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		requestLayout();
	}

	/**
	 * contentView的内容
	 */
	public CharSequence getText() {
		// Returns an empty string before inflation has bound the text view.
		if (contentView == null) {
			return "";
		}
		return contentView.getText();
	}

	private static int measureTextHeight(TextView textView) {
		// Bottom of the last line plus top and bottom compound padding; it needs a text layout,
		// which exists after a measure pass.
		return textView.getLayout().getLineTop(textView.getLineCount())
				+ (textView.getCompoundPaddingTop()
						+ textView.getCompoundPaddingBottom());
	}

	@Override
	public void onClick(View v) {
		try {
			// Failures in data collection are swallowed so the toggle still happens.
			DataCollector.getInstance().collectClick(v);
		} catch (Throwable t) {
		}
		toggle(v);
	}

	public void toggle(View v) {
		// 图标不可见时不响应点击
		if (expandIcon.getVisibility() != View.VISIBLE) {
			return;
		}
		// The listener gets the new flag before it is stored, so inside the callback expandStates
		// still holds the old value for this position.
		collapsed = !collapsed;
		if (expandClickListener != null) {
			expandClickListener.onExpandChanged(v, collapsed, position);
		}
		updateIcon();
		if (expandStates != null) {
			expandStates.put(position, collapsed); // 全局维持，始终保存一份值
		}
		if (collapsed) {
			// The height then follows through a normal measure pass, since needsMeasure is already
			// false.
			contentView.setMaxLines(collapsedLines); // 收起状态 设置收缩的行数
		} else {
			contentView.setMaxLines(Integer.MAX_VALUE);
		}
	}
}
