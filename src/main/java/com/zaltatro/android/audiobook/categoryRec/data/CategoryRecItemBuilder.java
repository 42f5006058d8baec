/*
 * Turns recommendation entities and tag models into flat lists of RadioItem rows for an adapter.
 * buildPartitionItems and buildCategoricalItems walk each section and drop albums without a name.
 * They cap the albums at the span count for the section's style, then emit a title bar row
 * followed by one row per album; partitions may also add one feature row. buildTagItems wraps a
 * tag group in a single BookTagsItem that holds a shortened list from buildTopTags and the full
 * list from buildTagsWithCollapse. Null, unsuccessful or empty top-level input yields null, while
 * input whose sections are all skipped yields an empty list.
 */
package com.zaltatro.android.audiobook.categoryRec.data;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.categoryRec.BookAlbumClickListener;
import com.zaltatro.android.audiobook.categoryRec.CategoryTabClickListener;
import com.zaltatro.android.audiobook.categoryRec.CategoryUtils;
import com.zaltatro.android.audiobook.categoryRec.adapter.BookFeatureItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.BookTagsItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.CategoryTagItem;
import com.zaltatro.android.audiobook.SingleRowItem;
import com.zaltatro.android.audiobook.categoryRec.viewmodel.AlbumItemViewModel;
import com.zaltatro.android.audiobook.categoryRec.viewmodel.BannerItemViewModel;
import com.zaltatro.android.audiobook.categoryRec.entity.BookAlbumBean;
import com.zaltatro.android.audiobook.categoryRec.entity.BookCatrgoricalRecEntity;
import com.zaltatro.android.audiobook.categoryRec.entity.BookFeatureBean;
import com.zaltatro.android.audiobook.categoryRec.entity.BookPartitionRecEntity;
import com.zaltatro.android.audiobook.categoryRec.util.ListUtils;
import com.zaltatro.android.audiobook.categoryRec.main.CategoryChannelRecFragment;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 将请求到的网络数据组装成adapter的item
 */
public class CategoryRecItemBuilder {


    /**
     * 构建分区数据
     *
     * @param partitionRecEntity 分区推荐实体
     */
    public static List<RadioItem> buildPartitionItems(BookPartitionRecEntity partitionRecEntity,
                                                         CategoryChannelRecFragment fragment) {

        // Returns null, not an empty list, when the entity is absent, unsuccessful or fails
        // isValid, so callers must check for null.
        if (partitionRecEntity == null || !partitionRecEntity.isSuccess())
            return null;

        if (!partitionRecEntity.isValid()) return null;

        int dataSize = partitionRecEntity.getData().size();
        List<RadioItem> partitionItemList = new ArrayList<>();
        //标记上一个item的Style
        int preStyle = -1;
        for (int i = 0; i < dataSize; i++) {
            BookPartitionRecEntity.DataBean partition = partitionRecEntity.getData().get(i);
            // 数据合法性校验
            if (partition == null)
                continue;

            String moduleName = partition.getModule_name();
            if (TextUtils.isEmpty(moduleName))
                continue;

            int style = ListUtils.normalizeIndex(partition.getStyle());
            //移出Album Name为空 根据Style获取有效的item数目
            List<BookAlbumBean> albums = filterValidAlbums(partition.getAlbums());
            // Nameless albums are removed before the list reaches limitList, so they never take up
            // one of the span-count slots for this style.
            albums = ListUtils.limitList(albums, ListUtils.getSpanCount(style));

            List<BookFeatureBean> features = partition.getFeature();
            //专辑和推荐内容均为空时跳过
            if (!(hasValidAlbum(albums) || CollectionUtils.isNotEmpty(features)))
                continue;


            // bar
            SingleRowItem item = new SingleRowItem();
            // Data type 5 marks a title bar row; categorical bars use the same value.
            item.setDataType(5);
            BannerItemViewModel viewModel = new BannerItemViewModel();
            // A style-1 section gets a 9.5 title size, and every other style gets 17.
            float textSize = style == 1 ? 9.5f : 17f;
            //根据上一个item的Style决定顶部间距
            float topMargin = preStyle == 0 ? 26f : (preStyle == 1 ? 20.5f : 28f);
            // The top margin depends on the previous section. After a style-0 section it is 26 and
            // after style 1 it is 20.5. Otherwise it is 28, which covers the first section and any
            // section that follows a feature row, since that row resets preStyle to -1.
            viewModel.setTitle(moduleName)
                    .setChecked(false)
                    .setIconVisable(false)
                    .setTopMargin(topMargin)
                    .setTextSize(textSize);
            item.setData(viewModel);
            partitionItemList.add(item);
            //按序填充album数据
            if (albums != null) {
                // This loop is reached with a null list when a section has features but no named
                // albums; the null check above then skips the album rows.
                for (BookAlbumBean album : albums) {
                    if (TextUtils.isEmpty(album.getAlbum_name()))
                        continue;

                    CategoryTagItem tagItem = new CategoryTagItem();
                    // Single-column styles get the single-row flag and view type 4, and other
                    // styles get view type 3. The check depends only on the section style, so
                    // every album in a section gets the same layout.
                    boolean singleColumn = ListUtils.isSingleColumn(style);
                    tagItem.setSingleRow(singleColumn);
                    tagItem.setViewType(singleColumn
                            ? 4
                            : 3);
                    AlbumItemViewModel albumModel = new AlbumItemViewModel();
                    albumModel.setAlbum(album)
                            .setClickListener(new BookAlbumClickListener(fragment, album)
                                    .setSourceTag(partition.getModule_name()));
                    int total = albums.size();
                    // setPlayCounts receives the section size and the album's index, so three
                    // albums give (3,0), (3,1) and (3,2).
                    int pos = albums.indexOf(album);
                    albumModel.setPlayCounts(total, pos);
                    // The tag id joins the fragment identifier and the module name with '-'. For
                    // example, identifier rec and module Hot give rec-Hot.
                    tagItem.setTagId(fragment.getIdentifier() + "-" + partition.getModule_name());
                    tagItem.setData(albumModel);
                    tagItem.setData(albumModel);
                    partitionItemList.add(tagItem);
                }
            }
            // Only the first feature is shown. Its size uses the same 26 and 20.5 values as the
            // title margins for styles 0 and 1, and other styles leave the size unset.
            if (CollectionUtils.isNotEmpty(features)) {
                BookFeatureItem featureItem = new BookFeatureItem();
                featureItem.setFeature(features.get(0));
                if (style == 0) {
                    featureItem.setSize(26, 0);
                } else if (style == 1) {
                    featureItem.setSize(20.5f, 0);
                }
                // Because preStyle is reset after a feature row, the next section's bar gets the
                // 28 margin whatever this section's style was.
                partitionItemList.add(featureItem);
                //存在推荐数据时重置风格标记
                preStyle = -1;
            } else
                preStyle = style;
        }

        return partitionItemList;
    }

