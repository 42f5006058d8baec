/*
 * Shows a singer's skill block on the detail page: one header and one skill item that carry the
 * same count of enabled abilities. The constructor sets page type 4 and wires both the item and
 * the header's "more" link to open the user-center ability page. loadAbilities starts an
 * asynchronous identity request. Its callback parses the JSON, counts enabled keys found in
 * ABILITY_IDS, may fire the caller's action, and then re-adds the header and item to this
 * presenter's list before notifying the listener.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SkillInfo;
import com.zaltatro.android.userCenter.newest.UserCenterAbilityFragment;
import com.zaltatro.android.userCenter.newest.request.UserIdentityApi;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.ResponseBody;

import java.util.Iterator;

import org.json.JSONObject;

import c.Call;
import c.Callback;
import c.Response;
import rx.functions.Action1;

/**
 * @Description: 才艺Holder
 */
public class SingerAbilityDelegate extends SingerBasePresenter {
    /**
     * Keys that count towards the total; a key missing from this list is ignored even when its
     * enable flag is 1.
     */
    private static final String[] ABILITY_IDS = {"1", "2", "4", "32", "64", "128", "256", "512", "1024", "8192", "16384"};
    /**
     * Shared by both click listeners and passed to reportItemClick, so clicks are reported against
     * this header.
     */
    private EqTitleItem section;
    private SkillInfo abilityItem;

    public SingerAbilityDelegate(DelegateFragment fragment) {
        super(fragment);
        setPageType(4);
        section = new EqTitleItem();
        section.setTitle("酷狗超人");
        abilityItem = new SkillInfo();
        abilityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // click collection must not break the click
                }
                // Both listeners open the same page, but the item click calls reportItemClick with
                // an empty string and the "more" click calls it with true.
                openUserCenterAbility();
                reportItemClick(section, "");
            }
        });
        section.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // click collection must not break the click
                }
                openUserCenterAbility();
                reportItemClick(section, true);
            }
        });
    }

    /**
     * Needs an exact string match, so "64" counts and "064" does not; null or empty input returns
     * false before equals is ever called.
     */
    private static boolean isKnownAbility(String abilityEn) {
        if (StringUtils.isEmpty(abilityEn)) {
            return false;
        }
        for (String id : ABILITY_IDS) {
            if (abilityEn.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void loadAbilities(final Action1 action) {
        // Nothing is added to the list until this response arrives, so the block stays hidden
        // while the request is in flight.
        UserIdentityApi.fetchUserIdentity(getUserId()).enqueue(new c.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Starts at zero, so a parse error, a status other than 1 or a missing "data" or
                // "detail" object still shows the block, with a count of 0.
                int abilityGot = 0;
                try {
                    // Any exception from reading or parsing the body goes to the catch below, and
                    // the count keeps whatever was tallied before the failure.
                    String content = new String(response.body().bytes());
                    JSONObject rootJson = new JSONObject(content);
                    int errCode = rootJson.optInt("status");
                    if (errCode == 1) {
                        JSONObject dataJson = rootJson.optJSONObject("data");
                        if (dataJson != null) {
                            JSONObject abilityJson = dataJson.optJSONObject("detail");
                            if (abilityJson != null) {
                                Iterator<String> keys = abilityJson.keys();
                                while (keys.hasNext()) {
                                    String abilityEn = keys.next();
                                    // Each key should map to an object holding an "enable" flag; a
                                    // key whose value is not an object is skipped.
                                    JSONObject singleAbilityJson = abilityJson.optJSONObject(abilityEn);
                                    if (singleAbilityJson != null) {
                                        int enable = singleAbilityJson.optInt("enable");
                                        if (enable == 1) {
                                            // For
                                            // {"64":{"enable":1},"3":{"enable":1},"2":{"enable":0}}
                                            // only "64" passes both checks, so abilityGot ends at
                                            // 1.
                                            if (isKnownAbility(abilityEn)) {
                                                abilityGot++;
                                            }
                                            // This test is separate from the count and fires at
                                            // most once per response, because JSON object keys are
                                            // unique. It runs before the items are added, and it
                                            // passes null.
                                            if ("64".equals(abilityEn) && action != null) {
                                                action.call(null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The header and the item always show the same number.
                section.setCount(abilityGot);
                abilityItem.setCount(abilityGot);
                // Removing before adding keeps a single copy of each when loadAbilities runs
                // again, and puts the header directly above the item at the end of the list.
                removeItem(section);
                removeItem(abilityItem);
                addItem(section);
                addItem(abilityItem);
                notifyListener();
            }

            // A failed request leaves the header, the item and their counts as they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * The bundle carries the user id, the user name and a flag set to true, so the opened page can
     * tell that it came from the singer detail page.
     */
    public void openUserCenterAbility() {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_userid", getUserId());
        bundle.putString("extra_name", getUserName());
        bundle.putBoolean("extra_singer_detail", true);
        fragment.startFragment(UserCenterAbilityFragment.class, bundle);
    }
}
