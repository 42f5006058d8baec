/*
 * Shows a hint card about a guest user with an avatar, a name, a count and an optional "+n"
 * increase badge. The constructor inflates the layout and stretches the window to full width. Taps
 * on the root or the close control dismiss the card, while taps on the panel are consumed. show
 * goes through showWithObserver, which registers a pre-draw listener that paints the panel's
 * skinned, rounded background. dismiss tracks the event, then releaseObserver closes the window
 * and destroys that registration.
 */
package com.zaltatro.android.userCenter.newest.hint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

import java.util.Locale;

public class LikeHintDialog extends BaseDialog {

    private final View rootView;
    private final TextView titleView;
    private final TextView tipView;
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView countView;
    /**
     * Holds the pre-draw registration from show until dismiss, and is null at any other time.
     */
    private ViewTreeObserverRegister observerRegister;
    private View mainBgView = null;

    // Paints the skinned, rounded background at the panel's measured size before drawing.
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        // Runs before each draw while registered and rebuilds a bitmap at the panel's measured
        // size in the skin's dialog color. Returning true always lets the frame draw, and a null
        // result from roundCorners leaves the previous background in place.
        @Override
        public boolean onPreDraw() {
            if (DebugLog.isDebug) {
                DebugLog.d("LikeHintDialog", "onPreDraw");
            }
            if (mainBgView == null) {
                if (DebugLog.isDebug) {
                    DebugLog.d("LikeHintDialog", "mainBgView == null");
                }
                return true;
            }

            Bitmap background = BitmapUtil.createColorBitmap(SkinManager2.getInstance().getColor(SkinColorType.DIALOG), mainBgView.getMeasuredWidth(),
                    mainBgView.getMeasuredHeight());
            background = BitmapUtil.roundCorners(background,
                    getContext().getResources().getDimension(R.dimen.cb));
            if (background != null) {
                mainBgView.setBackground(new BitmapDrawable(getContext().getResources(), background));
            }
            return true;
        }
    };

    public LikeHintDialog(Context context) {
        super(context, R.style.ew);

        rootView = LayoutInflater.from(context).inflate(R.layout.bhw, null);

        avatarView = rootView.findViewById(R.id.fas);
        nameView = rootView.findViewById(R.id.jqn);
        titleView = rootView.findViewById(R.id.i64);
        countView = rootView.findViewById(R.id.jqo);
        tipView = rootView.findViewById(R.id.jqq);
        mainBgView = rootView.findViewById(R.id.gt2);

        // The close control and the root both dismiss; together with the panel's empty listener, a
        // tap outside the panel closes the card.
        rootView.findViewById(R.id.jqp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                dismissDialog(v);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                dismissDialog(v);
            }
        });

        mainBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes taps on the panel so they don't reach the root view and dismiss the dialog.
            }
        });

        setCanceledOnTouchOutside(true);

        setContentView(rootView);
        adjustWindowSize();
    }

    private void dismissDialog(View v) {
        dismiss();
    }

    public void releaseObserver() {
        // Calls super.dismiss because dismiss calls this method and would otherwise recurse;
        // nulling the register makes a second call skip destroy.
        super.dismiss();
        if (observerRegister != null) {
            observerRegister.destroy();
            observerRegister = null;
        }
    }

    public void showWithObserver() {
        // Uses super.show because show calls this method; each show creates a new register.
        super.show();
        observerRegister = new ViewTreeObserverRegister();
        observerRegister.observe(rootView, preDrawListener);
    }

    private void adjustWindowSize() {
        Window dialogWindow = getWindow();
        // Leaves the window untouched when none is attached; otherwise the card spans the width
        // and wraps its height.
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);
        }
    }

    public void bind(DelegateFragment fragment, GuestUserInfoEntity guestEntity, long hint, boolean openAllInfo) {
        // The account name serves as the avatar image source; when it is empty, no load starts and
        // the view keeps its current image.
        String poster = guestEntity.getAccountName();
        if (!TextUtils.isEmpty(poster)) {
            com.bumptech.glide.Glide.with(fragment).load(poster).placeholder(R.drawable.eo7).error(R.drawable.eo7).into(avatarView);
        }

        if (openAllInfo) {
            // INVISIBLE keeps the tip's space, so the layout does not shift between the two modes.
            tipView.setVisibility(View.INVISIBLE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
        titleView.setText(R.string.bg9);
        nameView.setText(guestEntity.getUserId());
        countView.setText(String.valueOf(guestEntity.getUpdateTime()));

        if (!openAllInfo) {
            // The badge appears only when hint is non-negative and the update time is positive and
            // larger than hint. For example, update time 150 and hint 100 give dif 50, which
            // formatCountWithUnit splits into a value and a unit that are joined after "+".
            if (hint >= 0 && guestEntity.getUpdateTime() > 0) {
                long dif = guestEntity.getUpdateTime() - hint;
                if (dif > 0) {
                    // Found through the dialog rather than rootView; this works because rootView
                    // is the content view.
                    final TextView increaseView = findViewById(R.id.jqa);

                    final String[] ssListen = SkinDrawableFactory.formatCountWithUnit(dif);
                    final String text = String.format(Locale.CHINA, "+%s", ssListen[0] + ssListen[1]);
                    increaseView.setText(text);
                    increaseView.setVisibility(View.VISIBLE);

                    // Posted so the measurement runs after layout, when getWidth gives the
                    // laid-out width.
                    increaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            float textWidth = increaseView.getPaint().measureText(text);
                            float neededWidth = textWidth + increaseView.getPaddingLeft() + increaseView.getPaddingRight();
                            int drawWidth = increaseView.getWidth();
                            // When the text plus horizontal padding is wider than the view, the
                            // badge drops its right-of anchor and pins to the parent's right edge
                            // with a 3dp top margin and a 10dp right margin.
                            if (neededWidth > drawWidth) {
                                if (increaseView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) increaseView.getLayoutParams();
                                    lp.removeRule(RelativeLayout.RIGHT_OF);
                                    lp.topMargin = DisplayUtil.dip2px(getContext(), 3.0F);
                                    lp.rightMargin = DisplayUtil.dip2px(getContext(), 10.0F);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    increaseView.requestLayout();
                                } else {
                                    // Debug builds throw on a non-RelativeLayout parent; other
                                    // builds only log and leave the badge as it was.
                                    if (DebugLog.isDebug) {
                                        throw new RuntimeException("long content compate fail, please check");
                                    }
                                    DebugLog.d("LikeHintDialog", "long content compate fail, please check");
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // A tracking failure is swallowed so closing always goes ahead.
            DataCollector.getInstance().trackDialogDismiss(this);
        } catch (Throwable e) {
        }

        releaseObserver();
    }

    @Override
    public void show() {
        // The card is shown and observed before tracking, so a tracking failure cannot stop the
        // show.
        showWithObserver();

        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable e) {
        }
    }

}