    /**
     * 构建业务分类的展示
     * @param categoricalEntity
     * @param fragment
     * @return
     */
    public static List<RadioItem> buildCategoricalItems(BookCatrgoricalRecEntity categoricalEntity,
                                                        CategoryChannelRecFragment fragment) {
        // Unlike buildPartitionItems there is no isValid check here. Null is returned for an
        // absent or unsuccessful entity, or for empty data.
        if (categoricalEntity == null || !categoricalEntity.isSuccess())
            return null;

        List<BookCatrgoricalRecEntity.DataBean> dataBeanList = categoricalEntity.getData();
        if (!CollectionUtils.isNotEmpty(dataBeanList))
            return null;

        List<RadioItem> itemList = new ArrayList<>();
        int catesizes = dataBeanList.size();

        for (int i = 0; i < catesizes; i++) {
            BookCatrgoricalRecEntity.DataBean item = dataBeanList.get(i);
            // Entries without a tag name are skipped. So are entries left with no named album
            // after filtering and capping, because categorical sections have no feature row to
            // fall back on.
            if (item == null || TextUtils.isEmpty(item.getTag_name()))
                continue;

            int style = ListUtils.normalizeIndex(item.getStyle());
            //移除Album Name为空 根据Style获取有效的item数目
            List<BookAlbumBean> albums = filterValidAlbums(item.getAlbums());
            albums = ListUtils.limitList(albums, ListUtils.getSpanCount(style));
            if (!hasValidAlbum(albums))
                continue;

            // bar
            SingleRowItem barItem = new SingleRowItem();
            barItem.setDataType(5);
            BannerItemViewModel viewModel = new BannerItemViewModel();
            // The bar is clickable here through a CategoryTabClickListener bound to this tag id.
            // It is shown checked, with a fixed 26 margin and size 17 whatever the style.
            viewModel.setClickListener(new CategoryTabClickListener(fragment, dataBeanList.get(i).getTag_id()));
            viewModel.setTitle(dataBeanList.get(i).getTag_name())
                    .setChecked(true)
                    .setIconVisable(false)
                    .setTopMargin(26)
                    .setTextSize(17);
            barItem.setData(viewModel);
            itemList.add(barItem);

            //按序填充book album数据
            for (int pos = 0; pos < albums.size(); pos++) {
                BookAlbumBean keepAlbum = albums.get(pos);
                if (TextUtils.isEmpty(keepAlbum.getAlbum_name()))
                    continue;

                CategoryTagItem tagItem = new CategoryTagItem();
                boolean singleColumn = ListUtils.isSingleColumn(style);
                tagItem.setSingleRow(singleColumn);
                tagItem.setViewType(singleColumn
                        ? 4
                        : 3);
                AlbumItemViewModel albumModel = new AlbumItemViewModel();
                // The album click listener also receives the tag id as its position, which
                // partition albums never set.
                albumModel.setAlbum(keepAlbum)
                        .setClickListener(new BookAlbumClickListener(fragment, keepAlbum)
                                .setPosition(item.getTag_id())
                                .setSourceTag(item.getTag_name()));
                int total = albums.size();
                int index = albums.indexOf(keepAlbum);
                albumModel.setPlayCounts(total, index);
                // Uses the same tag id format as partitions, with the tag name in place of the
                // module name.
                tagItem.setTagId(fragment.getIdentifier() + "-" + item.getTag_name());
                tagItem.setData(albumModel);
                itemList.add(tagItem);
            }
        }

        return itemList;
    }

