/*
 * Shows a list of topic entries for a search keyword and can put one extra row at position 0
 * before the data. setKeyword checks whether the keyword exactly equals some entry's name and sets
 * headerCount from that and from hasSelectedConversation. getItemType applies the same conditions,
 * so the extra row is type 0 (new topic from the keyword) or type 1 (the no-topic row), and data
 * rows shift down by headerCount. The view holder binds each row by its type, highlights keyword
 * hits in names, and reports the clicked row's position to the callback. hasSelectedConversation
 * is only set in the constructor, before its first setKeyword call.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumConversationAdapter2 extends KGRecyclerView.Adapter {

    /**
     * Shown in list order after the optional header row; a null list gives zero rows, even where a
     * header would otherwise be wanted.
     */
    private List<AlbumNewConversation> conversations;

    //搜索关键词
    private volatile String keyword;
    //是否选择过某个话题
    private volatile boolean hasSelectedConversation = false;
    //搜索的关键词是否匹配上某个话题
    private volatile boolean keywordMatched = false;
    //是否需要单独占位首个item（搜索话题之外的关键词，或者已选过话题时需要显示首位）
    private volatile int headerCount = 0;
    private AlbumContentCallback listener;

    /**
     * hasSelectedConversation must be stored before setKeyword runs, because setKeyword reads it
     * to decide headerCount.
     */
    public AlbumConversationAdapter2(List<AlbumNewConversation> conversations, String keyword, boolean hasSelectedConversation) {
        this.conversations = conversations;
        this.hasSelectedConversation = hasSelectedConversation;
        setKeyword(keyword);
    }

    /**
     * The list and keyword change together, so the match flag and headerCount are worked out again
     * against the new list.
     */
    public void setConversations(List<AlbumNewConversation> conversations, String keyword) {
        this.conversations = conversations;
        setKeyword(keyword);
    }

    public List<AlbumNewConversation> getConversations() {
        return conversations;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int type) {
        return new ConversationViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.bz, parent, false));
    }

    @Override
    public int getItemType(int position) {
        DebugLog.debug("albumlog", "getItemType: position = " + position + ",hasSelectedConversation = " + hasSelectedConversation + ",searchKeyword = " + keyword);
        // Type 0 wins at position 0 whenever there is a keyword with no exact match, whether or
        // not a topic was selected before.
        if (position == 0 && !TextUtils.isEmpty(keyword) && !keywordMatched) {
            //往首位插入文本为keyword的数据，以示创建新的话题
            return 0;
        }
        if (position == 0 && hasSelectedConversation) {
            // An empty keyword always leaves keywordMatched false, and a non-empty unmatched one
            // already returned type 0 above, so in practice type 1 appears only when a topic was
            // selected and the keyword is empty.
            if (TextUtils.isEmpty(keyword) || !keywordMatched) {
                //往首位插入文本为 不须添加话题 的数据
                return 1;
            }
        }
        // Every other position, and position 0 when there is no header, is a normal data row.
        return 2;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;

        //遍历是否有符合搜索关键词的话题
        keywordMatched = false;
        if (!TextUtils.isEmpty(keyword) && conversations != null) {
            for (AlbumNewConversation eachData : conversations) {
                if (eachData.getName().equals(keyword)) {
                    keywordMatched = true;
                }
            }
        }

        //类型为0(新建话题) 或者1(不需添加话题) 的数据项，需要单独占用第一个item
        if (!TextUtils.isEmpty(keyword) && !keywordMatched) {
            headerCount = 1;//类型0：有keyword且 keyword不属于话题列表数据
        } else if (hasSelectedConversation) {
            if (TextUtils.isEmpty(keyword) || !keywordMatched) {
                headerCount = 1;//类型1：清空keyword且 之前有话题/之前有话题但keyword的值不属于话题列表数据
            } else {
                headerCount = 0;//类型2
            }
        } else {
            headerCount = 0;//类型2
        }

        // A full refresh is needed because headerCount may have changed, which changes the row
        // count and shifts every data position by one.
        notifyDataSetChanged();
    }

    /**
     * Turns an adapter position into a list index; with a header row, position 3 becomes index 2.
     */
    public int getDataPosition(int position) {
        return position - headerCount;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // The header row gets null data; bindConversation uses the type to draw it and never reads
        // the null entry.
        if (position == 0 && headerCount > 0) {
            DebugLog.debug("albumlog", "onBoundViewHolder1: " + position + ",headerNumber: " + headerCount + ",type: " + getItemType(position));
            holder.refresh(null, position);
        } else {
            DebugLog.debug("albumlog", "onBoundViewHolder2: " + position + ",headerNumber: " + headerCount + ",type: " + getItemType(position));
            // Same mapping as getDataPosition.
            holder.refresh(conversations.get(position - headerCount), position);
        }

    }

    public void setListener(AlbumContentCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (conversations == null) return 0;
        // The header row is added to the list size. For example, 5 topics with a header give 6
        // rows.
        return conversations.size() + headerCount;
    }

    /**
     * Holders are reused across rows, so each bind first resets the text color, filters and tag
     * that other branches change.
     */
    private class ConversationViewHolder extends KGRecyclerView.ViewHolder {
        private TextView nameText;
        private TextView subtitleText;
        private TextView useCountText;
        private View divider;
        private View newTagView;
        private InputFilter[] defaultNameFilters;
        /**
         * Position from the last bind. It is an adapter position, so with a header row it is one
         * more than the list index.
         */
        private int position;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.etw);
            useCountText = itemView.findViewById(R.id.etx);
            subtitleText = itemView.findViewById(R.id.ety);
            divider = itemView.findViewById(R.id.a5k);
            newTagView = itemView.findViewById(R.id.etz);
            defaultNameFilters = nameText.getFilters();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Analytics failures are caught so they never block the click callback
                        // below.
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // 忽略统计异常
                    }
                    if (listener != null) {
                        // Sends the raw adapter position, header included; getDataPosition
                        // converts it to a list index.
                        listener.onItemClick(position);
                    }
                }
            });

        }

        @Override
        public void refresh(Object data, int position) {
            bindConversation((AlbumNewConversation) data, position);
        }

        // 类型：0 本地创建的话题  1 不添加话题  2 非本地创建的话题
        public void bindConversation(AlbumNewConversation conversation, int position) {
            super.refresh(conversation, position);
            // The type is worked out again from the adapter's current keyword state, not from the
            // data passed in.
            int itemType = getItemType(position);
            this.position = position;
            nameText.setTextColor(nameText.getContext().getResources().getColor(R.color.az));
            nameText.setFilters(defaultNameFilters);
            newTagView.setVisibility(View.GONE);

            // Only the first row has no divider above it.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            if (itemType == 2 && conversation != null) {
                if (conversation.getUse_num() > 0) {
                    String num = CountFormatter.formatCount(conversation.getUse_num());
                    useCountText.setVisibility(View.GONE);
                    useCountText.setText(num);
                } else {
                    useCountText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(keyword)) {
                    // Pattern.quote makes the keyword match literally, so "a.b" highlights only
                    // "a.b" and not "axb". The while loop colors every non-overlapping occurrence.
                    Pattern p = Pattern.compile(Pattern.quote(keyword));
                    SpannableString s = new SpannableString(conversation.getName());
                    Matcher m = p.matcher(s);

                    while (m.find()) {
                        int start = m.start();
                        int end = m.end();
                        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0090FF")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    nameText.setText(s);
                } else {
                    nameText.setText(conversation.getName());
                }
                subtitleText.setText("");

                // mutate() gives this row its own drawable state, so the color filter does not
                // tint other uses of the same resource. setBounds is needed because
                // setCompoundDrawables draws with the drawable's current bounds.
                Drawable drawable = nameText.getContext().getResources().getDrawable
                        (com.zaltatro.common.R.drawable.album_square_tag).mutate();
                drawable.setColorFilter(new PorterDuffColorFilter
                        (nameText.getContext().getResources().getColor(R.color.az), PorterDuff.Mode.SRC_IN));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawablePadding(DisplayUtil.dpToPx(nameText.getContext(), 2.0F));
                nameText.setCompoundDrawables(drawable, null, null, null);
            } else if (itemType == 1) {   //未选择话题
                useCountText.setVisibility(View.GONE);
                nameText.setText(R.string.gg);
                Drawable drawable = nameText.getContext().getResources().getDrawable
                        (R.drawable.dh_).mutate();
                drawable.setColorFilter(new PorterDuffColorFilter(nameText.getContext().getResources()
                        .getColor(R.color.az), PorterDuff.Mode.SRC_IN));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawablePadding(DisplayUtil.dpToPx(nameText.getContext(), 2.0F));
                nameText.setCompoundDrawables(drawable, null, null, null);
                subtitleText.setText("");
            } else if (itemType == 0) { //自定义话题
                useCountText.setVisibility(View.GONE);
                // keyword is non-empty here, since type 0 needs a non-empty keyword. A
                // 13-character keyword takes this branch, which shows a fixed string, the new tag,
                // and a subtitle formatted with the limit 12.
                if (keyword.length() > 12) {
                    nameText.setText(R.string.ft);
                    newTagView.setVisibility(View.VISIBLE);
                    Drawable drawable = nameText.getContext().getResources().getDrawable
                            (com.zaltatro.common.R.drawable.album_square_tag).mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter
                            (nameText.getContext().getResources().getColor(R.color.az), PorterDuff.Mode.SRC_IN));
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameText.setCompoundDrawablePadding(DisplayUtil.dpToPx(nameText.getContext(), 2.0F));
                    nameText.setCompoundDrawables(drawable, null, null, null);
                    subtitleText.setText(String.format(subtitleText.getContext().getResources().
                            getString(R.string.fw), 12));
                } else {
                    // With at most 12 keyword characters, the 5-character prefix keeps this text
                    // at 17 characters or fewer, the same length the filter below allows.
                    nameText.setText("新建话题:" + keyword);
                    nameText.setTextColor(nameText.getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_blue100));
                    nameText.setCompoundDrawables(null, null, null, null);
                    InputFilter[] filters = {new InputFilter.LengthFilter(17)};
                    nameText.setFilters(filters);
                    subtitleText.setText("");
                }
            }

        }

    }

}
