/*
 * Shows a two-button message dialog, built only through its nested Builder. The Builder inflates
 * the layout and wires the buttons, its setters fill in text and listeners, and create() attaches
 * the content and window background. Each show and each button click is reported to DataCollector.
 * Any Throwable from that tracking is caught and ignored, so the dialog keeps working. Typical use
 * is new Builder(context), then setters, then create().show().
 */
package com.zaltatro.android.app.miniapp.main.page.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class GameDialog extends Dialog {

    /**
     * Private, so every instance comes from a Builder.
     */
    private GameDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        // show() delegates here, and this calls super.show() directly; calling show() instead
        // would recurse without end.
        super.show();
    }

    @Override
    public void show() {
        showDialog();
        try {
            // Tracking runs after the dialog is displayed.
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable e) {
        }
    }

    public static class Builder {
        private Button positiveButton;
        private Button negativeButton;
        private TextView messageView;

        private View contentView;

        /**
         * One dialog per Builder; create() returns this same instance every time.
         */
        private GameDialog dialog;

        public Builder(Context context) {
            this.dialog = new GameDialog(context);
            contentView = LayoutInflater.from(context).inflate(R.layout.bx3, null, false);
            positiveButton = (Button) contentView.findViewById(R.id.ksm);
            negativeButton = (Button) contentView.findViewById(R.id.ksl);
            messageView = (TextView) contentView.findViewById(R.id.ksk);

            // The default negative click tracks the click and dismisses. setNegativeListener
            // replaces it, and the replacement does not dismiss.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackViewClick(view);
                    } catch (Throwable throwable) {
                    }
                    dialog.dismiss();
                }
            });
        }

        /**
         * Runs the caller's listener first, then dismisses; until this is called the positive
         * button has no click handler.
         */
        public Builder setPositiveListener(final View.OnClickListener listener) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackViewClick(view);
                    } catch (Throwable throwable) {
                    }
                    listener.onClick(view);
                    dialog.dismiss();
                }
            });
            return this;
        }

        public Builder setMessage(String message) {
            messageView.setText(message);
            return this;
        }

        public Builder setPositiveText(String text) {
            positiveButton.setText(text);
            return this;
        }

        public Builder setNegativeText(String text) {
            negativeButton.setText(text);
            return this;
        }

        public Builder setNegativeListener(final DialogInterface.OnClickListener listener) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackViewClick(view);
                    } catch (Throwable throwable) {
                    }
                    // Passes the dialog and 0 as the which argument; dismissing is left to the
                    // listener.
                    listener.onClick(dialog, 0);
                }
            });
            return this;
        }

        /**
         * The setters act on views held by the Builder, so calls made after create still change
         * the shown dialog. Back press and touch outside both cancel it.
         */
        public GameDialog create() {
            dialog.setContentView(contentView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.aus);
            }
            return dialog;
        }

    }
}
