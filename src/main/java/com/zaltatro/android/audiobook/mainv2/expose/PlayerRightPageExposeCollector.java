/*
 * Reports exposure of the recommendation cards on the player's right-hand page, and only while
 * long audio is playing. handleExposureMessage takes the first visible position from arg1 and the
 * count from arg2, removes the header count, and walks the matching entries of a
 * PlayerRightPageCardAdapter. For each RecommendHeader with one of two keys it finds the row view.
 * If that row's holder is a SingerProgramCard or a SimilarAlbumsPage, it sends the card's visible
 * items as a simple module exposure under a label chosen by the card type.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.rightpage.adapter.PlayerRightPageCardAdapter;
import com.zaltatro.android.app.player.rightpage.card.SimilarAlbumsPage;
import com.zaltatro.android.app.player.rightpage.card.SingerProgramCard;
import com.zaltatro.android.app.player.rightpage.RightPageCards.RecommendHeader;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 播放页右侧页-曝光收集
 */
public class PlayerRightPageExposeCollector extends RecyclerExposePage {

    /**
     * Delegates with an empty parent page name; the two-argument form then adds an empty module
     * title.
     */
    public PlayerRightPageExposeCollector(String moduleName) {
        this("" , moduleName);
    }

    public PlayerRightPageExposeCollector(String parentPageName, String moduleName) {
        this(parentPageName , moduleName , "");
    }

    public PlayerRightPageExposeCollector(String parentPageName, String moduleName, String moduleTitle) {
        super(parentPageName, moduleName , moduleTitle);
    }

    @Override
    protected boolean handleExposureMessage(Message obj) {
        super.handleExposureMessage(obj);
        // This check comes before the adapter check, so when long audio is not playing every
        // message returns false.
        if(!LongAudioUtils.isLongAudioPlaying()){
            if(DebugLog.enabled){
                DebugLog.i(logTag, "onHandle:no listenbook mode.");
            }
            return false;
        }

        if(!(obj.obj instanceof PlayerRightPageCardAdapter)){
            return false;
        }

        PlayerRightPageCardAdapter adapter = (PlayerRightPageCardAdapter) obj.obj;

        // Example: arg1 4 and arg2 3 with two headers give indexes 2, 3 and 4.
        int firstIndex = obj.arg1;
        int exposeCount = obj.arg2;

        firstIndex = firstIndex - getHeaderCount(obj.obj); //减掉头部

        if(DebugLog.enabled){
            DebugLog.i(logTag, "onHandle:" + obj.arg1 + "," + obj.arg2 + "," + firstIndex);
        }
        for (int i = 0; i < exposeCount; i++) {
            int j = firstIndex+i;
            // Out-of-range indexes, including negatives left by the header subtraction, are
            // skipped.
            if(j>=0 && j<adapter.getCount()) {
                try {
                    Object obj1 = adapter.getDatas().get(j);
                    if (obj1 instanceof RecommendHeader) {
                        RecommendHeader header = (RecommendHeader) obj1;
                        // Other headers and entries that are not headers are passed over without a
                        // report.
                        if (header.key == "setting_longaudio_other" || header.key == "setting_longaudio_similar") {
                            if(!isAdapterReady(adapter)) {
                                //直接过滤掉
                                continue;
                            }
                            // The row view is looked up at j + 1, so indexes 2 to 4 in the example
                            // look up layout positions 3 to 5.
                            int childIndex = j+1;
                            RecyclerView.ViewHolder viewHodler = null;
                            View itemView = null;
                            try {
                                RecyclerView.LayoutManager layoutManager = adapter.getRecyclerView().getLayoutManager();
                                // A missing RecyclerView or layout manager is only logged;
                                // itemView then stays null and the entry is skipped below.
                                itemView = layoutManager.findViewByPosition(childIndex);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            if (itemView == null) {
                                //没有可视，直接过滤掉
                                continue;
                            }
                            viewHodler = adapter.getRecyclerView().getChildViewHolder(itemView);
                            // Any other holder type found at that position reports nothing.
                            if (viewHodler instanceof SingerProgramCard || viewHodler instanceof SimilarAlbumsPage) {

                                if (viewHodler instanceof SingerProgramCard) {
                                    SingerProgramCard singerProgramCard = (SingerProgramCard) viewHodler;
                                    List<NavItem> items = singerProgramCard.getVisibleItems();
                                    // The other-radio label goes with SingerProgramCard and the
                                    // similar-radio label with SimilarAlbumsPage; no moduleName is
                                    // passed on this path.
                                    NavStatistics.exposeModuleSimple(KGCommonApplication.getContext()
                                            .getString(R.string.lbook_player_page_relate_other_radio), pageName, items);
                                } else if (viewHodler instanceof SimilarAlbumsPage) {
                                    SimilarAlbumsPage similarAlbumsPage = (SimilarAlbumsPage) viewHodler;
                                    List<NavItem> items = similarAlbumsPage.getVisibleItems();
                                    NavStatistics.exposeModuleSimple(KGCommonApplication.getContext()
                                            .getString(R.string.lbook_player_page_similar_radio), pageName, items);
                                }
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    if (DebugLog.enabled) {
                        DebugLog.e(e);
                    }
                }
            }
        }

        // Returns true once the adapter was accepted, whether or not a card was reported.
        return true;
    }

    @Override
    public String createLogTag() {
        return "PlayerRightPageExposeCollector";
    }
}
