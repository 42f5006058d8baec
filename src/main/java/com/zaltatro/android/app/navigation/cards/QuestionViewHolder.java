/*
 * Binds one question card of the navigation list from a QuestionEntity: creator avatar, name and
 * badges, a time line, an optional song row with its own play control, question and answer text
 * with drawn tags, pictures, and like and reply counters. Each bind overwrites every part it
 * touches, because the same holder is reused for different entities. Pictures come either from a
 * cached picture list on the entity or from its raw URL list; a single picture is first loaded as
 * a bitmap to learn its size, and the bound-entity field lets that asynchronous result be dropped
 * once the holder shows another entity. Clicks open the question page, the creator's user page, or
 * start, pause or resume the song.
 */
package com.zaltatro.android.app.navigation.cards;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.widget.CommentSupportIcon;
import com.zaltatro.android.app.common.comment.widget.CommentSupportText;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.navigation.community.cards.widget.TagLabel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.widget.DrawableSpan;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.CreatorEntity;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.QuestionEntity;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.PictureLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.common.widget.KGAuthImageView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.utils.CollectionUtils;

public class QuestionViewHolder extends BaseHolder {

    private View creatorView;
    private ImageView avatarView;
    private KGAuthImageView authAvatarView;
    private TextView nameView;
    private View avatarArea;
    private TextView timeView;
    private TextView questionView;
    private TextView answerView;
    private PictureLayout pictureLayout;
    private View songView;
    private ImageView coverView;
    private ImageView playIconView;
    private TextView artistView;
    private TextView songNameView;
    private View detailView;
    private CommentSupportIcon replyIcon;
    private CommentSupportText replyText;
    private View actionView;
    private CommentSupportIcon likeIcon;
    private CommentSupportText likeText;
    private View extraView;
    private ImageView extraIconView;
    private TagLabel questionTag;
    private TagLabel answerTag;
    /**
     * Entity most recently bound; the single-picture callback compares against it so a late image
     * is not shown on a holder already reused for another entity.
     */
    private QuestionEntity boundEntity;

    public static BaseHolder create(DelegateFragment fragment, ViewGroup container) {
        return new QuestionViewHolder(fragment, inflate2(R.layout.aq7, container));
    }

