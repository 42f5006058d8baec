/*
 * Runs a three-step onboarding screen that collects a gender choice, a birth year and month, and
 * at least three interests, then submits them and closes. The step field drives submitStep. Step 1
 * saves the gender and slides to the birthday page. Step 2 saves the birthday and slides to the
 * interest page, which loads interest chips. Step 3 sends everything and waits for the result. One
 * submit button serves every step, and each page's validator turns it on or off; all network calls
 * go through one CircleInterestNetworker created in onViewCreated and released in onDestroyView.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboard;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboardListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.CircleInterestNetworker;
import com.zaltatro.android.musiccircle.Utils.MaxValueInputFilter;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.UserInterest;
import com.zaltatro.android.musiccircle.event.DynamicCircleListHolder;
import com.zaltatro.android.musiccircle.widget.MZLoadingView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.font.FontManager;
import com.zaltatro.common.widget.FlowLayout;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@FragmentId(456416617)
@FragmentConfig(titleBarVisibility = 12)
public class CirclePersonasFragment extends DelegateFragment implements View.OnClickListener {
    private ImageView backButton = null;
    private ImageView bannerImage = null;
    /**
     * Current page: 1 is gender, 2 is birthday, 3 is interests. It stays 0 until showFirstPage
     * sets 1, and submitStep ignores any other value.
     */
    private int step = 0;
    /**
     * 0 means nothing chosen; genderOneOption sets 1 and genderTwoOption sets 2. The value is sent
     * with each of the three saves.
     */
    private int gender = 0;
    /**
     * Built by saveBirthday and sent again with the step 3 save; null until then.
     */
    private String birthday = null;
    /**
     * Interests the user has toggled on. Chip clicks keep it free of duplicates and at most eight
     * entries long, and the submit button needs more than two.
     */
    private List<UserInterest> selectedInterests = new ArrayList<>();
    private FrameLayout titleBar = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    private LinearLayout bottomPanel = null;
    private LinearLayout firstPage = null;
    private LinearLayout genderTwoOption = null;
    private LinearLayout genderOneOption = null;
    private ImageView sampleImageOne = null;
    private ImageView sampleImageTwo = null;
    private TextView genderTwoLabel = null;
    private TextView genderOneLabel = null;
    private LinearLayout birthdayPage = null;
    private EditText yearInput = null;
    private EditText monthInput = null;
    /**
     * Created on first use in slideToBirthdayPage and reused after that.
     */
    private ValueAnimator slideInAnimator = null;
    /**
     * Created on first use in slideToInterestPage and reused after that.
     */
    private ValueAnimator slideBackAnimator = null;
    private Button submitButton = null;
    private RelativeLayout contentLayout = null;
    private EmojiKeyboard emojiKeyboard = null;
    private FlowLayout interestFlowLayout = null;
    private LinearLayout interestPage = null;
    private ScrollView contentScroll = null;
    private MZLoadingView loadingView = null;
    private KGLoadFailureCommonView1 failureView = null;
    /**
     * Created in onViewCreated; cancelled and set to null in onDestroyView.
     */
    private CircleInterestNetworker personaRepository = null;
    /**
     * Spinner shown while the final step is saved, separate from loadingView, which covers
     * interest loading.
     */
    private MZLoadingView saveLoadingView = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.rx, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initViews must run first, because the hint, listener and first-page steps all use the
        // views it looks up.
        initViews();
        initBirthdayHints();
        bindClickListeners();
        // The repository must exist before the first submit, since each save step calls it.
        initRepository();
        showFirstPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the keyboard helper started in slideToBirthdayPage; it is null if the user never
        // reached that page.
        if (this.emojiKeyboard != null) {
            this.emojiKeyboard.close();
            this.emojiKeyboard = null;
        }
        // Asks the repository to cancel its requests, then drops it together with the view.
        if (this.personaRepository != null) {
            this.personaRepository.cancelAll();
            this.personaRepository = null;
        }
    }

    private void initRepository() {
        this.personaRepository = new CircleInterestNetworker();
    }

    private void initViews() {
        // The title bar's top margin is set to the status bar height, so the bar starts below the
        // status bar area.
        this.titleBar = (FrameLayout) findViewById(R.id.ftm);
        ((FrameLayout.LayoutParams) this.titleBar.getLayoutParams()).topMargin = DisplayUtils
                .getStatusBarHeight(getContext());
        this.bottomPanel = (LinearLayout) findViewById(R.id.ftl);
        this.backButton = (ImageView) findViewById(R.id.fu5);
        this.backButton.setColorFilter(-13421773);
        this.bannerImage = (ImageView) findViewById(R.id.epj);
        Glide.with(getContext())
                .load("http://img.example/commendpic/20200825/20200825115833783570.png")
                .into(this.bannerImage);
        this.titleText = (TextView) findViewById(R.id.fli);
        this.subtitleText = (TextView) findViewById(R.id.ftn);
        this.firstPage = (LinearLayout) findViewById(R.id.fto);
        this.genderTwoOption = (LinearLayout) findViewById(R.id.ftp);
        this.genderOneOption = (LinearLayout) findViewById(R.id.fts);
        this.sampleImageOne = (ImageView) findViewById(R.id.ftq);
        this.sampleImageTwo = (ImageView) findViewById(R.id.ftt);
        this.genderTwoLabel = (TextView) findViewById(R.id.ftr);
        this.genderOneLabel = (TextView) findViewById(R.id.ftu);
        this.birthdayPage = (LinearLayout) findViewById(R.id.ftv);
        this.yearInput = (EditText) findViewById(R.id.ftx);
        this.yearInput.setTextColor(-13421773);
        this.yearInput.setHintTextColor(858993459);
        // Each input gets its own drawable from createInputBackground, so the two fields track
        // their view states separately.
        this.yearInput.setBackground(createInputBackground());
        this.yearInput.setTypeface(FontManager.get(getContext()).getTypeface());
        this.monthInput = (EditText) findViewById(R.id.fty);
        this.monthInput.setTextColor(-13421773);
        this.monthInput.setHintTextColor(858993459);
        this.monthInput.setBackground(createInputBackground());
        this.monthInput.setTypeface(FontManager.get(getContext()).getTypeface());
        this.submitButton = (Button) findViewById(R.id.fu7);
        this.contentLayout = (RelativeLayout) findViewById(R.id.fu6);
        this.interestFlowLayout = (FlowLayout) findViewById(R.id.fu2);
        this.interestFlowLayout.setMaxLine(1000);
        this.interestPage = (LinearLayout) findViewById(R.id.ftz);
        this.contentScroll = (ScrollView) findViewById(R.id.fu1);
        this.loadingView = (MZLoadingView) findViewById(R.id.fu3);
        this.failureView = (KGLoadFailureCommonView1) findViewById(R.id.fu4);
        this.saveLoadingView = (MZLoadingView) findViewById(R.id.e8w);
    }

    /**
     * Builds a rounded white background whose 3dp border color depends on one view state. The
     * entry registered under the negated state id applies while that state is off, and the other
     * applies while it is on. The off entry's border color is 0, fully transparent in ARGB, so the
     * border shows only in the on state.
     */
    private Drawable createInputBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) DisplayUtils.dp(8.0f));
        gradientDrawable.setStroke(DisplayUtils.dp(3.0f), 1275105535);
        gradientDrawable.setColor(-1);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius((float) DisplayUtils.dp(8.0f));
        gradientDrawable2.setStroke(DisplayUtils.dp(3.0f), 0);
        gradientDrawable2.setColor(-1);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-16842908}, gradientDrawable2);
        stateListDrawable.addState(new int[]{16842908}, gradientDrawable);
        return stateListDrawable;
    }

    /**
     * Fills only the year and month hints. The inputs themselves stay empty, so validateBirthday
     * keeps the button off until the user types.
     */
    private void initBirthdayHints() {
        // Hints show the date eighteen years ago.
        long currentTimeMillis = System.currentTimeMillis() - 567648000000L;
        // The offset is 6570 days, eighteen 365-day years, so leap days are not counted. The guard
        // skips the hints if the device clock is less than that span after the epoch.
        if (currentTimeMillis > 0) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(currentTimeMillis);
            // Calendar field 1 is YEAR and field 2 is MONTH, which counts from 0, hence the +1: a
            // January date gives the hint 1.
            int i = instance.get(1);
            this.yearInput.setHint(String.valueOf(i));
            int i2 = instance.get(2) + 1;
            this.monthInput.setHint(String.valueOf(i2));
        }
    }

    /**
     * Shows the spinner, then asks the repository for the interest list. Success builds the chips
     * and failure shows the retry view.
     */
    private void loadInterests() {
        showLoading();
        this.personaRepository.getUserInterests(new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                // The untyped callback results are cast and handed to the typed helpers below,
                // which forward to the fragment.
                onLoaded((List) o);
            }

            @Override
            public void onError(Object o) {
                onError((Throwable) o);
            }

            public void onLoaded(List<UserInterest> list) {
                CirclePersonasFragment.this.onInterestsLoaded(list);
            }

            public void onError(Throwable th) {
                CirclePersonasFragment.this.onInterestsError(th);
            }
        });
    }

    /**
     * The three state helpers each leave exactly one of loading, failure and content visible.
     */
    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.failureView.setVisibility(View.GONE);
        this.contentScroll.setVisibility(View.GONE);
    }

    private void showContent() {
        this.loadingView.setVisibility(View.GONE);
        this.failureView.setVisibility(View.GONE);
        this.contentScroll.setVisibility(View.VISIBLE);
    }

    private void showLoadFailure() {
        this.loadingView.setVisibility(View.GONE);
        this.failureView.setVisibility(View.VISIBLE);
        this.contentScroll.setVisibility(View.GONE);
        // A new retry listener is set on each failure; a tap reloads the interest list from the
        // start, spinner first.
        this.failureView.setOnClickListener(new View.OnClickListener() {
            public void retry(View view) {
                CirclePersonasFragment.this.loadInterests();
            }

            @Override
            public void onClick(View view) {
                // Analytics collection is wrapped so any Throwable it raises is swallowed and the
                // retry still runs.
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable unused) {
                }
                retry(view);
            }
        });
    }

    /**
     * Only FanxingApiException messages are shown to the user. An error of any type ends in the
     * failure view.
     */
    private void onInterestsError(Throwable th) {
        if (th instanceof FanxingApiException) {
            ToastUtils.show(getContext(), th.getMessage());
        }
        showLoadFailure();
    }

    private void onInterestsLoaded(List<UserInterest> list) {
        // A null list counts as a failure. An empty list shows the content with no chips and the
        // button counting zero.
        if (list == null) {
            showLoadFailure();
            return;
        }
        for (final UserInterest next : list) {
            // Inflated without attaching and added further down, so each chip gets the flow
            // layout's layout params without being added twice.
            final TextView chip = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.cmg, interestFlowLayout, false);
            chip.setText(next.getTitle());
            // The tag carries the interest back to the click handler, which reads it from the
            // clicked view.
            chip.setTag(next);
            chip.setOnClickListener(new View.OnClickListener() {
                public void onTagClick(View view) {
                    // An unselected chip cannot be turned on once eight are chosen, but a selected
                    // one can still be turned off. With eight chosen, tapping a ninth shows a
                    // toast and changes nothing.
                    if (!chip.isSelected() && selectedInterests.size() >= 8) {
                        ToastUtils.show(KGApplication.getContext(), "\u6700\u591a\u9009\u62e98\u4e2a\u5174\u8da3\u5594");
                        return;
                    }
                    TextView textView = chip;
                    textView.setSelected(!textView.isSelected());
                    Object tag = view.getTag();
                    if (tag != null && (tag instanceof UserInterest)) {
                        if (view.isSelected()) {
                            // The contains checks stop the list from gaining duplicates or
                            // removing an absent entry if the chip state and the list ever differ.
                            if (!selectedInterests.contains(tag)) {
                                selectedInterests.add((UserInterest) tag);
                            }
                        } else if (selectedInterests.contains(tag)) {
                            selectedInterests.remove(tag);
                        }
                        // Refreshes the button after every toggle; going from 2 to 3 selections
                        // enables it.
                        updateInterestButton();
                    }
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().collect(view);
                    } catch (Throwable unused) {
                    }
                    onTagClick(view);
                }
            });
            this.interestFlowLayout.addView(chip);
        }
        // Sets the initial button text and disabled state before the content appears.
        updateInterestButton();
        showContent();
    }

    private void bindClickListeners() {
        // All four clickable views go through onClick, which dispatches on view id in handleClick.
        this.backButton.setOnClickListener(this);
        this.genderTwoOption.setOnClickListener(this);
        this.genderOneOption.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
    }

    /**
     * Entry page: loads the two sample images, sets the texts and starts at step 1 with submit
     * disabled until a gender is picked.
     */
    private void showFirstPage() {
        this.firstPage.setVisibility(View.VISIBLE);
        Glide.with(getContext())
                .load("http://img.example/commendpic/20200824/20200824160954364245.png")
                .into(this.sampleImageOne);
        Glide.with(getContext())
                .load("http://img.example/commendpic/20200824/20200824160941284642.png")
                .into(this.sampleImageTwo);
        this.titleText.setText("\u5f00\u59cb\u5b9a\u5236\u4f60\u7684\u4e2a\u6027\u5708\u5b50");
        this.subtitleText.setText("\u7537\u5973\u751f\u559c\u6b22\u7684\u5185\u5bb9\u4e0d\u592a\u4e00\u6837\u54e6~");
        this.submitButton.setEnabled(false);
        this.step = 1;
    }

    private void slideToBirthdayPage() {
        // The slide and input wiring run only while the first page is showing. Once the animation
        // ends that page is GONE, so a repeat call goes straight to the keyboard and title
        // updates.
        if (this.firstPage != null && this.firstPage.getVisibility() == View.VISIBLE) {
            final int screenHeight = DisplayUtils.getScreenHeight();
            if (this.slideInAnimator == null) {
                // Animates an offset from 0 to the screen height. The first page moves left by the
                // offset while the birthday page, starting that far to the right, moves in: at 400
                // of 1600, the first page is at -400 and the birthday page at 1200.
                this.slideInAnimator = ValueAnimator.ofInt(new int[]{0, screenHeight});
                this.slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                        CirclePersonasFragment.this.firstPage.setTranslationX((float) (-intValue));
                        CirclePersonasFragment.this.birthdayPage.setTranslationX((float) (screenHeight - intValue));
                    }
                });
                // End and cancel finish the same way: the birthday page settles at 0, the first
                // page is hidden, and the year field gets focus with the soft input shown.
                this.slideInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        super.onAnimationCancel(animator);
                        CirclePersonasFragment.this.birthdayPage.setTranslationX(0.0f);
                        CirclePersonasFragment.this.birthdayPage.setVisibility(View.VISIBLE);
                        CirclePersonasFragment.this.firstPage.setVisibility(View.GONE);
                        CirclePersonasFragment.this.yearInput.requestFocus();
                        DisplayUtils
                                .showSoftInput(CirclePersonasFragment.this.getActivity(), CirclePersonasFragment.this.yearInput);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        CirclePersonasFragment.this.birthdayPage.setTranslationX(0.0f);
                        CirclePersonasFragment.this.birthdayPage.setVisibility(View.VISIBLE);
                        CirclePersonasFragment.this.firstPage.setVisibility(View.GONE);
                        CirclePersonasFragment.this.yearInput.requestFocus();
                        DisplayUtils
                                .showSoftInput(CirclePersonasFragment.this.getActivity(), CirclePersonasFragment.this.yearInput);
                    }
                });
            }
            // The watchers and filters below are attached during the first slide only, since the
            // first page is hidden afterwards.
            this.yearInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Four characters complete the year, so focus moves to the month and a month
                    // cap is chosen. A year equal to or later than the current one caps the month
                    // at the current month (Calendar.MONTH is 0-based, hence +1); any earlier year
                    // caps it at 12.
                    if (editable.length() >= 4) {
                        monthInput.requestFocus();
                        if (monthInput != null) {
                            if (NumberParser2.parseInt(editable.toString()) >= Calendar.getInstance()
                                    .get(Calendar.YEAR)) {
                                monthInput
                                        .setFilters(MaxValueInputFilter.addMaxValueFilter(monthInput.getFilters(),
                                                Calendar.getInstance().get(Calendar.MONTH) + 1));
                            } else {
                                monthInput.setFilters(
                                        MaxValueInputFilter.addMaxValueFilter(monthInput.getFilters(), 12));
                            }
                        }
                    }
                    // Runs on every edit, shorter years included, so the button follows the
                    // current input.
                    validateBirthday();
                }
            });
            // Caps the year field at the current year with a MaxValueInputFilter added to the
            // field's existing filters.
            this.yearInput.setFilters(MaxValueInputFilter
                    .addMaxValueFilter(this.yearInput.getFilters(), Calendar.getInstance().get(Calendar.YEAR)));
            this.monthInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    validateBirthday();
                }
            });
            // Initial month cap of 12; the year watcher may later switch the cap to the current
            // month.
            this.monthInput.setFilters(MaxValueInputFilter.addMaxValueFilter(this.monthInput.getFilters(), 12));
            // Places the birthday page at the animation's starting offset before it becomes
            // visible, so it does not appear at 0 first.
            this.birthdayPage.setTranslationX((float) screenHeight);
            this.birthdayPage.setVisibility(View.VISIBLE);
            // Disabled until validateBirthday accepts both fields.
            this.submitButton.setEnabled(false);
            this.slideInAnimator.start();
        }
        // Created once and kept until onDestroyView closes it.
        if (this.emojiKeyboard == null) {
            this.emojiKeyboard = new EmojiKeyboard(getActivity());
            this.emojiKeyboard.setListener(new EmojiKeyboardListener() {
                @Override
                public void onKeyboardHeightChanged(int i, int i2) {
                    // When the second argument is 1, the first argument becomes the bottom panel's
                    // bottom margin; other values leave the margin as it is.
                    if (i2 == 1) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPanel
                                .getLayoutParams();
                        layoutParams.bottomMargin = i;
                        bottomPanel.setLayoutParams(layoutParams);
                    }
                }
            });
            this.emojiKeyboard.start();
        }
        // Title, subtitle and step are updated even when the page slide was skipped.
        this.titleText.setText("\u5728\u5708\u5b50\u9047\u89c1\u540c\u9f84\u4eba");
        this.subtitleText.setText("\u8bf7\u8f93\u5165\u4f60\u7684\u51fa\u751f\u5e74\u6708");
        this.step = 2;
    }

    private void slideToInterestPage() {
        // Hides the soft input opened for the birthday fields before leaving them.
        DisplayUtils.hideSoftInput(getActivity());
        if (this.birthdayPage != null && this.birthdayPage.getVisibility() == View.VISIBLE) {
            final int screenHeight = DisplayUtils.getScreenHeight();
            if (this.slideBackAnimator == null) {
                // Uses the same offset scheme as the birthday slide but adds no end listener. Only
                // the translations change, and the birthday page stays VISIBLE, moved left by the
                // full offset.
                this.slideBackAnimator = ValueAnimator.ofInt(new int[]{0, screenHeight});
                this.slideBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                        CirclePersonasFragment.this.birthdayPage.setTranslationX((float) (-intValue));
                        CirclePersonasFragment.this.interestPage.setTranslationX((float) (screenHeight - intValue));
                    }
                });
            }
            this.interestPage.setTranslationX((float) screenHeight);
            this.interestPage.setVisibility(View.VISIBLE);
            this.slideBackAnimator.start();
        }
        // The interest page hides the title and subtitle instead of giving them new text.
        this.titleText.setVisibility(View.GONE);
        this.subtitleText.setVisibility(View.GONE);
        // Disabled until `updateInterestButton` sees enough chosen interests.
        this.submitButton.setEnabled(false);
        this.step = 3;
        // Interest loading starts at the same time as the slide.
        loadInterests();
    }

    private void updateGenderSelection() {
        // Shows the chosen option at full alpha with the highlight label color and dims the other
        // to half alpha. Gender 0 puts both at full alpha with the same plain label color.
        switch (this.gender) {
            case 1:
                this.genderTwoOption.setAlpha(0.5f);
                this.genderTwoLabel.setTextColor(-7829368);
                this.genderOneOption.setAlpha(1.0f);
                this.genderOneLabel.setTextColor(-16740097);
                break;
            case 2:
                this.genderTwoOption.setAlpha(1.0f);
                this.genderTwoLabel.setTextColor(-16740097);
                this.genderOneOption.setAlpha(0.5f);
                this.genderOneLabel.setTextColor(-7829368);
                break;
            case 0:
                this.genderTwoOption.setAlpha(1.0f);
                this.genderOneOption.setAlpha(1.0f);
                this.genderTwoLabel.setTextColor(-7829368);
                this.genderOneLabel.setTextColor(-7829368);
                break;
            default:
                break;
        }
        // Then enables submit for any nonzero gender.
        updateSubmitByGender();
    }

    public void handleClick(View view) {
        // ftp sets gender 2 and fts sets gender 1, matching the views held in genderTwoOption and
        // genderOneOption.
        switch (view.getId()) {
            case R.id.ftp:
                this.gender = 2;
                updateGenderSelection();
                return;
            case R.id.fts:
                this.gender = 1;
                updateGenderSelection();
                return;
            case R.id.fu5:
                // Back closes the screen and stores the current time through PreferenceManager2,
                // as a successful save does.
                finish();
                PreferenceManager2.getInstance().saveTime(System.currentTimeMillis());
                return;
            case R.id.fu7:
                submitStep();
                return;
            default:
                return;
        }
    }

    private void submitStep() {
        // When MusicStoreUtils.isAvailable returns false the tap does nothing, and the step and
        // pages stay as they are.
        if (!MusicStoreUtils.isAvailable(getContext())) {
            return;
        }
        switch (this.step) {
            case 1:
                // Each save is sent before the slide. Steps 1 and 2 pass no callback and move on
                // without waiting for the server.
                saveGender();
                slideToBirthdayPage();
                return;
            case 2:
                saveBirthday();
                slideToInterestPage();
                return;
            case 3:
                // The save spinner stays visible until one of the callbacks in saveInterests hides
                // it.
                this.saveLoadingView.setVisibility(View.VISIBLE);
                saveInterests();
                return;
            default:
                return;
        }
    }

    private void updateSubmitByGender() {
        // Any gender other than 0 enables the button.
        if (this.gender != 0) {
            this.submitButton.setEnabled(true);
        } else {
            this.submitButton.setEnabled(false);
        }
    }

    private void validateBirthday() {
        // Both fields must be non-empty, the year at least 1900 and the month at least 1. For
        // example, '1999' with '0' stays disabled and '1999' with '7' enables the button; upper
        // limits come from the input filters.
        if (TextUtils.isEmpty(this.yearInput.getText()) || TextUtils.isEmpty(this.monthInput.getText())) {
            this.submitButton.setEnabled(false);
        } else if (NumberParser2.parseInt(this.yearInput.getText().toString()) < 1900) {
            this.submitButton.setEnabled(false);
        } else if (NumberParser2.parseInt(this.monthInput.getText().toString()) < 1) {
            this.submitButton.setEnabled(false);
        } else {
            this.submitButton.setEnabled(true);
        }
    }

    private void updateInterestButton() {
        // More than two means at least three. Below that the label shows progress: two chosen
        // gives (2/3).
        if (this.selectedInterests.size() > 2) {
            this.submitButton.setEnabled(true);
            this.submitButton.setText("\u5f00\u542f\u6211\u7684\u4e2a\u6027\u5708\u5b50");
            return;
        }
        this.submitButton.setEnabled(false);
        Button button = this.submitButton;
        button.setText("\u6700\u5c11\u9009\u62e93\u4e2a(" + this.selectedInterests.size() + "/3)");
    }

    private void saveGender() {
        // Step 1 sends only the gender; the date, interest and callback arguments are null.
        this.personaRepository.addUserInterest(1, this.gender, null, null, null);
    }

    /**
     * Year and month are joined as typed, with no zero padding: '1999' and '7' give '1999-7-15'.
     */
    private void saveBirthday() {
        // The day of month is always sent as the 15th.
        this.birthday = this.yearInput.getText().toString() + "-" + this.monthInput.getText().toString() + "-15";
        // The stored birthday is sent again by the step 3 save.
        this.personaRepository.addUserInterest(2, this.gender, this.birthday, null, null);
    }

    private void saveInterests() {
        // The callback holds the fragment only weakly, so a pending save does not keep a closed
        // screen in memory. Each handler returns early once the fragment has been collected.
        final WeakReference weakReference = new WeakReference(this);
        this.personaRepository.addUserInterest(3, this.gender, this.birthday, this.selectedInterests,
                new DataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onSaved((List) o);
                    }

                    @Override
                    public void onError(Object o) {
                        onSaveError((Throwable) o);
                    }

                    public void onSaved(List<DynamicCircle> list) {
                        CirclePersonasFragment circlePersonasFragment = (CirclePersonasFragment) weakReference.get();
                        if (circlePersonasFragment == null) {
                            return;
                        }
                        circlePersonasFragment.saveLoadingView.setVisibility(View.GONE);
                        // A non-empty circle list is posted on the EventBus, then the screen
                        // closes and the time is stored. An empty list only shows a toast and
                        // leaves the user on the interest page to try again.
                        if (!CollectionUtils.isEmpty(list)) {
                            EventBus.getDefault().post(new DynamicCircleListHolder().setDynamicCircles(list));
                            circlePersonasFragment.finish();
                            PreferenceManager2.getInstance().saveTime(System.currentTimeMillis());
                            return;
                        }
                        ToastUtils.show(circlePersonasFragment.getContext(), "\u8bf7\u6c42\u7f51\u7edc\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    }

                    public void onSaveError(Throwable th) {
                        // The toast uses the application context, so it is shown even after the
                        // fragment is gone; the spinner is hidden only if the fragment still
                        // exists.
                        if (th instanceof FanxingApiException) {
                            ToastUtils.show(KGApplication.getContext(), th.getMessage());
                        } else {
                            ToastUtils.show(KGApplication.getContext(),
                                    "\u8bf7\u6c42\u7f51\u7edc\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        }
                        CirclePersonasFragment circlePersonasFragment = (CirclePersonasFragment) weakReference.get();
                        if (circlePersonasFragment == null) {
                            return;
                        }
                        circlePersonasFragment.saveLoadingView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public void onClick(View view) {
        // Analytics collection cannot stop the click: any Throwable it throws is swallowed before
        // handleClick runs.
        try {
            DataCollector.getInstance().collect(view);
        } catch (Throwable unused) {
        }
        handleClick(view);
    }
}
