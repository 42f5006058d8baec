/*
 * Touch listener for edit fields that hands each touch first to DataCollector, then to
 * handleTouch. On finger up, it either switches the shared KeyboardHelper to the touched field,
 * using this listener's keyboard type and index, or, when that field is already the helper's
 * target, only blocks system input. On finger down, it passes the field to ViewUtils. An optional
 * delegate listener receives up events after the keyboard work.
 */
package com.zaltatro.common.useraccount.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.ViewUtils;

/**
 * 为EditText注入触摸事件，用来切换自定义键盘和系统键盘
 */
public class KeyboardTouchListener implements View.OnTouchListener {
	private KeyboardHelper keyboard;
	
	private int keyboardType = 1;
	
	/**
	 * The type and index are only passed through to KeyboardHelper.switchKeyboard; the constructor
	 * overwrites these defaults.
	 */
	private int keyboardIndex = -1;
	
	private OnTouchListener delegate;

	public KeyboardTouchListener(KeyboardHelper keyboard, int keyboardType, int keyboardIndex , OnTouchListener delegate) {
		this.keyboard = keyboard;
		this.keyboardType = keyboardType;
		this.keyboardIndex = keyboardIndex;
		this.delegate = delegate;
	}

	/**
	 * Up and down events cast the view to EditText, so the listener must sit on EditText views;
	 * other actions such as moves fall straight through.
	 */
	public boolean handleTouch(View v, MotionEvent event) {	
		if (event.getAction() == MotionEvent.ACTION_UP) {
				// A switch happens when the helper targets a different field, or in the next
				// branch when it has no target yet.
				if(keyboard != null && keyboard.getTargetEdit() != null && v != keyboard.getTargetEdit() ){
					keyboard.switchKeyboard((EditText) v, this.keyboardType , this.keyboardIndex );
				}else if(keyboard != null && keyboard.getTargetEdit() == null){
					keyboard.switchKeyboard((EditText) v, this.keyboardType , this.keyboardIndex );
				}else{
					if(keyboard != null) {
						keyboard.disableSystemInput((EditText) v);
					}
				}
			
			// The delegate sees only up events, and its return value is ignored.
			if (delegate != null) {
				delegate.onTouch(v, event);
			}
		}else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ViewUtils.handleEditTextTouchDown((EditText) v);
		}
		
		// Returning false leaves the event unconsumed, so the EditText's own touch handling, such
		// as focus and cursor placement, still runs.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try
		{
			// Catching Throwable keeps any data collection failure from stopping keyboard
			// handling.
			DataCollector.getInstance().collectTouchEvent(v, event);
		}
		catch (Throwable ignored)
		{}
		return handleTouch(v,event);
	}

}
