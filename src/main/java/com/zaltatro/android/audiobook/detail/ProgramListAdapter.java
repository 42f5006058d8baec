/*
 * Backs a recycler list of ProgramItemInfo rows, where each item's type field is both its view
 * type and the key for its layout and holder. Query helpers scan the adapter's current data list
 * to find where a type first appears or to collect the audios attached to rows. Audio rows (types
 * 4 and 5) use holders that reach the adapter through a weak reference. At bind time they read the
 * playing-state and auto-play flags from it. Their action views share one click handler, which
 * passes the view's tag as the position to whatever listener is registered at click time.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.contract.OnBookItemActionListener;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter extends AbstractKGRecyclerAdapter<ProgramItemInfo> {

    private LayoutInflater inflater;
    private boolean autoPlayEnabled = true;
    private OnBookItemActionListener itemClickListener;
    private boolean showPlayingState = false;

    private Context context;

    public ProgramListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Holders read this flag only while binding, so rows already on screen keep the old state
     * until they are bound again.
     */
    public void setShowPlayingState(boolean showPlayingState) {
        this.showPlayingState = showPlayingState;
    }

    public void setItemClickListener(OnBookItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns the index of the first item whose type matches, or the number of items scanned when
     * none matches. For example, with types [1, 4, 4] a query for 4 gives 1, and a query for 7
     * gives 3. A null or empty list gives 0.
     */
    public int findPositionByType(int type) {
        List<ProgramItemInfo> itemInfos = getDatas();
        int pos = 0;
        if (itemInfos != null && itemInfos.size() > 0) {
            for (ProgramItemInfo itemInfo : itemInfos) {
                if (itemInfo.type == type) {
                    return pos;
                }
                pos++;
            }
        }
        return pos;
    }

    /**
     * Keeps list order and skips rows without an audio. For example, rows [(4, a), (5, b), (4,
     * null)] queried with 4 give [a]. A null or empty data list gives a zero-length array rather
     * than null.
     */
    public KGLongAudio[] getAudiosByType(int type) {
        List<ProgramItemInfo> itemInfos = getDatas();
        List<KGLongAudio> longAudios = new ArrayList<>();
        if (itemInfos != null && itemInfos.size() > 0) {
            for (ProgramItemInfo itemInfo : itemInfos) {
                if (itemInfo.audio != null && itemInfo.type == type) {
                    longAudios.add(itemInfo.audio);
                }
            }
            return longAudios.toArray(new KGLongAudio[longAudios.size()]);
        } else {
            return new KGLongAudio[0];
        }
    }

    /**
     * Collects the audio of every row that has one, typed as KGSong; this compiles only because a
     * KGLongAudio can be added to a KGSong list. The result is a new list, empty rather than null
     * when there is no data.
     */
    public List<KGSong> getAllSongs() {
        List<ProgramItemInfo> itemInfos = getDatas();
        List<KGSong> audios = new ArrayList<>();
        if (itemInfos != null && itemInfos.size() > 0) {
            for (ProgramItemInfo itemInfo : itemInfos) {
                if (itemInfo.audio != null) {
                    audios.add(itemInfo.audio);
                }
            }
        }
        return audios;
    }

    /**
     * Holds the same content as getAllSongs but keeps the KGLongAudio type.
     */
    public List<KGLongAudio> getAllAudios() {
        List<ProgramItemInfo> itemInfos = getDatas();
        List<KGLongAudio> audios = new ArrayList<>();
        if (itemInfos != null && itemInfos.size() > 0) {
            for (ProgramItemInfo itemInfo : itemInfos) {
                if (itemInfo.audio != null) {
                    audios.add(itemInfo.audio);
                }
            }
        }
        return audios;
    }

    /**
     * View types map to holders as follows: 1 is a time row, 2 serial, 3 and 6 update, 4 and 5
     * audio, 7 history, and any other value the default row.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View convertView = inflater.inflate(R.layout.acw, parent, false);
            return new TimeItemHolder(convertView);
        } else if (viewType == 2) {
            View convertView = inflater.inflate(R.layout.aos, parent, false);
            return new SerialItemHolder(convertView);
        } else if (viewType == 3 ||
                viewType == 6) {
            View convertView = inflater.inflate(R.layout.aor, parent, false);
            return new UpdateItemHolder(convertView);
        } else if (viewType == 4 || viewType == 5) {
            // The audio layout is inflated from the application context with no parent, so layout
            // params from the XML root are not applied; AudioItemHolder sets its own width and
            // height to make up for this.
            View convertView = LayoutInflater.from(KGCommonApplication.getContext()).inflate(R.layout.bu8, null);
            return new AudioItemHolder(new AudioItemContent(convertView), this);
        } else if (viewType == 7) {
            View convertView = inflater.inflate(R.layout.aoq, parent, false);
            return new HistoryItemHolder(convertView);
        } else {
            View convertView = inflater.inflate(R.layout.a57, parent, false);
            return new DefaultItemHolder(convertView);
        }
    }

    @Override
    public int getItemType(int position) {
        // Uses the row's type as the view type, so getItem must return a non-null item for every
        // valid position.
        ProgramItemInfo itemInfo = getItem(position);
        return itemInfo.type;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            ProgramItemInfo itemInfo = getItem(position);
            holder.refresh(itemInfo, position);
        }
    }

    /**
     * Static, with only a weak reference to the adapter, so a holder does not itself keep the
     * adapter reachable. The adapter is read through that reference when the holder is built and
     * on every bind.
     */
    public static class AudioItemHolder extends KGRecyclerView.ViewHolder {

        private AudioItemContent contentHolder;
        private WeakReference<ProgramListAdapter> adapterRef;


        public AudioItemHolder(AudioItemContent itemHolder, ProgramListAdapter adapter) {
            super(itemHolder.getRootView());
            adapterRef = new WeakReference<>(adapter);
            this.contentHolder = itemHolder;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // All audio rows share the adapter's one handler. That handler unboxes the view's tag
            // to an int, so the tag must hold an Integer before any click.
            contentHolder.itemHolder.getActionView().setOnClickListener(adapterRef.get().itemClickHandler);
            contentHolder.itemHolder.getActionView().setVisibility(View.VISIBLE);
            contentHolder.itemHolder.getExtraView().setVisibility(View.GONE);
        }

        @Override
        public void refresh(Object data, int position) {
            ProgramItemInfo itemInfo = (ProgramItemInfo) data;
            bindData(itemInfo, position);
        }

        public void bindData(ProgramItemInfo data, int pos) {
            // A null item or an item without audio returns early and leaves the row's views as
            // they were.
            if (data == null) {
                return;
            }
            KGLongAudio audio = data.audio;
            if (audio == null) {
                return;
            }
            contentHolder.itemHolder.setPosition(pos);
            // Type 4 binds as a radio row; every other type that reaches this holder binds as a
            // plain audio row.
            if (data.type == 4) {
                contentHolder.itemHolder.bindRadio(audio, adapterRef.get().showPlayingState);
            } else {
                contentHolder.itemHolder.bindAudio(audio, adapterRef.get().showPlayingState);
            }
            contentHolder.itemHolder.setAutoPlayEnabled(adapterRef.get().autoPlayEnabled);
            AudiobookViewUtils.setCountTextLong(audio.getPlayCount(), contentHolder.itemHolder.getCountView());
            // Integer division drops the sub-second part: 90500 ms becomes 90 seconds before
            // formatting.
            contentHolder.itemHolder.getDurationView().setText(DateUtils2.formatDuration(adapterRef.get().context, audio.getDurationMillis() / 1000L));
        }
    }

    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any failure in the click analytics call is swallowed so the item action still runs.
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {}
            int pos = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemAction(v, pos);
            }
        }
    };

}
