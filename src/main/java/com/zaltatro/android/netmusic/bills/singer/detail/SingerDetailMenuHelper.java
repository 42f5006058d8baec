/*
 * Builds the overflow menu of a singer or user detail page and runs the action for each item.
 * onCreateMenu picks items by page type: a singer page, the user's own page, or another user's
 * page. The claim, skin, more-info and block entries also depend on guest info, constructor flags
 * and the blacklist. loadBlacklistThen fills the shared blacklist field before the menu is built.
 * onCreateMenu turns it into the inBlacklist flag, which blockSinger later reads. A successful
 * block clears the list until the next load. onMenuItemClick routes each item id to navigation, a
 * lazily built dialog, or a block request.
 */
package com.zaltatro.android.netmusic.bills.singer.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.msgchat.ReportDetailActivity;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerRecordStore;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerBlackListFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailBaseFragment;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.qrcodescan.UserQRCodeFragment;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.android.useraccount.OtherUserInfoActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.UiHandler;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SingerDetailMenuHelper implements TitleDelegate.ListDelegate {
    /**
     * When true, other users' pages get the skin entry, id 4.
     */
    private boolean skinEntryEnabled = false;
    /**
     * Each dialog is built on first use and reused after that.
     */
    private MessageDialog pcEditDialog,
            logoutDialog, blockConfirmDialog, claimUnsupportedDialog;
    private SingerDetailFragment fragment;
    /**
     * The blacklist load in flight, if any. A new load unsubscribes it first.
     */
    private Subscription subscription;
    /**
     * Null until the first load completes. It is set back to null after a successful block, so it
     * counts as empty until loadBlacklistThen runs again. A failed load leaves the previous value.
     */
    private List<TrashEntries.SingerEntry> blacklist;
    /**
     * Recomputed only when onCreateMenu runs, so blockSinger sees the value from the last menu
     * build.
     */
    private boolean inBlacklist;
    private ArrayList<ThemeItem> skinThemes;

    public SingerDetailMenuHelper(SingerDetailFragment fragment, boolean skinEntryEnabled, ArrayList<ThemeItem> skinThemes) {
        this.fragment = fragment;
        this.skinEntryEnabled = skinEntryEnabled;
        this.skinThemes = skinThemes;
    }

    public SingerDetailBaseFragment getFragment() {
        return fragment;
    }

    @Override
    public void onMenuClick(View v) {

    }

    private Context getContext() {
        return fragment.getContext();
    }

    /**
     * Runs next once the blacklist is available. If nobody is logged in, or this is the user's own
     * page, it runs next at once and loads nothing. A failed load also runs next, with the old
     * list kept. Unsubscribing an earlier pending load drops its callbacks, so that call's next
     * never runs.
     */
    public void loadBlacklistThen(final Runnable next) {
        if (UserPrefs.isLogin() && !fragment.isSelfPage()) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscription = SingerRecordStore.loadRecords(new Action1<List<TrashEntries.SingerEntry>>() {
                @Override
                public void call(List<TrashEntries.SingerEntry> list) {
                    blacklist = list;
                    next.run();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    next.run();
                }
            });
        } else {
            next.run();
        }
    }

    /**
     * Singer pages can always be claimed. Otherwise guest info must exist with rank level 0,
     * verify status 0 and claimable 1; missing guest info gives false.
     */
    private boolean canShowClaim() {
        return fragment.isSingerPage()
                || (fragment.getGuestUserInfo() != null
                && fragment.getGuestUserInfo().getRankLevel() == 0
                && fragment.getGuestUserInfo().getVerifyStatus() == 0
                && fragment.getGuestUserInfo().getClaimable() == 1);
    }

    @Override
    public void onCreateMenu(Menu menu) {
        // The menu is cleared first so that calling this again does not add duplicate items. Items
        // appear in the order they are added.
        menu.clear();
        if (canShowClaim()) addMenuItem(menu, 2, "认领歌手", R.drawable.svg_kg_common_btn_singer_enter);
        // Example: another user's page with skins enabled and more info, not blocked, gives items
        // 4, 7, 3 and 10, with 2 added first if claimable. The user's own page gives 6, maybe 9,
        // then 5, and never a block item.
        if (fragment.isSingerPage()) {
            addMenuItem(menu, 3, getContext().getResources().getString(R.string.kg_singer_report_string), R.drawable.svg_kg_common_btn_singer_report);
        } else {
            if (fragment.isSelfPage()) {// 是否是个人主页
                addMenuItem(menu, 6, "二维码名片", R.drawable.svg_kg_common_btn_singer_qr_code);
                // 音乐人编辑资料入口
                if ((fragment.getGuestUserInfo() != null && fragment.getGuestUserInfo().getMusicianFlag() == 1) && (fragment.getGuestUserInfo().isMusician() ||
                        fragment.getGuestUserInfo().isSingerVerified())) {
                    addMenuItem(menu, 9, "更改歌手资料/图片", R.drawable.svg_kg_common_btn_singer_musicain);
                }

                addMenuItem(menu, 5, "退出登录", R.drawable.svg_kg_common_btn_singer_exit);
            } else {
                // 皮肤
                if (skinEntryEnabled) {
                    addMenuItem(menu, 4, "明星皮肤", R.drawable.singer_detail_skin_entry);
                }

                if (fragment.hasMoreInfo()) {
                    addMenuItem(menu, 7, "更多资料", R.drawable.svg_kg_common_btn_singer_more_data);
                }
                // 举报
                addMenuItem(menu, 3, getContext().getResources().getString(R.string.kg_singer_report_string), R.drawable.svg_kg_common_btn_singer_report);
            }
        }
        // 不是自己的个人中心
        if (!fragment.isSelfPage()) {

            // 屏蔽歌手、解除屏蔽
            updateBlacklistFlag();

            if (!inBlacklist) {
                addMenuItem(menu, 10, "屏蔽歌手", R.drawable.svg_kg_common_btn_singer_black);
            } else {
                addMenuItem(menu, 11, "解除屏蔽", R.drawable.svg_kg_common_btn_singer_black);
            }
        }
    }

    /**
     * Resets the flag to false first. A null or empty list leaves it false. Otherwise it scans for
     * a non-null entry whose singer id equals the page's, stopping at the first match.
     */
    private void updateBlacklistFlag() {
        inBlacklist = false;
        if (CollectionUtils.isEmpty(blacklist)) {
            return;
        }
        for (TrashEntries.SingerEntry entry : blacklist) {
            if (entry != null && entry.getSingerId() == fragment.getSingerId()) {
                inBlacklist = true;
                break;
            }
        }
    }

    /**
     * Menu.NONE as group and order keeps items in insertion order. The ids added here are the ones
     * onMenuItemClick switches on.
     */
    private MenuItem addMenuItem(Menu menu, int itemId, String title, int iconRes) {
        MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, title);
        menuItem.setIcon(iconRes);
        return menuItem;
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        final int menuId = item.getItemId();

        switch (menuId) {
            case 2:
                claimSinger();
                break;

            case 3:
                // The report page gets the URL-encoded singer name and the numeric singer id as
                // query parameters, and opens in the web fragment.
                String singerName = fragment.getSingerName();
                long singerId = fragment.getSingerId();

                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://h5.music.example/apps/singer-report/dist/singerReport.html?singername=" + EncodeUtils.urlEncode(singerName) + "&singerid=" + singerId);
                bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
                getFragment().startFragment(KGFelxoWebFragment.class, bundle);
                break;

            case 4:
                openSearchThemes();
                break;

            case 5:// 退出登录
                showLogoutDialog();
                break;

            case 6: // 名片二维码
                openQrCode();
                break;

            case 7:// 更多资料
                openUserInfo();
                break;

            case 8:
                openReportDetail();
                break;

            case 9: // 音乐人编辑资料
                showPcEditDialog();
                break;

            case 10:
                // The block trace is reported on every click of item 10, whether or not
                // blockSinger got past its checks.
                blockSinger();
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.BLOCK_SINGER)
                        .setSvar2(String.valueOf(fragment.getSingerId())));
                break;

            case 11:
                // Unblocking does not act directly: it opens the blacklist screen, after the same
                // network and login checks.
                openBlacklist();
                StatisticsReporter.reportEvent(EasyTraceKeys.UNBLOCK_SINGER);
                break;
        }
    }

    private void claimSinger() {
        // Protect type 1 shows the explanation dialog in place of the claim screen. Missing claim
        // info goes straight to claiming.
        if (this.fragment.getClaimInfo() != null && this.fragment.getClaimInfo().protectType == 1) {
            showClaimUnsupportedDialog();
            return;
        }
        SingerPageNavigator.openClaimSinger(fragment, fragment.getSingerId(),
                fragment.getSingerName());
    }

    /**
     * A single-button dialog that cannot be cancelled by an outside touch; both button callbacks
     * just dismiss it. The isShowing check stops a second show while it is open.
     */
    private void showClaimUnsupportedDialog() {
        if (claimUnsupportedDialog == null) {
            claimUnsupportedDialog = new MessageDialog(fragment.getContext());
            claimUnsupportedDialog.setButtonMode(1);
            claimUnsupportedDialog.setTitleVisible(true);
            claimUnsupportedDialog.setTitle("该歌手不支持直接认领");
            claimUnsupportedDialog.setMessage(Html.fromHtml("该歌手已启用平台保护，请将下述资料发邮件至 singer-claim@music.example进行认领，我们将有专人与您联系:<br/>" +
                    "<br/><b>邮件标题：</b>歌手名+证明文件+认领" +
                    "<br/><br/><b>邮件资料：</b>身份证明、作品证明（公司代认领请提供关系证明、营业执照）" +
                    "<br/><br/>注：作品证明可为版权认证登记、工程文件截图、音频分轨文件等任一种"));
            claimUnsupportedDialog.setPositiveHint("我知道了");
            claimUnsupportedDialog.setCanceledOnTouchOutside(false);
            claimUnsupportedDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    claimUnsupportedDialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    claimUnsupportedDialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
        }

        if (!claimUnsupportedDialog.isShowing()) {
            claimUnsupportedDialog.show();
        }
    }

    /**
     * Checks run in order: network, login (which opens the login screen), already blocked, list
     * size, then the confirm dialog. Example: with 50 entries the user gets a toast and the
     * blacklist screen, while 49 entries reach the confirm dialog.
     */
    private void blockSinger() {
        if (!MusicStoreUtils.checkNetwork(getContext()))
            return;

        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), false, "其他");
            return;
        }

        if (inBlacklist) {
            return;
        }

        if (!CollectionUtils.isEmpty(blacklist) && blacklist.size() >= 50) {
            fragment.showToast("已达到黑名单上限，请先清理黑名单再继续添加");
            fragment.startFragment(SingerBlackListFragment.class, new Bundle());
            return;
        }

        showBlockConfirmDialog();
    }

    /**
     * Reached only from the confirm dialog's positive button. The progress dialog is dismissed on
     * both the result and the error path, and a false result shows the same failure toast as an
     * error.
     */
    private void sendBlockRequest() {
        fragment.showProgressDialog();
        SingerRecordStore.saveRecord((int) fragment.getSingerId(),
                fragment.getSingerName(), new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        fragment.dismissProgressDialog();
                        if (result) {
                            fragment.showToast("已加入黑名单");
                            // Clearing the list means the next onCreateMenu sees no blacklist and
                            // offers item 10 again until loadBlacklistThen reloads it.
                            blacklist = null;

                            // Only if the header reports the singer as followed: after 1500 ms it
                            // calls followBillFromFragment. When that completes, it posts a
                            // SingerFollowEvent with false for this singer on the default
                            // EventBus.
                            if (fragment.getHeaderPresenter() != null &&
                                    fragment.getHeaderPresenter().isFollowed()) {
                                UiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SingerDetailLoader.followBillFromFragment(getFragment(),
                                                fragment.getSingerId(), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        EventBus.getDefault().post(new SingerFollowEvent(fragment.getSingerId(), false));
                                                    }
                                                });
                                    }
                                }, 1500);
                            }
                        } else {
                            fragment.showToast("屏蔽歌手失败，请重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        fragment.dismissProgressDialog();
                        fragment.showToast("屏蔽歌手失败，请重试");
                    }
                });
    }

    /**
     * Two-button dialog with centred text and no title. The positive button dismisses it before
     * sending the block request.
     */
    private void showBlockConfirmDialog() {
        if (blockConfirmDialog == null) {
            blockConfirmDialog = new MessageDialog(getContext());
            blockConfirmDialog.setMessage("屏蔽后，【每日推荐】【猜你喜欢】" +
                    "将不再推荐TA的歌同时取消对TA的关注");
            blockConfirmDialog.getmText().setGravity(Gravity.CENTER);
            blockConfirmDialog.setButtonMode(2);
            blockConfirmDialog.setTitleVisible(false);
            blockConfirmDialog.setPositiveHint("确定");
            blockConfirmDialog.setNegativeHint("取消");
            blockConfirmDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    blockConfirmDialog.dismiss();
                    sendBlockRequest();
                }

                @Override
                public void onNegativeClick() {
                    blockConfirmDialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
        }
        blockConfirmDialog.show();
    }

    private void openBlacklist() {
        if (!MusicStoreUtils.checkNetwork(getContext()))
            return;

        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), false, "其他");
            return;
        }

        fragment.startFragment(SingerBlackListFragment.class, new Bundle());
    }

    /**
     * Button mode 0 with links enabled so the address in the message is clickable. Unlike the
     * other dialogs, it is shown without an isShowing check.
     */
    private void showPcEditDialog() {
        if (pcEditDialog == null) {
            pcEditDialog = new MessageDialog(getContext());
            pcEditDialog.setTitleVisible(false);
            pcEditDialog.setLinkEnabled(true);
            pcEditDialog.setButtonMode(0);
            pcEditDialog.setMessage("请前往pc端，登录音乐人后台修改\nhttp://musician.example/");
            pcEditDialog.setNegativeHint("确定");
        }
        pcEditDialog.show();
    }

    /**
     * Copies the two type values from the fragment arguments when they exist; a missing key reads
     * as 0 through Bundle.getInt.
     */
    private void openUserInfo() {
        Intent intent = new Intent();
        intent.setClass(getContext(), OtherUserInfoActivity.class);
        intent.putExtra("uid", fragment.getKugouId());
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            intent.putExtra("key_smp_type", bundle.getInt("key_smp_type"));
            intent.putExtra("key_svip_type", bundle.getInt("key_svip_type"));
        }
        fragment.startActivity(intent);
        fragment.traceEvent(EasyTraceKeys.SINGER_MORE_INFO);
    }

    /**
     * The login check here tests for a user id of 0 or less rather than calling isLogin. The
     * relation defaults to 0 when there is no guest info.
     */
    public void openReportDetail() {
        if (!MusicStoreUtils.checkNetwork(getContext()))
            return;

        if (UserPrefs.getUserId() <= 0) {
            KGSystemUtil.startLoginFragment(getContext(), false, "其他");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(getContext(), ReportDetailActivity.class);
        intent.putExtra("guest_user_id", fragment.getKugouId());
        int userRelationShip = 0;
        if (fragment.getGuestUserInfo() != null) {
            userRelationShip = fragment.getGuestUserInfo().getRelation();
        }
        intent.putExtra("user_relation", userRelationShip);
        intent.putExtra("userFrom", mapSourceType(fragment.getArguments().getInt("source", 0)));
        getFragment().startActivity(intent);
        fragment.traceEvent(EasyTraceKeys.SINGER_REPORT_USER);
    }

    /**
     * Values 0 to 4 pass through unchanged and anything else becomes 5; for example, 7 gives 5 and
     * -1 gives 5.
     */
    private int mapSourceType(int source) {
        switch (source) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
        return 5;
    }

    private void openQrCode() {
        Bundle arguments = new Bundle();
        arguments.putString("fromFo", "个人空间二维码");
        fragment.startFragment(UserQRCodeFragment.class, arguments);
        fragment.traceEvent(EasyTraceKeys.SINGER_QR_CODE);
    }

    /**
     * A null or empty theme list does nothing, not even the trace. Otherwise the singer name
     * becomes the search key, and the theme list, source path and needanim false go to the skin
     * screen.
     */
    private void openSearchThemes() {
        if (CollectionUtils.isEmpty(skinThemes)) {
            return;
        }

        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.SINGER_SKIN_ENTRY)
                .setSvar1(fragment.getSingerName()));
        // 搜索、显示皮肤
        Bundle bundle = new Bundle();
        bundle.putString("arg_search_key", fragment.getSingerName());
        bundle.putSerializable("arg_search_theme_list", skinThemes);
        bundle.putString("arg_source_path", getFragment().getSourcePath());
        bundle.putBoolean("needanim", false);

        NavigationUtils.startSkinFragmentWithArgs(getFragment(), null, 4, bundle);
    }

    /**
     * Does nothing if nobody is logged in. The message is chosen from
     * MiniAppProcessManager.isAllAlive() only when the dialog is first built, so later changes to
     * that state do not change the text.
     */
    private void showLogoutDialog() {
        if (UserPrefs.isLogin()) {
            if (logoutDialog == null) {
                logoutDialog = new MessageDialog(getContext());
                logoutDialog.setTitleVisible(true);
                logoutDialog.setTitle(com.zaltatro.android.remix.R.string.a0i);
                if (MiniAppProcessManager.isAllAlive())
                    logoutDialog.setMessage(getContext().getString(com.zaltatro.android.remix.R.string.a0h) + getContext()
                            .getString(com.zaltatro.android.remix.R.string.bvm));
                else
                    logoutDialog.setMessage(com.zaltatro.android.remix.R.string.a0h);
                logoutDialog.setPositiveHint("退出");
                logoutDialog.setCanceledOnTouchOutside(false);
                logoutDialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Clears the login state (the user's data and token) first, then the cached
                        // user info, then closes the dialog.
                        LoginHelper.getInstance().clearLoginState();
                        UserInfoUtils.logoutUser();
                        logoutDialog.dismiss();
                        // The logout trace is recorded after the dialog closes, and only on the
                        // positive button.
                        fragment.traceEvent(EasyTraceKeys.SINGER_LOGOUT);
                    }

                    @Override
                    public void onNegativeClick() {
                        logoutDialog.dismiss();
                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {

                    }
                });
            }

            if (!logoutDialog.isShowing()) {
                logoutDialog.show();
            }
        }
    }
}
