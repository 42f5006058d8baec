/*
 * Lets the user pick singers from a search box and tags from a server-loaded grid or by typing
 * them. onCreate starts TagLoader on an IO thread. On success, restoreSelected rebuilds the
 * earlier choice from ReleaseContentFragment's static lists, and renderTags fills the grid with
 * tags saved in shared preferences followed by the server tags. Three FlowLayout2 rows hold the
 * chips: the tag grid, the chosen singers and the chosen tags. Once setupInput has run, the
 * chosen-tags row's last child is an editable input, and new chips are inserted just before it.
 * Tag chips carry their KeyValue2 as view tag and are matched across rows by value; the title
 * listener commits, copies, saves and finishes.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.netmusic.discovery.video.upload.KeyValue2;
import com.zaltatro.android.netmusic.discovery.video.upload.TagLoader;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.ugc.selectsinger.entity.SingerItem;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TagInputHelper;
import com.zaltatro.common.widget.base.KugouEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Screen for picking up to 3 singers and up to 3 tags. The result is handed back through the
 * static lists ReleaseContentFragment.selectedSingers and ReleaseContentFragment.selectedTags, followed by a
 * ReleaseTagEvent.
 */
public class EditTagFragment extends KGSwipeBackActivity {
	/**
	 * Set on ACTION_DOWN in onTagTouch and cleared by an ACTION_UP that lands inside the view's
	 * right and bottom edges.
	 */
	protected boolean touchDown = false;

	/**
	 * Grid of saved typed tags followed by server tags, capped at 12 lines in initViews.
	 */
	private FlowLayout2 resultFlow;
	private FlowLayout2 selectedFlow;
	/**
	 * Chosen tags in selection order, at most 3. Entries picked from the grid or restored are the
	 * same objects held as the grid chips' view tags, so contains and remove find them.
	 */
	private List<KeyValue2> selectedTags = new ArrayList<KeyValue2>();
	/**
	 * Replaced wholesale by each successful load; the flag on each entry decides whether its grid
	 * chip starts in the selected style.
	 */
	private List<KeyValue2> suggestedTags = new ArrayList<KeyValue2>();
	protected TagSuggestAdapter adapter;
	private KGAutoCompleteTextView searchInput;
	private ListView suggestList;
	private TextView clearButton;
	private TextView customTagInput;
	private Drawable removeIcon;
	/**
	 * Created in setupInput and released in onDestroy if it exists.
	 */
	private TagInputHelper inputHelper;
	private View suggestContainer;
	private View defaultView;
	private View loadingView, contentView, errorView;
	private View contentContainer;
	private View clearMark;
	private Button retryButton;
	private View selectedTip;

