/*
 * Binds an album search result row from a SingerAlbum. It shows recolored album, singer, subtitle
 * and summary text, the publish time, the cover, one type or tag icon, and an optional link
 * button. A null album leaves the row invisible but still laid out. Icon choice runs through
 * several checks in a fixed order, where later matches replace earlier ones. The link button
 * records a trace event and then starts an ACTION_VIEW intent for the album's link, but only when
 * one can be handled.
 */
package com.zaltatro.android.netmusic.search.adapter2;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SingerAlbumViewBuilder {
    private DelegateFragment fragment;

    public SingerAlbumViewBuilder(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The position and itemViewHashCode arguments are not read. Child views are cached in an
     * AlbumViewHolder on the row's tag and rebound on each call.
     */
    public View getView(int position, View convertView, final SingerAlbum album, int itemViewHashCode) {
        AlbumViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cbl, null);
            holder = new AlbumViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.bu);
            holder.title = (TextView) convertView.findViewById(R.id.cs);//专辑名称
            holder.subtitle = (TextView) convertView.findViewById(R.id.lsz);
            holder.description = (TextView) convertView.findViewById(R.id.djk);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.ab9);
            holder.infoText = (TextView) convertView.findViewById(R.id.djr);
            holder.actionButton = (Button) convertView.findViewById(R.id.oe);
            holder.tagIcon = (ImageView) convertView.findViewById(com.zaltatro.common.R.id.commom_special_item_tag_view);
            holder.extraText = (TextView) convertView.findViewById(R.id.lt0);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        if (album != null) {
            // Needed because the null branch below makes recycled rows INVISIBLE. Without this
            // call, a reused row would stay hidden.
            convertView.setVisibility(View.VISIBLE);
            int skinColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);

            String albumName = album.getAlbumChar().toString();
            String singerName = album.getSingerChar().toString();
            int highlightColor = album.getHighlightColor();

            String subtitle = album.getSubtitle().toString();

            // Starts as an empty string so a null summary hides the extra text view, just like an
            // empty one.
            String description = "";
            if(album.getSummary() != null) {
                description = album.getSummary().toString();
            }

            // Every occurrence of highlightColor's decimal digits in the four strings becomes
            // skinColor's digits. For example, 255 with skin 100 turns "255" into "100". Empty
            // subtitle or description strings are normalized to "" and skipped.
            if (skinColor != highlightColor) {
                albumName = albumName.replaceAll(String.valueOf(highlightColor), String.valueOf(skinColor));
                singerName = singerName.replaceAll(String.valueOf(highlightColor), String.valueOf(skinColor));

                subtitle = TextUtils.isEmpty(subtitle) ? "" : subtitle.replaceAll(String.valueOf(highlightColor), String.valueOf(skinColor));
                description = TextUtils.isEmpty(description) ? "" : description.replaceAll(String.valueOf(highlightColor), String.valueOf(skinColor));
            }

            holder.title.setText(Html.fromHtml(albumName));
            holder.description.setText(Html.fromHtml(singerName));
            // The subtitle and the extra text are shown only when non-empty. Otherwise they are
            // set to GONE so a recycled row drops old text.
            if (!TextUtils.isEmpty(subtitle)) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(Html.fromHtml(subtitle));
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(description)) {
                holder.extraText.setVisibility(View.VISIBLE);
                holder.extraText.setText(Html.fromHtml(description));
            } else {
                holder.extraText.setVisibility(View.GONE);
            }

            // Reserves right padding on the description equal to the measured pixel width of the
            // publish time plus 7dp. For example, an 80px text width with a 14px dip2px(7) result
            // gives 94px. Without a publish time the padding is reset to 0 for recycled rows.
            if (!TextUtils.isEmpty(album.getPublishTime())) {
                holder.infoText.setText(album.getPublishTime());
                holder.infoText.setVisibility(View.VISIBLE);
                int height = (int) holder.infoText.getPaint().measureText(album.getPublishTime());
                int margin = DisplayUtils.dip2px(7);
                holder.description.setPadding(0, 0, height + margin, 0);
            } else {
                holder.infoText.setVisibility(View.GONE);
                holder.description.setPadding(0, 0, 0, 0);
            }

            // The sized URL is kept on the cover's tag and is the same one passed to Glide.
            String coverUrl = DisplayUtils.getSizedImageUrl(fragment.getContext(), album.getImgUrl(), 3, false);
            holder.cover.setTag(coverUrl);
            Glide.with(fragment).load(coverUrl).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(holder.cover);

            // A special tag shows the tag icon and always hides the type icon. The checks in the
            // else branch are skipped entirely.
            if(MusicFeeUtils.parseTransParam(album.getSpecial_tag())){
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setVisibility(View.GONE);
            }else{
                holder.tagIcon.setVisibility(View.GONE);

                // The checks run in order, and each match replaces the previous image. For
                // example, songCount 1 with firstFlag 2 ends with e8i. Need-buy with FeeGate
                // enabled overrides both. The icon is shown when any check matched.
                boolean show = false;
                if (album.songCount == 1) {
                    holder.typeIcon.setImageResource(R.drawable.dfw);
                    show = true;
                }

                if (album.getFirstFlag() == 1) {
                    holder.typeIcon.setImageResource(R.drawable.e8w);
                    show = true;
                } else if (album.getFirstFlag() == 2) {
                    holder.typeIcon.setImageResource(R.drawable.e8i);
                    show = true;
                }

                // Both the need-buy result and FeeGate.isEnabled must hold for the purchase icon
                // to replace the others.
                if (com.zaltatro.framework.musicfees.MusicFeeUtils.isNeedBuy(album.getCharge())) {
                    if (com.zaltatro.framework.musicfees.check.FeeGate.isEnabled()) {
                        holder.typeIcon.setImageResource(R.drawable.e8k);
                        show = true;
                    }
                }
                holder.typeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            holder.actionButton.setVisibility(View.GONE);

            // the button opens the album's link in an external app
            if (TextUtils.isEmpty(album.getCdUrl())) {
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    // Runs after DataCollector tracking. It records the trace event first, whether
                    // or not the link can be opened.
                    public void handleClick(View v) {

                        //Easy-trace
                        EasyTraceTask easyTraceTask = new EasyTraceTask(fragment.getContext(), EasyTraceEvent.SEARCH_ALBUM_LINK_CLICK);
                        SearchTraceReporter.traceEvent(easyTraceTask);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(album.getCdUrl()));
                        // The activity is started only when DisplayUtils.isIntentAvailable returns
                        // true. Any exception from startActivity is logged rather than thrown, so
                        // a bad link does not crash the click.
                        if (DisplayUtils.isIntentAvailable(KGApplication.getContext(), intent)) {
                            try {
                                fragment.startActivity(intent);
                            } catch (Exception e) {
                                DebugLog.e(e);
                            }
                        }
                    }

                    // Tracking runs before the action, and its failures are swallowed so
                    // handleClick always runs.
                    @Override
                    public void onClick(View v) {
                        // click tracking must never break the click itself
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {}
                        handleClick(v);
                    }
                });
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's space. The visibility is reset by the
            // VISIBLE call above when the row is next bound with an album.
            convertView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class AlbumViewHolder {
        ImageView cover;
        TextView title;
        ImageView typeIcon;
        TextView infoText;
        TextView subtitle;
        Button actionButton;
        TextView description;
        ImageView tagIcon;
        TextView extraText;
    }
}
