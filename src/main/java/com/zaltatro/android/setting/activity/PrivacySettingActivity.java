/*
 * Shows one of two settings lists in a RecyclerView, chosen by the ENTER_TYPE extra: permission
 * rows plus a row that reopens this screen in privacy mode, or personalization and social-privacy
 * rows with switches and who-can-see choices. Each row is a SettingItem held in a LinkedHashMap
 * keyed by item id, and SettingAdapter copies the map's values into a flat list and binds each
 * item's integer state to either a switch or a text label. In privacy mode, onCreate loads the
 * saved privacy levels on a background thread and the social switches through an Rx call delivered
 * on the main thread, then updates item states and refreshes the adapter. Taps change item state
 * and set dirty flags. The home-page level is pushed at once, while friend-match, find-me, ranking
 * and follow-list changes are sent in onPause, guarded by login and CacheKeys.canRequest.
 */
package com.zaltatro.android.setting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.privacy.PrivacyDetailActivity;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.permission.setting.PrivacyDetailOpener;
import com.zaltatro.android.recentweek.RankSwitchListener;
import com.zaltatro.android.recentweek.util.CacheKeys;
import com.zaltatro.android.recentweek.util.RecentWeekManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.privacy.SocialPrivacyProtocol;
import com.zaltatro.android.userCenter.userinfo.PrivacySettings;
import com.zaltatro.android.userCenter.userinfo.UserInfoPrivacyUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.player.queue2.QueueCacheFactory;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.setting.PrivacyChangedEvent;
import com.zaltatro.framework.setting.SearchChangedEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.statistics.KtvEventReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

@FragmentId(458041768)
public class PrivacySettingActivity extends KGSwipeBackActivity {

    /**
     * Value of the ENTER_TYPE extra. SETTING selects the permission list and any other value, null
     * included, selects the privacy list. The loads in onCreate and the sends in onPause run only
     * for PRIVACY_SETTING.
     */
    private String enterType;
    private static final String KEY_ENTER_TYPE = "ENTER_TYPE";
    private static final String SETTING = "setting";
    private static final String PRIVACY_SETTING = "privacy_setting";

    /**
     * Rows keyed by item id. Insertion order is display order, because SettingAdapter.setItems
     * walks keySet(). Background and click code look items up here by id and change their state in
     * place.
     */
    private LinkedHashMap<Integer, SettingItem> settingItems;
    private Resources resources;

    private RecyclerView recyclerView;
    SettingAdapter adapter;
    /**
     * True only with a valid logged-in user. It gates building the social rows, the ranking fetch
     * and every server send in onPause.
     */
    private boolean socialPrivacyEnabled;

    private static final int ITEM_PERSON_FM_CONT = 7;
    private static final int ITEM_STARTPAGE_SHOW = 8;
    private static final int ITEM_FRIEND_MATCH = 9;
    private static final int ITEM_FIND_ME = 10;
    private static final int ITEM_PRIVACY_SETTING = 11;
    private static final int ITEM_SONG_RANK = 12;
    private static final int ITEM_FOCUS_FANS = 13;

    /**
     * Set when the user taps the friend-match or find-me switch. onPause sends the social update
     * only if one of them is set.
     */
    private boolean friendMatchChanged;
    private boolean lookForMeChanged;