    /**
     * Returns true as soon as one album has a non-empty name, and false for a null or empty list
     * or one with only nameless albums.
     */
    private static boolean hasValidAlbum(List<BookAlbumBean> albums) {
        if (!CollectionUtils.isNotEmpty(albums))
            return false;

        for (BookAlbumBean item : albums) {
            if (TextUtils.isEmpty(item.getAlbum_name()))
                continue;

            return true;
        }

        return false;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise it returns a new list in
     * the original order without null or nameless albums, and that list may itself be empty.
     */
    private static List<BookAlbumBean> filterValidAlbums(List<BookAlbumBean> rawAlbums) {
        if (!CollectionUtils.isNotEmpty(rawAlbums))
            return null;

        List<BookAlbumBean> resultAlbums = new ArrayList<>();
        for (BookAlbumBean item : rawAlbums) {
            if (!isValidAlbum(item))
                continue;

            resultAlbums.add(item);
        }

        return resultAlbums;
    }

    private static boolean isValidAlbum(BookAlbumBean album) {
        return album != null && !TextUtils.isEmpty(album.getAlbum_name());
    }

    /**
     * 构建二级标签数据
     */
    public static List<RadioItem> buildTagItems(ProgramTagsModel.TagsBean tagsBean, int channel) {

        // Returns null unless the tag group has sons. Otherwise it returns a one-element list
        // holding a single BookTagsItem that carries both the shortened list and the full
        // collapsible list.
        if (tagsBean == null || !CollectionUtils.isNotEmpty(tagsBean.getSon()))
            return null;

        List<RadioItem> itemList = new ArrayList<>();
        BookTagsItem tagsItem = new BookTagsItem(tagsBean);
        tagsItem.setAllTags(buildTopTags(tagsBean, channel));
        tagsItem.setFeaturedTags(buildTagsWithCollapse(tagsBean));

        itemList.add(tagsItem);
        return itemList;
    }


    /**
     * 过滤属于指定频道的二级标签列表
     */
    private static List<ProgramPartitionsContentBean.ProgramTagsBean> filterSonsByChannel(
            ProgramTagsModel.TagsBean tagsBean, int channel) {

        // Channel 0 returns the group's own son list rather than a copy. Any other channel builds
        // a new list of sons whose channel matches or is 0; for example, channel 2 keeps sons on
        // channels 2 and 0 and drops those on 1.
        if (tagsBean == null || !CollectionUtils.isNotEmpty(tagsBean.getSon()))
            return null;

        List<ProgramPartitionsContentBean.ProgramTagsBean> retSons;
        List<ProgramPartitionsContentBean.ProgramTagsBean> orgSons = tagsBean.getSon();
        if (channel == 0) {
            retSons = orgSons;
        } else {
            retSons = new ArrayList<>();
            for (ProgramPartitionsContentBean.ProgramTagsBean indexTag : orgSons) {
                if (indexTag.getChannel() == channel || indexTag.getChannel() == 0)
                    retSons.add(indexTag);

            }
        }

        return retSons;
    }

    public static List<ProgramPartitionsContentBean.ProgramTagsBean> buildTopTags(ProgramTagsModel.TagsBean tagsBean, int channel) {

        // Non-gender channels go to buildTagsWithExpand, which applies no channel filter.
        if (!CategoryUtils.isGenderType(channel))
            return buildTagsWithExpand(tagsBean);

        if (tagsBean == null || !CollectionUtils.isNotEmpty(tagsBean.getSon()))
            return null;

        List<ProgramPartitionsContentBean.ProgramTagsBean> retTags = new ArrayList<>();
        List<ProgramPartitionsContentBean.ProgramTagsBean> orgSons = filterSonsByChannel(tagsBean, channel);
        // When filtering leaves no sons, an empty list is returned without the 全部 entry.
        if (CollectionUtils.isNotEmpty(orgSons)) {
            int topSize = orgSons.size();
            // With 1 to 3 filtered sons all are kept, with 4 to 6 the first 3 are kept, and with 7
            // or more the first 7 are kept. A 全部 entry with tag id 0 is then appended, so 5 sons
            // give 4 tags and 9 sons give 8.
            if (topSize >= 4) {
                topSize = topSize >= 7 ? 7 : 3;
            }

            for (int i = 0; i < topSize; i++) {
                retTags.add(orgSons.get(i));
            }

            //添加全部 标签
            ProgramPartitionsContentBean.ProgramTagsBean expandItem = new ProgramPartitionsContentBean.ProgramTagsBean();
            expandItem.setTag_id(0);
            expandItem.setTag_name("全部");
            retTags.add(expandItem);
        }

        return retTags;
    }

    public static List<ProgramPartitionsContentBean.ProgramTagsBean> buildTagsWithExpand(ProgramTagsModel.TagsBean tagsBean) {

        if (tagsBean == null || !CollectionUtils.isNotEmpty(tagsBean.getSon()))
            return null;

        List<ProgramPartitionsContentBean.ProgramTagsBean> retSonsTags = new ArrayList<>();
        List<ProgramPartitionsContentBean.ProgramTagsBean> orgSons = tagsBean.getSon();
        if (CollectionUtils.isNotEmpty(orgSons)) {
            int topSize = orgSons.size();
            boolean hasExpand = false;
            // With up to 4 sons all are kept, and exactly 8 sons keep all 8. With 5 to 7 sons the
            // first 3 are kept, and with 9 or more the first 7, each followed by a 更多 entry with
            // tag id -2.
            if(topSize > 4 && topSize != 8){
                hasExpand = true;
                topSize = topSize >= 8 ? 7 : 3;
            }

            for (int i = 0; i < topSize; i++) {
                retSonsTags.add(orgSons.get(i));
            }

            if(hasExpand){
                //添加更多标签
                ProgramPartitionsContentBean.ProgramTagsBean expandItem = new ProgramPartitionsContentBean.ProgramTagsBean();
                expandItem.setTag_id(-2);
                expandItem.setTag_name("更多");
                retSonsTags.add(expandItem);
            }else if(topSize < 4){
                ProgramPartitionsContentBean.ProgramTagsBean expandItem = new ProgramPartitionsContentBean.ProgramTagsBean();
                expandItem.setTag_id(0);
                expandItem.setTag_name("全部");
                retSonsTags.add(expandItem);
            }
        }

        return retSonsTags;
    }

    public static List<ProgramPartitionsContentBean.ProgramTagsBean> buildTagsWithCollapse(ProgramTagsModel.TagsBean tagsBean) {

        if (tagsBean == null || !CollectionUtils.isNotEmpty(tagsBean.getSon()))
            return null;

        List<ProgramPartitionsContentBean.ProgramTagsBean> retSonsTags = new ArrayList<>();
        List<ProgramPartitionsContentBean.ProgramTagsBean> orgSons = tagsBean.getSon();
        // Keeps every son in order. It appends a 收起 entry with tag id -1 for 5 to 7 sons or more
        // than 8. With 1 to 4 sons or exactly 8 there is no extra entry, the same counts for which
        // buildTagsWithExpand adds no 更多 entry.
        int topSize = orgSons.size();
        if (CollectionUtils.isNotEmpty(orgSons)) {
            for (int i = 0; i < topSize; i++) {
                retSonsTags.add(orgSons.get(i));
            }

            if(topSize > 4 && topSize < 8 || topSize > 8){
                //添加收起标签
                ProgramPartitionsContentBean.ProgramTagsBean collapseItem = new ProgramPartitionsContentBean.ProgramTagsBean();
                collapseItem.setTag_id(-1);
                collapseItem.setTag_name("收起");
                retSonsTags.add(collapseItem);
            }
        }

        return retSonsTags;
    }
}
