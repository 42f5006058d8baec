/*
 * Album search results built on MediaListResultFragment. loadData asks TopicSearchManager for one
 * page of SingerAlbum matches for the keywords and passes success or failure to the base class.
 * createAdapter supplies the row adapter, and a tapped album becomes a TopicRequest posted as a
 * ShareEvent.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.player.comment.topic.model.MvResultAdapter;
import com.zaltatro.android.app.player.comment.topic.model.ShareEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(value = 862283316)
public class AlbumMediaResultFragment extends MediaListResultFragment<SingerAlbum> {

    @Override
    protected void loadData(String keywords, int page) {
        // Both callbacks just forward to the base class handlers, which deal with the loaded or
        // failed page.
        TopicSearchManager.getInstance().loadSingerAlbums(keywords, page, new DataCallback<ArrayList<SingerAlbum>, Exception>() {
            @Override
            public void onSuccess(ArrayList<SingerAlbum> data) {
                AlbumMediaResultFragment.this.onResultLoaded(data);
            }

            @Override
            public void onError(Exception e) {
                AlbumMediaResultFragment.this.onResultFailed(e);
            }
        });
    }

    @Override
    protected BaseTopicAdapter createAdapter() {
        return new AlbumResultAdapter();
    }

    @Override
    protected void onMediaItemClick(int position, SingerAlbum data) {
        // The album id becomes the hash value, the album name the title and header, the image URL
        // the album field, and the singer name the pack. Flags are set to 4, and unlike the MV
        // path no meta object is attached.
        String hashValue = String.valueOf(data.getAlbumId());
        String title = data.getAlbumName();
        String album = data.getImgUrl();
        String pack = data.getSingerName();
        TopicRequest request = new TopicRequest(hashValue, "", title, album);
        request.setFlags(4).setPack(pack).setHeader(title);
        EventBus.getDefault().post(new ShareEvent().setRequest(request));
    }

    @Override
    public void onEventMainThread(MvResultAdapter event) {
        super.onEventMainThread(event);
    }

    @Override
    public void setupEmptyView(TextView emptyTipsTv) {
        emptyTipsTv.setText(R.string.bfy);
    }

    @Override
    protected int getPageSize() {
        // Twenty results per page are reported to the base class.
        return 20;
    }

    /**
     * Rows are recycled: a new row is inflated with a null root and its views are cached in a
     * ViewHolder tag; a reused row reads the holder back from its tag.
     */
    private class AlbumResultAdapter extends BaseTopicAdapter<SingerAlbum> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumMediaResultFragment.this.getContext()).inflate(R.layout.cqy, null);
                viewHolder = new ViewHolder();
                viewHolder.cover = (ImageView) convertView.findViewById(R.id.mnp);
                viewHolder.title = (TextView) convertView.findViewById(R.id.e38);
                viewHolder.singer = (TextView) convertView.findViewById(com.zaltatro.common.R.id.tv_singer);
                viewHolder.extra = (TextView) convertView.findViewById(R.id.is8);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SingerAlbum data = getItem(position);
            // 设置封面
            com.bumptech.glide.Glide.with(AlbumMediaResultFragment.this).load(DisplayUtils.getResizedImageUrl(AlbumMediaResultFragment.this.getContext(), data.getImgUrl(), 3, false)).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(viewHolder.cover);
            // The album and singer values are parsed as HTML so any markup renders styled; both
            // must be non-null for toString.
            viewHolder.title.setText(Html.fromHtml(data.getAlbumChar().toString()));
            viewHolder.singer.setText(Html.fromHtml(data.getSingerChar().toString()));
            viewHolder.extra.setText(data.getPublishTime());

            return convertView;
        }

        private class ViewHolder {
            private ImageView cover;
            private TextView title;
            private TextView singer;
            private TextView extra;
        }

    }
}
