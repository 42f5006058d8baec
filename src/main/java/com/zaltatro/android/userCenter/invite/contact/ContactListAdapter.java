/*
 * Backs a phone-contact list view with a mutable list of contacts, where each contact may or may
 * not be linked to a registered user. The list is filtered in place: mode 1 drops every registered
 * user, and applyKtvOpusMap drops registered users whose opus status is 1. After a filter the
 * letter index and the unfollowed count are rebuilt. getView draws one of two row layouts: an
 * invite row for plain contacts or a follow row for registered users, plus section headers, remark
 * state and an optional opus link. Clicks go to a ContactItemListener, and the unfollowed count
 * reaches an OnUnfollowedCountListener through notifyUnfollowedCount or from getView when a header
 * is hidden.
 */
package com.zaltatro.android.userCenter.invite.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.KGCircularImageView;
import com.zaltatro.android.friend.remark.RemarkItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.invite.ContactItemListener;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rx.functions.Action1;

public class ContactListAdapter extends BaseAdapter {
    /**
     * Maps a section letter to the first list position under it; "#" is shared by followed
     * registered users. buildLetterIndex clears it and rebuilds it from the current list.
     */
    private HashMap<String, Integer> letterIndex = new HashMap();
    private Context context;
    private List<LocalContactEntity> contacts;

    private ContactItemListener listener;
    /**
     * Keyed by a registered user's id; this map is the adapter's own, refilled by applyKtvOpusMap
     * and read by getView to decide whether a row shows the opus link.
     */
    private HashMap<Long, KtvOpusMessage> ktvOpusMap = new HashMap();
    /**
     * A single pending remark; getView writes its text into the contact whose registered user id
     * matches remark.userId.
     */
    private RemarkItem remark;

    /**
     * Number of rows whose registered user is not yet followed, recomputed by
     * updateUnfollowedCount and reported to countListener.
     */
    private int unfollowedCount;

    private OnUnfollowedCountListener countListener;
    /**
     * When 1, setContacts and removeContacts strip every contact that has a registered user; the
     * default 0 keeps them.
     */
    private int mode = 0;

    /** Set after the KTV opus map is applied; cleared once the count listener is notified. */
    private boolean pendingUpdate = false;

    /**
     * The list is stored without copying, so every later removal also changes the caller's list;
     * the index and count are valid as soon as construction ends.
     */
    public ContactListAdapter(List<LocalContactEntity> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
        buildLetterIndex();
        updateUnfollowedCount();
    }

    public List<LocalContactEntity> getContacts() {
        return this.contacts;
    }

    /**
     * The new list replaces the old one by reference, and mode 1 filters it in place before the
     * index and count are rebuilt against what is left.
     */
    public void setContacts(List<LocalContactEntity> contacts, int mode) {
        this.contacts = contacts;
        this.mode = mode;
        if(this.mode == 1){
            for(int i = 0;i<this.contacts.size();i++){
                if(this.contacts.get(i).getKgUser() != null){
                    this.contacts.remove(i);
                    // Stepping back after a removal keeps the shifted element from being skipped:
                    // for [user A, user B, plain C], removing A at 0 moves B to 0, i returns to 0,
                    // B is removed, and C ends alone at 0.
                    i--;
                }
            }
        }
        buildLetterIndex();
        updateUnfollowedCount();
    }

    public int getMode(){
        return mode;
    }

    /**
     * Plain contacts are never counted, and neither are followed users; for [plain, unfollowed
     * user, followed user] the count is 1.
     */
    public void updateUnfollowedCount() {
        unfollowedCount = 0;
        if (CollectionUtils.isEmpty(contacts)) {
            return;
        }
        for (LocalContactEntity contact : contacts) {
            if (contact.getKgUser() != null && !contact.getKgUser().isFollowed()) {
                unfollowedCount++;
            }
        }
    }

    public void setContactListener(ContactItemListener listener) {
        this.listener = listener;
    }

