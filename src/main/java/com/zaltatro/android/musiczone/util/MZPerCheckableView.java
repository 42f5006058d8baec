/*
 * A compound row that inflates a layout holding a custom check box, a message label, and a
 * protocol-entry label with an arrow, and exposes setters and getters for these parts. Tapping the
 * row or the message label flips the check box. Each check change is first passed to the check
 * tracker and then forwarded to at most one listener. The listener's second argument tells taps
 * apart from code changes: setChecked puts a temporary tag on the box, and notifyCheckChanged
 * reports false while that tag is present and true otherwise.
 */
package com.zaltatro.android.musiczone.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.musiczone.view.CustomCheckBox;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;

public class MZPerCheckableView extends LinearLayout {
    private CustomCheckBox checkBox = null;
    private TextView messageView = null;
    private TextView protocolEntryView = null;
    private ImageView arrowView = null;
    private LinearLayout protocolEntryLayout = null;
    private OnCheckChangedListener checkChangedListener = null;

    public MZPerCheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MZPerCheckableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 初始化控件各属性
     */
    private void initView(Context context, AttributeSet attrs) {
	LayoutInflater infater = LayoutInflater.from(context);
	// Passing true attaches the inflated children directly to this layout. The findViewById calls
	// below search this view, so they must run after inflation.
	infater.inflate(R.layout.view_music_zone_per_checkable, this, true);
	// 开始初始化各SUB VIEW
	checkBox = (CustomCheckBox) findViewById(R.id.cb_sync);
	messageView = (TextView) findViewById(R.id.tv_sync_msg);
	protocolEntryView = (TextView) findViewById(R.id.tv_per_protocol_entry);
	// Anti-aliasing on this label's paint smooths the edges of its drawn text.
	protocolEntryView.getPaint().setAntiAlias(true);
	arrowView = (ImageView) findViewById(R.id.iv_entry_arrow);
	protocolEntryLayout = (LinearLayout) findViewById(R.id.ll_per_protocol_entry);

	// 开始设置监听器
	messageView.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Catching Throwable means a tracker failure of any kind cannot stop the toggle below from
		// running.
		try {
		    DataCollector.getClickTracker().trackClick(v);
		} catch (Throwable e) {
		}
		toggleCheckBox(v);
	    }

	});
	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Tracker failures are swallowed so the listener below is still notified.
		try {
		    DataCollector.getCheckTracker().trackCheckedChanged(buttonView, isChecked);
		} catch (Throwable e) {
		}
		notifyCheckChanged(buttonView, isChecked);
	    }

	    private void notifyCheckChanged(CompoundButton buttonView, boolean isChecked) {
		if (checkChangedListener == null) {
		    return;
		}
		// setChecked sets a tag only for the length of its call. A non-null tag here makes the
		// change report as not made by the user (false); a tap leaves no tag and reports true.
		if (buttonView.getTag() != null) {
		    checkChangedListener.onCheckChanged(isChecked, false);
		} else {
		    checkChangedListener.onCheckChanged(isChecked, true);
		}
	    }

	});
	// This default entry text can be replaced later through setProtocolEntry.
	setProtocolEntry("详情");
	// The whole row acts as a tap target, in the same way as the message label.
	setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		try {
		    DataCollector.getClickTracker().trackClick(v);
		} catch (Throwable e) {
		}
		toggleCheckBox(v);
	    }
	});
    }

    /**
     * 设置选择框的颜色
     */
    public void setCheckBoxColor(int color) {
	if (checkBox != null) {
	    checkBox.setStubColor(color);
	}
    }

    /**
     * 设置消息内容
     */
    public void setMessage(String msg) {
	if (messageView != null) {
	    messageView.setText(msg);
	}
    }

    /**
     * 设置入口提示内容
     * 
     * @param entry 内容文本
     */
    public void setProtocolEntry(String entry) {
	if (protocolEntryView != null) {
	    protocolEntryView.setText(entry);
	}
    }

    /**
     * 设置选择框状态（通过tag标记为非用户操作，回调的第二个参数为false）
     */
    public void setChecked(boolean check) {
	if (checkBox != null) {
	    // CompoundButton calls its change listener synchronously inside setChecked, so the
	    // listener sees this tag. If the state does not actually change, no callback runs and the
	    // tag is simply removed again.
	    checkBox.setTag(new Object());
	    checkBox.setChecked(check);
	    checkBox.setTag(null);
	}
    }

    /**
     * 获取checKBox当前状态
     */
    public boolean isChecked() {
	// checkBox is null only if the inflated layout lacked the expected id.
	if (checkBox == null) {
	    return false;
	}
	return checkBox.isChecked();
    }

    private void toggleCheckBox(View view) {
	// No tag is set here, so the listener receives changedByUser true.
	checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * 获取消息textview
     */
    public TextView getTextViewMessage() {
	return messageView;
    }

    /**
     * 获取入口Arrow ImageView
     */
    public ImageView getImageViewArrow() {
	return arrowView;

    }

    /**
     * 获取入口Linearlayout
     */
    public LinearLayout getLayoutProtocolEntry() {
	return protocolEntryLayout;
    }

    /**
     * 获取协议入口textview
     */
    public TextView getTextViewSyncProtocolEntry() {
	return protocolEntryView;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
	this.checkChangedListener = listener;
    }

    /**
     * changedByUser is false only for changes made through this view's setChecked.
     */
    public interface OnCheckChangedListener {
	public void onCheckChanged(boolean isChecked, boolean changedByUser);
    }

}
