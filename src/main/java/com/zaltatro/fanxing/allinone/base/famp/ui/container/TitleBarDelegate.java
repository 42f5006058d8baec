/*
 * Runs an app's title bar: it listens to the app's IPC for title, back-button, color and style
 * messages, and it sends numbered messages when its buttons are pressed. Views are inflated on the
 * first attachView and reused by later attaches. A developer-info mode, entered from the more
 * menu, saves the current title and back visibility and restores them on the next back press. View
 * changes are posted through a handler tied to the thread that built the delegate. release()
 * unregisters the listener once.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.container;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MPInfo;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.ui.popup.PopupBuilder;
import com.zaltatro.fanxing.allinone.common.AppResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleBarDelegate implements MessageListener {


    /**
     * Application context taken from the parent on attach and cleared on detach. The popup menu
     * and toast use it.
     */
    private Context context;
    private String appId;
    private AppInstance miniApp;

    private ViewGroup parentView;
    private ViewGroup titleBarView;
    private ViewGroup titleBarContainer;
    private View titleBarBackground;
    private ImageView menuButton;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView titleText;
    /**
     * Latest requested title. It is updated at once, even though the text view change is posted.
     */
    private String title;

    private boolean attached;

    private Handler handler;

    private boolean showingDeveloperInfo;
    /**
     * Non-null only in developer-info mode, where it holds the state to restore on back press.
     */
    private String savedTitle;
    private Boolean savedBackVisible;

    private PopupBuilder popup;

    /**
     * new Handler() uses the calling thread's Looper, so construction must happen on a thread that
     * has one. Posted view updates run on that thread.
     */
    TitleBarDelegate(String appId) {
        handler = new Handler();
        attached = true;
        this.appId = appId;
        miniApp = ContainerHolder.getContainer().getAppInstance(appId);
        if (miniApp != null) {
            miniApp.getIpc().addListener(this);
        }
    }

    /**
     * Only the parent link and context are dropped. The inflated views stay cached, so the next
     * attachView reuses them.
     */
    public void detachView() {
        Logger.debug("FAMP", "MPTitleBarDelegate detachView");
        dismissPopup();
        removeFromParent();
        parentView = null;
        context = null;
    }

    private void removeFromParent() {
        if (titleBarView != null) {
            ViewParent old = titleBarView.getParent();
            if (old instanceof ViewGroup) {
                ((ViewGroup) old).removeView(titleBarView);
            }
        }
    }

    /**
     * The view is detached from any old parent before addView, because Android throws if a view
     * that already has a parent is added again. -1, -1 means MATCH_PARENT for width and height.
     */
    public void attachView(ViewGroup parent, String title) {
        Logger.debug("FAMP", "MPTitleBarDelegate attachView");
        this.parentView = parent;
        context = parent.getContext().getApplicationContext();
        if (parentView != null) {
            initViews(title);
            removeFromParent();
            parentView.addView(titleBarView, -1, -1);
        }
    }

    private void initViews(String title) {
        // The title argument is used only on the first inflation. It then overwrites any title
        // stored from an earlier message; later attaches keep the current title.
        if (titleBarView != null) {
            return;
        }
        Logger.debug("FAMP", "MPTitleBarDelegate initViews");

        this.title = title;
        titleBarView = (ViewGroup) LayoutInflater.from(context).inflate(AppResourceIds.LayoutIds.titleBarLayout, null);
        titleBarContainer = (ViewGroup) titleBarView.findViewById(AppResourceIds.StringIds.titleBarContainer);
        titleBarBackground = titleBarView.findViewById(AppResourceIds.StringIds.titleBarBackground);

        menuButton = (ImageView) titleBarView.findViewById(AppResourceIds.StringIds.menuButton);
        // Sends code 12 to the container IPC, then code 8 with the app id as obj to the app IPC
        // when the app instance exists.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = MessageFactory.obtainMessage(appId);
                m.what = 12;
                ContainerHolder.getContainer().getIpc().send(m);
                Message message = MessageFactory.obtainMessage(appId);
                message.what = 8;
                message.obj = appId;
                if (miniApp != null) {
                    miniApp.getIpc().send(message);
                }

            }
        });

        closeButton = (ImageView) titleBarView.findViewById(AppResourceIds.StringIds.closeButton);
        // Sends code 11 to the container IPC, then opens the more menu anchored on the title bar
        // background.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = MessageFactory.obtainMessage(appId);
                m.what = 11;
                ContainerHolder.getContainer().getIpc().send(m);
                showMoreMenu(titleBarBackground);
            }
        });
        backButton = (ImageView) titleBarView.findViewById(AppResourceIds.StringIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In developer-info mode, back restores the saved title and back visibility (null
                // counts as hidden), clears the saved state and sends code 10. Otherwise it sends
                // code 4.
                if (showingDeveloperInfo) {
                    showingDeveloperInfo = false;
                    setTitle(savedTitle);
                    setBackVisible(savedBackVisible == null ? false : savedBackVisible);
                    savedTitle = null;
                    savedBackVisible = null;
                    Message m = MessageFactory.obtainMessage(appId);
                    m.what = 10;
                    if (miniApp != null) {
                        miniApp.getIpc().send(m);
                    }
                } else {
                    Message m = MessageFactory.obtainMessage(appId);
                    m.what = 4;
                    if (miniApp != null) {
                        miniApp.getIpc().send(m);
                    }
                }
            }
        });

        titleText = (TextView) titleBarView.findViewById(AppResourceIds.StringIds.titleText);

        setTitle(this.title);
        // A fresh bar always starts white. This runs after titleBarContainer is found, so the
        // color is applied.
        setTitleBarColor("#FFFFFF");
    }


    /**
     * 更多菜单
     */
    private void showMoreMenu(View parent) {
        // The menu view and popup are rebuilt on every open. popup keeps only the latest one for
        // dismissPopup.
        View menuLayout = View.inflate(context, AppResourceIds.LayoutIds.moreMenuLayout, null);
        menuLayout.findViewById(AppResourceIds.StringIds.reportItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                if (miniApp == null) {
                    return;
                }
                MPInfo mpInfo = miniApp.getContext().getMpInfo();
                // Reporting needs loaded app info. Without it, a toast asks the user to load the
                // app first.
                if (mpInfo == null) {
                    Toast.makeText(context, "请加载小程序后进行举报", Toast.LENGTH_SHORT).show();
                    return;
                }

                Message m = MessageFactory.obtainMessage(appId);
                m.what = 13;
                // The container IPC gets code 13 with item "1" for report, or "2" for developer
                // info.
                m.getData().putString("ipc_api_more_item", "1");
                ContainerHolder.getContainer().getIpc().send(m);

                JSONObject param = new JSONObject();
                try {
                    param.put("api_app_id", appId);
                    param.put("api_out_page", "report");
                    param.put("api_report_app_star_id", mpInfo.getUpdateTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The "openOutPage" handler is invoked even if a JSON put failed, in which case
                // param is only partly filled.
                miniApp.getRegistry().getHandler("openOutPage").invoke(param, null);

            }
        });
        menuLayout.findViewById(AppResourceIds.StringIds.developerInfoItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                // A second selection while already in the mode is ignored, so the saved title is
                // not overwritten with the developer-info title.
                if (showingDeveloperInfo) {
                    return;
                }

                Message m = MessageFactory.obtainMessage(appId);
                m.what = 13;
                m.getData().putString("ipc_api_more_item", "2");
                ContainerHolder.getContainer().getIpc().send(m);

                showingDeveloperInfo = true;
                savedTitle = title;
                // The saved back visibility is read from the button's current visibility; a
                // missing button counts as hidden.
                savedBackVisible = (backButton != null && backButton.getVisibility() == View.VISIBLE);
                setTitle("开发者信息");
                setBackVisible(true);

                Message message = MessageFactory.obtainMessage(appId);
                message.what = 9;
                if (miniApp != null) {
                    miniApp.getIpc().send(message);
                }
            }
        });
        popup = PopupBuilder.create()
                .setView(menuLayout)
                .setFocusable(true)
                .build();
        popup.show(parent, 2, 4);
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }


    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case 3:
                // In developer-info mode, a back-visibility request also updates the saved value,
                // so leaving the mode applies the latest request. For example, arg1 = 0 sets saved
                // to false while the button stays visible, and it hides after back is pressed.
                if (savedBackVisible != null) {
                    savedBackVisible = message.arg1 == 1;
                }
                setBackVisible(message.arg1 == 1);
                break;
            case 5:
                setTitleBarColor((String) message.obj);
                break;
            case 6:
                applyStyle((String) message.obj);
                break;
            case 7:
                setTitle((String) message.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Before inflation, titleText is null, so only the field is updated.
     */
    private void setTitle(final String title) {
        this.title = title;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (titleText != null) {
                    titleText.setText(title);
                }
            }
        });
    }

    private void setBackVisible(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (backButton != null) {
                    // Developer-info mode forces the back button visible whatever value was
                    // requested.
                    backButton.setVisibility(visible || showingDeveloperInfo ? View.VISIBLE : View.GONE);
                }
            }
        });
    }


    /**
     * Any style other than "white" gets the black icons and text.
     */
    private void applyStyle(final String style) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 除white外均使用黑色样式
                switch (style) {
                    case "white":
                        applyWhiteStyle();
                        break;
                    default:
                        applyBlackStyle();
                        break;
                }
            }
        });

    }

    private void applyBlackStyle() {
        Logger.debug("FAMP", "MPTitleBarDelegate changeBlackStyle");
        if (backButton == null || menuButton == null || closeButton == null || titleBarBackground == null) {
            return;
        }
        backButton.setImageResource(AppResourceIds.DrawableIds.backIconBlack);
        menuButton.setImageResource(AppResourceIds.DrawableIds.menuIconBlack);
        closeButton.setImageResource(AppResourceIds.DrawableIds.closeIconBlack);
        titleText.setTextColor(Color.parseColor("#101010"));
        titleBarBackground.setBackgroundColor(Color.parseColor("#1A000000"));
    }

    private void applyWhiteStyle() {
        Logger.debug("FAMP", "MPTitleBarDelegate changeWhiteStyle");
        if (backButton == null || menuButton == null || closeButton == null || titleBarBackground == null) {
            return;
        }
        backButton.setImageResource(AppResourceIds.DrawableIds.backIconWhite);
        menuButton.setImageResource(AppResourceIds.DrawableIds.menuIconWhite);
        closeButton.setImageResource(AppResourceIds.DrawableIds.closeIconWhite);
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        titleBarBackground.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
    }


    /**
     * Before the first attach, titleBarContainer is null and the color is dropped rather than
     * kept. An unparsable color, or a background that is not a GradientDrawable, is swallowed by
     * the catch.
     */
    private void setTitleBarColor(final String colorCode) {
        Logger.debug("FAMP", "MPTitleBarDelegate setTitleBarColor colorCode:" + colorCode);

        if (titleBarContainer == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int color = Color.parseColor(colorCode);
                    GradientDrawable bgDrawable = (GradientDrawable) titleBarContainer.getBackground();
                    if (bgDrawable != null) {
                        bgDrawable.setColor(color);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * The attached flag makes this run once. It only unregisters the IPC listener and leaves the
     * views in place.
     */
    public void release() {
        if (!attached) {
            return;
        }
        attached = false;
        Logger.debug("FAMP", "MPTitleBarDelegate release");
        if (miniApp != null) {
            miniApp.getIpc().removeListener(this);
        }
    }

}
