package com.zaltatro.android.voicehelper.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.voicehelper.VoiceDialogManager;
import com.zaltatro.android.voicehelper.VoiceHelperPresenter;

/**
 * The voice request dialog: shows how loud the speaker is, the words heard and the answer. Showing
 * it starts the presenter's recognition; "done" ends the speaking, "close" or back cancels the
 * session. Once disposed it is not shown again.
 */
public class VoiceHelperDialog extends Dialog implements VoiceHelperView {

    private VoiceHelperPresenter presenter;
    private TextView statusView;
    private TextView textView;
    private TextView resultView;
    private ProgressBar volumeView;
    private boolean disposed;

    public VoiceHelperDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_helper_dialog);
        statusView = (TextView) findViewById(R.id.voice_helper_status);
        textView = (TextView) findViewById(R.id.voice_helper_text);
        resultView = (TextView) findViewById(R.id.voice_helper_result);
        volumeView = (ProgressBar) findViewById(R.id.voice_helper_volume);
        findViewById(R.id.voice_helper_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setText(R.string.voice_helper_recognizing);
                VoiceDialogManager.getInstance().onVoiceFinished();
            }
        });
        findViewById(R.id.voice_helper_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceDialogManager.getInstance().dismiss();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VoiceDialogManager.getInstance().dismiss();
            }
        });
    }

    /** The session this dialog shows; it reports to this dialog from now on. */
    public void setPresenter(VoiceHelperPresenter presenter) {
        this.presenter = presenter;
        presenter.setView(this, true);
    }

    /** Shows the dialog afresh and starts listening. */
    public void showDialog() {
        show();
        statusView.setText(R.string.voice_helper_listening);
        textView.setText("");
        resultView.setText("");
        volumeView.setProgress(0);
        if (presenter != null) {
            presenter.startRecognize();
        }
    }

    /** Closes the dialog; a disposed one is not shown again. */
    public void dismissDialog(boolean dispose) {
        if (dispose) {
            disposed = true;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void showRecordError() {
        statusView.setText(R.string.voice_helper_record_error);
    }

    @Override
    public void setVolume(int volume) {
        volumeView.setProgress(volume);
    }

    @Override
    public void setFinished(boolean finished) {
        if (finished) {
            dismissDialog(false);
        }
    }

    @Override
    public void showText(String text, boolean finished) {
        textView.setText(text);
        if (finished) {
            statusView.setText(R.string.voice_helper_recognizing);
        }
    }

    @Override
    public void showResult(String result) {
        resultView.setText(result);
    }
}
