/*
 * Decides whether a selected grid item sits in the last row of a list laid out in spanCount
 * columns. Three variants take the list and the selected entry from an album item or from one of
 * two list adapters and find its index with indexOf; the fourth takes the size and the index
 * directly. All four share one rule. With one column only the final index counts; otherwise the
 * last row starts at the largest multiple of spanCount that is below size.
 */
package com.zaltatro.android.audiobook.rec;

import com.zaltatro.android.audiobook.AudioBookAlbumItem;
import com.zaltatro.android.audiobook.entity.AlbumsVipBean;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.widget.AIReadRadioListAdapter;
import com.zaltatro.android.audiobook.widget.AlbumsVipListAdapter;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class PageEdgeUtils {
    public static boolean isInLastRowAlbum(AudioBookAlbumItem item,int spanCount){
        if(item==null||item.getData()==null){
            return false;
        }
        AudioBookAlbumBean selected=item.getData();
        List<AudioBookAlbumBean>list=item.getPartitionsBean().getAlbums();
        if(!CollectionUtils.isNotEmpty(list)||selected==null){
            return false;
        }
        int size=list.size();
        int index=list.indexOf(selected);
        if(spanCount==1){
            return index==(size-1);
        }
        // Example with spanCount 3: for size 7, 7 % 3 = 1, so the row starts at 7 / 3 * 3 = 6 and
        // only index 6 qualifies. Size 6 divides evenly, so the row starts at 6 - 3 = 3 and
        // indices 3 to 5 qualify.
        int lastRowStartIndex=size%spanCount==0?size-spanCount:size/spanCount*spanCount;
        // indexOf returns -1 when the selected entry is not in the list, and the index>=0 test
        // turns that into false.
        return index>=0&&index>=lastRowStartIndex;
    }
    public static boolean isInLastRowAIRead(AIReadRadioListAdapter adapter,int spanCount){
        if(adapter==null||adapter.getSelected()==null){
            return false;
        }
        List<AudioBookAIReadRadioModel.DataBean>list=adapter.getItems();
        AudioBookAIReadRadioModel.DataBean selected=adapter.getSelected();
        if(!CollectionUtils.isNotEmpty(list)||selected==null){
            return false;
        }
        int size=list.size();
        int index=list.indexOf(selected);
        if(spanCount==1){
            return index==(size-1);
        }
        int lastRowStartIndex=size%spanCount==0?size-spanCount:size/spanCount*spanCount;
        return index>=0&&index>=lastRowStartIndex;
    }
    public static boolean isInLastRowVip(AlbumsVipListAdapter adapter,int spanCount){
        if(adapter==null||adapter.getValue()==null){
            return false;
        }
        List<AlbumsVipBean>list=adapter.getVipAlbums();
        AlbumsVipBean selected=adapter.getValue();
        if(!CollectionUtils.isNotEmpty(list)||selected==null){
            return false;
        }
        int size=list.size();
        int index=list.indexOf(selected);
        if(spanCount==1){
            return index==(size-1);
        }
        int lastRowStartIndex=size%spanCount==0?size-spanCount:size/spanCount*spanCount;
        return index>=0&&index>=lastRowStartIndex;
    }
    public static boolean isInLastRowIndex(int size,int selected,int spanCount){
        // Rejects an empty list, a negative index and a spanCount below 1 before the row
        // arithmetic divides by spanCount.
        if(size<=0||selected<0||spanCount<1){
            return false;
        }
        if(spanCount==1){
            return selected==(size-1);
        }
        int lastRowStartIndex=size%spanCount==0?size-spanCount:size/spanCount*spanCount;
        return selected>=0&&selected>=lastRowStartIndex;
    }

}