	/**
	 * Kept index-aligned with selectedSingerNames: both are appended together, and
	 * singerClickListener removes from this list by the name's index.
	 */
	private List<SingerItem> selectedSingers = new ArrayList<SingerItem>();
	/**
	 * Names read from preferences by loadSavedTags; saveTags uses them to skip names already
	 * stored and to append older names after new ones.
	 */
	private List<String> savedTagNames = new ArrayList<String>();
	private FlowLayout2 singerFlow;
	private View singerTip;
	private List<String> selectedSingerNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ag4);
		initViews();
		enableTitleDelegate();
		this.initDelegates();
		getTitleDelegate().setTitle("编辑标签");

		getTitleDelegate().setBackVisible(false);
		getTitleDelegate().setRightVisible(true);

		getTitleDelegate().setRightText("完成");
		getTitleDelegate().getRightView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		getTitleDelegate().setBackClickListener(new TitleDelegate.TitleBackClickListener() {

			@Override
			public void onTitleBackClick(View v) {
				// Runs first so text still sitting in the custom input becomes a chip and is
				// included in the copy below.
				submitTag();

				// The static lists may be null before first use, so they are created here rather
				// than assumed.
				if (ReleaseContentFragment.selectedSingers == null) {
					ReleaseContentFragment.selectedSingers = new ArrayList<SingerItem>();
				}

				if (ReleaseContentFragment.selectedTags == null) {
					ReleaseContentFragment.selectedTags = new ArrayList<KeyValue2>();
				}

				// Clearing before addAll makes the static lists mirror exactly this screen's
				// selection, including removals.
				ReleaseContentFragment.selectedSingers.clear();
				ReleaseContentFragment.selectedTags.clear();
				ReleaseContentFragment.selectedSingers.addAll(selectedSingers);
				ReleaseContentFragment.selectedTags.addAll(selectedTags);
				ReleaseTagEvent event = new ReleaseTagEvent(false);
				// Reads the local selectedTags, so it does not depend on the static copy above.
				saveTags();
				EventBus.getDefault().post(event);
				EditTagFragment.this.finish();
			}
		});

		// Without a network, the error view with its retry button is shown instead of starting a
		// request.
		if (DisplayUtils.isNetworkAvailable(getActivity())) {
			showLoading();
			loadTags();
		} else {
			showError();
		}
	}

	private void initViews() {
		resultFlow = (FlowLayout2) findViewById(R.id.hax);
		resultFlow.setMaxLine(12);
		singerFlow = (FlowLayout2) findViewById(R.id.har);
		selectedFlow = (FlowLayout2) findViewById(R.id.f4s);

		// Singers and chosen tags are each limited to 3, so 3 lines are enough.
		singerFlow.setMaxLine(3);
		selectedFlow.setMaxLine(3);
		suggestContainer = findViewById(R.id.han);
		clearMark = findViewById(R.id.ham);
		defaultView = findViewById(R.id.hap);
		singerTip = findViewById(R.id.haq);
		selectedTip = findViewById(R.id.hat);
		removeIcon = getResources().getDrawable(R.drawable.cqv);
		// setCompoundDrawables draws nothing without bounds, so they are set once here on this
		// shared drawable, which every removable chip reuses.
		removeIcon.setBounds(0, 0, removeIcon.getMinimumWidth(), removeIcon.getMinimumHeight());

		contentView = findViewById(R.id.hag);
		errorView = findViewById(R.id.d5n);
		loadingView = findViewById(R.id.c6p);

		contentContainer = findViewById(R.id.hav);
		RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Fixes the container height to the screen minus the status bar and 107dp; for example, a
		// 1920px screen with a 60px status bar at density 3 gives 1920 - 60 - 321 = 1539px.
		pa.height = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.getStatusBarHeight(getActivity())
				- DisplayUtils.dip2px(getActivity(), 10 + 45 + 20 + 32);
		contentContainer.setLayoutParams(pa);

		retryButton = (Button) findViewById(R.id.ml);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tracking errors are swallowed so a failure there never stops the retry.
				try {
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {
				}
				// Same network check as onCreate, so a retry without a network just shows the
				// error view again.
				if (DisplayUtils.isNetworkAvailable(getActivity())) {
					showLoading();
					loadTags();
				} else {
					showError();
				}
			}
		});
		initSearch();
	}

	/**
	 * Each of the three show methods leaves exactly one of loading, error and content visible.
	 */
	private void showLoading() {
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void showError() {
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	private void showContent() {
		contentView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	private void loadTags() {
		// just(null) only starts the chain: subscribeOn puts TagLoader.load on an IO thread, and
		// observeOn delivers the result to the main thread, where views may be touched.
		Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, TagLoader.TagResult>() {
			@Override
			public TagLoader.TagResult call(Object t) {
				return new TagLoader().load();
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TagLoader.TagResult>() {

			@Override
			public void call(TagLoader.TagResult result) {
				// A null or empty tag list is treated the same as a failed load.
				if (result.tags != null && result.tags.size() > 0) {
					suggestedTags = result.tags;
					// Must precede renderTags: it flags the suggested tags that were chosen
					// before, and createSelectedTagView reads that flag to pick the chip style. It
					// also appends the custom input.
					restoreSelected();
					renderTags(suggestedTags);
					showContent();
				} else {
					showError();
				}
			}
		});

	}

	void initSearch() {
		searchInput = (KGAutoCompleteTextView) findViewById(R.id.hak);
		suggestList = (ListView) findViewById(R.id.hao);
		clearButton = (TextView) findViewById(R.id.hal);
		// Filters singers by the typed keyword; getSinger returns the SingerItem for a row.
		adapter = new TagSuggestAdapter(getActivity());
		suggestList.setAdapter(adapter);

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {
				}
				// Only acts when there is text to clear.
				if (searchInput != null && !TextUtils.isEmpty(searchInput.getText().toString())) {
					setPanMode();
					DisplayUtils.hideKeyboard(getActivity(), searchInput);
					// setText(null) fires the TextWatcher, which shows the suggestion list again,
					// so the hiding steps must come after it.
					searchInput.setText(null);
					suggestList.setVisibility(View.GONE);
					suggestContainer.setVisibility(View.GONE);
					clearMark.setVisibility(View.GONE);
					defaultView.setVisibility(View.VISIBLE);
				}
			}

		});

		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				try {
					DataCollector.getInstance().collectItemClick(parent, view, position, id);
				} catch (Throwable e) {
				}
				SingerItem item = adapter.getSinger(position);
				final String key = item.getName();

				// A singer without a name is ignored and the search state is left as it is.
				if (TextUtils.isEmpty(key)) {
					return;
				}
				DisplayUtils.hideKeyboard(getActivity(), searchInput);
				setPanMode();
				searchInput.setText(null);
				clearButton.setVisibility(View.GONE);
				suggestList.setVisibility(View.GONE);
				suggestContainer.setVisibility(View.GONE);
				clearMark.setVisibility(View.GONE);
				defaultView.setVisibility(View.VISIBLE);
				// The tip is shown before the limit check, so it stays visible when a fourth
				// singer is refused.
				singerTip.setVisibility(View.VISIBLE);
				// With 3 singers already chosen, a fourth tap only shows a toast and adds nothing.
				if (selectedSingers.size() >= 3) {
					showToast("最多只支持3个歌手标签");
					return;
				}
				// View, item and name are added together, keeping the two lists aligned.
				singerFlow.addView(createSingerView(key));
				selectedSingers.add(item);
				selectedSingerNames.add(key);
			}
		});

		searchInput.setHint("搜索歌手");
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, clearInputIfUnfocused changes nothing because the field is
				// focused. On losing focus, it clears the search text.
				if (hasFocus) {
					clearInputIfUnfocused();
					DisplayUtils.showSoftInput(getActivity(), searchInput);
					setResizeMode();
				} else {
					clearInputIfUnfocused();
					DisplayUtils.hideKeyboard(getActivity(), searchInput);
					setPanMode();
				}
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action only closes the drop-down, and returning true consumes it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchInput.dismissDropDown();
					return true;
				}
				return false;
			}
		});

		searchInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					DataCollector.getInstance().collectTouch(v, event);
				} catch (Throwable e) {
				}
				searchInput.requestFocus();
				// onTagTouch returns false in every branch, so the field still handles the touch
				// itself (cursor, typing).
				return onTagTouch(v, event);
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// INVISIBLE rather than GONE keeps the space these views take in the layout.
				clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
				clearMark.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
				// Runs on every change, including clearing to empty, so the suggestion list is
				// re-filtered and shown and the default view is hidden.
				if (adapter != null) {
					adapter.setKeyword(s + "");
					adapter.getFilter().filter(s);
					suggestList.setVisibility(View.VISIBLE);
					suggestContainer.setVisibility(View.VISIBLE);
					defaultView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Requests pan adjustment with the keyboard hidden by default; it is applied when the search
	 * field gains focus.
	 */
	void setResizeMode() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * SOFT_INPUT_ADJUST_NOTHING belongs to API 11, hence the annotation; this mode is set when the
	 * keyboard is dismissed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void setPanMode() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Called from both focus branches; it only clears text when the field has no focus.
	 */
	private void clearInputIfUnfocused() {
		if (searchInput == null) {
			return;
		}
		if (!searchInput.hasFocus()) {
			searchInput.setText(null);
		}
	}

	/**
	 * Keeps the view's pressed state in step with the finger; the return value is always false.
	 */
	protected boolean onTagTouch(View v, MotionEvent event) {
		int X = (int) event.getX();
		int Y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			searchInput.hasFocus();
			touchDown = true;
			v.setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			if (touchDown) {
				// Release inside the left, right and bottom edges clears the press; otherwise the
				// view stays pressed.
				if (X >= 0 && Y <= v.getBottom() && X <= v.getRight()) {
					touchDown = false;
					v.setPressed(false);
				}
			}
			return false;
		// MOVE falls through to the bounds check below, which clears the press once the finger
		// leaves the view.
		case MotionEvent.ACTION_MOVE:
			break;
		// Any other action, such as ACTION_CANCEL, clears the press.
		default:
			v.setPressed(false);
			return false;
		}
		if (X < 0 || Y > v.getBottom() || X > v.getRight()) {
			v.setPressed(false);
		}
		return false;
	}

	private void restoreSelected() {
		if (ReleaseContentFragment.selectedSingers != null && ReleaseContentFragment.selectedSingers.size() > 0) {

			// Appended rather than replaced, and a chip plus a name is added for each singer.
			selectedSingers.addAll(ReleaseContentFragment.selectedSingers);

			for (int i = 0; i < selectedSingers.size(); i++) {
				singerFlow.addView(createSingerView(selectedSingers.get(i).getName()));
				selectedSingerNames.add(selectedSingers.get(i).getName());
			}
			singerTip.setVisibility(View.VISIBLE);

		}

		if (ReleaseContentFragment.selectedTags != null && ReleaseContentFragment.selectedTags.size() > 0) {

			for (int i = 0; i < ReleaseContentFragment.selectedTags.size(); i++) {
				KeyValue2 tvx = ReleaseContentFragment.selectedTags.get(i);
				// Typed tags are re-added as they are, flagged selected.
				if ("_local_".equals(tvx.getKey())) {
					tvx.setFlag(true);
					selectedTags.add(tvx);
					selectedFlow.addView(createTagView(tvx));
				} else {
					// Server tags are matched by value against the fresh suggestions, and the
					// suggestion object is stored, so the grid chip and the selection share one
					// instance. A server tag with no match is dropped.
					for (int j = 0; j < suggestedTags.size(); j++) {
						if (ReleaseContentFragment.selectedTags.get(i).getValue().equals(suggestedTags.get(j).getValue())) {
							suggestedTags.get(j).setFlag(true);
							selectedTags.add(suggestedTags.get(j));
							selectedFlow.addView(createTagView(suggestedTags.get(j)));
						}
					}
				}
			}
			selectedTip.setVisibility(View.VISIBLE);
		}

		// Runs after the restored chips are added, so the input ends up as the last child.
		setupInput();
	}

	private View createSingerView(String key) {
		TextView tv = new TextView(getActivity());
		// styleTextView also sets the view tag to the name String, which singerClickListener reads
		// back.
		styleTextView(tv, key, singerClickListener);
		tv.setCompoundDrawables(null, null, removeIcon, null);
		tv.setCompoundDrawablePadding(DisplayUtils.dip2px(getActivity(), 5));
		applyBackground(tv,
				roundBackground(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
						com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET)));
		return tv;
	}

	private View createTagView(KeyValue2 tag) {
		TextView tv;
		// Key "-1" marks the custom input, which is built as an editable KugouEditText.
		if ("-1".equals(tag.getKey())) {
			tv = new KugouEditText(getActivity());
		} else {
			tv = new TextView(getActivity());
		}

		styleTextView(tv, tag.getValue(), selectedTagClickListener);
		// Overwrites the String tag set by styleTextView with the KeyValue2 that
		// selectedTagClickListener and findTagView expect.
		tv.setTag(tag);
		if ("-1".equals(tag.getKey())) {
			applyBackground(
					tv,
					roundBackground(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
							com.zaltatro.common.skinpro.color.SkinColorType.LINE)));
			tv.setMinWidth(DisplayUtils.dipToPx(80));
			tv.setHint(getString(R.string.cx3));
			tv.setHintTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
					com.zaltatro.common.skinpro.color.SkinColorType.PRIMARY_DISABLE_TEXT));
			tv.setGravity(Gravity.CENTER);

			// For the input, setupInput later replaces this with its own filters.
			tv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

			tv.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
					com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));

		} else {

			tv.setCompoundDrawables(null, null, removeIcon, null);
			tv.setCompoundDrawablePadding(DisplayUtils.dip2px(getActivity(), 5));
			applyBackground(tv,
					roundBackground(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
							com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET)));
		}
		return tv;
	}

	private View.OnClickListener singerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getInstance().collectClick(v);
			} catch (Throwable e) {
			}
			// The String tag here is the singer name set by styleTextView.
			String key = (String) v.getTag();
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}

			if (selectedSingerNames.contains(key)) {
				// indexOf gives the name's position, which is the same position in
				// selectedSingers.
				selectedSingers.remove(selectedSingerNames.indexOf(key));
				selectedSingerNames.remove(key);

				if (selectedSingerNames.size() == 0) {
					singerTip.setVisibility(View.GONE);
				}
			}

		}
	};

	private View.OnClickListener selectedTagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getInstance().collectClick(v);
			} catch (Throwable e) {
			}
			KeyValue2 tag = (KeyValue2) v.getTag();
			// Taps on the custom input do nothing, so tapping it to type never removes it.
			if (TextUtils.equals(tag.getKey(), "-1")) {
				return;
			}
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			if (selectedTags.contains(tag)) {
				selectedTags.remove(tag);
				// 取消选择
				View matchingTagView = findTagView(resultFlow, tag);
				if (matchingTagView instanceof TextView) {
					TextView tv2 = (TextView) matchingTagView;
					tv2.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
							com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
					applyBackground(tv2, unselectedBackground());
				}
			}
		}
	};
	/**
	 * Toggles a grid chip in or out of the selection, keeping the chosen-tags row in step.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				DataCollector.getInstance().collectClick(view);
			} catch (Throwable e) {
			}
			KeyValue2 tag = (KeyValue2) view.getTag();
			if (selectedTags.contains(tag)) {
				// 取消选择
				removeSelectedView(tag);
				selectedTags.remove(tag);
				TextView tv = ((TextView) view);
				tv.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
						com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
				applyBackground(view, unselectedBackground());
			} else {
				// 选中
				if (selectedTags.size() >= 3) {
					showToast(getString(R.string.cx4));
					return;
				}
				selectedTags.add(tag);
				// Inserted before the last child so the custom input stays at the end.
				selectedFlow.addView(createTagView(tag), selectedFlow.getChildCount() - 1);
				TextView tv = ((TextView) view);
				tv.setTextColor(Color.WHITE);
				applyBackground(view, selectedBackground());
				selectedTip.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Builds a grid chip; the tag's flag picks the selected or unselected style, and taps go to
	 * tagClickListener.
	 */
	private View createSelectedTagView(KeyValue2 tag) {
		int paddingLeft = DisplayUtils.dip2px(getActivity(), 13);
		int paddingTop = DisplayUtils.dip2px(getActivity(), 6);
		int paddingCenter = paddingLeft;
		int textSize = DisplayUtils.dip2px(getActivity(), 14);
		int bgColor = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
				com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT);
		int colorWhite = Color.WHITE;
		TextView tv = new TextView(getActivity());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.leftMargin = DisplayUtils.dip2px(getActivity(), 10);
		lp.bottomMargin = DisplayUtils.dip2px(getActivity(), 10);

		tv.setText(tag.getValue());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setLayoutParams(lp);
		tv.setClickable(true);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setIncludeFontPadding(false);
		tv.setTag(tag);
		tv.setOnClickListener(tagClickListener);
		tv.setPadding(paddingLeft, paddingTop, paddingCenter, paddingTop);
		if (tag.isFlag()) {
			tv.setTextColor(colorWhite);
			applyBackground(tv, selectedBackground());
		} else {
			tv.setTextColor(bgColor);
			applyBackground(tv, unselectedBackground());
		}
		return tv;
	}

	/**
	 * Shared chip styling: 10dp by 6dp padding, 14dp text size given in pixels, and the view tag
	 * set to the name.
	 */
	private void styleTextView(TextView tv, String name, View.OnClickListener listener) {
		int paddingLeft = DisplayUtils.dip2px(getActivity(), 10);
		int paddingTop = DisplayUtils.dip2px(getActivity(), 6);
		int paddingCenter = paddingLeft;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.rightMargin = DisplayUtils.dip2px(getActivity(), 15);
		lp.topMargin = DisplayUtils.dip2px(getActivity(), 2.5f);
		lp.bottomMargin = DisplayUtils.dip2px(getActivity(), 2.5f);
		tv.setLayoutParams(lp);
		tv.setPadding(paddingLeft, paddingTop, paddingCenter, paddingTop);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(getActivity(), 14));
		tv.setTag(name);
		tv.setText(name);
		tv.setIncludeFontPadding(false);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setOnClickListener(listener);
	}

	private void renderTags(List<KeyValue2> tags) {
		if (resultFlow == null) {
			return;
		}

		resultFlow.removeAllViews();
		// Saved typed tags are added before the server tags, so they appear first in the grid.
		loadSavedTags();

		int length = tags.size();
		for (int i = 0; i < length; i++) {
			View tagItemView = createSelectedTagView(tags.get(i));
			resultFlow.addView(tagItemView);
		}
	}

	/**
	 * setBackgroundDrawable may replace the view's padding with the drawable's own, so the padding
	 * is saved and restored around it.
	 */
	private void applyBackground(View v, Drawable d) {
		int paddingLeft = v.getPaddingLeft();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingBottom = v.getPaddingBottom();

		v.setBackgroundDrawable(d);

		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Pill shape with a 15dp corner radius in the given color.
	 */
	private Drawable roundBackground(int color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(DisplayUtils.dip2px(getActivity(), 15));
		gd.setColor(color);
		return gd;
	}

	private Drawable unselectedBackground() {
		return roundBackground(getResources().getColor(R.color.skin_line));
	}

	private Drawable selectedBackground() {
		return roundBackground(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(
				com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (inputHelper != null) {
			inputHelper.release();
		}
	}

	private void setupInput() {
		customTagInput = (TextView) createTagView(new KeyValue2("-1", "")); // 自定义输入
		selectedFlow.addView(customTagInput);
		selectedTip.setVisibility(View.VISIBLE);

		inputHelper = new TagInputHelper(getActivity());
		// Replaces the LengthFilter set in createTagView. This filter runs first, then a
		// 10-character limit.
		customTagInput.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Once 3 tags are chosen, typed input is rejected with a toast.
				if (CollectionUtils.sizeOf(selectedTags) >= 3) {
					showToast(getString(R.string.cx4));
					return "";
				}
				// 挡掉逗号，避免逗号在这个地方产生歧义
				if (source.toString().trim().equals(",")) {
					return "";
				}
				// isValidTag returns true for text holding a disallowed character, so "abc1"
				// passes and "a-b" is rejected.
				if (isValidTag(source.toString())) {
					return "";
				}
				// Returning null keeps the source unchanged.
				return null;
			}
		}, new InputFilter.LengthFilter(10) });
		customTagInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == 66)) {
					// The key is consumed only when submitTag actually adds a new chip.
					return submitTag();
				}
				return false;
			}
		});
	}

	/**
	 * Turns the input text into a chosen tag. It returns true only when a new local chip was
	 * added, and false for blank text, the limit, a duplicate or a match in the grid.
	 */
	private boolean submitTag() {
		if (customTagInput == null || resultFlow == null || selectedFlow == null) {
			return false;
		}

		String key = customTagInput.getText().toString();
		if (TextUtils.isEmpty(key) || key.trim().length() == 0) {
			return false;
		}

		if (selectedTags.size() >= 3) {
			showToast(getString(R.string.cx4));
			return false;
		}
		key = key.trim();
		// A duplicate of a chosen tag's value is discarded and the input is cleared.
		if (containsTagName(key)) {
			customTagInput.setText("");
			return false;
		}
		customTagInput.setText("");
		KeyValue2 selected = new KeyValue2("_local_", key);
		// If the grid already holds a chip with this text, clicking it selects the grid's own
		// object and styles the grid chip; for example, typing a server tag's name selects that
		// server tag.
		View matchingTagView = findTagView(resultFlow, selected);
		if (matchingTagView != null && tagClickListener != null) {
			tagClickListener.onClick(matchingTagView);
			return false;
		}
		View tagView = createTagView(selected);
		selectedFlow.addView(tagView, selectedFlow.getChildCount() - 1);
		selectedTags.add(selected);

		return true;
	}

	private void loadSavedTags() {
		String tagText = SharedPreferencedUtil.getString(getActivity(), "sp_name_upload_uhc_mv_tag", "key_tag_upload_ugv_mv");
		if (!TextUtils.isEmpty(tagText)) {
			// For example, "a,b,,c" splits into four entries, and the empty one is skipped below.
			String[] tagArray = tagText.split(",");
			// Reads at most the first 10 stored names.
			for (int i = 0; i < 10 && i < tagArray.length; i++) {
				String tagName = tagArray[i].trim();
				if (tagName.length() > 0) {
					savedTagNames.add(tagName);

					KeyValue2 tag = null;
					// Reuses the instance already in the static selection, flagged selected, so
					// the restored selectedTags and this grid chip share one object.
					if (ReleaseContentFragment.selectedTags != null) {
						for (KeyValue2 x : ReleaseContentFragment.selectedTags) {
							if ("_local_".equals(x.getKey()) && tagName.equals(x.getValue())) {
								x.setFlag(true);
								tag = x;
								break;
							}
						}
					}
					if (tag == null) {
						tag = new KeyValue2("_local_", tagName);
					}
					resultFlow.addView(createSelectedTagView(tag));
				}
			}
		}
	}

	private void saveTags() {
		// With nothing chosen, the stored list is left unchanged.
		if (CollectionUtils.isEmpty(selectedTags)) {
			return;
		}

		StringBuilder sb = new StringBuilder(32);
		int count = 0;
		// Walks backwards, so the most recently chosen new local tags come first; server tags and
		// already saved names are skipped.
		for (int i = selectedTags.size() - 1; i >= 0; i--) {
			KeyValue2 tag = selectedTags.get(i);
			if ("_local_".equals(tag.getKey()) && !savedTagNames.contains(tag.getValue())) {
				sb.append(tag.getValue()).append(",");
				count++;
			}
		}

		// count is checked after appending. For example, with 2 new names and 10 saved ones, 9
		// saved names are appended, giving 11 entries, of which loadSavedTags reads the first 10.
		for (String name : savedTagNames) {
			sb.append(name).append(",");
			count++;
			if (count > 10) {
				break;
			}
		}

		// The string ends with a comma, which loadSavedTags ignores because String.split drops
		// trailing empty entries.
		SharedPreferencedUtil.putString(getActivity(), "sp_name_upload_uhc_mv_tag", "key_tag_upload_ugv_mv",
				sb.toString().trim());
	}

	/**
	 * Compares values only, so a typed tag and a server tag with the same text count as one.
	 */
	private boolean containsTagName(String key) {
		for (KeyValue2 tag : selectedTags) {
			if (TextUtils.equals(tag.getValue(), key)) {
				return true;
			}
		}
		return false;
	}

	/** 在已选容器中移除匹配的 view */
	private void removeSelectedView(KeyValue2 selected) {
		// Matches by value, so the first chip in the chosen row with the same text is removed.
		View matchingView = findTagView(selectedFlow, selected);
		if (matchingView != null) {
			selectedFlow.removeView(matchingView);
		}
	}

	/** 从 ViewGroup 中查找 tag 与指定 tag 相等的子 view */
	private View findTagView(ViewGroup parent, KeyValue2 tag) {
		// Compares values only and skips children whose tag is not a KeyValue2; the first match
		// wins.
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			Object t = child.getTag();
			if (t instanceof KeyValue2 && TextUtils.equals(((KeyValue2) t).getValue(), tag.getValue())) {
				return child;
			}
		}
		return null;
	}

	private boolean isValidTag(String content) {
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			return false;
		}
		// Accepts only CJK unified ideographs, ASCII letters and digits; empty or blank text
		// returns false.
		Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5a-zA-Z0-9]+$");
		Matcher matcher = pattern.matcher(content.trim());
		if (matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}

}
