package com.zaltatro.common.permission;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * The app's rationale: a dialog that says which permission is wanted and why, before the system
 * asks. Its positive button goes on with the request; its negative button stops it.
 */
public class KGCommonRational implements Rationale<List<String>> {

    /** Hears one step of the rationale: the request went on, was stopped, or the dialog closed. */
    public interface OnPermissionListener {
        void callback();
    }

    /** The stop listener under its other name. */
    public interface CancelRequestListener extends OnPermissionListener {
        void onCancelRationalRequest();

        @Override
        default void callback() {
            onCancelRationalRequest();
        }
    }

    private final Context context;
    private String title;
    private String content;
    private String location;
    private OnPermissionListener cancelListener;
    private OnPermissionListener dismissListener;
    private OnPermissionListener requestListener;
    private boolean recordBusiness;
    private String businessCode;
    private OnPermissionListener businessCallback;

    KGCommonRational(Context context) {
        this.context = context;
    }

    public static KGCommonRational newInstance(Context context, String title, String content) {
        KGCommonRational rational = new KGCommonRational(context);
        rational.title = title;
        rational.content = content;
        return rational;
    }

    @Override
    public void showRationale(Context ctx, List<String> permissions, final RequestExecutor executor) {
        Context dialogContext = context != null ? context : ctx;
        PermissionRationalDialog dialog = new PermissionRationalDialog(dialogContext, title, content,
                location == null ? "" : location);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (requestListener != null) {
                    requestListener.callback();
                }
                if (recordBusiness && businessCallback != null) {
                    businessCallback.callback();
                }
                executor.execute();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                d.dismiss();
                if (cancelListener != null) {
                    cancelListener.callback();
                }
                executor.cancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.callback();
                }
            }
        });
        dialog.show();
    }

    public static class Builder {
        private final KGCommonRational rational;

        public Builder(Context context) {
            rational = new KGCommonRational(context);
        }

        public Builder setTitleResId(int resId) {
            rational.title = rational.context.getString(resId);
            return this;
        }

        public Builder setContentResId(int resId) {
            rational.content = rational.context.getString(resId);
            return this;
        }

        public Builder setLocationResId(int resId) {
            rational.location = rational.context.getString(resId);
            return this;
        }

        public Builder setTitle(String title) {
            rational.title = title;
            return this;
        }

        public Builder setContent(String content) {
            rational.content = content;
            return this;
        }

        /** Runs when the user stops the request on the rationale. */
        public Builder setCancelRequestListener(OnPermissionListener listener) {
            rational.cancelListener = listener;
            return this;
        }

        /** Runs when the rationale closes, whichever way. */
        public Builder setDismissRequestListener(OnPermissionListener listener) {
            rational.dismissListener = listener;
            return this;
        }

        /** Runs when the user goes on to the system's request. */
        public Builder setRequestPermissionListener(OnPermissionListener listener) {
            rational.requestListener = listener;
            return this;
        }

        /**
         * Names the business that asks for the permission; when record is set, the callback (if any)
         * hears the user go on to the system's request for that business.
         */
        public Builder setBusinessCodeAndCallback(boolean record, String code, OnPermissionListener callback) {
            rational.recordBusiness = record;
            rational.businessCode = code;
            rational.businessCallback = callback;
            return this;
        }

        public KGCommonRational build() {
            return rational;
        }
    }
}
