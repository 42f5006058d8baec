package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.flexowebview.video.VideoRecorderActivity;
import com.zaltatro.android.app.miniapp.utils.ColorUtils2;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.useraccount.manager.UserAccountManager;
import com.zaltatro.android.useraccount.vippage.VipFelxoWebFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.web.AbsWebLogic;
import com.zaltatro.common.web.WebEventListener;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.client.ServiceHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page logic: builds title bar menus and buttons from page JSON and runs their JavaScript
 * callbacks. It also opens links, comment pages, the guest page and the video recorder.
 */
public class KugouTingWebLogic extends AbsWebLogic implements
        CustomMultiPartEntity.ProgressListener,
        WebSegueListener,
        WebEventListener,
        RadioSongLoader.RadioSongLoadListener
{
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    /**
     * When true, even a single menu item goes into the full web menu instead of the standalone
     * title button.
     */
    public boolean enabled = false;
    boolean authorized = false;
    boolean ifFlag = false;
    int authCode;
    OneClickLoginManager accountCallback;
    UserAccountManager accountManager2;
    private BackClickHandler backClickHandler;
    private ServiceHelper serviceHelper;
    private Context mContext;
    private DelegateFragment mDelegateFragment;
    private TitleDelegate.OnBackClickListener delegateCallback;
    private UploadVideoController uploadVideoHelper;
    private String downloadedFilePath;
    private boolean flagF;

    private interface FileCallback {
        void onFileReady(File file);
    }

    /**
     * 封装的titlebar menu的集成方法，创建成功后set到titlebar上
     *
     * @param moduleJson json
     */
    private void buildTitleMenu(final String moduleJson) {
        final List<WebMenuHelper.MenuItem> menuList = new ArrayList<>();
        WebMenuHelper.WebMenu helper = new WebMenuHelper().createMenu(mDelegateFragment, mWebCallback, menuList);
        try {
            JSONObject jsonObject = new JSONObject(moduleJson);
            //array是业务传过来的需要显示出来的类型
            JSONArray array = jsonObject.optJSONArray("list");
            // A missing "list" leaves array null, so this throws. The catch below then leaves
            // menuList empty, and the UI step still clears the existing menu. A bad entry partway
            // through keeps the items parsed before it.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int type = object.optInt("type");
                String menuTitle = (String) object.optString("title");
                int title_size = object.optInt("title_size", 0);
                WebMenuHelper.MenuItem menu = null;
                if (type == 6) {
                    String iconStr = object.optString("icon");
                    if (!StringUtils.isEmpty(iconStr)) {
                        // The icon may arrive as a data URI; everything up to and including
                        // ";base64," is dropped, and 8 is that marker's length. For
                        // "data:image/png;base64,AAAA", only "AAAA" is decoded. A bare Base64
                        // string has no marker and is decoded whole.
                        int bsSeparatorIndex = iconStr.indexOf(";base64,");
                        if (bsSeparatorIndex >= 0) {
                            iconStr = iconStr.substring(bsSeparatorIndex + 8, iconStr.length());
                        }
                        byte bytes[] = Base64Utils.decode(iconStr);
                        // decodeByteArray returns null for undecodable bytes, and there is no
                        // fallback here. Such an item is then shown as if it had no icon.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // When iconColorKey is 1, the icon is tinted with the skin's title color.
                        if (1 == object.optInt("iconColorKey")) {
                            bitmap = BitmapUtils.tintBitmap(bitmap, SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
                        }
                        menu = new WebMenuHelper.MenuItem(7, menuTitle, bitmap, title_size);
                        menu.setCallbackName(object.optString("callbackName"));

                    } else {
                        // A type-6 entry without an icon uses the default report drawable.
                        menu = new WebMenuHelper.MenuItem(7, R.drawable.ic_title_menu_report_default, menuTitle, title_size);
                    }
                    helper.setOnItemClickListener(i, new WebMenuHelper.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(int index, int menuId) {
                            mWebCallback.loadUrl("javascript:" + object.optString("callbackName"));
                            return true;
                        }
                    });
                } else {
                    menu = createMenuItem(type, menuTitle);
                }
                if (null != menu) {
                    boolean isRed = object.optInt("is_red", 0) == 1;
                    menu.setRedDot(isRed,object.optString("red_text",""));
                    // position keeps the index in the JSON list, not in menuList. The two differ
                    // once an unknown type has been skipped, and setOnItemClickListener above is
                    // keyed by the same JSON index.
                    menu.position = i;
                    menuList.add(menu);
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        // The menu is built off the UI thread, but views are only touched here. The old menu is
        // always cleared first, so repeated calls replace it rather than stacking.
        mDelegateFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelegateFragment.getTitleDelegate().clearMenu();
                    mDelegateFragment.getTitleDelegate().setSingleMenuVisible(false);
                    mDelegateFragment.getTitleDelegate().setMenuVisible(false);
                    if (0 < menuList.size()) {
                        // One item shows as the standalone title button, unless enabled is set.
                        // Several items, or enabled, go into the full web menu instead.
                        if (menuList.size() == 1 && !enabled) {
                            WebMenuHelper.MenuItem menu = menuList.get(0);
                            if (null != menu) {
                                mDelegateFragment.getTitleDelegate().setSingleMenuVisible(true);
                                if (null != menu.iconBitmap) {
                                    mDelegateFragment.getTitleDelegate().getSingleMenuIcon().setVisibility(View.VISIBLE);
                                    mDelegateFragment.getTitleDelegate().getSingleMenuIcon().setImageBitmap(menu.iconBitmap);
                                    // Tapping the icon runs the item's JavaScript callback
                                    // directly. Tapping the text below goes through
                                    // helper.performClick instead.
                                    mDelegateFragment.getTitleDelegate().getSingleMenuIcon().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                DataCollector.getInstance().trackClick(v);
                                            } catch (Throwable t) {
                                            }
                                            mWebCallback.loadUrl("javascript:" + menu.callbackName);
                                        }
                                    });
                                    if (StringUtils.isEmpty(menu.text)) {
                                        mDelegateFragment.getTitleDelegate().getSingleMenuText().setVisibility(View.GONE);
                                    }
                                }
                                // menu.text takes precedence; the title is the fallback.
                                if (!StringUtils.isEmpty(menu.text)) {
                                    mDelegateFragment.getTitleDelegate().getSingleMenuText().setText(menu.text);
                                } else {
                                    mDelegateFragment.getTitleDelegate().getSingleMenuText().setText(menu.title);
                                }
                                if (menu.textSize > 0) {
                                    if (mDelegateFragment.getTitleDelegate().getSingleMenuText().getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDelegateFragment.getTitleDelegate().getSingleMenuText().getLayoutParams();
                                        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                                        layoutParams.rightMargin = DisplayUtil.dip2px(mContext, 18.0F);
                                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        mDelegateFragment.getTitleDelegate().getSingleMenuText().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                        mDelegateFragment.getTitleDelegate().getSingleMenuText().setLayoutParams(layoutParams);
                                    }
                                    // title_size is halved and read as dp. For example, 28 gives
                                    // 14dp, which is converted to px because the unit is
                                    // COMPLEX_UNIT_PX.
                                    mDelegateFragment.getTitleDelegate().getSingleMenuText().setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(mContext, menu.textSize / 2));
                                }
                                mDelegateFragment.getTitleDelegate().getSingleMenuText().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            DataCollector.getInstance().trackClick(v);
                                        } catch (Throwable t) {
                                        }
                                        helper.performClick(menu);
                                    }
                                });
                            }
                        } else {
                            //添加
                            mDelegateFragment.getTitleDelegate().setWebMenu(helper);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        });
    }

    /**
     * Maps the page's menu type (1 to 5) to a built-in menu id and resource. Any other type
     * returns null, which buildTitleMenu skips. Type 6 is handled by the caller.
     */
    public WebMenuHelper.MenuItem createMenuItem(int type, String title) {
        WebMenuHelper.MenuItem menuItem = null;
        switch (type) {
            case 5:
                menuItem = new WebMenuHelper.MenuItem(3, R.string.web_menu_history, com.zaltatro.android.remix.R.drawable.dyd, title);
                break;
            case 4:
                menuItem = new WebMenuHelper.MenuItem(2, R.string.web_menu_copy_url, R.drawable.svg_kg_common_ic_copy_link, title);
                break;
            case 3:
                menuItem = new WebMenuHelper.MenuItem(1, R.string.web_menu_out_open_url, R.drawable.svg_kg_common_ic_menu_bowser, title);
                break;
            case 2:
                menuItem = new WebMenuHelper.MenuItem(0, R.string.web_menu_refresh, R.drawable.svg_kg_common_menu_ic_refresh_playlist, title);
                break;
            case 1:
                menuItem = new WebMenuHelper.MenuItem(4, R.string.web_menu_share, R.drawable.svg_kg_common_ic_share, title);
                break;
        }
        return menuItem;
    }

    private void setTitleBarButtons(final String json) {
        final List<WebMenuHelper.MenuItem> menuList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            //array是业务传过来的需要显示出来的类型
            final JSONArray array = jsonObject.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String title = object.optString("title");
                String icon = object.optString("icon");
                // An absent or unparsable titleColor falls back to black.
                int titleColor = ColorUtils2.parseColor(object.optString("titleColor"), Color.BLACK);
                WebMenuHelper.MenuItem menu = null;
                if (!StringUtils.isEmpty(icon)) {
                    int bsSeparatorIndex = icon.indexOf(";base64,");
                    if (bsSeparatorIndex >= 0) {
                        icon = icon.substring(bsSeparatorIndex + 8, icon.length());
                    }
                    byte bytes[] = Base64Utils.decode(icon);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Unlike buildTitleMenu, a failed decode falls back to a default drawable. So
                    // an entry with an icon string always shows an image.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(mDelegateFragment.getResources(), R.drawable.comm_ic_default_guide);
                    }
                    menu = new WebMenuHelper.MenuItem(7, title, bitmap, 0, titleColor);
                } else {
                    menu = new WebMenuHelper.MenuItem(7, title, null, 0, titleColor);
                }
                menu.setCallbackName(object.optString("callbackName"));
                menuList.add(menu);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        mDelegateFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelegateFragment.getTitleDelegate().clearMenu();
                    mDelegateFragment.getTitleDelegate().setSingleMenuVisible(false);
                    mDelegateFragment.getTitleDelegate().setMenuVisible(false);
                    mDelegateFragment.getTitleDelegate().getHorizontalButtonBar().setVisibility(View.GONE);
                    final View leftView = mDelegateFragment.getTitleDelegate().getHorizontalLeftButton();
                    final View centerView = mDelegateFragment.getTitleDelegate().getHorizontalCenterButton();
                    final View rightView = mDelegateFragment.getTitleDelegate().getHorizontalRightButton();
                    leftView.setVisibility(View.GONE);
                    centerView.setVisibility(View.GONE);
                    rightView.setVisibility(View.GONE);


                    if (0 < menuList.size()) {
                        // Only the first three entries are used, filling left, center and right in
                        // order; the rest are ignored.
                        final int count = Math.min(menuList.size(), 3);
                        for (int i = 0; i < count; i++) {
                            final WebMenuHelper.MenuItem menu = menuList.get(i);
                            TextView itemText = null;
                            ImageView itemImage = null;
                            View item = null;
                            switch (i) {
                                case 0:
                                    item = leftView;
                                    // A slot with neither text nor icon stays GONE, but it still
                                    // gets a click listener below.
                                    if (!TextUtils.isEmpty(menu.text) || null != menu.iconBitmap) {
                                        itemText = (TextView) leftView.findViewById(R.id.common_title_bar_horizontal_left_text);
                                        itemImage = (ImageView) leftView.findViewById(R.id.common_title_bar_horizontal_left_image);
                                        leftView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 1:
                                    item = centerView;
                                    if (!TextUtils.isEmpty(menu.text) || null != menu.iconBitmap) {
                                        itemText = (TextView) centerView.findViewById(R.id.common_title_bar_horizontal_center_text);
                                        itemImage = (ImageView) centerView.findViewById(R.id.common_title_bar_horizontal_center_image);
                                        centerView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    item = rightView;
                                    if (!TextUtils.isEmpty(menu.text) || null != menu.iconBitmap) {
                                        itemText = (TextView) rightView.findViewById(R.id.common_title_bar_horizontal_right_text);
                                        itemImage = (ImageView) rightView.findViewById(R.id.common_title_bar_horizontal_right_image);
                                        rightView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                            if (null != itemText) {
                                if (!TextUtils.isEmpty(menu.text)) {
                                    itemText.setText(menu.text);
                                    itemText.setTextColor(menu.textColor);
                                    itemText.setVisibility(View.VISIBLE);
                                } else {
                                    itemText.setVisibility(View.GONE);
                                }
                            }
                            if (null != itemImage) {
                                if (null != menu.iconBitmap) {
                                    itemImage.setImageBitmap(menu.iconBitmap);
                                    itemImage.setVisibility(View.VISIBLE);
                                } else {
                                    itemImage.setVisibility(View.GONE);
                                }
                            }
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable t) {
                                    }
                                    mWebCallback.loadUrl("javascript:" + menu.callbackName);
                                }
                            });
                        }
                        // The bar is shown whenever the list is non-empty, even if every slot
                        // stayed hidden.
                        mDelegateFragment.getTitleDelegate().getHorizontalButtonBar().setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        });
    }

    /**
     * 跳转到视频录制
     */
    private void startVideoRecorder() {
        Intent intent = new Intent();
        intent.setClass(mContext, VideoRecorderActivity.class);
        File file = new File(StoragePaths.videoRecordDir);
        try {
            if (!file.exists()) {
                FileUtils2.mkdirs(StoragePaths.videoRecordDir);
            }
            // The file name is fixed, so every recording reuses the same path. createNewFile does
            // nothing when the file already exists.
            file = new File(StoragePaths.videoRecordDir, "temp.mp4");
            file.createNewFile();
        } catch (IOException e) {
            DebugLog.printException(e);
        }
        intent.putExtra("KEY_SAVE_PATH", file.getPath());
        intent.putExtra("KEY_MAX_DURATION", 5000);
        intent.putExtra("KEY_CAMERA_POSTION", 1);
        // Started from the activity rather than the fragment, so the result with request code 4
        // arrives in the activity's onActivityResult.
        mDelegateFragment.getActivity().startActivityForResult(intent, 4);
    }

    private void updateTitleStatus(String statusJson) {
        try {
            JSONObject jsonObject = new JSONObject(statusJson);
            final String status = jsonObject.optString("status");
            mDelegateFragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The close button shows only for status "1"; the listener is attached either
                    // way.
                    mDelegateFragment.getTitleDelegate().setCloseVisible("1".equals(status));
                    mDelegateFragment.getTitleDelegate().setOnCloseClickListener(new TitleDelegate.OnCloseClickListener() {
                        @Override
                        public void onCloseClick(View view) {
                            mDelegateFragment.finish();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            if (DebugLog.DEBUG) {
                DebugLog.printException(e);
            }
        }
    }

    private void openLink(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String linkUrl = jsonObject.optString("linkUrl");
            // A missing linkUrl passes an empty string through.
            DisplayUtils.openUrl(mContext, linkUrl);
        } catch (JSONException e) {
            if (DebugLog.DEBUG) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * 跳转评论相关页面
     *
     * @param json
     */
    public void startCommentRelated(String json) {
        try {
            NavigationUtils.startCommentRelated(mDelegateFragment, new JSONObject(json), "站内H5");
        } catch (JSONException e) {
        }
    }

    /**
     * 跳转到游客页面
     *
     * @param json
     */
    public void jumpToTingGuestFragment(String json) {
        // The trace is sent before parsing and the login check, so it counts every request,
        // including those that stop early.
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.TING_GUEST_PAGE);
        BackgroundServiceUtil.trace(task);
        try {
            JSONObject jsonObject = new JSONObject(json);
            DebugLog.debug("abc-talent", "182 json = " + jsonObject.toString());
            // A missing userid is sent as visitor id 0.
            long userId = jsonObject.optLong("userid", 0);
            int jumpType = jsonObject.optInt("type", 0) ;
            boolean abilityJump = jsonObject.optBoolean("ability_jump", false);
            String source = jsonObject.optString("source", "");
            // Without a logged-in user, the login page opens instead and the guest page is not
            // opened.
            if (!UserPrefs.hasValidUser()) {
                //未登录过去登录页面
                NavigationUtils.startLoginFragment(mContext, "其他");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("visitor_user_id", userId);
            params.put("key_is_auto_play", false);
            params.put("source", "1");
            Bundle bundle = new Bundle();
            bundle.putBoolean(FlutterContainerFragment.showPlayBarKey,true);
            bundle.putBoolean(FlutterContainerFragment.showTabBarKey,true);
            NavigationUtils.startFlutterWithBundle(FlutterRoutes.Guest.VISITOR_PAGE, params, 0, bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    private boolean isVipOrBuyPage() {//是否是vip页面
        //包括VIP页面和音乐购买页面
        return (mDelegateFragment instanceof VipFelxoWebFragment) || (null != mDelegateFragment && mDelegateFragment.getActivity() instanceof MusicBuyWebActivity);
    }
}
