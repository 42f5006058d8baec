package com.zaltatro.android.userCenter.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.friend.remark.RemarkItem;
import com.zaltatro.android.msgcenter.helper.MsgAvatarUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.useraccount.entity.SvipExtInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGAuthImageView;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds room users, and the cached entities made from them, into reusable list rows, including
 * search highlighting and contact names.
 */
public class BaseUserListAdapter<T> extends BaseAdapter {
    private List<ContactRegisterUserEntity> contactUsers;
    private List<Long> contactUserIds;
    public Context context;
    private final String idLabelPrefix = "星听号:";
    private final String idLabel = "星听号";
    public View.OnClickListener clickListener;
    private String keyword;
    private boolean searching;
    public RemarkItem remarkTarget;
    private boolean showRank;

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String str) {
        this.keyword = str;
    }

    public boolean isSearching() {
        return this.searching;
    }

    public void setSearching(boolean z) {
        this.searching = z;
    }

    /**
     * Highlighting needs both search mode and a non-empty keyword. A null or "" keyword turns it
     * off even while searching.
     */
    protected boolean shouldHighlight() {
        return this.searching && !TextUtils.isEmpty(getKeyword());
    }

    public BaseUserListAdapter() {
        this.searching = false;
    }

    public void setRemarkTarget(RemarkItem remarkItem) {
        this.remarkTarget = remarkItem;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void setShowRank(boolean z) {
        this.showRank = z;
    }

    /**
     * The list is kept as given. contactUserIds is rebuilt only when the list is non-null and
     * non-empty.
     */
    public void setItems(List<ContactRegisterUserEntity> list) {
        this.contactUsers = list;
        if (this.contactUsers != null && list.size() > 0) {
            this.contactUserIds = new ArrayList();
            for (ContactRegisterUserEntity contactRegisterUserEntity : this.contactUsers) {
                this.contactUserIds.add(Long.valueOf(contactRegisterUserEntity.getKgId()));
            }
        }
    }

    /**
     * Does a linear scan and returns the first matching contact's name. It returns "" when no list
     * is set, the list is empty or no id matches. Callers treat "" as "not a contact".
     */
    public String getNameById(long j) {
        List<ContactRegisterUserEntity> list = this.contactUsers;
        if (list != null && list.size() != 0) {
            for (ContactRegisterUserEntity contactRegisterUserEntity : this.contactUsers) {
                if (contactRegisterUserEntity.getKgId() == j) {
                    return contactRegisterUserEntity.getContactName();
                }
            }
        }
        return "";
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return 0;
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        return view;
    }

    public void bindUser(Fragment fragment, ViewHolder viewHolder, RoomUser roomUser) {
        String avatarUrl = MsgAvatarUtils.getAvatarUrl(roomUser.getAvatarUrl());
        // The placeholder matches the holder's default avatar drawable.
        com.bumptech.glide.Glide.with(fragment).load(avatarUrl).placeholder(R.drawable.e72).crossFade().into(viewHolder.avatarImage);
        viewHolder.updateSex(roomUser.getCount());
        viewHolder.bindLevelBadge(roomUser.getGuardLevel(), roomUser.getMessageType(), roomUser.getUnreadCount(), roomUser);
        // The arrow starts hidden here. bindUserStatus shows it only for users who match a
        // contact.
        viewHolder.arrowIcon.setVisibility(View.GONE);
        RemarkItem remarkItem = this.remarkTarget;
        // A pending remarkTarget is applied once: the remark is written into the user model and
        // the target is cleared. Only the first bound row whose id matches gets it, and later
        // rebinds read the remark from the model.
        if (!TextUtils.isEmpty(roomUser.getRemark()) || (remarkItem != null && roomUser.getUserIdNum() == remarkItem.userId)) {
            if (remarkItem != null && roomUser.getUserIdNum() == remarkItem.userId) {
                roomUser.setRemark(remarkItem.remark);
                this.remarkTarget = null;
            }
            // The remark can still be empty here when the pending target carried an empty remark.
            // The row then falls back to the nickname layout.
            if (!TextUtils.isEmpty(roomUser.getRemark())) {
                viewHolder.nameText.setText(roomUser.getRemark());
                viewHolder.aliasText.setText("(" + roomUser.getNickName() + ")");
                viewHolder.aliasText.setVisibility(View.VISIBLE);
                if (shouldHighlight()) {
                    if (!TextUtils.isEmpty(roomUser.getHighlightedName())) {
                        // The highlighted name is appended to a SpannableStringBuilder because
                        // concatenating it with "(" + ... would turn it into a plain String and
                        // drop its highlight spans.
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append('(');
                        spannableStringBuilder.append(roomUser.getHighlightedName());
                        spannableStringBuilder.append(')');
                        viewHolder.aliasText.setText(spannableStringBuilder);
                    } else {
                        viewHolder.aliasText.setText("(" + roomUser.getNickName() + ")");
                    }
                    // While highlighting, the main line shows the alias when there is one. The
                    // remark moves back only when the alias is empty, and the highlighted nickname
                    // stays in brackets.
                    if (!TextUtils.isEmpty(roomUser.getAlias())) {
                        viewHolder.nameText.setText(roomUser.getAlias());
                    } else {
                        viewHolder.nameText.setText(roomUser.getRemark());
                    }
                } else {
                    viewHolder.nameText.setText(roomUser.getRemark());
                    viewHolder.aliasText.setText("(" + roomUser.getNickName() + ")");
                }
            } else {
                viewHolder.nameText.setText(roomUser.getNickName());
                viewHolder.aliasText.setVisibility(View.GONE);
                if (shouldHighlight()) {
                    if (!TextUtils.isEmpty(roomUser.getHighlightedName())) {
                        viewHolder.nameText.setText(roomUser.getHighlightedName());
                    } else {
                        viewHolder.nameText.setText(roomUser.getNickName());
                    }
                } else {
                    viewHolder.nameText.setText(roomUser.getNickName());
                }
            }
        } else {
            viewHolder.nameText.setText(roomUser.getNickName());
            viewHolder.aliasText.setVisibility(View.GONE);
            if (shouldHighlight()) {
                if (!TextUtils.isEmpty(roomUser.getHighlightedName())) {
                    viewHolder.nameText.setText(roomUser.getHighlightedName());
                } else {
                    viewHolder.nameText.setText(roomUser.getNickName());
                }
            } else {
                viewHolder.nameText.setText(roomUser.getNickName());
            }
        }
    }

    // Shows the badges, labels and contact name that belong to the user's roles.
    public void bindUserStatus(ViewHolder viewHolder, RoomUser roomUser, StarVipApi.StarVipResult starVipResult) {
        int i;
        int i2;
        String nameById = getNameById(roomUser.getUserIdNum());
        boolean z = roomUser.getRoomRole() == 1;
        // The star flag needs both isStar and a positive star id, or the manager flag alone. With
        // a null starVipResult only the manager flag counts.
        boolean z2 = (starVipResult != null && starVipResult.isStar(roomUser.getUserIdNum()) && starVipResult.getStarId(roomUser.getUserId()) > 0) || roomUser.isManager();
        boolean z3 = (starVipResult != null && starVipResult.isCertifiedMusician(roomUser.getUserIdNum())) || roomUser.isVisible();
        boolean z4 = starVipResult != null && roomUser.hasFlags();
        boolean z5 = (starVipResult != null && starVipResult.isActor(roomUser.getUserIdNum())) || roomUser.getRanking() == 1;
        // The listen-count flag is set only for users with neither the star nor the musician flag
        // and a listen count of at least 1.
        boolean z6 = !z2 && !z3 && roomUser.getListenCount() > 0;
        // The rank row is shown only for position index 1, and only when setShowRank(true) was
        // called.
        boolean z7 = roomUser.getPositionIndex() == 1 && this.showRank;
        boolean z8 = roomUser.isInvitable() && roomUser.hasVipPrivilege();
        boolean hasFlagOne = roomUser.hasFlagOne();
        // A room role of 1 gets the fixed host label. Its VIP tag shows only with the actor, star
        // or musician flag or a muted state.
        if (z) {
            View view = viewHolder.vipTag;
            if (!z5 && !z2 && !z3 && !roomUser.isMuted()) {
                i = 8;
            } else {
                i = 0;
            }
            view.setVisibility(i);
            viewHolder.typeLabelText.setVisibility(View.VISIBLE);
            viewHolder.typeLabelText.setText("星听主播");
            // The new badge shows only when the song count is exactly 1.
            if (roomUser.getSongCount() == 1) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newBadge.setVisibility(View.GONE);
            }
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
            viewHolder.vipTag.setVisibility(View.GONE);
            viewHolder.typeLabelText.setVisibility(View.GONE);
            viewHolder.typeLabelText.setText("");
        }
        // extraRow and extraText are looked up by id and may be null in layouts without them, so
        // both are checked before use.
        if (viewHolder.extraRow != null && viewHolder.extraText != null) {
            if (z7) {
                View extraRow = viewHolder.extraRow;
                if (z2 || z3 || roomUser.isMuted() || z) {
                    i2 = 0;
                } else {
                    i2 = 8;
                }
                extraRow.setVisibility(i2);
                viewHolder.extraText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.extraRow.setVisibility(View.GONE);
                viewHolder.extraText.setVisibility(View.GONE);
            }
        }
        // Order matters. A non-empty remark name wins over every fixed label. After that comes
        // manager plus musician, then manager alone, then musician alone, then the actor flag.
        // Rows with none of the star, musician or actor flags never show a signature.
        if (!z2 && !z3 && !z5) {
            viewHolder.signatureText.setText("");
            viewHolder.signatureText.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(roomUser.getRemarkName())) {
            viewHolder.signatureText.setText(roomUser.getRemarkName());
            viewHolder.signatureText.setVisibility(View.VISIBLE);
        } else if (starVipResult != null && roomUser.isManager() && starVipResult.isCertifiedMusician(roomUser.getUserIdNum())) {
            viewHolder.signatureText.setText("云帆音乐人");
            viewHolder.signatureText.setVisibility(View.VISIBLE);
        } else if (starVipResult != null && roomUser.isManager() && !starVipResult.isCertifiedMusician(roomUser.getUserIdNum())) {
            viewHolder.signatureText.setText("星听音乐人");
            viewHolder.signatureText.setVisibility(View.VISIBLE);
        } else if (starVipResult != null && !roomUser.isManager() && starVipResult.isCertifiedMusician(roomUser.getUserIdNum())) {
            viewHolder.signatureText.setText("云帆音乐人");
            viewHolder.signatureText.setVisibility(View.VISIBLE);
        } else if (z5) {
            viewHolder.signatureText.setText("入驻艺人");
            viewHolder.signatureText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.signatureText.setText("");
            viewHolder.signatureText.setVisibility(View.GONE);
        }
        viewHolder.badgeText.setVisibility(z8 ? 0 : 8);
        // When the VIP tag applies it takes the tag slot and hides the signature set just above.
        // So this step must come after the signature chain.
        if (z8) {
            viewHolder.tagDivider.setVisibility(View.GONE);
            viewHolder.tagText.setVisibility(View.VISIBLE);
            viewHolder.tagText.setText(roomUser.getVip().getOpenId());
            viewHolder.signatureText.setVisibility(View.GONE);
        } else if (!roomUser.isMuted() && !hasFlagOne) {
            viewHolder.tagDivider.setVisibility(View.GONE);
            viewHolder.tagText.setText("");
            viewHolder.tagText.setVisibility(View.GONE);
            viewHolder.tagText.setPadding(0, 0, 0, 0);
        } else {
            // The divider shows only for a muted user who also has the star, musician or actor
            // flag. In every other case it stays hidden.
            viewHolder.tagDivider.setVisibility((!roomUser.isMuted() || (!z2 && !z3 && !z5)) ? 8 : 0);
            viewHolder.tagText.setVisibility(View.VISIBLE);
            if (!z5 && !z && !z2 && !z3 && !TextUtils.isEmpty(roomUser.getRemarkName())) {
                // The "星听号:" prefix is dropped when hasFlagOne is set, so the remark name then
                // shows on its own.
                viewHolder.tagText.setText((hasFlagOne ? "" : "星听号:") + roomUser.getRemarkName());
                viewHolder.signatureText.setVisibility(View.GONE);
            } else if (!hasFlagOne) {
                viewHolder.tagText.setText("星听号");
            } else {
                viewHolder.tagDivider.setVisibility(View.GONE);
                viewHolder.tagText.setText("");
                viewHolder.tagText.setVisibility(View.GONE);
            }
            viewHolder.tagText.setPadding(0, 0, 0, 0);
        }
        // The action row stays visible if any of the role flags, a muted state, a matching contact
        // name, the rank row or hasFlagOne applies. Otherwise it collapses.
        viewHolder.actionRow.setVisibility((z2 || z || z3 || z5 || roomUser.isMuted() || !TextUtils.isEmpty(nameById) || z7 || hasFlagOne) ? 0 : 8);
        // The third auth argument is true when either the flags check or hasFlagOne holds.
        bindFlags(viewHolder, roomUser, z2, z3, z4 || hasFlagOne, z6, z5);
        // A matching contact name reveals the status row, the arrow and the name itself. The early
        // return skips the reset below.
        if (!TextUtils.isEmpty(nameById)) {
            viewHolder.statusRow.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.remarkText.setText(nameById);
            viewHolder.remarkText.setVisibility(View.VISIBLE);
            return;
        }
        viewHolder.statusRow.setVisibility(View.GONE);
        viewHolder.arrowIcon.setVisibility(View.GONE);
        viewHolder.remarkText.setText("");
        viewHolder.remarkText.setVisibility(View.GONE);
    }

    /**
     * The argument order follows applyAuth. The fourth auth flag is always false.
     */
    public void bindFlags(ViewHolder viewHolder, RoomUser roomUser, boolean z, boolean z2, boolean z3, boolean z4, boolean z5) {
        viewHolder.authIcon.applyAuth(z, z2, z3, false, z4, z5);
    }

    /**
     * The fields are read the way toDbEntity stored them. title holds the avatar URL,
     * downloadCount the value for updateSex, and offsetZ, offsetY and offsetX the three badge
     * arguments.
     */
    public void bindCachedUser(Fragment fragment, ViewHolder viewHolder, DynamicItem dynamicItem) {
        String avatarUrl = MsgAvatarUtils.getAvatarUrl(dynamicItem.getTitle());
        com.bumptech.glide.Glide.with(fragment).load(avatarUrl).placeholder(R.drawable.e72).crossFade().into(viewHolder.avatarImage);
        viewHolder.updateSex(dynamicItem.getDownloadCount());
        viewHolder.bindLevelBadge(dynamicItem.getOffsetZ(), dynamicItem.getOffsetY(), dynamicItem.getOffsetX(), dynamicItem);
        viewHolder.arrowIcon.setVisibility(View.GONE);
        RemarkItem remarkItem = this.remarkTarget;
        // This block mirrors bindUser. Here the owner id plays the user id, the default title
        // plays the nickname and the highlighted title plays the highlighted name.
        if (!TextUtils.isEmpty(dynamicItem.getRemark()) || (remarkItem != null && dynamicItem.getOwnerId() == remarkItem.userId)) {
            if (remarkItem != null && dynamicItem.getOwnerId() == remarkItem.userId) {
                dynamicItem.setRemark(remarkItem.remark);
                this.remarkTarget = null;
            }
            if (!TextUtils.isEmpty(dynamicItem.getRemark())) {
                viewHolder.nameText.setText(dynamicItem.getRemark());
                viewHolder.aliasText.setText("(" + dynamicItem.getDefaultTitle() + ")");
                viewHolder.aliasText.setVisibility(View.VISIBLE);
                if (shouldHighlight()) {
                    if (!TextUtils.isEmpty(dynamicItem.getHighlightedTitle())) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append('(');
                        spannableStringBuilder.append(dynamicItem.getHighlightedTitle());
                        spannableStringBuilder.append(')');
                        viewHolder.aliasText.setText(spannableStringBuilder);
                    } else {
                        viewHolder.aliasText.setText("(" + dynamicItem.getDefaultTitle() + ")");
                    }
                    if (!TextUtils.isEmpty(dynamicItem.getAlias())) {
                        viewHolder.nameText.setText(dynamicItem.getAlias());
                    } else {
                        viewHolder.nameText.setText(dynamicItem.getRemark());
                    }
                } else {
                    viewHolder.nameText.setText(dynamicItem.getRemark());
                    viewHolder.aliasText.setText("(" + dynamicItem.getDefaultTitle() + ")");
                }
            } else {
                viewHolder.nameText.setText(dynamicItem.getDefaultTitle());
                viewHolder.aliasText.setVisibility(View.GONE);
                if (shouldHighlight()) {
                    if (!TextUtils.isEmpty(dynamicItem.getHighlightedTitle())) {
                        viewHolder.nameText.setText(dynamicItem.getHighlightedTitle());
                    } else {
                        viewHolder.nameText.setText(dynamicItem.getDefaultTitle());
                    }
                } else {
                    viewHolder.nameText.setText(dynamicItem.getDefaultTitle());
                }
            }
        } else {
            viewHolder.nameText.setText(dynamicItem.getDefaultTitle());
            viewHolder.aliasText.setVisibility(View.GONE);
            if (shouldHighlight()) {
                if (!TextUtils.isEmpty(dynamicItem.getHighlightedTitle())) {
                    viewHolder.nameText.setText(dynamicItem.getHighlightedTitle());
                } else {
                    viewHolder.nameText.setText(dynamicItem.getDefaultTitle());
                }
            } else {
                viewHolder.nameText.setText(dynamicItem.getDefaultTitle());
            }
        }
    }

    public void bindCachedStatus(ViewHolder viewHolder, DynamicItem dynamicItem, StarVipApi.StarVipResult starVipResult) {
        // Passes no source user, so VIP data is never copied into the converted user.
        bindUserStatus(viewHolder, toUserModel(dynamicItem, null), starVipResult);
    }

    /**
     * Same as bindCachedStatus, except that VIP data comes from the given user when that user is
     * invitable.
     */
    public void bindCachedStatusWithUser(ViewHolder viewHolder, DynamicItem dynamicItem, StarVipApi.StarVipResult starVipResult, RoomUser roomUser) {
        bindUserStatus(viewHolder, toUserModel(dynamicItem, roomUser), starVipResult);
    }

    // Copies the user's fields into a new cached entity.
    public DynamicItem toDbEntity(RoomUser roomUser) {
        DynamicItem dynamicItem = new DynamicItem();
        dynamicItem.setCreateTime(roomUser.getLastActiveTime());
        dynamicItem.setTitle(roomUser.getAvatarUrl());
        dynamicItem.setRank(roomUser.getGender());
        dynamicItem.setViewCount(roomUser.getFollowStatus());
        dynamicItem.setDownloadCount(roomUser.getCount());
        dynamicItem.setLikeCount(roomUser.getRoomRole());
        dynamicItem.setReplyCount(roomUser.getFansCount());
        dynamicItem.setLink(roomUser.getSortKey());
        dynamicItem.setComment(roomUser.getSignature());
        dynamicItem.setFavoriteCount(roomUser.getFollowerCount());
        dynamicItem.setShareCount(roomUser.getSongCount());
        dynamicItem.setAuthor(roomUser.getNickName());
        dynamicItem.setOwnerId(roomUser.getUserIdNum());
        dynamicItem.setSourceType(roomUser.getLevel());
        dynamicItem.setCover(roomUser.getDefaultSubtitle());
        dynamicItem.setThumbnail(roomUser.getDefaultHint());
        // A freshly cached entity always starts unchecked.
        dynamicItem.setChecked(false);
        dynamicItem.setWeight(roomUser.getListenCount());
        dynamicItem.setRemark(roomUser.getRemark());
        dynamicItem.setShareCount(roomUser.getFollowerCount());
        dynamicItem.setFavoriteCount(roomUser.getSongCount());
        dynamicItem.setStatus(roomUser.getChatStatus());
        dynamicItem.setType(roomUser.getIdentity());
        dynamicItem.setOffsetX(roomUser.getUnreadCount());
        dynamicItem.setOffsetY(roomUser.getMessageType());
        dynamicItem.setOffsetZ(roomUser.getGuardLevel());
        dynamicItem.setSelectedIndex(roomUser.getPositionIndex());
        dynamicItem.setPosition(roomUser.getFlags());
        dynamicItem.setSortOrder(roomUser.getRanking());
        dynamicItem.setSvipLevel(roomUser.getSvipLevel());
        dynamicItem.setSvipScore(roomUser.getSvipScore());
        dynamicItem.setState(roomUser.getPlayCount());
        dynamicItem.setSingerId(roomUser.getSingerId());
        dynamicItem.setRecommend(roomUser.isRecommended());
        // The tag is set only for a non-empty remark name. Otherwise the new entity keeps its
        // default tag.
        if (!TextUtils.isEmpty(roomUser.getRemarkName())) {
            dynamicItem.setTag(roomUser.getRemarkName());
        }
        return dynamicItem;
    }

    // Builds a user from a cached entity; the VIP data is taken from the given user when it has it.
    public RoomUser toUserModel(DynamicItem dynamicItem, RoomUser roomUser) {
        RoomUser roomUser2 = new RoomUser();
        roomUser2.setLastActiveTime(dynamicItem.getCreateTime());
        roomUser2.setAvatarUrl(dynamicItem.getTitle());
        roomUser2.setGender(dynamicItem.getRank());
        roomUser2.setFollowStatus(dynamicItem.getViewCount());
        roomUser2.setCount(dynamicItem.getDownloadCount());
        roomUser2.setRoomRole(dynamicItem.getLikeCount());
        roomUser2.setFansCount(dynamicItem.getReplyCount());
        roomUser2.setSortKey(dynamicItem.getLink());
        roomUser2.setSignature(dynamicItem.getComment());
        roomUser2.setFollowerCount(dynamicItem.getShareCount());
        roomUser2.setSongCount(dynamicItem.getFavoriteCount());
        roomUser2.setUserName(dynamicItem.getDefaultTitle());
        roomUser2.setUserIdNum(dynamicItem.getOwnerId());
        roomUser2.setLevel(dynamicItem.getSourceType());
        roomUser2.setPinyin(dynamicItem.getDefaultSubtitle());
        roomUser2.setPinyinInitials(dynamicItem.getDefaultHint());
        roomUser2.setRemark(dynamicItem.getRemark());
        roomUser2.setChatStatus(dynamicItem.getStatus());
        roomUser2.setIdentity(dynamicItem.getType());
        roomUser2.setRanking(dynamicItem.getSortOrder());
        roomUser2.setAlias(dynamicItem.getAlias());
        roomUser2.setListenCount(dynamicItem.getWeight());
        roomUser2.setPositionIndex(dynamicItem.getSelectedIndex());
        roomUser2.setFlags(dynamicItem.getPosition());
        roomUser2.setRemarkName(dynamicItem.getName());
        roomUser2.setAuthType(dynamicItem.getAuthType());
        roomUser2.setBadgeState(dynamicItem.getBadgeState());
        roomUser2.setSingerId(dynamicItem.getSingerId());
        roomUser2.setRecommended(dynamicItem.isRecommend());
        // The tag is copied only when non-empty, so an empty cached tag leaves the new user's tag
        // text untouched.
        if (!TextUtils.isEmpty(dynamicItem.getTag())) {
            roomUser2.setRemarkName(dynamicItem.getTag());
        }
        // VIP fields are copied only when a source user is given and is invitable. With a null
        // source the new user keeps its defaults, which is the case for bindCachedStatus.
        if (roomUser != null && roomUser.isInvitable()) {
            roomUser2.setVipFlag(roomUser.hasVipPrivilege());
            roomUser2.setVip(roomUser.getVip());
        }
        return roomUser2;
    }

    public class ViewHolder {
        public TextView aliasText;
        public TextView remarkText;
        public View vipBadge;
        public KGSexImageView sexIcon;
        public ImageView levelIcon;
        public ImageView crownIcon;
        public LinearLayout tagContainer;
        public View divider;
        public View rootRow;
        public TextView countText;
        public KGCircularImageViewWithLabel avatarImage;
        public TextView nameText;
        public LinearLayout actionRow;
        public SkinBasicTransIconBtn moreButton;
        public TextView signatureText;
        public ImageView arrowIcon;
        public LinearLayout statusRow;
        public View holderBar;
        public SkinSelectorTextView followButton;
        public View selectorTip;
        public View newBadge;
        public KGAuthImageView authIcon;
        public TextView tagText;
        public TextView badgeText;
        public View tagDivider;
        public TextView typeLabelText;
        public View vipTag;
        public View ownerMark;
        public SkinCustomCheckbox selectBox;
        public View extraRow;
        public TextView extraText;
        public View friendFlag;
        public View lineBreak;

        /**
         * Setting the holder as the view's tag lets a recycled view hand back its holder. The
         * outer context must already be assigned, because the padding below converts dp with it.
         */
        public ViewHolder(View view) {
            view.setTag(this);
            this.aliasText = (TextView) view.findViewById(R.id.bm3);
            this.remarkText = (TextView) view.findViewById(R.id.jrv);
            this.vipBadge = view.findViewById(R.id.jrm);
            this.sexIcon = (KGSexImageView) view.findViewById(R.id.b8l);
            this.levelIcon = (ImageView) view.findViewById(R.id.j8s);
            this.crownIcon = (ImageView) view.findViewById(R.id.hw0);
            this.tagContainer = (LinearLayout) view.findViewById(R.id.j8r);
            this.divider = view.findViewById(R.id.c2i);
            this.rootRow = view.findViewById(R.id.ajw);
            // Applies 12dp of horizontal padding on both sides, for example 24px at a density of
            // 2.0, with no vertical padding.
            this.rootRow.setPadding(DisplayUtils.dpToPx(BaseUserListAdapter.this.context, 12.0f), 0, DisplayUtils.dpToPx(BaseUserListAdapter.this.context, 12.0f), 0);
            this.countText = (TextView) view.findViewById(R.id.c2h);
            this.avatarImage = (KGCircularImageViewWithLabel) view.findViewById(R.id.ajt);
            this.nameText = (TextView) view.findViewById(R.id.cjk);
            this.actionRow = (LinearLayout) view.findViewById(R.id.do5);
            this.moreButton = (SkinBasicTransIconBtn) view.findViewById(R.id.do4);
            this.signatureText = (TextView) view.findViewById(R.id.do6);
            this.arrowIcon = (ImageView) view.findViewById(R.id.b5n);
            this.statusRow = (LinearLayout) view.findViewById(R.id.jru);
            this.holderBar = view.findViewById(R.id.bte);
            this.followButton = (SkinSelectorTextView) view.findViewById(R.id.l_);
            this.selectorTip = view.findViewById(R.id.btf);
            this.newBadge = view.findViewById(R.id.bt7);
            this.moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
            // Starts with the same drawable that Glide uses as its placeholder, so a fresh row
            // looks the same as one still loading.
            this.avatarImage.setImageResource(R.drawable.e72);
            this.authIcon = (KGAuthImageView) view.findViewById(R.id.b8k);
            this.tagText = (TextView) view.findViewById(R.id.jrp);
            this.badgeText = (TextView) view.findViewById(R.id.jro);
            this.tagDivider = view.findViewById(R.id.jrn);
            this.typeLabelText = (TextView) view.findViewById(R.id.jrr);
            this.vipTag = view.findViewById(R.id.jrq);
            this.ownerMark = view.findViewById(R.id.jrw);
            this.selectBox = (SkinCustomCheckbox) view.findViewById(R.id.fw9);
            this.extraRow = view.findViewById(R.id.jrs);
            this.extraText = (TextView) view.findViewById(R.id.jrt);
            this.friendFlag = view.findViewById(R.id.jrl);
            this.lineBreak = view.findViewById(R.id.gj7);
        }

        /**
         * Values 0 and 1 pass through unchanged, and any other value maps to 2. For example, -1
         * and 5 both give 2.
         */
        public void updateSex(int i) {
            // Some layouts have no sex icon. The call then does nothing and only logs in debug
            // builds.
            if (this.sexIcon == null) {
                if (DebugLog.isDebug) {
                    DebugLog.d("devlog ViewCache", "updateSex --- view为空 sex:" + i);
                    return;
                }
                return;
            }
            switch (i) {
                case 0:
                    this.sexIcon.setSex(0);
                    return;
                case 1:
                    this.sexIcon.setSex(1);
                    return;
                default:
                    this.sexIcon.setSex(2);
                    return;
            }
        }

        /**
         * Builds a new CommentLevelBadge on every bind. The arguments go through in the order
         * given, and callers pass them as guard level, message type and unread count.
         */
        public void bindLevelBadge(int i, int i2, int i3, SvipExtInfo svipExtInfo) {
            new CommentLevelBadge().bindLevelIconWithPadding(this.tagContainer, this.levelIcon, i, i2, i3, svipExtInfo);
        }
    }
}