    /**
     * The argument is copied into the stored map rather than kept, so null or empty simply clears
     * it; only a non-empty map triggers filtering.
     */
    public void applyKtvOpusMap(HashMap<Long, KtvOpusMessage> ktvOpusMap) {
        this.ktvOpusMap.clear();
        if (ktvOpusMap != null && !ktvOpusMap.isEmpty()) {
            this.ktvOpusMap.putAll(ktvOpusMap);            
        }

        if(!this.ktvOpusMap.isEmpty()){
        	KtvOpusMessage opusMessage;
        	ContactRegisterUserEntity u;
        	for(int i = 0;i<this.contacts.size();i++){
        		u = this.contacts.get(i).getKgUser();
        		if(u != null){
        			opusMessage = this.ktvOpusMap.get(u.getKgId());
	        		// A status of 1 removes the row entirely; any other status keeps it and later
	        		// shows the opus link.
	        		if(opusMessage != null && opusMessage.getStatus() == 1){
	        			this.contacts.remove(i);
	        			i--;
	        		}
        		}
        	}
        }
        buildLetterIndex();
        updateUnfollowedCount();
        // Set after index and count are rebuilt, so rows rendered from now on take the header
        // branch in getView until the count listener is notified.
        pendingUpdate = true;
    }

    /**
     * The mode is stored only when the list is non-empty, and empty or null ids return right after
     * that with nothing removed.
     */
    public void removeContacts(int mode, HashSet<Long> ids) {
        if (this.contacts == null || this.contacts.isEmpty()) {
            return;
        }
        this.mode = mode;
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.contacts.size(); i++) {
            ContactRegisterUserEntity u = this.contacts.get(i).getKgUser();
            // In mode 1 every registered user goes regardless of ids; otherwise only registered
            // users whose id is in ids. Plain contacts are always kept.
            if (u != null && this.mode == 1) {
                this.contacts.remove(i);
            } else if (u != null && ids.contains(u.getKgId())) {
                this.contacts.remove(i);
            } else {
                continue;
            }
            // Reached only after one of the two removals, since the else branch continues first;
            // it re-examines the element that shifted into index i.
            i--;
        }
    }

    // Records the first position of each letter section; followed users share the "#" section.
    private void buildLetterIndex() {
        this.letterIndex.clear();
        if (this.contacts != null && !this.contacts.isEmpty()) {
            for (int i = 0; i < this.contacts.size(); i++) {
                // Plain contacts are keyed by their own letter and unfollowed registered users are
                // not indexed at all; [plain "A" at 0, plain "A" at 1, followed user at 2, plain
                // "B" at 3] gives {A:0, #:2, B:3}.
                LocalContactEntity contact = this.contacts.get(i);
                if (contact.getKgUser() == null) {
                    if (this.letterIndex.get(contact.getLetter()) == null) {
                        this.letterIndex.put(contact.getLetter(), Integer.valueOf(i));
                    }
                } else if (contact.getKgUser().isFollowed() && this.letterIndex.get("#") == null) {
                    this.letterIndex.put("#", Integer.valueOf(i));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.contacts == null ? 0 : this.contacts.size();
    }

    public LocalContactEntity getContactAt(int index) {
        // A null list yields null, while an index outside the list throws from List.get.
        return this.contacts == null ? null : this.contacts.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getContactAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever rows are removed.
        return (long) position;
    }

    /**
     * pendingUpdate is cleared only when a listener is registered, so without one the header
     * branch in getView keeps applying.
     */
    public void notifyUnfollowedCount() {
        if (countListener != null) {
            pendingUpdate = false;
            countListener.onUnfollowedCountChanged(unfollowedCount);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LocalContactEntity contact = getContactAt(position);
        View view = convertView;
        // A recycled view keeps the state of whatever contact it last showed, so every visibility,
        // text and layout parameter below is set on both branches.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.a0d, parent, false);
        }
        KGCircularImageView headImg = (KGCircularImageView) ViewHolderUtils.findView(view, R.id.b3x);
        ImageView img = (ImageView) ViewHolderUtils.findView(view, R.id.b9y);
        TextView remark = (TextView) ViewHolderUtils.findView(view, R.id.bm3);
        View invitesfront = ViewHolderUtils.findView(view, R.id.c5j);
        TextView name = (TextView) ViewHolderUtils.findView(view, R.id.dvo);
        TextView content = (TextView) ViewHolderUtils.findView(view, R.id.dvu);
        LinearLayout tab = (LinearLayout) ViewHolderUtils.findView(view, R.id.c32);
        SkinSelectorTextView tvTab = (SkinSelectorTextView) ViewHolderUtils.findView(view, R.id.l_);
        TextView letterTv = (TextView) ViewHolderUtils.findView(view, R.id.dvs);
        View dividerLine = ViewHolderUtils.findView(view, R.id.e_6);
        View divider = ViewHolderUtils.findView(view, R.id.e9v);
        View arrowRight = ViewHolderUtils.findView(view, R.id.dvn);
        View contactInfoRl = ViewHolderUtils.findView(view, R.id.d67);
        View tabTr = ViewHolderUtils.findView(view, R.id.c31);
        View followed = ViewHolderUtils.findView(view, R.id.gbi);
        ViewHolderUtils.findView(view, R.id.e0h);
        TextView remarkhint = (TextView) ViewHolderUtils.findView(view, R.id.bpb);
        Button cancelRemark = (Button) ViewHolderUtils.findView(view, R.id.b1v);
        View ktvLayout = ViewHolderUtils.findView(view, R.id.c33);
        TextView ktvTv = (TextView) ViewHolderUtils.findView(view, R.id.dvr);
        cancelRemark.setBackgroundDrawable(SkinDrawableFactory.getCommonStrokeDrawable(this.context));
        // The followed marker starts hidden; the registered branch, the remark block and the final
        // flagged check decide whether it shows again.
        followed.setVisibility(View.GONE);
        followed.setBackgroundDrawable(SkinDrawableFactory.createStateStrokeDrawable(this.context, SkinColorType.BASIC_WIDGET_DISABLE, false));
        // -2 is WRAP_CONTENT; rule 0 is LEFT_OF and rule 1 is RIGHT_OF, placing the tab between
        // the avatar and the view on its right.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-2, -2);
        rl.addRule(0, R.id.abr);
        rl.addRule(1, R.id.b3x);
        rl.rightMargin = DisplayUtils.dpToPx(this.context, 15.0f);
        // -1 is MATCH_PARENT, giving a full-width divider 0.5dp tall whose left margin each branch
        // then sets.
        LinearLayout.LayoutParams divider_lp = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 0.5f));
        // Plain contact: no avatar, the contact name goes in the content view, and the tab is an
        // invite button vertically centred at the parent's left (rules 15 and 9), in a fixed 55dp
        // row whose divider is inset 12dp.
        if (contact.getKgUser() == null) {
            headImg.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tvTab.setCurrType(4);
            tab.setBackgroundDrawable(SkinDrawableFactory.getCommonStrokeDrawable(this.context));
            content.setText(contact.getContactName());

            rl.addRule(15);
            rl.addRule(9);
            tabTr.setLayoutParams(rl);

            img.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
            contactInfoRl.setLayoutParams(new RelativeLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 55.0f)));
            divider_lp.leftMargin = DisplayUtils.dpToPx(this.context, 12.0f);
            dividerLine.setLayoutParams(divider_lp);
        } else {
            // Registered user: the avatar loads through Glide with a placeholder, the contact name
            // and nickname fill two lines, the tab sits 10dp from the top and the divider is inset
            // 57dp to clear the avatar.
            headImg.setVisibility(View.VISIBLE);
            ContactRegisterUserEntity kgUser = contact.getKgUser();
            Glide.with(this.context).load(kgUser.getKgAvatar())
                    .placeholder(R.drawable.e72).into(headImg);

            name.setText(contact.getContactName());

            content.setVisibility(View.VISIBLE);
            content.setText(kgUser.getKgNickName());

            rl.topMargin = DisplayUtils.dpToPx(this.context, 10.0f);
            tabTr.setLayoutParams(rl);
            // A followed user shows the followed marker instead of the tab; an unfollowed one gets
            // a filled tab as the follow button.
            if (kgUser.isFollowed()) {
                tab.setVisibility(View.GONE);
                followed.setVisibility(View.VISIBLE);
            } else {
                tab.setVisibility(View.VISIBLE);
                followed.setVisibility(View.GONE);
                tvTab.setCurrType(0);
                Drawable mTouchBgDrawable = SkinDrawableFactory
                        .createSkinFillDrawable(this.context, SkinColorType.COMMON_WIDGET);
                tab.setBackgroundDrawable(mTouchBgDrawable);
            }
            arrowRight.setVisibility(View.VISIBLE);
            contactInfoRl.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
            divider_lp.leftMargin = DisplayUtils.dpToPx(this.context, 57.0f);
            dividerLine.setLayoutParams(divider_lp);
        }
        // Zeros clear any trailing icon left by a recycled row; only registered users flagged as
        // new get the icon.
        if (contact.getKgUser() == null || !contact.getKgUser().isNewContact()) {
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ehf, 0);
        }

        // Headers show for the first contact of a section, or for every row while pendingUpdate is
        // set.
        if (contact.isFirst() || this.pendingUpdate) {
            letterTv.setVisibility(View.VISIBLE);
            letterTv.setLayoutParams(new RelativeLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 25.0f)));
            letterTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            if (contact.getKgUser() == null) {
                letterTv.setText(contact.getLetter());
            } else if (!contact.getKgUser().isFlagged() && contact.getKgUser().isFollowed()) {
                letterTv.setText("已关注的联系人");
            } else {
                letterTv.setVisibility(View.GONE);
                if (this.countListener != null) {
                    this.pendingUpdate = false;
                    this.countListener.onUnfollowedCountChanged(this.unfollowedCount);
                }
            }
            dividerLine.setVisibility(View.GONE);
        } else {
            letterTv.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
        }
        // Only the final row shows the bottom divider.
        if (position == getCount() - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // Plain contacts never look up an opus; the null checks on ktvLayout let the row still
        // render if the layout has no such view.
        final KtvOpusMessage opusMessage = contact.getKgUser() == null ? null : this.ktvOpusMap.get(Long.valueOf(contact.getKgUser().getKgId()));
        if (opusMessage != null) {
            if (ktvLayout != null) {
                ktvLayout.setVisibility(View.VISIBLE);
                int gender = opusMessage.getSex();
                CharSequence[] parts = new CharSequence[5];
                parts[0] = "听听";
                // A sex value of 1 picks one pronoun and any other value picks the other.
                parts[1] = gender == 1 ? "他" : "她";
                parts[2] = "唱的";
                parts[3] = "《";
                parts[4] = opusMessage.getOpusName() + "》";
                ktvTv.setText(TextUtils.concat(parts));
                ktvLayout.setOnClickListener(new View.OnClickListener() {
                    public void performClick(View v) {
                        EventTracker.trackEvent(ContactListAdapter.this.context, "ktv_phonecontact_listen");
                        ContactListAdapter.this.playKtvOpus(opusMessage);
                    }

                    @Override
                    public void onClick(View v) {
                        // The tracking call is wrapped so a failure there can never stop the click
                        // from reaching performClick.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        performClick(v);
                    }
                });
            }
        } else if (ktvLayout != null) {
            ktvLayout.setVisibility(View.GONE);
        }
        tab.setOnClickListener(new View.OnClickListener() {
            public void performClick(View v) {
                // With no listener set the click does nothing; a plain contact is invited, an
                // unfollowed registered user goes to onInviteCancelled plus a follow statistics
                // report, and a followed user does nothing.
                if (ContactListAdapter.this.listener != null) {
                    if (contact.getKgUser() == null) {
                        ContactListAdapter.this.listener.onInviteClicked(contact);
                    } else if (!contact.getKgUser().isFollowed()) {
                        ContactListAdapter.this.listener.onInviteCancelled(contact);
                        EasyTraceTask exposureItem = new EasyTraceTask(ContactListAdapter.this.context, EasyTraceKeys.CONTACT_LIST_FOLLOW);
                        exposureItem.setFo("5").setSvar1("1");
                        if (exposureItem.getmItem() != null) {
                            exposureItem.getmItem().setSource("手机联系人");
                        }
                        StatisticsReporter.report(exposureItem);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {

                }
                performClick(view);
            }
        });
        invitesfront.setOnClickListener(new View.OnClickListener() {
            public void performClick(View v) {
                if (ContactListAdapter.this.listener != null) {
                    // Forwards the contact with status code 6 to the listener.
                    ContactListAdapter.this.listener.onContactStatusChanged(contact, 6);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {

                }
                performClick(view);
            }
        });
        cancelRemark.setOnClickListener(new View.OnClickListener() {
            public void performClick(View v) {
                if (ContactListAdapter.this.listener != null) {
                    // The remark cancel button forwards the contact through onContactClicked.
                    ContactListAdapter.this.listener.onContactClicked(contact);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {

                }
                performClick(view);
            }
        });
        // The remark text is written into the entity itself, so it stays on that contact in later
        // getView calls even after the row is recycled.
        if (this.remark != null && contact.getKgUser() != null && this.remark.userId == contact.getKgUser().getKgId()) {
            contact.setExtraInfo(this.remark.remark);
        }
        // With no extra info the name line returns for registered users only, and the remark
        // widgets and the followed marker are hidden, overriding the marker shown earlier for
        // followed users.
        if (TextUtils.isEmpty(contact.getExtraInfo())) {
            if (contact.getKgUser() != null) {
                img.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
            }
            remarkhint.setVisibility(View.GONE);
            cancelRemark.setVisibility(View.GONE);
            remark.setVisibility(View.GONE);
            followed.setVisibility(View.GONE);
        } else {
            // With extra info the remark replaces the name line, and the hint, cancel button and
            // followed marker appear.
            img.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            remark.setVisibility(View.VISIBLE);
            remark.setText(contact.getExtraInfo());
            remarkhint.setVisibility(View.VISIBLE);
            cancelRemark.setVisibility(View.VISIBLE);
            followed.setVisibility(View.VISIBLE);
            remarkhint.setText("已将\"" + contact.getExtraInfo() + "\"设为备注名");
        }
        // Runs last so a flagged, followed user always ends with the tab hidden and the marker
        // shown, whatever the remark block set.
        if (contact.getKgUser() != null && contact.getKgUser().isFlagged() && contact.getKgUser().isFollowed()) {
            tab.setVisibility(View.GONE);
            followed.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Returns -1 when the letter has no section, for example a letter that only unfollowed
     * registered users would fall under.
     */
    public int getLetterPosition(String letter) {
        if (this.letterIndex != null) {
            if (this.letterIndex.containsKey(letter)) {
                return this.letterIndex.get(letter).intValue();
            }
        }
        return -1;
    }

    /**
     * The fragment is opened only once the KTV module is delivered by observeModule; the bundle
     * carries the opus id, owner id, name and hash with source type 10, and errors go to
     * EmptyCallback.
     */
    private void playKtvOpus(final KtvOpusMessage opusMessage) {
        KtvModuleManager.observeModule("ContactListAdapter.java#startKtvPlayOpusFragment").subscribe(
                new Action1() {
                    @Override
                    public void call(Object obj) {
                        startPlayOpusFragment((KtvDialogFactory) obj);
                    }

                    public void startPlayOpusFragment(KtvDialogFactory module) {
                        Bundle argument = new Bundle();
                        argument.putLong("PLAY_OPUS_ID_KEY", opusMessage.getOpusId());
                        argument.putLong("PLAY_OWNER_ID_KEY", opusMessage.getPlayerId());
                        argument.putString("PLAY_OPUS_NAME_KEY", opusMessage.getOpusName());
                        argument.putString("PLAY_OPUS_HASH_KEY", opusMessage.getOpusHash());
                        argument.putInt("PLAY_OPUS_FROM_TYPE", 10);
                        module.getKtvTarget().startFragment("PlayOpusFragment", argument);
                    }
                }, new EmptyCallback());
    }

    public void setRemark(RemarkItem remark) {
        this.remark = remark;
    }

    public void setCountListener(OnUnfollowedCountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Receives the unfollowed count whenever the adapter reports it.
     */
    public interface OnUnfollowedCountListener {
        void onUnfollowedCountChanged(int i);
    }
}
