/*
 * List adapter that lays out albums two per row. A page of albums is cut into AlbumPair rows: row
 * i holds albums 2i and 2i+1. setData replaces the rows and appendData adds rows for a new page.
 * Each half of a row shows the price, cover, album name and singer, and opens the album when
 * tapped.
 */
package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreNavigator;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbumPage;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 多专辑展示适配器
 */
public class AlbumPairAdapter extends BaseAdapter {

    /**
     * The row builder uses columns to place items and countRows uses itemsPerRow; both are 2 and
     * must stay equal.
     */
    final private int columns = 2;
    final private int itemsPerRow = 2;

    private List<AlbumPair> pairs = new ArrayList<>();
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    /**
     * Holds the row count of the most recent page only, not the total shown.
     */
    private int rowCount = 0;

    public AlbumPairAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * 设置专辑，清除原有专辑
     */
    public void setData(StoreAlbumPage data) {
        // Throws if data is null; a null or empty album list clears the adapter and adds nothing.
        rowCount = countRows(data.albums);
        fillItems(data, true);
    }

    /**
     * 追加专辑列表
     */
    public void appendData(StoreAlbumPage data) {
        // Rows are counted from the new page alone, so earlier rows are kept and the new ones are
        // added after them.
        rowCount = countRows(data.albums);
        fillItems(data, false);
    }

    @Override
    public int getCount() {
        return pairs.size();
    }

    @Override
    public Object getItem(int position) {
        return pairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every row uses the same layout, so any recycled view can be rebound directly.
            convertView = inflater.inflate(R.layout.a44, null);
        }
        final AlbumPair pair = pairs.get(position);

        final View itemA = ViewHolderUtils.findView(convertView, R.id.c1);
        final View itemB = ViewHolderUtils.findView(convertView, R.id.c7);

        //绑定分配的数据和专辑
        bindItem(itemA, pair.left);
        bindItem(itemB, pair.right);
        return convertView;
    }

    private void bindItem(View view, final StoreAlbum album) {
        // A missing album, such as the right half of the last row for an odd count, is hidden with
        // INVISIBLE so it still holds its column width.
        if (album == null) {
            view.setVisibility(View.INVISIBLE);
            return;
        } else {
            view.setVisibility(View.VISIBLE);
        }
        final View leftItem = view;
        TextView priceText = (TextView) ViewHolderUtils.findView(leftItem, R.id.ch);
        // Prices are stored in cents: a price of 1500 is divided by 100.00 to give 15.0, then
        // formatted with the 元 suffix.
        priceText.setText(MusicFeesLauncher.formatPrice(album.kubi_price / 100.00) + "元");

        ImageView albumPic = (ImageView) ViewHolderUtils.findView(leftItem, R.id.bu);
        String picUrl = DisplayUtils.getScaledImageUrl(fragment.getContext(), album.img, 2, false);
        com.bumptech.glide.Glide.with(fragment)
                .load(picUrl)
                .placeholder(R.drawable.chp)
                .into(albumPic);

        TextView albumNameText = (TextView) ViewHolderUtils.findView(leftItem, R.id.cs);
        TextView singerNameText = (TextView) ViewHolderUtils.findView(leftItem, R.id.djk);

        albumNameText.setText(album.albumname);
        singerNameText.setText(album.singername);

        View itemView = ViewHolderUtils.findView(leftItem, R.id.ao6);

        // A new listener is set on each bind, so a recycled view always opens the album it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                CommonStats.getInstance().track(10075, "01");

                AlbumStoreNavigator.openAlbum(fragment, album);
            }

            @Override
            public void onClick(View v) {
                // Errors from click tracking are swallowed so they never block navigation.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    private int countRows(List<StoreAlbum> albums) {
        if (albums == null || albums.size() <= 0) {
            return 0;
        }

        int itemCount = albums.size();
        // Rounds up: 5 albums give 5 / 2 = 2 with remainder 1, so 3 rows.
        return itemCount % itemsPerRow > 0 ? (itemCount / itemsPerRow) + 1 : itemCount / itemsPerRow;
    }

    private StoreAlbum getAlbumAt(List<StoreAlbum> albums, int position) {
        if (albums == null) {
            return null;
        }

        // Out-of-range positions return null, which bindItem turns into a hidden half.
        if (position < albums.size()) {
            return albums.get(position);
        } else {
            return null;
        }
    }

    private void fillItems(StoreAlbumPage data, boolean reset) {
        if (reset) {
            pairs.clear();
        }

        // An empty page still clears the old rows when reset is true, because the clear runs
        // before this check.
        if (rowCount == 0) {
            return;
        }

        for (int i = 0; i < rowCount; i++) {
            AlbumPair albumPair = new AlbumPair();
            // Row 2 reads albums 4 and 5; with 5 albums, album 5 is out of range and the right
            // half is null.
            int firstItemIndex = i * columns;
            albumPair.left = getAlbumAt(data.albums, firstItemIndex);
            albumPair.right = getAlbumAt(data.albums, firstItemIndex + 1);

            pairs.add(albumPair);
        }
    }

    /**
     * 多专辑数据项
     */
    public static class AlbumPair {
        /**
         * Either field may be null; only the right one is null in practice, and only on the last
         * row of an odd-sized page.
         */
        StoreAlbum left;
        StoreAlbum right;
    }
}