    /**
     * Both flags map the same way: a server value of 0 shows the switch on and sets the flag true,
     * and onPause sends 0 when the flag is true and 1 otherwise. socialSwitchLoaded turns true
     * only after a non-null server result, so defaults are not sent before the load.
     */
    private boolean matchFriendDisabled;
    private boolean lookForMeEnabled;
    private boolean socialSwitchLoaded;
    /**
     * Server values kept as strings: 1 means everyone, 2 friends and 0 only-self (see
     * toDialogIndex). privacyLevel is set by the background load or the home-page dialog.
     * profileLevel is set only by the follow-list dialog.
     */
    String privacyLevel = null;
    String profileLevel = null;
    /**
     * Local copy of the listening-ranking switch. It stays true until the server or a tap says
     * otherwise, and musicRankChanged marks an unsent toggle for onPause.
     */
    private boolean musicRankVisible = true;
    private boolean musicRankChanged = false;
    /**
     * Created lazily by getRecentWeekHelper.
     */
    private RecentWeekManager recentWeekHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c9t);
        enterType = getIntent().getStringExtra(KEY_ENTER_TYPE);
        resources = getResources();
        socialPrivacyEnabled = UserPrefs.hasValidUser();// 未登录不展示社交隐私
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        recyclerView = findViewById(R.id.lmk);

        // The title and the item map depend on enterType. settingItems must be assigned before the
        // adapter, which copies it at construction.
        if (TextUtils.equals(enterType, SETTING)) {
            getTitleDelegate().setTitle(com.zaltatro.common.R.string.st_privacy_setting);
            settingItems = buildPermissionItems();
        } else {
            getTitleDelegate().setTitle(com.zaltatro.common.R.string.st_privacy_other_setting);
            settingItems = buildPrivacyItems();
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new SettingAdapter(settingItems);
        recyclerView.setAdapter(adapter);

        // Only the explicit PRIVACY_SETTING entry loads current values. Until these results
        // arrive, rows keep the defaults set in buildPrivacyItems.
        if (TextUtils.equals(enterType, PRIVACY_SETTING)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread. It changes SettingItem states and the adapter's
                    // hide flag directly, and refreshSettingItems posts the list rebuild back to
                    // the view.
                    PrivacySettings mPrivacySettings = UserInfoPrivacyUtil.getPrivacySettings();
                    // infoVisible maps to a row state: 0 shows only-self and hides the ranking
                    // row, 1 shows everyone and 2 shows friends. Values outside 0 to 2 leave every
                    // row at its default and privacyLevel null.
                    if (mPrivacySettings.infoVisible >= 0 && mPrivacySettings.infoVisible <= 2) {
                        switch (mPrivacySettings.infoVisible) {
                            case 0:
                                if (settingItems.get(ITEM_PRIVACY_SETTING) != null) {
                                    settingItems.get(ITEM_PRIVACY_SETTING).setState(7);
                                }
                                adapter.setHideMusicRank(true);
                                break;
                            case 1:
                                if (settingItems.get(ITEM_PRIVACY_SETTING) != null) {
                                    settingItems.get(ITEM_PRIVACY_SETTING).setState(5);
                                }
                                break;
                            case 2:
                                if(settingItems.get(ITEM_PRIVACY_SETTING) != null) {
                                    settingItems.get(ITEM_PRIVACY_SETTING).setState(6);
                                }
                                break;
                        }
                        // Follow-list visibility uses the same 0/1/2 mapping and is read only when
                        // infoVisible was in range.
                        if (mPrivacySettings.followVisible >= 0 && mPrivacySettings.followVisible <= 2) {
                            switch (mPrivacySettings.followVisible) {
                                case 0:
                                    if (settingItems.get(ITEM_FOCUS_FANS) != null) {
                                        settingItems.get(ITEM_FOCUS_FANS).setState(7);
                                    }
                                    break;
                                case 1:
                                    if(settingItems.get(ITEM_FOCUS_FANS) != null) {
                                        settingItems.get(ITEM_FOCUS_FANS).setState(5);
                                    }
                                    break;
                                case 2:
                                    if(settingItems.get(ITEM_FOCUS_FANS) != null) {
                                        settingItems.get(ITEM_FOCUS_FANS).setState(6);
                                    }
                                    break;
                            }
                            // setHideMusicRank only sets a flag; the row disappears when setItems
                            // rebuilds the list. Here that rebuild happens only in the only-self
                            // case, and only when followVisible was also in range. Other results
                            // are shown by later notifications, such as the one from the
                            // social-switch callback.
                            if (settingItems.get(ITEM_PRIVACY_SETTING) != null
                                    && 7 == settingItems.get(ITEM_PRIVACY_SETTING).getState()) {
                                refreshSettingItems();
                            }
                        }
                        // Stored as the raw server value so onPause can send it back together with
                        // the follow-list level.
                        privacyLevel = mPrivacySettings.infoVisible + "";
                    }

                    // The result is delivered on the main thread, where the social switch rows are
                    // set and the adapter is notified. A failure only prints the stack trace and
                    // leaves socialSwitchLoaded false.
                    new SocialPrivacyProtocol().getRecommendSwitch(UserPrefs.getValidUserId()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SocialPrivacyProtocol.GetDataResult>() {
                        @Override
                        public void call(final SocialPrivacyProtocol.GetDataResult result) {
                            if (result != null && result.getData() != null && result.getData().getInfo() != null) {
                                // Example: recommend 0 gives matchFriendDisabled true and
                                // SHOW_SWITCH_ON (3). Any other value gives SHOW_SWITCH_OFF (4).
                                matchFriendDisabled = result.getData().getInfo().getRecommend() == 0;
                                if (matchFriendDisabled) {
                                    if (settingItems.get(ITEM_FRIEND_MATCH) != null) {
                                        settingItems.get(ITEM_FRIEND_MATCH).setState(3);
                                    }
                                } else {
                                    if (settingItems.get(ITEM_FRIEND_MATCH) != null) {
                                        settingItems.get(ITEM_FRIEND_MATCH).setState(4);
                                    }
                                }
                                // Same mapping: lookForMe 0 sets lookForMeEnabled and shows the
                                // switch on.
                                lookForMeEnabled = result.getData().getInfo().getLookForMe() == 0;
                                if (lookForMeEnabled) {
                                    if (settingItems.get(ITEM_FIND_ME) != null) {
                                        settingItems.get(ITEM_FIND_ME).setState(3);
                                    }
                                } else {
                                    if (settingItems.get(ITEM_FIND_ME) != null) {
                                        settingItems.get(ITEM_FIND_ME).setState(4);
                                    }
                                }
                                // Marks the server values as known, so onPause may send changes to
                                // them.
                                socialSwitchLoaded = true;
                                adapter.notifyDataSetChanged();
                            } else {
                                // A null or incomplete result changes nothing, and later taps on
                                // these switches will not be sent.
                                DebugLog.log("", "" + result);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            e.printStackTrace();
                        }
                    });
                }
            });
            // The ranking state comes from a separate source: the server through
            // getRecentWeekHelper, or the local default.
            refreshMusicRankItem();
        }
    }

    /**
     * Holds a row's views, looked up once per inflated row. bindItem shows either actionContainer
     * or switchView depending on the item state.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView descView;
        private final KGSlideMenuSkinLayout switchView;
        private final TextView actionView;
        private final View dividerView;
        private final View actionContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.tencent.talvarix.R.id.title);
            descView = itemView.findViewById(com.tencent.talvarix.R.id.content);
            switchView = (KGSlideMenuSkinLayout) itemView.findViewById(R.id.drz);
            actionView = itemView.findViewById(com.tencent.talvarix.R.id.action_text);
            actionContainer = itemView.findViewById(R.id.lml);
            dividerView = itemView.findViewById(com.zaltatro.common.R.id.common_optionhint_line);
        }

	}

    /**
     * Adapter over a flat list copied from settingItems. Positions index into that list, not into
     * the map's keys.
     */
    class SettingAdapter extends RecyclerView.Adapter {

        private ArrayList<SettingItem> items = new ArrayList<>();
        /**
         * When true, setItems leaves out the ranking row. It is set when the home page is
         * only-self.
         */
        private boolean hideMusicRank;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        /**
         * Copies the map at construction. hideMusicRank is still false at this point, so every row
         * is included.
         */
        SettingAdapter(LinkedHashMap<Integer, SettingItem> settingItems) {
            setItems(settingItems);
        }

	    /**
	     * Takes effect only on the next setItems call.
	     */
	    public void setHideMusicRank(boolean hideMusicRank) {
	        this.hideMusicRank = hideMusicRank;
        }

	    /**
	     * Rebuilds items from the map in insertion order. Example: a logged-in privacy list has
	     * seven rows, and six when hideMusicRank is set. The SettingItem objects are shared with
	     * the map, so a state change made through either shows after a notify.
	     */
	    public void setItems(LinkedHashMap<Integer, SettingItem> settingItems) {
            items.clear();
            for (int key : settingItems.keySet()) {
	            if (hideMusicRank && key == ITEM_SONG_RANK) {
	                continue;
                }
	            SettingItem item = settingItems.get(key);
	            items.add(item);
            }
            notifyDataSetChanged();
        }

		public ItemViewHolder inflateItemView(ViewGroup parent, int viewType) {
			// Every row inflates the same layout; viewType is not used.
			ItemViewHolder itemViewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c9u, null));
			return itemViewHolder;
		}

		/**
		 * Fills one row: texts, divider and clickable description, then the switch or the text
		 * label according to the item state, and last the click listeners for both.
		 */
		public void bindItem(final ItemViewHolder holder, int position) {
			final SettingItem item = items.get(position);
			holder.titleView.setText(item.getTitle());
			holder.descView.setText(item.getDescription());
			// The last row has no divider below it.
			if (position == (items.size()- 1)) {
				holder.dividerView.setVisibility(View.GONE);
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			// Rows with an empty description hide the description view. The plain text set above
			// is replaced by the spannable built next, which appends the link label.
			if (TextUtils.isEmpty(item.getDescription())) {
				holder.descView.setVisibility(View.GONE);
			} else {
				holder.descView.setVisibility(View.VISIBLE);
			}
			SpannableStringBuilder spannableStringBuilder = buildDescription(item);
			holder.descView.setText(spannableStringBuilder);
			// LinkMovementMethod lets taps reach the PrivacyLinkSpan in the description.
			holder.descView.setMovementMethod(LinkMovementMethod.getInstance());

			// States 3 and 4 show the switch. States 0, 1, 2, 5, 6 and 7 show a label in
			// actionContainer (enabled, disabled, go to settings, anyone, friends, only me). State
			// 8 hides the whole row. INVISIBLE keeps the hidden view's space in the layout.
			switch (item.getState()) {
				case SHOW_SWITCH_ON:
					holder.actionContainer.setVisibility(View.INVISIBLE);
					holder.switchView.setVisibility(View.VISIBLE);
					setSwitchOn(holder);
					break;
				case SHOW_SWITCH_OFF:
					holder.actionContainer.setVisibility(View.INVISIBLE);
					holder.switchView.setVisibility(View.VISIBLE);
					setSwitchOff(holder);
					break;
				case SHOW_TEXT_OPEN:
					holder.actionContainer.setVisibility(View.VISIBLE);
					holder.switchView.setVisibility(View.INVISIBLE);
					holder.actionView.setText("已开启");
					break;
				case SHOW_TEXT_CLOSE:
					holder.actionContainer.setVisibility(View.VISIBLE);
					holder.switchView.setVisibility(View.INVISIBLE);
					holder.actionView.setText("已关闭");
					break;
				case SHOW_TEXT_ACTION:
					holder.actionContainer.setVisibility(View.VISIBLE);
					holder.switchView.setVisibility(View.INVISIBLE);
					holder.actionView.setText("去设置");
					break;
				case SHOW_TEXT_EVERY_ONE:
					holder.actionContainer.setVisibility(View.VISIBLE);
					holder.switchView.setVisibility(View.INVISIBLE);
					holder.actionView.setText("任何人");
					break;
				case SHOW_TEXT_PRIVACY_FRIEND:
					holder.actionContainer.setVisibility(View.VISIBLE);
					holder.switchView.setVisibility(View.INVISIBLE);
					holder.actionView.setText("好友");
					break;
				case SHOW_TEXT_PRIVACY_SELF:
					holder.actionContainer.setVisibility(View.VISIBLE);
					holder.switchView.setVisibility(View.INVISIBLE);
					holder.actionView.setText("仅自己");
					break;
				case INVISIBLE:
					holder.itemView.setVisibility(View.GONE);
					break;
			}
			// A new listener is made on every bind and captures the current item, so a recycled
			// view acts on the item bound to it last.
			holder.actionContainer.setOnClickListener(new ItemClickListener(this, item));
			holder.switchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tracking failures are swallowed so the toggle below still runs.
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable e) {
					}
					// The personalization and ad switches write their preference at once. The
					// social and ranking switches change state and mark the change for onPause.
					// Any other id does nothing here.
					switch (item.getItemId()) {
						case ITEM_PERSON_FM_CONT:
							// Only the two switch states toggle; an item in any other state is
							// left as it is.
							if (item.getState() == SHOW_SWITCH_ON) {
								AudioEffectPreferences.getInstance().setPersonFmEnabled(false);
								setSwitchOff(holder);
								item.setState(SHOW_SWITCH_OFF);
							} else if(item.getState() == SHOW_SWITCH_OFF) {
								AudioEffectPreferences.getInstance().setPersonFmEnabled(true);
								setSwitchOn(holder);
								item.setState(SHOW_SWITCH_ON);
							}
							break;
						case ITEM_STARTPAGE_SHOW:
							// Same toggle, backed by the ad preference.
							if (item.getState() == SHOW_SWITCH_ON) {
								AudioEffectPreferences.getInstance().setSplashSwitcher(false);
								setSwitchOff(holder);
								item.setState(SHOW_SWITCH_OFF);
							} else if(item.getState() == SHOW_SWITCH_OFF) {
								AudioEffectPreferences.getInstance().setSplashSwitcher(true);
								setSwitchOn(holder);
								item.setState(SHOW_SWITCH_ON);
							}
							break;
						case ITEM_FRIEND_MATCH:
							// Without a network the tap is ignored and the switch keeps its value.
							if (!NetworkUtils.isNetworkAvailable(PrivacySettingActivity.this)) {
								return;
							}
							friendMatchChanged = true;
							// The state flips first and the flag is derived from the new state:
							// switching on sets matchFriendDisabled true, which is reported as
							// "2".
							item.setState(item.getState() == SHOW_SWITCH_ON ? SHOW_SWITCH_OFF : SHOW_SWITCH_ON);
							adapter.notifyDataSetChanged();
							KtvEventReporter.init(getActivity());
							matchFriendDisabled = item.getState() == SHOW_SWITCH_ON;
							EventTracker.onEvent(getActivity(), "kugou_relationshipsetting_findfriend_click",
									matchFriendDisabled ? "2" : "1");
							break;
						case ITEM_FIND_ME:
							if (!NetworkUtils.isNetworkAvailable(PrivacySettingActivity.this)) {
								return;
							}
							lookForMeChanged = true;
							item.setState(item.getState() == SHOW_SWITCH_ON ? SHOW_SWITCH_OFF : SHOW_SWITCH_ON);
							adapter.notifyDataSetChanged();
							// As with friend match, the flag follows the new state: switch on
							// means lookForMeEnabled true, which is reported as "2".
							lookForMeEnabled = item.getState() == SHOW_SWITCH_ON;
							KtvEventReporter.init(getActivity());
							EventTracker.onEvent(getActivity(), "kugou_relationshipsetting_foundbyother_click",
									lookForMeEnabled ? "2" : "1");
							break;
						case ITEM_SONG_RANK:
							// Toggles only when CacheKeys.canRequest(..., true) holds; otherwise the
							// tap does nothing. The server update waits for onPause.
							if (CacheKeys.canRequest(getActivity(), true)) {
								musicRankVisible = !musicRankVisible;
								musicRankChanged = true;
								// keep the item in sync so a later rebind shows the current value
								item.setState(musicRankVisible ? SHOW_SWITCH_ON : SHOW_SWITCH_OFF);
								if (musicRankVisible) {
									setSwitchOn(holder);
								} else {
									setSwitchOff(holder);
								}
							}
							break;
						default:
							break;
					}

				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Handles taps on the text label area. The branch depends on the item id, not on the
		 * state.
		 */
		class ItemClickListener implements View.OnClickListener {

			final SettingAdapter adapter;
			final SettingItem item;

			ItemClickListener(SettingAdapter adapter, SettingItem item) {
				this.adapter = adapter;
				this.item = item;
			}

			public void handleItemClick(View v) {
				switch (item.getItemId()) {
					case ITEM_PRIVACY_SETTING:// 谁可以看到我的个人主页
					{
						if (!NetworkUtils.isNetworkAvailable(PrivacySettingActivity.this)) {
							return;
						}
						// toSettingValue turns the row state into the dialog's starting position,
						// so the current level is preselected.
						int settingType = toSettingValue(item.getState());
						showOptionDialog(item.getTitle(), settingType, new PrivacyLevelListener(this, settingType));
						break;
					}
					case ITEM_FOCUS_FANS: // 谁可以看到我的关注、粉丝列表
					{
						if (!NetworkUtils.isNetworkAvailable(PrivacySettingActivity.this)) {
							return;
						}
						int settingType = toSettingValue(item.getState());
						showOptionDialog(item.getTitle(), settingType, new ProfileLevelListener(this, settingType));
						break;
					}
					// Id 6 is the last row of the permission list. It opens this activity again
					// with PRIVACY_SETTING, which loads the social values.
					case MESSAGE_PROTECT:// 其他设置，跳转至隐私设置
						Intent intent = new Intent(PrivacySettingActivity.this, PrivacySettingActivity.class);
						intent.putExtra(KEY_ENTER_TYPE, PRIVACY_SETTING);
						startActivity(intent);
						break;
					// Ids 1 to 5 cover every permission row, including the phone row, whose id is
					// 1 while its map key is PERMISSION_CALL. Each one opens the permission detail
					// screen.
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						PrivacyDetailOpener.open(PrivacySettingActivity.this);
						break;
					default:
						break;
				}
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				// Runs after tracking, whether or not tracking threw.
				handleItemClick(v);
			}

			/**
			 * Records a new follow-list level. The server update waits for onPause, which sends it
			 * together with privacyLevel.
			 */
			class ProfileLevelListener implements OnOptionSelectedListener {
				final ItemClickListener listener;
				final int level;

				ProfileLevelListener(ItemClickListener listener, int level) {
					this.listener = listener;
					this.level = level;
				}

				@Override
				public void onOptionSelected(int option) {
					// Picking the position that was already selected does nothing.
					if (option != level) {
						// Converts the position to the server value: position 0 becomes "1", 1
						// becomes "2" and 2 becomes "0".
						profileLevel = toDialogIndex(option) + "";
						EventBus.getDefault().post(new SearchChangedEvent(toDialogIndex(option) + ""));
						switch (option) {
							case 0: 	// 所有人
								listener.item.setState(SHOW_TEXT_EVERY_ONE);
								break;
							case 1:	// 好友
								listener.item.setState(SHOW_TEXT_PRIVACY_FRIEND);
								break;
							case 2: // 仅自己
								listener.item.setState(SHOW_TEXT_PRIVACY_SELF);
								break;
						}
						listener.adapter.notifyDataSetChanged();
					}
				}
			}

			/**
			 * Applies a new home-page level through UserInfoPrivacyUtil at once, posts
			 * PrivacyChangedEvent, and shows or hides the ranking row.
			 */
			class PrivacyLevelListener implements OnOptionSelectedListener {
				final ItemClickListener listener;
				final int level;

				PrivacyLevelListener(ItemClickListener listener, int level) {
					this.listener = listener;
					this.level = level;
				}

				@Override
				public void onOptionSelected(int option) {
					if (option != level) {
						privacyLevel = toDialogIndex(option) + "";
						UserInfoPrivacyUtil.updateInfoDetailsPrivacy(toDialogIndex(option));
						EventBus.getDefault().post(new PrivacyChangedEvent(toDialogIndex(option) + ""));
						switch (option) {
							case 0: 	// 所有人
								listener.item.setState(SHOW_TEXT_EVERY_ONE);
								PrivacySettingActivity.this.adapter.setHideMusicRank(false);
								break;
							case 1:	// 好友
								listener.item.setState(SHOW_TEXT_PRIVACY_FRIEND);
								PrivacySettingActivity.this.adapter.setHideMusicRank(false);
								break;
							case 2: // 仅自己
								listener.item.setState(SHOW_TEXT_PRIVACY_SELF);
								PrivacySettingActivity.this.adapter.setHideMusicRank(true);
								break;
						}
						// Rebuilds the list so that the hide flag set above takes effect.
						// notifyDataSetChanged alone would keep the old rows.
						refreshSettingItems();
					}
				}
			}

		}
	}

    /**
     * Posts the rebuild to the view's queue, so it runs on the main thread even when called from
     * the background load. Does nothing before recyclerView is set.
     */
    final void refreshSettingItems() {
	    if (recyclerView != null) {
		    recyclerView.post(new Runnable() {
			    @Override
			    public void run() {
				    adapter.setItems(settingItems);
			    }
		    });
	    }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
		// The title bar is re-skinned only when a title delegate exists.
		if (getTitleDelegate() != null) {
			getTitleDelegate().updateSkin();
		}
    }

    /**
     * When logged in and a request is allowed, the server value is fetched and applied later by
     * the listener in getRecentWeekHelper. Otherwise, if the ranking row exists, it shows the
     * local musicRankVisible and the adapter is notified on the main thread.
     */
    private void refreshMusicRankItem() {
        if (socialPrivacyEnabled && CacheKeys.canRequest(this, false)) {
            getRecentWeekHelper().fetchRankListSwitch(UserPrefs.getValidUserId());
        } else if (settingItems.get(ITEM_SONG_RANK) != null) {
            if (musicRankVisible) {
                if (settingItems.get(ITEM_SONG_RANK) != null) {
                    settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_ON);
                }
            } else {
                if (settingItems.get(ITEM_SONG_RANK) != null) {
                    settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_OFF);
                }
            }
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Builds the privacy list: the two preference switches always, then five social rows only for
     * a logged-in user. The social rows start with switches off and levels at everyone until the
     * loads in onCreate replace them.
     */
    private LinkedHashMap<Integer, SettingItem> buildPrivacyItems() {
        LinkedHashMap<Integer, SettingItem> settingItemList = new LinkedHashMap<>();
        SettingItem item;
        // Its state comes straight from the stored preference, so these first two rows need no
        // server load.
        item = new SettingItem("个性化展示内容",
                "关闭后将不能为您提供个性化推荐服务，部分频道和页面内容将无法正常浏览",
                "",
                "",
                "",
                ITEM_PERSON_FM_CONT, AudioEffectPreferences.getInstance().isPersonFmEnabled() ? SHOW_SWITCH_ON : SHOW_SWITCH_OFF);
        settingItemList.put(ITEM_PERSON_FM_CONT, item);
        item = new SettingItem("定向广告推送",
                "关闭后您看到的广告数量将保持不变，但是展示广告的相关度会降低",
                "",
                "",
                "",
                ITEM_STARTPAGE_SHOW, AudioEffectPreferences.getInstance().isSplashSwitcher() ? SHOW_SWITCH_ON : SHOW_SWITCH_OFF);
        settingItemList.put(ITEM_STARTPAGE_SHOW, item);
      	if (socialPrivacyEnabled) {
  	        item = new SettingItem("开启好友匹配",
  	                "关闭后，好友推荐模块将不再向你推荐可能认识的人",
  	                "",
  	                "",
  	                "",
  	                ITEM_FRIEND_MATCH,
                    SHOW_SWITCH_OFF);
  	        settingItemList.put(ITEM_FRIEND_MATCH, item);
  	        item = new SettingItem("允许好友找到我",
  	                "关闭后，不会将你推荐给可能认识的人；他人不能通过你的手机号信息找到你",
  	                "",
  	                "",
  	                "",
  	                ITEM_FIND_ME,
                    SHOW_SWITCH_OFF);
  	        settingItemList.put(ITEM_FIND_ME, item);
  	        item = new SettingItem("谁可以看到我的个人主页",
  	                "",
  	                "",
  	                "",
  	                "",
  	                ITEM_PRIVACY_SETTING,
                    SHOW_TEXT_EVERY_ONE);
  	        settingItemList.put(ITEM_PRIVACY_SETTING, item);
	        item = new SettingItem("听歌排行其他人可见",
	                "关闭后，其他人无法看到我的听歌排行",
	                "",
	                "",
	                "",
	                ITEM_SONG_RANK,
                    SHOW_SWITCH_OFF);
	        settingItemList.put(ITEM_SONG_RANK, item);
            item = new SettingItem("谁可以看到我的关注、粉丝列表",
                    "",
                    "",
                    "",
                    "",
                    ITEM_FOCUS_FANS,
                    SHOW_TEXT_EVERY_ONE);
            settingItemList.put(ITEM_FOCUS_FANS, item);
	    }
        return settingItemList;
    }

    /**
     * Builds the permission list in the order camera, microphone, contacts, location, phone,
     * storage, then the row that opens privacy settings. A permission row shows the enabled label
     * when the permission is granted and the go-to-settings label otherwise. The grant check runs
     * at build time, and onResume builds the list again.
     */
    private LinkedHashMap<Integer, SettingItem> buildPermissionItems() {
        LinkedHashMap<Integer, SettingItem> settingItemList = new LinkedHashMap<>();
        SettingItem item;
        // A link label starting with a newline puts the link on its own line under the
        // description.
        item = new SettingItem("允许听乐使用相机功能",
                "用于扫描二维码信息、拍摄照片、拍摄视频等。",
                "\n了解详情", "https://activity.musicapp.example/vo-activity/078fbd30-e85b-11ea-9650-5fe76b24ca55/index.html",
                "相机功能", PERMISSION_CAMERA, KGPermission.hasPermissions(KGApplication.getContext(),
                Permission.Group.CAMERA) ? SHOW_TEXT_OPEN : SHOW_TEXT_ACTION);
        settingItemList.put(PERMISSION_CAMERA, item);

        item = new SettingItem("允许听乐使用麦克风功能",
                "用于语音聊天、录制音频、视频等。",
                "\n了解详情", "https://activity.musicapp.example/vo-activity/22cc1710-e85b-11ea-9650-5fe76b24ca55/index.html",
                "麦克风功能", PERMISSION_MICROPHONE, KGPermission.hasPermissions(KGApplication.getContext(),
                Permission.Group.MICROPHONE) ? SHOW_TEXT_OPEN : SHOW_TEXT_ACTION);
        settingItemList.put(PERMISSION_MICROPHONE, item);

        item = new SettingItem("允许听乐访问通讯录信息",
                "用于好友推荐等。",
                "了解详情", "https://activity.musicapp.example/vo-activity/2ed6f9d0-e85b-11ea-9650-5fe76b24ca55/index.html",
                "通讯录信息", PERMISSION_CONTACTS, KGPermission.hasPermissions(KGApplication.getContext(),
                "android.permission.READ_CONTACTS") ? SHOW_TEXT_OPEN : SHOW_TEXT_ACTION);
        settingItemList.put(PERMISSION_CONTACTS, item);

        item = new SettingItem("允许听乐访问位置信息",
                "用于判断和收集您所在城市和地区位置信息，以能够顺利享受我们的某些特定服务等。",
                "\n了解详情", "https://activity.musicapp.example/vo-activity/3c344d30-e85b-11ea-9650-5fe76b24ca55/index.html",
                "位置信息", PERMISSION_LOCATION, KGPermission.hasPermissions(KGApplication.getContext(),
                Permission.Group.LOCATION) ? SHOW_TEXT_OPEN : SHOW_TEXT_ACTION);
        settingItemList.put(PERMISSION_LOCATION, item);

        // Item id is 1 while the map key is PERMISSION_CALL (0), so a tap on this row takes the
        // permission-detail branch for ids 1 to 5.
        item = new SettingItem("允许听乐查看电话信息",
                "用于获取设备信息。\n【关闭电话权限，可能导致播放异常或退出】",
                "\n了解详情", "https://activity.musicapp.example/vo-activity/46d30f10-e856-11ea-9650-5fe76b24ca55/index.html",
                "电话信息", 1, KGPermission.hasPermissions(KGApplication.getContext(),
                "android.permission.READ_PHONE_STATE") ? SHOW_TEXT_OPEN : SHOW_TEXT_ACTION);
        settingItemList.put(PERMISSION_CALL, item);

        item = new SettingItem("允许听乐使用文件存储和访问功能",
                "用于上传或下载图片或视频功能。\n【关闭存储权限，可能导致播放异常或退出】",
                "\n了解详情", "https://activity.musicapp.example/vo-activity/16f081b0-e85b-11ea-9650-5fe76b24ca55/index.html",
                "文件存储和访问功能", PERMISSION_STORAGE, KGPermission.hasPermissions(KGApplication.getContext(),
                Permission.Group.STORAGE) ? SHOW_TEXT_OPEN : SHOW_TEXT_ACTION);
        settingItemList.put(PERMISSION_STORAGE, item);

        // Id 6 matches MESSAGE_PROTECT, and state 2 shows the go-to-settings label.
        item = new SettingItem("其他设置",
                "",
                "",
                "",
                "",
                6, 2);
        settingItemList.put(6, item);
        return settingItemList;
    }

    /**
     * Shows the three levels in the order everyone, friends, only me, with initIndex preselected.
     * A pick passes the position to the listener and then closes the dialog.
     */
    final void showOptionDialog(String title, final int initIndex, final OnOptionSelectedListener listener) {
        final BottomListDialog dialog = new BottomListDialog(getActivity(),
                new String[]{"所有人", "好友", "仅自己"}, null, initIndex);
        dialog.setTitleText(title);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void selectItem(AdapterView<?> adapterView, View view, int position, long l) {
                listener.onOptionSelected(position);
                dialog.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view, position, l);
                } catch (Throwable e) {
                }
                selectItem(adapterView, view, position, l);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

	/**
	 * Sets the checked state and refreshes the skin. The off variant also sets the unchecked
	 * drawable before refreshing.
	 */
	private void setSwitchOn(ItemViewHolder holder) {
		holder.switchView.setChecked(true);
		holder.switchView.refreshSkin();
	}

	private void setSwitchOff(ItemViewHolder holder) {
		holder.switchView.setChecked(false);
		holder.switchView.setNormalDb((BitmapDrawable) getResources().getDrawable(R.drawable.ems));
		holder.switchView.refreshSkin();
	}

	/**
	 * One row: texts, link target, the item id that selects click behaviour, and the mutable
	 * display state that bindItem switches on.
	 */
	class SettingItem {
		private String title;
		private String description;
		private String linkLabel;
		private String url;
	    private String pageTitle;
		private int itemId;
		private int state;

		public SettingItem(String title, String description, String linkLabel, String url, String pageTitle,
						   int itemId, int state) {
			this.title = title;
			this.description = description;
			this.linkLabel = linkLabel;
			this.url = url;
	        this.pageTitle = pageTitle;
			this.itemId = itemId;
			this.state = state;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}

		public int getItemId() {
			return itemId;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

	    public String getPageTitle() {
	        return pageTitle;
        }
	}

    /**
     * Display states stored in SettingItem.state. 3 and 4 are switches, 8 hides the row, and the
     * rest are labels.
     */
    private static final int SHOW_SWITCH_ON = 3;
    private static final int SHOW_SWITCH_OFF = 4;
    private static final int SHOW_TEXT_OPEN = 0;
    private static final int SHOW_TEXT_CLOSE = 1;
    private static final int SHOW_TEXT_ACTION = 2;
    private static final int SHOW_TEXT_EVERY_ONE = 5;
    private static final int SHOW_TEXT_PRIVACY_FRIEND = 6;
    private static final int SHOW_TEXT_PRIVACY_SELF = 7;
    private static final int INVISIBLE = 8;

    /**
     * Item id of the row that opens privacy settings. It shares the value 6 with
     * SHOW_TEXT_PRIVACY_FRIEND, but ids and states are compared in separate switches.
     */
    private static final int MESSAGE_PROTECT = 6;

    /**
     * Map keys for the permission rows. They are also the item ids, except for the phone row,
     * which uses key 0 and id 1.
     */
    private static final int PERMISSION_STORAGE = 1;
	private static final int PERMISSION_CAMERA = 2;
	private static final int PERMISSION_MICROPHONE = 3;
	private static final int PERMISSION_CONTACTS = 4;
	private static final int PERMISSION_LOCATION = 5;
	private static final int PERMISSION_CALL = 0;

	/**
	 * Maps a row state to a dialog position: everyone 0, friends 1, only me 2. Any other state
	 * falls back to 0.
	 */
	final int toSettingValue(int settingState) {
		switch (settingState) {
			case SHOW_TEXT_EVERY_ONE:
				return 0;
			case SHOW_TEXT_PRIVACY_FRIEND:
				return 1;
			case SHOW_TEXT_PRIVACY_SELF:
				return 2;
		}
		return 0;
	}

	/**
	 * Maps a dialog position to a server value: 0 gives 1, 1 gives 2, and anything else gives 0.
	 * The onPause tag and the background load use this same encoding.
	 */
	final int toDialogIndex(int settingValue) {
		switch (settingValue) {
			case 0:
				return 1;
			case 1:
				return 2;
		}
		return 0;
	}

	/**
	 * Opens PrivacyDetailActivity with the page address and title passed as extras.
	 */
	protected void openWebPage(String url, String title) {
		Intent intent = new Intent(this, PrivacyDetailActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
        startActivity(intent);
    }

	/**
	 * Makes the link label in a description tappable, without an underline. The colour comes from
	 * the ForegroundColorSpan added in buildDescription.
	 */
	class PrivacyLinkSpan extends ClickableSpan {

		private final SettingItem item;

		PrivacyLinkSpan(SettingItem item) {
			this.item = item;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

		public void openLink(View widget) {
			// Without a network the tap does nothing.
			if (!NetworkUtils.isNetworkAvailable(PrivacySettingActivity.this)) {
				return;
			}
			openWebPage(item.getUrl(), item.getPageTitle());
		}

		@Override
		public void onClick(View widget) {
			try {
				DataCollector.getInstance().trackClick(widget);
			} catch (Throwable e) {
			}
			openLink(widget);
		}
	}

	/**
	 * Joins description and link label and styles only the label's range. Example: an 8-character
	 * description and a 5-character label (a newline plus 4 characters) give the range 8 to 13. An
	 * empty label gives an empty range, so no text is linked.
	 */
	private SpannableStringBuilder buildDescription(final SettingItem item) {
		String contentText = item.description;
		String linkText = item.linkLabel;
		String text = contentText + linkText;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentText + linkText);
		spannableStringBuilder.setSpan(new PrivacyLinkSpan(item), contentText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), contentText.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.skin_headline_text)), contentText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableStringBuilder;
	}

	/**
	 * Receives the position picked in showOptionDialog.
	 */
	interface OnOptionSelectedListener {
		void onOptionSelected(int option);
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (TextUtils.equals(enterType, PRIVACY_SETTING) && socialPrivacyEnabled) {
            if (CacheKeys.canRequest(this, false)) {
                if (musicRankChanged) {
                    getRecentWeekHelper().updateRankListSwitch(musicRankVisible, UserPrefs.getValidUserId());
                    musicRankChanged = false;
                }
                // Social switches are sent only after their server values were loaded and at least
                // one of them changed. Both values always go out together.
                if ((friendMatchChanged || lookForMeChanged) && socialSwitchLoaded) {
                    UserInfoPrivacyUtil.updateSocialPrivacy(UserPrefs.getValidUserId(),
                            matchFriendDisabled ? 0 : 1, lookForMeEnabled ? 0 : 1, 0);
                    // Trace events: a false flag reports the close key and a true flag reports the
                    // open key.
                    if(friendMatchChanged) {
                        if(!matchFriendDisabled) {
                            StatisticsReporter.report(new EasyTraceTask(getActivity(), EasyTraceKeys.FRIEND_MATCH_CLOSE).setFo("消息和隐私设置"));
                        } else {
                            EasyTraceTask traceTask = new EasyTraceTask(getActivity(), EasyTraceKeys.FRIEND_MATCH_OPEN);
                            traceTask.setFo("消息和隐私设置");
                            if(traceTask.getmItem() != null) traceTask.getmItem().setSource("消息和隐私设置");
                            StatisticsReporter.report(traceTask);
                        }
                    }
                    if(lookForMeChanged) {
                        if(!lookForMeEnabled) {
                            StatisticsReporter.report(new EasyTraceTask(getActivity(), EasyTraceKeys.FIND_ME_CLOSE).setFo("消息和隐私设置").setSvar1("关闭"));
                        } else {
                            StatisticsReporter.report(new EasyTraceTask(getActivity(), EasyTraceKeys.FIND_ME_OPEN).setFo("消息和隐私设置").setSvar1("打开"));
                        }
                    }
                    // Cleared so the next pause does not resend them. musicRankChanged and
                    // profileLevel are cleared the same way once sent.
                    friendMatchChanged = false;
                    lookForMeChanged = false;
                    // The same 0/1 values are mirrored into a per-user JSON cache. They are merged
                    // into any existing object, so its other keys are kept.
                    String key = GlobalUser2.getKugouUserId() + "_CannotBeAccessedUsers";
                    KeyValueStore keyValueStore = QueueCacheFactory.createCache(KGCommonApplication.getContext(), key);
                    if (keyValueStore != null) {
                        JSONObject jsonObject = keyValueStore.getJson(key);
                        if (jsonObject == null)
                            jsonObject = new JSONObject();
                        try {
                            jsonObject.put("isMatchFriend", matchFriendDisabled ? 0 : 1);
                            jsonObject.put("isLookForMe", lookForMeEnabled ? 0 : 1);
                            keyValueStore.put(key, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Needs both levels. privacyLevel stays null when the background load saw an
                // out-of-range infoVisible and no home-page choice was made. Unparsable strings
                // fall back to 1.
                if (profileLevel != null && privacyLevel != null) {
                    UserInfoPrivacyUtil.updateFollowAndFansPrivacy(StringUtils.parseInt(privacyLevel, 1), StringUtils.parseInt(profileLevel, 1));
                    // The tag follows the server encoding: "1" is everyone, "2" friends and "0"
                    // only me. Any other value gives an empty tag.
                    final String tag = "1".equals(profileLevel) ? "所有人" : "2".equals(profileLevel) ? "好友" : "0".equals(profileLevel) ? "仅自己" : "";
                    StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.FOLLOW_FANS_PRIVACY_CHANGE).setFo(tag));
                    profileLevel = null;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In permission mode the list is rebuilt on every resume, so grants changed in system
        // settings show up. The new map goes only to the adapter; settingItems keeps the one built
        // in onCreate.
        if (recyclerView != null && adapter != null) {
            if (TextUtils.equals(enterType, SETTING)) {
                adapter.setItems(buildPermissionItems());
            }
        }
    }

    /**
     * The listener applies the ranking switch read from the server. When an update fails, it puts
     * the row back to the local value.
     */
    private RecentWeekManager getRecentWeekHelper() {
        if (recentWeekHelper == null) {
            recentWeekHelper = new RecentWeekManager(this, new RankSwitchListener() {
                @Override
                public void onSwitchState(boolean isOpen) {
                    // musicRankVisible takes the server value first, so both branches end with the
                    // row matching isOpen. The preference only decides which branch runs.
                    final boolean canAccessRank = AudioEffectPreferences.getInstance().isNotificationEnabled();
                    musicRankVisible = isOpen;
                    if (canAccessRank) {
                        if (isOpen) {
                            if ((settingItems.get(ITEM_SONG_RANK)) != null) {
                                settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_ON);
                            }
                        } else {
                            if (settingItems.get(ITEM_SONG_RANK) != null) {
                                settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_OFF);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (musicRankVisible) {
                            if ((settingItems.get(ITEM_SONG_RANK)) != null) {
                                settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_ON);
                            }
                        } else {
                            if (settingItems.get(ITEM_SONG_RANK) != null) {
                                settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_OFF);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSwitchUpdated(int failedType) {
                    // failedType 1 re-syncs the row with musicRankVisible; other values change
                    // nothing.
                    if (failedType == 1) {
                        if (musicRankVisible) {
                            if (settingItems.get(ITEM_SONG_RANK) != null) {
                                settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_ON);
                            }
                        } else {
                            if (settingItems.get(ITEM_SONG_RANK) != null) {
                                settingItems.get(ITEM_SONG_RANK).setState(SHOW_SWITCH_OFF);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return recentWeekHelper;
    }
}
