/*
 * Presents three shortcut options in the body of the base fragment dialog. Each option first
 * passes the tapped view to the data collector, then dismisses the dialog and reports the matching
 * choice to the listener. The listener is read at click time, so setListener can be called any
 * time before a tap, and with no listener set a tap only dismisses.
 */
package com.zaltatro.android.audioidentify.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

public class ShortcutChoiceDialog extends BaseFragmentDialog {

    public interface ShortcutChoiceListener {
        void onFirstChoice();

        void onThirdChoice();

        void onSecondChoice();
    }

    public void setListener(ShortcutChoiceListener listener) {
        this.listener = listener;
    }

    private ShortcutChoiceListener listener;

    public ShortcutChoiceDialog(Context context) {
        super(context);
        // The body is inflated against the body view to get layout parameters but is not attached,
        // since setBodyView installs it. The title and buttons are set up after that, and the b63
        // view is hidden.
        View contentView = LayoutInflater.from(context).inflate(R.layout.bjc,
                (ViewGroup) getBodyView(), false);
        setBodyView(contentView);
        initTitle();
        initButtons();
        findViewById(R.id.b63).setVisibility(View.GONE);

        contentView.findViewById(R.id.jso).setOnClickListener(new View.OnClickListener() {
            // Dismissal comes before the callback, so the listener runs while the dialog is
            // already closing.
            public void onFirstClicked(View v) {
                dismiss();
                if (listener != null) {
                    listener.onFirstChoice();
                }
            }

            @Override
            public void onClick(View view) {
                // Any failure in the data collector is swallowed so the choice is still handled.
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable e) {}
                onFirstClicked(view);
            }
        });

        contentView.findViewById(R.id.jsp).setOnClickListener(new View.OnClickListener() {
            public void onSecondClicked(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSecondChoice();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable e) {}
                onSecondClicked(view);
            }
        });

        contentView.findViewById(R.id.jsq).setOnClickListener(new View.OnClickListener() {
            public void onThirdClicked(View v) {
                dismiss();
                if (listener != null) {
                    listener.onThirdChoice();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable e) {}
                onThirdClicked(view);
            }
        });
    }

}