    public QuestionViewHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);
        initViews();
    }

    private void initViews() {
        creatorView = findView(R.id.hxl);
        avatarArea = findView(R.id.hxo);
        avatarView = (ImageView) findView(R.id.hxm);
        authAvatarView = (KGAuthImageView) findView(R.id.hxn);
        nameView = (TextView) findView(R.id.hxp);
        timeView = (TextView) findView(R.id.hxq);
        questionView = (TextView) findView(R.id.hxr);
        answerView = (TextView) findView(R.id.hxs);
        pictureLayout = (PictureLayout) findView(R.id.hxt);
        songView = findView(R.id.hxu);
        coverView = (ImageView) findView(R.id.hxv);
        playIconView = (ImageView) findView(R.id.hxx);
        artistView = (TextView) findView(R.id.hxy);
        songNameView = (TextView) findView(R.id.hxz);
        detailView = findView(R.id.hy0);
        replyIcon = (CommentSupportIcon) findView(R.id.hy1);
        replyText = (CommentSupportText) findView(R.id.hy2);
        actionView = findView(R.id.hy3);
        likeIcon = (CommentSupportIcon) findView(R.id.hy4);
        likeText = (CommentSupportText) findView(R.id.hy5);
        extraView = findView(R.id.hy6);
        extraIconView = (ImageView) findView(R.id.hy7);
    }

    @Override
    public void bind(final NavigationItem data) {
        // Items of other types are ignored and the views keep their previous content.
        if (!(data instanceof QuestionEntity)) return;

        final QuestionEntity entity = (QuestionEntity) data;
        boundEntity = entity;
        final CreatorEntity creator = entity.getCreator();
        // Without a creator, the avatar, name and badge are all reset below so nothing from a
        // previous entity remains.
        if (creator != null) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(StringUtils.getResizedImageUrl(creator.getPic(), 150))
                    .placeholder(R.drawable.c82)
                    .into(avatarView);
            nameView.setText(creator.getName());
            if (creator.getStar() != null) {
                authAvatarView.applyAuth(
                        creator.getStar().getStar_status() == 1,
                        creator.getStar().getTme_star_status() == 1,
                        false,
                        false,
                        creator.getStar().getActor_status() == 1);
            } else {
                authAvatarView.setAuth(false);
            }
        } else {
            avatarView.setImageResource(R.drawable.c82);
            nameView.setText("");
            authAvatarView.setAuth(false);
        }

        // A value of zero or less is treated as unparseable and gives an empty relative time;
        // otherwise the parsed value divided by 1000 is formatted.
        long publishTime = DateUtils2.parseDateTime(entity.getCreate_time(), "yyyy-MM-dd HH:mm:ss");
        String relativeTime;
        if (publishTime > 0L) {
            relativeTime = MusicZoneUtils.formatRelativeTime(publishTime / 1000L);
        } else {
            relativeTime = "";
        }
        // The time line is cleared and then built by appending: the relative time, the separator
        // only when both parts exist, then the auth info; for example "2 days ago" and an auth
        // text give "2 days ago · <auth>", while a missing time gives the auth text alone.
        timeView.setText("");
        if (!StringUtils.isEmpty(relativeTime)) {
            timeView.append(relativeTime);
        }
        if (creator != null && creator.getStar() != null && !StringUtils.isEmpty(creator.getStar().getAuth_info())) {
            if (!StringUtils.isEmpty(relativeTime)) {
                timeView.append(" · ");
            }
            timeView.append(creator.getStar().getAuth_info());
        }

        if (entity.getSong() != null) {
            final KGSong song = entity.getSong();
            com.bumptech.glide.Glide.with(getContext())
                    .load(StringUtils.getResizedImageUrl(song.getImageUrl(), 240))
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                    .into(coverView);

            int isPlaying;
            // The pause icon is shown only when this song is the current one and playback is
            // running; any other case shows the play icon.
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)
                    && PlaybackServiceUtil.isPlaying()) {
                isPlaying = R.drawable.e0e;
            } else {
                isPlaying = R.drawable.e0f;
            }
            playIconView.setImageResource(isPlaying);

            final String songName;
            if (song.getSongName() != null) {
                // Any "&nbsp;" in the song or singer name is shown as a plain space.
                songName = song.getSongName().replace("&nbsp;", " ");
            } else {
                songName = "";
            }
            songNameView.setText(songName);
            // The artist text is cleared first so a song without a singer name does not keep the
            // previous card's artist.
            artistView.setText("");

            if (song.getSingerName() != null) {
                String singerName = song.getSingerName()
                        .replace("&nbsp;", " ");
                // When the parser yields exactly two parts with a non-empty second part, that part
                // is shown; any other result falls back to the whole cleaned singer name.
                String[] singerSplit = SongNameParser.parse(singerName);
                if (singerSplit != null && singerSplit.length == 2 && !StringUtils.isEmpty(singerSplit[1])) {
                    artistView.setText(singerSplit[1]);
                } else {
                    artistView.setText(singerName);
                }
            }

            songView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {}
                    // Clicking the current song toggles between pause and play; a different song
                    // is started with an initiator built from the hosting fragment's page key and
                    // source path.
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause(7);
                        } else {
                            PlaybackServiceUtil.play();
                        }
                    } else {
                        Initiator mInitiator = Initiator.create(getFragment().getPageKey())
                                .withSourcePath(getFragment().getSourcePath());
                        PlaybackServiceUtil.playSong(getContext(), song,
                                true, mInitiator, getFragment().getContext().getMusicFeesDelegate());
                    }
                }
            });
            songView.setVisibility(View.VISIBLE);
        } else {
            songView.setVisibility(View.GONE);
        }

        // Invitation cards show the title without a tag and never show an answer line, even when
        // an answer text exists.
        if (entity.getIs_invitation() == 1) {
            questionView.setText(entity.getTitle());
            if (!StringUtils.isEmpty(entity.getTitle())) {
                questionView.setVisibility(View.VISIBLE);
            } else {
                questionView.setVisibility(View.GONE);
            }
            answerView.setVisibility(View.GONE);
        } else {
            setTagText(questionView, entity.getTitle());
            setTagText(answerView, entity.getLastest_ans_content());
        }

        // Pictures are hidden by default and shown only by one of the branches below, so an entity
        // without picture URLs hides the layout.
        pictureLayout.setVisibility(View.GONE);
        if (!CollectionUtils.isEmpty(entity.getPic_list())) {
            // A picture list already built on the entity, for example by an earlier single-picture
            // load, is reused without loading anything.
            if (!CollectionUtils.isEmpty(entity.getPictureList())) {
                showPictures(entity);
            } else if (entity.getPic_list().size() > 1) {
                entity.getPictureList().clear();
                for (String url : entity.getPic_list()) {
                    ChatImageItem item = new ChatImageItem();
                    item.url = url;
                    entity.addPicture(item);
                }
                showPictures(entity);
            } else if (entity.getPic_list().size() == 1
                    && !StringUtils.isEmpty(entity.getPic_list().get(0))) {
                // Single picture: load it first so its size is known before layout
                com.bumptech.glide.Glide.with(getContext())
                        .load(entity.getPic_list().get(0) + "_300x300_1.jpg")
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                // The picture list is cleared before adding, so the single item
                                // replaces anything already there and a repeated load does not
                                // duplicate it.
                                entity.getPictureList().clear();
                                ChatImageItem item = new ChatImageItem();
                                item.url = entity.getPic_list().get(0);
                                item.width = bitmap.getWidth();
                                item.height = bitmap.getHeight();
                                entity.addPicture(item);
                                // The picture is still stored on the entity even when the holder
                                // has moved on, so a later bind of this entity shows it without
                                // loading again.
                                if (boundEntity == entity) {
                                    showPictures(entity);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {}
                        });
            }
        }

        likeText.setSelected(entity.getIs_like() == 1);
        likeIcon.setSelected(entity.getIs_like() == 1);
        // Counts above zero are formatted; zero or less shows a fixed label in place of a number,
        // and the reply counter below follows the same rule.
        if (entity.getLike_total() > 0) {
            likeText.setText(StringUtils.formatCount(entity.getLike_total()));
        } else {
            likeText.setText("点赞");
        }

        // The reply counter is never shown as selected, unlike the like counter which follows the
        // entity's like flag.
        replyText.setSelected(false);
        replyIcon.setSelected(false);
        if (entity.getReply_total() > 0) {
            replyText.setText(StringUtils.formatCount(entity.getReply_total()));
        } else {
            replyText.setText("评论");
        }

        View.OnClickListener questionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {}
                // The question page is opened from the currently shown fragment rather than this
                // holder's fragment, using the entity's database id.
                SingerPageNavigator.openSingerQuestion(FragmentLauncher.getCurrentFragment(), entity.getDb_id());
            }
        };
        getItemView().setOnClickListener(questionClickListener);

        View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {}
                // Without a creator the click is only recorded and opens nothing.
                if (creator != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", creator.getId());
                    bundle.putString("guest_nick_name", creator.getName());
                    bundle.putString("guest_pic", creator.getPic());
                    bundle.putString("user_info_source_page", "音乐人社区");
                    NavigationUtils.openUserCenter(FragmentLauncher.getCurrentFragment(), bundle);
                }
            }
        };
        // The creator row and the avatar area share one listener, so both open the same user page.
        creatorView.setOnClickListener(userClickListener);
        avatarArea.setOnClickListener(userClickListener);
    }

    private void setTagText(TextView textView, String text) {
        // An empty text hides the view so no blank line takes space on the card.
        if (StringUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }

        // The question and answer tags are created on first use and kept in the holder for later
        // binds; any other text view gets plain text without a tag.
        TagLabel tag = null;
        if (textView == questionView) {
            if (questionTag == null) {
                questionTag = new TagLabel("问", 0xFF1397F0);
            }
            tag = questionTag;
        } else if (textView == answerView) {
            if (answerTag == null) {
                answerTag = new TagLabel("答", 0xFF11C6C0);
            }
            tag = answerTag;
        }
        if (tag != null) {
            // The leading character is replaced by the tag span
            String newText = "- " + text;
            SpannableString span = new SpannableString(newText);
            // Only index 0 is covered by the tag drawable, so the space after it separates tag and
            // text; "Why?" becomes "- Why?" with the dash drawn as the tag.
            span.setSpan(new DrawableSpan(tag), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
        } else {
            textView.setText(text);
        }
        textView.setVisibility(View.VISIBLE);
    }

    private void showPictures(QuestionEntity entity) {
        // The layout receives the entity's picture list itself together with a Glide request
        // manager for this context.
        pictureLayout.setPictures(entity.getPictureList(), Glide.with(getContext()), false);
        pictureLayout.setVisibility(View.VISIBLE);
    }
}
