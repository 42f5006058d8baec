/*
 * Turns message-center comment and like entries into list rows, all inflated from one layout that
 * holds two containers. getView picks a binder for each entry: an entry with an error shows only
 * the second container, supported KTV types are filled from their opus info, and all other entries
 * are filled from the entity's own fields. Every binder ends with bindReadMarkers, which handles
 * the last-read divider. Taps and long presses are reported to the data collector and then passed
 * to one of two CommentActionListener fields. KTV rows send taps to ktvListener, normal rows send
 * them to actionListener, and long presses on any row go to actionListener.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.presenter.MsgParserHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.activity.adapter.BaseMessageAdapter;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.msgcenter.entity.OpusInfo;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.glide.CornerTransformation;
import com.zaltatro.ktv.android.common.helper.KtvExpressionUtil;

public class CommentAdapter extends BaseMessageAdapter<MsgCommentEntity> {

    private int listMode;

    /**
     * The alpha-adjusted text color is read once here and reused for every user name, so it does
     * not follow skin changes made after the adapter is built.
     */
    public CommentAdapter(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        textColor = CommentUtils.getTextColorAlpha();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The error check runs first, so an entry with an error is shown as a footer even when its
        // message type is supported.
        final MsgCommentEntity entity = getItem(position);
        if (entity.hasError()) {
            return bindFooterView(position, convertView, parent, entity);
        } else if (MsgParserHelper.isSupportedType(entity.msgtype)) {
            return bindKtvView(position, convertView, parent, entity);
        } else {
            View rootView;
            int extraFlag = entity.getExtraFlag();
            if (extraFlag != 1) {
                if (extraFlag != 2) {
                    rootView = bindNormalView(position, convertView, parent, entity);
                } else {
                    rootView = bindNormalView(position, convertView, parent, entity);
                }
            } else {
                rootView = bindNormalView(position, convertView, parent, entity);
            }
            // A null row is only logged, and only when debug logging is on; it is still returned
            // to the list.
            if (rootView == null && DebugLog.enabled) {
                DebugLog.error("torahlog CommentCenterAdapter", "getView -返回空-- entity:" + entity);
            }
            return rootView;
        }
    }

    /**
     * Compared with each row's position in bindReadMarkers; the default of -1 matches no row until
     * setLastReadPosition is called.
     */
    int lastReadPosition = -1;

    private View bindFooterView(int position, View convertView, ViewGroup parent, final MsgCommentEntity entity) {
        // All three binders inflate the same layout, so a recycled view from any entry type can be
        // reused for this one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.apj, parent, false);
        }
        RelativeLayout notKtvLayout = ViewHolderUtils.findView(convertView, R.id.be8);
        RelativeLayout ktvLayout = ViewHolderUtils.findView(convertView, R.id.hwg);
        // The content container is hidden and only the second container is shown. The row then
        // acts as a long-press target with no user content.
        notKtvLayout.setVisibility(View.GONE);
        ktvLayout.setVisibility(View.VISIBLE);
        ktvLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable e1) {}
                return handleLongClick(v);
            }

            public boolean handleLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemLongClick(position, entity);
                }
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still run when the finger lifts.
                return false;
            }
        });
        bindReadMarkers(position, convertView, parent, entity);
        return convertView;
    }

    private View bindKtvView(int position, View convertView, ViewGroup parent, MsgCommentEntity entity) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.apj, parent, false);
        }
        OpusInfo opusInfo = entity.opusInfo;
        // With no opus info or detail, both containers are hidden and the view is returned
        // without rebinding.
        if (opusInfo == null || opusInfo.getDetail() == null) {
            if (DebugLog.enabled) {
                DebugLog.error("torahlog CommentCenterAdapter", "getKTVComment --warnning:ktvComment为空-" + " entity:" + entity);
            }
            RelativeLayout emptyContentLayout = ViewHolderUtils.findView(convertView, R.id.be8);
            emptyContentLayout.setVisibility(View.GONE);
            RelativeLayout emptyFooterLayout = ViewHolderUtils.findView(convertView, R.id.hwg);
            emptyFooterLayout.setVisibility(View.GONE);
            return convertView;
        }

        OpusInfo.OpusDetail detail = opusInfo.getDetail();
        RelativeLayout notKtvLayout = ViewHolderUtils.findView(convertView, R.id.be8);
        RelativeLayout ktvLayout = ViewHolderUtils.findView(convertView, R.id.hwg);
        ImageView img_userPic = ViewHolderUtils.findView(convertView, R.id.beb);
        TextView tv_userName = ViewHolderUtils.findView(convertView, R.id.bea);
        tv_userName.setTextColor(textColor);
        TextView tv_content = ViewHolderUtils.findView(convertView, R.id.be_);
        TextView tv_time = ViewHolderUtils.findView(convertView, R.id.bee);
        TextView tv_title = ViewHolderUtils.findView(convertView, R.id.be7);
        TextView tv_reply = ViewHolderUtils.findView(convertView, R.id.bec);
        ImageView iv_right = ViewHolderUtils.findView(convertView, R.id.beg);

        RoundedImageView dynamicPic = ViewHolderUtils.findView(convertView, R.id.hw_);
        // The dynamic pictures and the like card are hidden up front, because a view recycled from
        // a normal row may still show them.
        dynamicPic.setVisibility(View.GONE);
        ImageView dynamicTypePic = ViewHolderUtils.findView(convertView, R.id.hwa);
        dynamicTypePic.setVisibility(View.GONE);
        View like_bg = ViewHolderUtils.findView(convertView, R.id.hwb);
        like_bg.setVisibility(View.GONE);

        String userPic = detail.getPic();
        notKtvLayout.setVisibility(View.VISIBLE);
        ktvLayout.setVisibility(View.GONE);
        // With no picture URL, no load is started and the placeholder is shown.
        if (!TextUtils.isEmpty(userPic)) {
            // Glide ties the load to the fragment's lifecycle, and the placeholder shows until the
            // avatar arrives or if the load fails.
            Glide.with(fragment)
                    .load(com.zaltatro.ktv.android.common.helper.ImageUrlUtil.toImageUrl(userPic))
                    .placeholder(R.drawable.eo7)
                    .into(img_userPic);
        } else {
            img_userPic.setImageResource(R.drawable.eo7);
        }
        tv_userName.setText(detail.getName());

        // Comment types fill the title and content from the opus lines. Like types take the title
        // from getLikeText and the content from the second line.
        if (MsgParserHelper.isCommentType(entity.msgtype)) {
            tv_reply.setVisibility(View.VISIBLE);
            // For msgtype 607 and 623 the lines swap roles. The alternate line becomes the title
            // in the prefix emoji form, and the first line becomes the content in the suffix form.
            // Other comment types put the first line, in prefix form, in the title and the second
            // line in the content.
            if (607 == entity.msgtype || 623 == entity.msgtype) {
                String content = KtvExpressionUtil.replaceEmojiTag(opusInfo.getAltLine(), KtvExpressionUtil.TYPE_PREFIX);
                MessageSpanBuilder.setSpanText(context, tv_title, content);
                tv_content.setVisibility(View.VISIBLE);
                String title = KtvExpressionUtil.replaceEmojiTag(opusInfo.getFirstLine(), KtvExpressionUtil.TYPE_SUFFIX);
                MessageSpanBuilder.setSpanText(context, tv_content, title);
            } else {
                String title = KtvExpressionUtil.replaceEmojiTag(opusInfo.getFirstLine(), KtvExpressionUtil.TYPE_PREFIX);
                MessageSpanBuilder.setSpanText(context, tv_title, title);
                tv_content.setVisibility(View.VISIBLE);
                MessageSpanBuilder.setSpanText(context, tv_content, opusInfo.getSecondLine());
            }
        } else if (MsgParserHelper.isLikeType(entity.msgtype)) {
            String title = getLikeText(entity);
            tv_title.setText(title);
            tv_reply.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.VISIBLE);
            MessageSpanBuilder.setSpanText(context, tv_content, opusInfo.getSecondLine());
        }

        // Concatenating with an empty string turns a null result into the text "null" rather than
        // passing null to setText.
        tv_time.setText("" + TimeUtil.formatRelativeTime(entity.addtime));
        updateReplyButton(entity, tv_reply);
        // The shared likeClickListener reads the entity back from this tag; without the tag a tap
        // on the reply button does nothing.
        tv_reply.setTag(entity);
        tv_reply.setOnClickListener(likeClickListener);

        // The three listener fields are single instances shared by every KTV row, so the view tag
        // is the only way they know which entity was tapped.
        img_userPic.setTag(entity);
        img_userPic.setOnClickListener(replyClickListener);

        tv_userName.setTag(entity);
        // The name uses ktvReplyClickListener, which ends in ktvListener.onReplyClick, the same as
        // the avatar's replyClickListener.
        tv_userName.setOnClickListener(ktvReplyClickListener);

        // Each bind installs a new listener that captures this entity, replacing the one left from
        // the recycled row's previous entry.
        notKtvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e1) {}
                handleClick(v);
            }

            public void handleClick(View v) {
                if (ktvListener != null) {
                    ktvListener.onContentClick(entity);
                }
            }
        });
        notKtvLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable e1) {}
                return handleLongClick(v);
            }

            public boolean handleLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemLongClick(position, entity);
                }
                return false;
            }
        });
        bindReadMarkers(position, convertView, parent, entity);
        return convertView;
    }

    private View bindNormalView(int position, View convertView, ViewGroup parent, final MsgCommentEntity entity) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.apj, parent, false);
        }
        RelativeLayout notKtvLayout = ViewHolderUtils.findView(convertView, R.id.be8);
        RelativeLayout ktvLayout = ViewHolderUtils.findView(convertView, R.id.hwg);
        ImageView img_userPic = ViewHolderUtils.findView(convertView, R.id.beb);
        final TextView tv_userName = ViewHolderUtils.findView(convertView, R.id.bea);
        tv_userName.setTextColor(textColor);
        final TextView tv_content = ViewHolderUtils.findView(convertView, R.id.be_);
        // Long content is cut at the end with an ellipsis.
        tv_content.setEllipsize(TextUtils.TruncateAt.END);
        final TextView tv_time = ViewHolderUtils.findView(convertView, R.id.bee);
        final TextView tv_title = ViewHolderUtils.findView(convertView, R.id.be7);
        final TextView tv_reply = ViewHolderUtils.findView(convertView, R.id.bec);
        final ImageView iv_right = ViewHolderUtils.findView(convertView, R.id.beg);

        RoundedImageView dynamicPic = ViewHolderUtils.findView(convertView, R.id.hw_);
        ImageView dynamicTypePic = ViewHolderUtils.findView(convertView, R.id.hwa);

        final View like_bg = ViewHolderUtils.findView(convertView, R.id.hwb);
        // The like card starts hidden and is shown again only in the branch for one specific code
        // further down.
        like_bg.setVisibility(View.GONE);
        final ImageView like_song_pic = ViewHolderUtils.findView(convertView, R.id.hwc);
        final TextView like_song = ViewHolderUtils.findView(convertView, R.id.hwd);
        final TextView like_singer = ViewHolderUtils.findView(convertView, R.id.hwf);

        notKtvLayout.setVisibility(View.VISIBLE);
        ktvLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(entity.userPic)) {
            Glide.with(fragment)
                    .load(ImageUrlUtil.toImageUrl(entity.userPic))
                    .placeholder(R.drawable.eo7)
                    .into(img_userPic);
        } else {
            img_userPic.setImageResource(R.drawable.eo7);
        }
        // Concatenating with an empty string shows "null" when the user name is missing, rather
        // than passing null to setText.
        tv_userName.setText("" + entity.userName);

        // Rows with optType "1" take their title from the alert text. Any other optType takes its
        // title from the origin content for the three user-page like codes, or from getLikeText.
        if ("1".equals(entity.optType)) {
            tv_title.setText(EmojiHelper.buildEmojiText(tv_title.getContext(), tv_title, entity.alert));
            // When replyButton is 1, the reply button is shown unless the code is one of the six
            // listed; any other value hides it. INVISIBLE keeps its space, so the row layout does
            // not shift.
            if (entity.replyButton == 1) {
                // entity.code is dereferenced directly here and in later checks, so this binder
                // needs a non-null code.
                if (entity.code.equals("kugouaccount")
                        || entity.code.equals("kugouaccountlike")
                        || entity.code.equals("5f66f4966c3fc622ac4b8bee77a546fb")
                        || entity.code.equals("userpagelikephotos")
                        || entity.code.equals("userpagelikeavatar")
                        || entity.code.equals("userpagelikeuser")) {
                    tv_reply.setVisibility(View.INVISIBLE);
                } else {
                    tv_reply.setVisibility(View.VISIBLE);
                }
            } else {
                tv_reply.setVisibility(View.INVISIBLE);
            }
        } else {
            if (entity.code.equals("userpagelikephotos")
                    || entity.code.equals("userpagelikeavatar")
                    || entity.code.equals("userpagelikeuser")) {
                tv_title.setText(EmojiHelper.buildEmojiText(tv_content.getContext(), tv_content, entity.originContent + ""));
            } else {
                String title = getLikeText(entity);
                tv_title.setText(title);
            }
            // Outside optType "1", the reply button is visible only for the four listed codes and
            // hidden for all others.
            if ("fc4be23b4e972707f36b8a828a93ba8a".equals(entity.code)
                    || "94f1792ced1df89aa68a7939eaf2efca".equals(entity.code)
                    || "ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(entity.code)
                    || "137f95631b6c93ca635718c0aaa86845".equals(entity.code)) {
                tv_reply.setVisibility(View.VISIBLE);
            } else {
                tv_reply.setVisibility(View.INVISIBLE);
            }
        }
        // Content comes from the origin content if it is present, otherwise from the dynamic
        // title, otherwise it is cleared so a reused row shows no old text.
        if (!TextUtils.isEmpty(entity.originContent)) {
            // optExtType is dereferenced, so it must be non-null whenever originContent is
            // non-empty. The value "2" adds a label in front whose wording depends on isLikeReply.
            if (entity.optExtType.equals("2")) {
                String firstName = "";
                firstName = entity.isLikeReply ? "我赞过的评论：" : "我的评论：";
                tv_content.setText(TextUtils.concat(firstName, EmojiHelper.buildEmojiText(tv_content.getContext(), tv_content, entity.originContent + "")));
            } else {
                tv_content.setText(EmojiHelper.buildEmojiText(tv_content.getContext(), tv_content, entity.originContent + ""));
            }
        } else if (entity.dynamicParam != null) {
            tv_content.setText(EmojiHelper.buildEmojiText(tv_content.getContext(), tv_content, entity.dynamicParam.title + ""));
        } else {
            tv_content.setText("");
        }
        tv_time.setText("" + TimeUtil.formatRelativeTime(entity.addtime));
        updateReplyButton(entity, tv_reply);

        // Each code gets its own layout: a user like shows a fixed icon, photo and avatar likes
        // show a picture, one code with dynamic data shows the like card, and every other code
        // shows the content text. Each branch sets the visibility of the views it handles, so
        // images from a reused row do not stay visible.
        if (entity.code.equals("userpagelikeuser")) {
            tv_content.setVisibility(View.GONE);
            dynamicPic.setVisibility(View.GONE);
            dynamicTypePic.setVisibility(View.VISIBLE);
            dynamicTypePic.setImageResource(R.drawable.eok);
        } else if (entity.code.equals("userpagelikephotos") || entity.code.equals("userpagelikeavatar")) {
            tv_content.setVisibility(View.GONE);
            dynamicPic.setVisibility(View.VISIBLE);
            dynamicTypePic.setVisibility(View.GONE);
            if (entity.dynamicParam != null && !TextUtils.isEmpty(entity.dynamicParam.object_pic)) {
                // The picture URL's size is rewritten to 100x100 before loading; without a picture
                // the placeholder is shown.
                String url = CloudImageHelper.replaceAlbumSize(entity.dynamicParam.object_pic, "100x100");
                Glide.with(fragment).load(url)
                        .placeholder(R.drawable.c_v).into(dynamicPic);
            } else {
                dynamicPic.setImageResource(R.drawable.c_v);
            }
        } else if (entity.code.equals("6d63aaaa91738c373b7dd18ea23285ce") && entity.dynamicParam != null) {
            tv_content.setVisibility(View.GONE);
            dynamicPic.setVisibility(View.GONE);
            dynamicTypePic.setVisibility(View.GONE);
            like_bg.setVisibility(View.VISIBLE);
            // mutate() gives this row its own drawable state. The alpha of 16, about 6% of 255,
            // then does not change other users of the same resource.
            Drawable drawable = KGCommonApplication.getContext().getResources()
                    .getDrawable(com.zaltatro.common.R.drawable.kg_x_comment_like_bg)
                    .mutate();
            drawable.setAlpha(16);
            like_bg.setBackgroundDrawable(drawable);
            like_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e1) {}
                    handleClick(v);
                }

                public void handleClick(View v) {
                    openRedirectUrl(entity);
                }
            });
            // 6 dp is converted to pixels once and used for both corner arguments of the
            // transformation.
            int radius = DisplayUtil.dpToPx(context, 6f);
            Glide.with(fragment)
                    .load(entity.dynamicParam.song_pic)
                    .bitmapTransform(new BitmapTransformation[]{new CornerTransformation(context, radius, radius)})
                    .placeholder(R.drawable.f3e)
                    .into(like_song_pic);
            like_song.setText(entity.dynamicParam.song_name);
            like_singer.setText(entity.dynamicParam.singer_name);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            dynamicPic.setVisibility(View.GONE);
            dynamicTypePic.setVisibility(View.GONE);
        }
        // Unlike KTV rows, a normal row sends reply, avatar, name and content taps to
        // actionListener; both the avatar and the name call onReplyClick.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e1) {}
                handleClick(v);
            }

            public void handleClick(View v) {
                if (actionListener != null) {
                    actionListener.onLikeClick(entity);
                }
            }
        });
        img_userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e1) {}
                handleClick(v);
            }

            public void handleClick(View v) {
                if (actionListener != null) {
                    actionListener.onReplyClick(entity);
                }
            }
        });
        tv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e1) {}
                handleClick(v);
            }

            public void handleClick(View v) {
                if (actionListener != null) {
                    actionListener.onReplyClick(entity);
                }
            }
        });
        notKtvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e1) {}
                handleClick(v);
            }

            public void handleClick(View v) {
                if (actionListener != null) {
                    actionListener.onContentClick(entity);
                }
            }
        });
        notKtvLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable e1) {}
                return handleLongClick(v);
            }

            public boolean handleLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemLongClick(position, entity);
                }
                return false;
            }
        });
        bindReadMarkers(position, convertView, parent, entity);
        // Any exception from tagging the row with the user id is printed and ignored, so the row
        // is still returned.
        try {
            convertView.setTag(1879048189, entity.user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * A done message gets the disabled "replied" label on a line-colored background. Any other
     * message gets the enabled "reply" label on the widget color at 10% alpha. Colors are read
     * from the skin manager on every bind, so a recycled row picks up the current skin.
     */
    private void updateReplyButton(MsgCommentEntity entity, TextView reply) {
        if (entity == null || reply == null) {
            return;
        }
        GradientDrawable gradientDrawable;
        if (entity.isMsgDone) {
            gradientDrawable = DrawableUtils.createSolidGradient(SkinManager2.getInstance().getColor(SkinColorType.LINE));
            reply.setText("已回复");
            reply.setEnabled(false);
            reply.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
        } else {
            gradientDrawable = DrawableUtils.createSolidGradient(SkinColorUtils.adjustAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.1F));
            reply.setText("回复");
            reply.setEnabled(true);
            reply.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }
        // The background's corners are rounded by 12 dp, converted to pixels.
        gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(12.0F));
        reply.setBackground(gradientDrawable);
    }

    /**
     * A non-empty like_title on the entity is always used. Otherwise the text is chosen first by
     * KTV message type, then by code, and the comment-like text is the fallback. For the last
     * listed code the alert is used when it is non-empty.
     */
    private String getLikeText(MsgCommentEntity entity) {
        if (!TextUtils.isEmpty(entity.like_title)) {
            return entity.like_title;
        }
        String title;
        if (MsgParserHelper.isSupportedType(entity.msgtype)) {
            title = "赞了你的K歌作品";
        } else if ("fc4be23b4e972707f36b8a828a93ba8a".equals(entity.code)) {
            title = "赞了你的评论";
        } else if ("5e89f46253bd219bb39c08a37d28ce15".equals(entity.code)) {
            title = "赞了你的短视频";
        } else if ("6d63aaaa91738c373b7dd18ea23285ce".equals(entity.code)) {
            title = TextUtils.isEmpty(entity.alert) ? "赞了你的音乐推歌曲" : entity.alert;
        } else {
            title = "赞了你的评论";
        }
        return title;
    }

    private int textColor;
    private Fragment fragment;
    /**
     * One instance is shared by all KTV rows. It finds the entity through the tapped view's tag
     * and ignores views whose tag is null or not a MsgCommentEntity.
     */
    public View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e1) {}
            handleLikeClick(v);
        }

        public void handleLikeClick(View v) {
            Object obj = v.getTag();
            if (obj != null && (obj instanceof MsgCommentEntity)) {
                MsgCommentEntity item = (MsgCommentEntity) obj;
                if (ktvListener != null) {
                    ktvListener.onLikeClick(item);
                }
            }
        }
    };
    public View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e1) {}
            handleReplyClick(v);
        }

        public void handleReplyClick(View v) {
            Object obj = v.getTag();
            if (obj != null && (obj instanceof MsgCommentEntity)) {
                MsgCommentEntity item = (MsgCommentEntity) obj;
                if (ktvListener != null) {
                    ktvListener.onReplyClick(item);
                }
            }
        }
    };
    public View.OnClickListener ktvReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e1) {}
            handleKtvReply(v);
        }

        public void handleKtvReply(View v) {
            Object obj = v.getTag();
            if (obj != null && (obj instanceof MsgCommentEntity)) {
                MsgCommentEntity item = (MsgCommentEntity) obj;
                if (ktvListener != null) {
                    ktvListener.onReplyClick(item);
                }
            }
        }
    };
    /**
     * actionListener serves normal and footer rows plus every long press; ktvListener serves taps
     * on KTV rows. Either may be null, and then the matching taps only reach the data collector.
     */
    public CommentActionListener actionListener;
    public CommentActionListener ktvListener;

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setKtvListener(CommentActionListener ktvListener) {
        this.ktvListener = ktvListener;
    }

    public void setListMode(int mode) {
        this.listMode = mode;
    }

    private void bindReadMarkers(int position, View convertView, ViewGroup parent, MsgCommentEntity entity) {

        RelativeLayout read_marker = ViewHolderUtils.findView(convertView, R.id.hw7);
        View top_red_point = ViewHolderUtils.findView(convertView, R.id.e9h);
        View bottom_red_point = ViewHolderUtils.findView(convertView, R.id.hwi);

        // The last-read divider is shown for the entry flagged isLastRead, but never on the first
        // row.
        if (entity.isLastRead && position != 0) {
            read_marker.setVisibility(View.VISIBLE);
        } else {
            read_marker.setVisibility(View.GONE);
        }
        if (position == lastReadPosition) {
            top_red_point.setVisibility(View.GONE);
            bottom_red_point.setVisibility(View.GONE);
        } else {
            top_red_point.setVisibility(View.GONE);
            bottom_red_point.setVisibility(View.GONE);
        }
    }

    /**
     * Only rows bound after this call see the new position.
     */
    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }

    /**
     * Opens the entity's redirect url in a web page
     */
    public void openRedirectUrl(MsgCommentEntity item) {
        // dynamicParam must be non-null here. Nothing opens when the Android redirect URL is
        // empty.
        if (TextUtils.isEmpty(item.dynamicParam.redirecturlandroid)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The URL and title are passed under the keys web_url and web_title for the launched web
        // fragment.
        bundle.putString("web_url", item.dynamicParam.redirecturlandroid);
        bundle.putString("web_title", item.dynamicParam.redirecttitle);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }

    /**
     * Callbacks that the row listeners forward to; only the long press also receives the row
     * position.
     */
    public interface CommentActionListener {
        void onLikeClick(MsgCommentEntity entity);

        void onReplyClick(MsgCommentEntity entity);

        void onItemLongClick(int position, MsgCommentEntity entity);

        void onContentClick(MsgCommentEntity entity);
    }
}
