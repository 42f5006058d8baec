/*
 * Asks the user to confirm deleting a cached MV, then runs the deletion on a background
 * instruction handler and reports the result back through a UI handler. A positive click shows a
 * blocking progress dialog and queues instruction 3. The handler thread deletes the listed file,
 * removes the download through DownloadManager2, drops its task row and posts message 1 or 2. The
 * UI handler shows a toast with the outcome, broadcasts only on success, and closes both the
 * progress dialog and this dialog.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.FileListUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.DownloadTaskDao;

/**
 *	视频缓存删除提示框
 */
public class DeleteMvDialog extends BaseDialog2 {

	private MV mv = null;
	
	private View bodyView;
	
	ProgressDialog progressDialog = null;
	
	private DeleteMvThread deleteThread = null;
	
	private TextView contentText;
	
	private Context context;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog, so the
	 * dialog must be constructed on a Looper thread, normally the main one. Message 1 means
	 * success and 2 means failure; any other what value still closes both dialogs.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtils.showToast(getContext(), "删除MV缓存成功");
				BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action_delete_mv_over"));
				break;
			case 2:
				ToastUtils.showToast(getContext(), "删除MV缓存失败");
				break;
			}
			dismissProgressDialog();
			dismiss();
		}

	};

	public DeleteMvDialog(Context context, MV mv) {
		super(context);
		this.context = context;
		this.mv = mv;
		// Looked up right after super(context), so setContentText works only if the content_txt
		// view is already attached by then.
		contentText = (TextView) findViewById(R.id.content_txt);
		// One delete thread per dialog, created up front so a click can queue work at once.
		deleteThread = new DeleteMvThread("DeleteMV thread");
	}

	@Override
	protected View makeBodyView() {
		bodyView = LayoutInflater.from(getContext()).inflate(R.layout.setting_confirm_dialog_content_layout, null);
		return bodyView;
	}

	public void setContentText(String text) {
		contentText.setText(text);
	}

	@Override
	protected void onPositiveBtnClick() {
		showProgressDialog();
		// Removing pending 3s before sending means repeated taps leave at most one delete queued.
		deleteThread.removeInstructions(3);
		deleteThread.sendEmptyInstruction(3);
	}
	
	@Override
	protected void onNegativeBtnClick() {
		if (isShowing()) {
			DeleteMvDialog.this.dismiss();
		}
	}
	
	public void dismissDialog() {
        super.dismiss();
    }
	
	/**
	 * A single ProgressDialog is reused; it cannot be cancelled by touch or back, so it stays up
	 * until the result message dismisses it.
	 */
	private void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getContext().getString(
				R.string.waiting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Clears whatever is still queued on the delete thread once a result has been handled.
		if (deleteThread != null)
			deleteThread.removeCallbacksAndInstructions(null);
	}

	private class DeleteMvThread extends InstructionHandler {

		public DeleteMvThread(String threadName) {
			super(threadName);
		}

		@Override
		public void handleInstruction(Instruction instr) {
			super.handleInstruction(instr);
			// This value is both the download id and the key for the task-table delete. Only the
			// result of removeFile picks the message sent back.
			long fileId = mv.getSizeHigh();
			// The file-list removal runs first and has no effect on the result that is reported.
			FileListUtil.getInstance().deleteFile(mv.getPublisher(), "DelHandler,用户手动删除mv缓存", false, true);
			boolean result = DownloadManager2.removeFile(fileId,
					7);
			// The task-table row is deleted whatever removeFile returned.
			DownloadTaskDao.deleteDownloadTaskByFileIds(new long[] { fileId });
			if (result) {
				// Removing before sending keeps at most one pending result message of each kind.
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
			} else {
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void dismiss() {
		// Data collection errors are swallowed so dismissal always reaches dismissDialog.
		try{
			DataCollector.getInstance().onDialogDismiss(this);
		}catch (Throwable e){}
		dismissDialog();
	}
}
