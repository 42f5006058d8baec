/*
 * A tab fragment that hosts a moment feed web page as a child H5StartPage. The page path is chosen
 * from the "tab_type" argument. It subscribes to EventBus from onCreateView to onDestroyView. A
 * Label event opens a delete confirmation dialog in whichever instance is visible. Confirming
 * posts a Code event, which every registered instance handles by calling a JavaScript function in
 * its own web view. A MomentPublishInfo event is forwarded to the page. For tab type 1, it also
 * turns on the web view's top horizontal-swipe zone once the child page exists.
 */
package com.zaltatro.android.app.minigame.home.tab.square;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5StartPage;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.minigame.achievement.GameLifeLoadable;
import com.zaltatro.android.app.minigame.achievement.model.Code;
import com.zaltatro.android.app.minigame.achievement.model.Label;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.home.tab.BaseTabFragment;
import com.zaltatro.android.app.minigame.post.model.MomentPublishInfo;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@PageTitle(value = "广场页")
@FragmentId(value = 983709123)
public class SquareFragment extends BaseTabFragment implements GameLifeLoadable {

    private FrameLayout container;
    private H5StartPage startPage;
    private boolean needsContainerLayout;
    private int tabType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregistering in onDestroyView, so events are only
        // delivered while a view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.bzw, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is looked up only when this flag is set, so it stays null otherwise.
        // setNeedsContainerLayout must therefore be called before the view is created to have any
        // effect.
        if (needsContainerLayout) {
            container = view.findViewById(R.id.l5t);
            resetContainerMargin();
        }
        boolean restored = getChildFragmentManager().findFragmentById(R.id.l5t) instanceof SquareStartPage;
        startPage = restored ? (SquareStartPage) getChildFragmentManager().findFragmentById(R.id.l5t)
                : new SquareStartPage();
        // Unlike RechargeFragment, this call is made on both new and reused start pages.
        startPage.setInvokeFragmentFirstStartBySelf();
        // A missing "tab_type" reads as 0, which getTabPath reports as an error before falling
        // back to the square path.
        tabType = getArguments().getInt("tab_type");
        Bundle args = new Bundle();
        args.putBoolean("is_hide_titlebar", true);
        args.putBoolean("is_show_title_back_arrow", false);
        args.putBoolean("felxo_fragment_has_title_menu", false);
        args.putString("pid", "92");
        args.putString("path", getTabPath(tabType));
        args.putBoolean("web_activity", true);
        args.putBoolean("felxo_fragment_has_menu", false);
        args.putBoolean("skin_change", false);
        args.putBoolean("kg_felxo_web_fragment_hide_progressbar", false);
        // The arguments are always built but only given to a new page. A reused page keeps the
        // ones it was saved with.
        if (!restored) {
            startPage.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.l5t, startPage).commitAllowingStateLoss();
        }
        startPage.setUserVisibleHint(true);
        // The add was committed asynchronously, so the web fragment may not exist yet. Deferring
        // this to a later message gives the transaction time to run.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Only tab type 1 gets the swipe zone. The call has no effect unless the web
                // fragment's view is a GameSquareWebView.
                if (tabType == 1) {
                    KGFelxoWebFragment webFragment = startPage.getWebFragment();
                    if (webFragment instanceof SquareWebFragment) {
                        ((SquareWebFragment) webFragment).setIgnorePartEnabled(true);
                    }
                }
            }
        });
    }

    public void setNeedsContainerLayout(boolean needsContainerLayout) {
        this.needsContainerLayout = needsContainerLayout;
    }

    private void resetContainerMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.bottomMargin = 0;
        container.setLayoutParams(params);
    }

    @Override
    public View getScrollableView() {
        // Returns null while the start page has no web fragment yet.
        KGFelxoWebFragment webFragment = startPage.getWebFragment();
        if (webFragment != null) {
            return webFragment.getWebView();
        }
        return null;
    }

    /**
     * The moment id is wrapped as {"id": value} and the serialized object is passed as the
     * argument of the page's deleteMomentConfirm call.
     */
    public void onEventMainThread(Code code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", code.value);
            MiniAppUtils.evaluateScript(startPage.getWebFragment().getWebView(),
                    String.format("javascript:KgWebMobileCall.deleteMomentConfirm(%s)", obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every registered instance receives the Label event, so the visibility check keeps the dialog
     * to the instance the user can see. Cancelling does nothing.
     */
    public void onEventMainThread(final Label label) {
        if (getUserVisibleHint()) {
            MessageDialog deleteDialog = new MessageDialog(getContext());
            deleteDialog.setTitleVisible(false);
            deleteDialog.setMessage("确认删除这条动态？");
            deleteDialog.setIcon(false, R.drawable.lb);
            deleteDialog.setPositiveHint("确定");
            deleteDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.cl));
            deleteDialog.setNegativeHint("取消");
            deleteDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // The Code event goes back through EventBus and reaches
                    // onEventMainThread(Code) in every registered SquareFragment, this one
                    // included.
                    EventBus.getDefault().post(new Code(label.value));
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
            deleteDialog.show();
        }
    }

    @PageTitle(value = "广场页")
    @FragmentId(value = 983709123)
    public static class SquareStartPage extends H5StartPage {

        /**
         * As in RechargeStartPage, one SquareWebFragment is created per start page and returned on
         * every call.
         */
        private H5MainPage webPage = new SquareWebFragment();

        @Override
        protected H5MainPage createWebFragment() {
            return webPage;
        }

    }

    @Override
    public void setTabVisible(boolean visible) {
    }

    @Override
    public void setOnTabChangeListener(MgrFragment.TabListener listener) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (startPage != null) {
            startPage.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    /**
     * Maps the tab type to a URL-encoded page path. 1 gives /square.html, 2 gives
     * /momentOfFocus.html, and 1000 gives /momentOfUser.html. Any other value reports an error and
     * keeps the /square.html default.
     */
    private String getTabPath(int tabType) {
        String path = "%2Fsquare.html";
        if (tabType == 1) {
            path = "%2Fsquare.html";
        } else if (tabType == 2) {
            path = "%2FmomentOfFocus.html";
        } else if (tabType == 1000) {
            String userId = getArguments().getString("user_id");
            // With a user id such as "123", the query is appended encoded, giving
            // %2FmomentOfUser.html%3fkugouid%3d123, that is /momentOfUser.html?kugouid=123. A null
            // or empty id leaves the query off.
            if (TextUtils.isEmpty(userId)){
                path = "%2FmomentOfUser.html";
            } else {
                path = "%2FmomentOfUser.html%3fkugouid%3d" + userId;
            }
        } else {
            AppUtils.reportError();
        }
        return path;
    }

    public void onEventMainThread(MomentPublishInfo info) {
        // The publish status is handed to the current web view through MiniGameUtils.
        MiniGameUtils.notifyMomentPublishStatus(startPage.getWebFragment().getWebView(), info);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadData(String extraData, int fragmentId) {

    }
}
