/*
 * A two-page report screen inside a ViewPager. Page 0 lists report types; a tap stores the chosen
 * item on page 1 and switches to it. Page 1 lists detail reasons, enables submit once one is
 * tapped, and sends them with ids read from the activity intent. The request runs in
 * ReportSubmitOnSubscribe on the io scheduler, and its result goes to ReportResultCallback on the
 * main thread, which finishes the activity on success. The title back button and the back key both
 * call goBackOrFinish, so back from page 1 returns to page 0.
 */
package com.zaltatro.android.app.msgchat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.msgchat.adapter.ReportReasonAdapter;
import com.zaltatro.android.app.msgchat.adapter.ReportReasonItem;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.ViewPagerFixed;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 投诉举报页面
 */
public class ReportDetailActivity extends KGSwipeBackActivity {
    /**
     * Page 0 reads this field directly when its own pager reference is null, so initViews must
     * assign it before any tap on page 0.
     */
    private ViewPager viewPager;
    private WorkLooperHandler workHandler;
    private ImageView awardImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7k);

        enableTitleDelegate();
        initDelegates();
        // Sends the title back button through the same page-aware logic as the back key.
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                goBackOrFinish();
            }
        });

        getTitleDelegate().setTitle((CharSequence) "举报");
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setRightButtonVisible(false);

        workHandler = new WorkLooperHandler(getWorkLooper());

        // Runs after setContentView because it looks up the pager and the award image in that
        // layout.
        initViews();
    }

    private void initViews() {
        // The cast succeeds only if the layout's pager view is a ViewPagerFixed or a subclass; the
        // field keeps it as a plain ViewPager.
        viewPager = (ViewPagerFixed) findViewById(R.id.ez4);
        awardImage = (ImageView) findViewById(R.id.j21);
        // Only the exact string "1" shows the banner. A missing value or any other value sets it
        // to GONE, and the click listener set below then sits on a hidden view.
        boolean jump_h5 = TextUtils.equals(
                ConfigManager.getInstance().getConfigValue(AppConstants.REPORT_AWARD_ENTRY),
                "1");
        if (jump_h5) {
            awardImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(
                    Uri.parse("https://wenjuan.example/attached/10c17a2d508dae075cf87c71d40e9438.jpg"))
                    .into(awardImage);
        } else {
            awardImage.setVisibility(View.GONE);
        }

        // fragments
        List<DelegateFragment> fragments = new ArrayList<>();
        ReportDetail1Fragment detail1Fragment = new ReportDetail1Fragment();
        // Page 0 needs the pager to read page 1 from the adapter and to switch pages. A page 0
        // that the fragment manager restored takes the activity's pager on its first click.
        detail1Fragment.setViewPager(viewPager);
        fragments.add(detail1Fragment);
        // Page 1 gets no pager reference; it receives its type from page 0 through setReportItem.
        ReportDetail2Fragment detail2Fragment = new ReportDetail2Fragment();
        fragments.add(detail2Fragment);

        MyFragmentPageAdapter pageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        pageAdapter.setFragments(fragments);
        viewPager.setAdapter(pageAdapter);
        // Starts on the type list, which goBackOrFinish treats as the exit page.
        viewPager.setCurrentItem(0);
        awardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed, so the award page still opens.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                openAwardInfo(v);
            }

            // Opens the award info page in KGFlexoWebActivity with its menu, playing bar and title
            // menu turned off. Back navigation inside the web page is allowed, and the title comes
            // from a string resource.
            public void openAwardInfo(View view) {
                Intent intent = new Intent(ReportDetailActivity.this, KGFlexoWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://wenjuan.example/feedback_html/awardinfo.html");
                bundle.putBoolean("felxo_fragment_has_menu", false);
                bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                bundle.putBoolean("can_back_web", true);
                bundle.putBoolean("felxo_fragment_has_title_menu", false);
                bundle.putString("web_title", getResources().getString(com.zaltatro.common.R.string.common_report_jump_h5_title));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume the back key, so default handling cannot close the activity
        // while page 1 is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With two pages, page 0 finishes the activity, and page 1 goes back to page 0 and keeps the
     * screen open.
     */
    private void goBackOrFinish() {
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            finish();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private class WorkLooperHandler extends SafeHandler {

        public WorkLooperHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    }

    /**
     * Page 0 lists report types. A tap marks the row, hands the item to page 1 and moves the pager
     * there.
     */
    @FragmentId(id = 325652621)
    public static class ReportDetail1Fragment extends DelegateFragment {
        /**
         * Set by the activity before the page is added to the adapter. If it is null, the first
         * tap fills it from the activity.
         */
        private ViewPager viewPager;
        private ListView listView;
        private ReportReasonAdapter typeAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.b7i, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // initViews must run before initTypeList, which sets an adapter on the listView that
            // initViews looks up.
            initViews();
            initTypeList();
        }

        private void initViews() {
            listView = (ListView) findViewById(R.id.c39);
            ScrollView scrollView = (ScrollView) findViewById(R.id.dsh);
            scrollView.smoothScrollBy(0, 0);
        }

        private void initTypeList() {
            typeAdapter = new ReportReasonAdapter(getContext());
            listView.setAdapter(typeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        DataCollector.getInstance().trackItemClick(parent, view, position, id);
                    } catch (Throwable e) {}
                    // Stores the tapped position in the adapter and redraws the list before
                    // leaving the page.
                    typeAdapter.setSelectedPosition(position);
                    typeAdapter.notifyDataSetChanged();
                    ReportReasonItem reportReasonItem = (ReportReasonItem) parent.getItemAtPosition(position);
                    if (viewPager == null) {
                        // The cast requires the host to be a ReportDetailActivity whose viewPager
                        // field initViews has already set.
                        viewPager = ((ReportDetailActivity) getActivity()).viewPager;
                    }
                    FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
                    // instantiateItem returns the page that the pager shows at 1, also the one that
                    // the fragment manager restored after the activity was recreated, so the type
                    // set here is the one that page 1 submits.
                    ReportDetail2Fragment detail2Fragment = (ReportDetail2Fragment) pageAdapter.instantiateItem(viewPager, 1);
                    // A later tap on another type calls this again and overwrites page 1's item,
                    // so the last type chosen is the one submitted.
                    detail2Fragment.setReportItem(reportReasonItem);
                    viewPager.setCurrentItem(1);
                }
            });
        }

        public void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
        }
    }

    /**
     * Page 1 holds the type handed over from page 0 and the reason tapped here, reads target
     * details from the activity intent, and submits them. ReportSubmitOnSubscribe, in the same
     * package, reads the package-private fields.
     */
    @FragmentId(id = 465256683)
    public static class ReportDetail2Fragment extends DelegateFragment {
        /**
         * Taps toggle its checked state, and the submit request reads that state.
         */
        KGSlideMenuSkinLayout skinLayout;
        private ListView listView;
        private ReportReasonAdapter reasonAdapter;
        private Button submitButton;
        /**
         * The type chosen on page 0; it is set only through setReportItem.
         */
        ReportReasonItem reportItem;
        /**
         * The reason tapped on this page; it stays null until the first tap.
         */
        ReportReasonItem selectedItem;
        /**
         * Filled in readIntentArgs; it stays 0 when the intent has no such extra, and userFrom
         * works the same way.
         */
        long guestUserId;
        int userFrom;
        /**
         * Stays -1 when the intent has no user_relation extra.
         */
        private int userRelation;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.b7j, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Must run before initReasonList, because it looks up listView and submitButton, which
            // the reason list's adapter setup and click handler use.
            initSkinAndButton();
            initReasonList();
            readIntentArgs();
            enableRxLifeDelegate();
        }

        private void readIntentArgs() {
            // Reads from the hosting activity's intent rather than fragment arguments, so whoever
            // starts ReportDetailActivity supplies guest_user_id, userFrom and user_relation.
            Intent intent = getActivity().getIntent();
            guestUserId = intent.getLongExtra("guest_user_id", 0);
            userFrom = intent.getIntExtra("userFrom", 0);
            userRelation = intent.getIntExtra("user_relation", -1);
        }

        private void initSkinAndButton() {
            listView = (ListView) findViewById(R.id.c39);
            skinLayout = (KGSlideMenuSkinLayout) findViewById(R.id.qf);
            skinLayout.setSpecialPagePaletteEnable(true);
            // Starts unchecked, so the submitted flag stays unchecked unless the user taps the
            // layout.
            skinLayout.setChecked(false);
            skinLayout.updateSkin();
            skinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    openSkin(v);
                }

                public void openSkin(View view) {
                    // Flips the checked state and refreshes the skin, so the visible state matches
                    // what submit reads.
                    skinLayout.setChecked(!skinLayout.isChecked());
                    skinLayout.updateSkin();
                }
            });
            ScrollView scrollView = (ScrollView) findViewById(R.id.dsh);
            scrollView.smoothScrollBy(0, 0);
            submitButton = (Button) findViewById(R.id.mo);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds and subscribes a new Observable, which means one request per
                    // tap. The request runs on the io scheduler and the callback runs on the main
                    // thread, where it can show toasts and finish the activity.
                    rx.Observable
                            .create(new ReportSubmitOnSubscribe(ReportDetail2Fragment.this))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ReportResultCallback(ReportDetail2Fragment.this));
                }
            });
        }

        private void initReasonList() {
            reasonAdapter = new ReportReasonAdapter(getContext());
            listView.setAdapter(reasonAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        DataCollector.getInstance().trackItemClick(parent, view, position, id);
                    } catch (Throwable e) {}
                    // Stores the tapped reason and enables submitButton; nothing in this class
                    // disables the button again.
                    selectedItem = (ReportReasonItem) parent.getItemAtPosition(position);
                    reasonAdapter.setSelectedPosition(position);
                    submitButton.setEnabled(true);
                    reasonAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Page 0 calls this on each type tap, and the latest call wins.
         */
        public void setReportItem(ReportReasonItem reportItem) {
            this.reportItem = reportItem;
        }
    }

    /**
     * Holds fixed fragment instances and hands back the same object for each position. After the
     * activity is recreated the pager shows the restored pages instead, which instantiateItem
     * returns.
     */
    public static class MyFragmentPageAdapter extends FragmentPagerAdapter {
        /**
         * Sized for the two pages; setFragments replaces the contents.
         */
        private List<DelegateFragment> fragments = new ArrayList<>(2);

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A null or empty list is ignored and the current pages stay. Any other list replaces them
         * in the given order.
         */
        public void setFragments(List<DelegateFragment> list) {
            if (list != null && list.size() > 0) {
                fragments.clear();
                fragments.addAll(list);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes the list directly, so a position outside 0 to size-1 throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
