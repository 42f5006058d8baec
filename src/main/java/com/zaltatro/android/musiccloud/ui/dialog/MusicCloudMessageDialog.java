/*
 * Configures a MessageDialog as a message-only prompt with no title, button mode 0 and a fixed
 * negative-button label, with the text given at construction.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

public class MusicCloudMessageDialog extends MessageDialog {

	public MusicCloudMessageDialog(Context context, String message) {
		super(context);
		this.initMessage(message);
	}

	private void initMessage(String message) {
		this.setMessage(message);
		this.setTitleVisible(false);
		this.setButtonMode(0);
		this.setNegativeHint("我知道了");
	}
}
