package com.zaltatro.android.common.delegate;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The search bar of a song list page: an edit box over the page's list, and a list of the songs
 * that match what is typed. The page does the matching (it hears the text through its {@link
 * SearchCallback}) and hands the matches back with {@link #setSearchResult}; this shows them, with
 * the matched parts of their names marked, and passes taps on them on. The page's layout holds the
 * views ({@code R.id.common_search_layout} and those in it); a page without them keeps the state
 * alone.
 */
public class SearchDelegate {

    /** The typed text filters the page's own songs. */
    public static final int SEARCH_TYPE_LOCAL = 1;
    /** The typed text is a keyword for the online search. */
    public static final int SEARCH_TYPE_ONLINE = 2;

    /** What the page hears of the search. */
    public interface SearchCallback {
        /** The text changed as it was typed. */
        void onTextUpdated(String text);

        /** A search ran for the keyword (the search key, or a search started by the page). */
        void onKeywordChanged(String keyword);

        void onSearchClosed();

        void onItemClick(AdapterView<?> parent, View view, int position, long id, LocalMusic song);

        void onSearchOpened();

        /** The clear button emptied the box. */
        void onSearchCleared();
    }

    /** The bar's action button (beside the box). */
    public interface SearchActionListener {
        void onActionClick();
    }

    /**
     * What the page hears of the box as the user works it; from tells which of the page's bars it
     * is ({@link #setSearchFrom}: 0 the inline one, 1 the one pinned with the header).
     */
    public interface SearchListener {
        void onSearchFocused(int from);

        void onTextChanged(String text, int from);

        void onSearchCleared(int from);

        /** A letter was typed on a letter panel; 'e' stands for delete. */
        void onLetterInput(char c, int from);
    }

    /** Told when a bar loses the focus: state is that bar's from, type the search type. */
    public interface SearchStateListener {
        void onStateChanged(int type, int state);
    }

    private final DelegateFragment fragment;
    private final SearchCallback callback;
    private int listType;
    private int searchType = SEARCH_TYPE_LOCAL;
    private SearchActionListener actionListener;
    private View searchLayout;
    private EditText searchEdit;
    private View clearButton;
    private View actionButton;
    private ListView resultList;
    private final ResultAdapter resultAdapter = new ResultAdapter();
    private boolean showing;
    private boolean settingText;
    /** The page view that the bar is bound to: binding the same view again does nothing. */
    private View boundRoot;
    /** The view the bar's views are found in, when it is not the page's own (a pinned header). */
    private View barView;
    private int searchFrom;
    private SearchListener searchListener;
    private SearchStateListener stateListener;

    public SearchDelegate(DelegateFragment fragment, SearchCallback callback, int listType) {
        this.fragment = fragment;
        this.callback = callback;
        this.listType = listType;
    }

    private View find(int id) {
        View root = barView != null ? barView : fragment.getView();
        return root == null ? null : root.findViewById(id);
    }

    /** The bar's views are in this view (e.g. a header pinned over the list), not in the page's. */
    public void setSearchBarView(View barView) {
        this.barView = barView;
    }

    /** Which of the page's bars this is, as its listeners hear it: 0 the inline one, 1 the pinned one. */
    public void setSearchFrom(int from) {
        searchFrom = from;
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setSearchStateListener(SearchStateListener listener) {
        stateListener = listener;
    }

    /** Finds the bar's views in the page and wires them; the page calls it from initDelegates. */
    public void init() {
        View root = barView != null ? barView : fragment.getView();
        if (root == null || root == boundRoot) {
            return;
        }
        boundRoot = root;
        searchLayout = find(R.id.common_search_layout);
        searchEdit = (EditText) find(R.id.common_search_edit);
        clearButton = find(R.id.common_search_clear);
        actionButton = find(R.id.common_search_action);
        resultList = (ListView) find(R.id.common_search_result_list);
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateClearButton();
                    if (!settingText && searchListener != null) {
                        searchListener.onTextChanged(s.toString(), searchFrom);
                    } else if (!settingText && callback != null) {
                        callback.onTextUpdated(s.toString());
                    }
                }
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String text = v.getText().toString();
                        if (searchType == SEARCH_TYPE_LOCAL) {
                            searchLocal(text);
                        } else {
                            searchOnline(text);
                        }
                        hideInput();
                        return true;
                    }
                    return false;
                }
            });
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && searchListener != null) {
                        searchListener.onSearchFocused(searchFrom);
                    }
                    if (!hasFocus && stateListener != null) {
                        stateListener.onStateChanged(searchType, searchFrom);
                    }
                    if (hasFocus && !showing) {
                        show();
                    }
                }
            });
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setText("");
                    resultAdapter.setData(new ArrayList<LocalMusic>(), null);
                    if (searchListener != null) {
                        searchListener.onSearchCleared(searchFrom);
                    } else if (callback != null) {
                        callback.onSearchCleared();
                    }
                }
            });
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onActionClick();
                    }
                }
            });
        }
        if (resultList != null) {
            resultList.setAdapter(resultAdapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null && position >= 0 && position < resultAdapter.getCount()) {
                        callback.onItemClick(parent, view, position, id, resultAdapter.getItem(position));
                    }
                }
            });
            resultList.setVisibility(View.GONE);
        }
        updateClearButton();
    }

    private void updateClearButton() {
        if (clearButton != null) {
            clearButton.setVisibility(searchEdit != null && searchEdit.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void setText(String text) {
        if (searchEdit != null) {
            settingText = true;
            searchEdit.setText(text);
            searchEdit.setSelection(searchEdit.length());
            settingText = false;
            updateClearButton();
        }
    }

    /** The kind of list the page shows (the page's own list type); searches are of its songs. */
    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    /** {@link #SEARCH_TYPE_LOCAL} or {@link #SEARCH_TYPE_ONLINE}. */
    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setActionListener(SearchActionListener listener) {
        actionListener = listener;
    }

    /** The box that the text for the online search is typed in. */
    public EditText getSearchEdit() {
        return searchEdit;
    }

    /** The box that the filter of the page's songs is typed in: the same box, in local mode. */
    public EditText getLocalSearchEdit() {
        return searchEdit;
    }

    /** The list of matches. */
    public ListView getListView() {
        return resultList;
    }

    public BaseAdapter getResultAdapter() {
        return resultAdapter;
    }

    /** Filters the page's songs by text: it goes in the box and the page runs the search. */
    public void searchLocal(String text) {
        searchType = SEARCH_TYPE_LOCAL;
        runSearch(text);
    }

    /** Searches online for text: it goes in the box and the page runs the search. */
    public void searchOnline(String text) {
        searchType = SEARCH_TYPE_ONLINE;
        runSearch(text);
    }

    private void runSearch(String text) {
        String keyword = text == null ? "" : text;
        if (searchEdit != null && !TextUtils.equals(searchEdit.getText(), keyword)) {
            setText(keyword);
        }
        if (!showing) {
            show();
        }
        if (callback != null) {
            callback.onKeywordChanged(keyword);
        }
    }

    /**
     * Shows the songs that match, in order; marks holds, by each song's id, the names with the
     * matched parts marked (the first stands for the song's name). An empty list hides the list.
     */
    public void setSearchResult(List<LocalMusic> songs, Map<Long, List<SpannableString>> marks) {
        resultAdapter.setData(songs, marks);
        if (resultList != null) {
            resultList.setVisibility(showing && resultAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the search: the bar shows and the box takes the keyboard. */
    public void show() {
        showing = true;
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
        }
        if (searchEdit != null) {
            searchEdit.requestFocus();
        }
        if (callback != null) {
            callback.onSearchOpened();
        }
    }

    public boolean isSearchShowing() {
        return showing;
    }

    /** Closes the search: the box empties, the matches and the keyboard go, and the page hears it. */
    public void closeSearch() {
        if (!showing) {
            return;
        }
        showing = false;
        hideInput();
        setText("");
        resultAdapter.setData(new ArrayList<LocalMusic>(), null);
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
        if (searchEdit != null) {
            searchEdit.clearFocus();
        }
        if (callback != null) {
            callback.onSearchClosed();
        }
    }

    /** Hides the keyboard and leaves the search open. */
    public void hideInput() {
        if (searchEdit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /** The page hands typed text on: the page's songs are filtered by it. */
    public void onSearchTextChanged(String text) {
        if (callback != null) {
            callback.onTextUpdated(text == null ? "" : text);
        }
    }

    /** Empties the box without telling the page. */
    public void clearSearchText() {
        setText("");
    }

    /** Types a letter at the end of the box; search runs the filter for the new text. */
    public void appendLetter(char c, boolean search) {
        String text = (searchEdit == null ? "" : searchEdit.getText().toString()) + c;
        setText(text);
        if (search) {
            onSearchTextChanged(text);
        }
    }

    /** Deletes the last letter of the box and filters again. */
    public void deleteLetter() {
        if (searchEdit == null || searchEdit.length() == 0) {
            return;
        }
        String text = searchEdit.getText().toString();
        text = text.substring(0, text.length() - 1);
        setText(text);
        onSearchTextChanged(text);
    }

    /** The typing panel (the keyboard) goes. */
    public void hideLetterPanel() {
        hideInput();
    }

    /** The list of matches goes; the search stays open. */
    public void hideSearchResult() {
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
    }

    /** 0 closed, 1 open and empty, 2 open with text typed. */
    public int getSearchState() {
        if (!showing) {
            return 0;
        }
        return searchEdit != null && searchEdit.length() > 0 ? 2 : 1;
    }

    /** Back to a local search with an empty box. */
    public void reset() {
        searchType = SEARCH_TYPE_LOCAL;
        setText("");
        resultAdapter.setData(new ArrayList<LocalMusic>(), null);
    }

    /** Lets go of the listeners when the page goes. */
    public void release() {
        showing = false;
        actionListener = null;
        searchListener = null;
        stateListener = null;
        if (resultList != null) {
            resultList.setOnItemClickListener(null);
        }
    }

    private static class ResultAdapter extends BaseAdapter {
        private final List<LocalMusic> songs = new ArrayList<>();
        private final Map<Long, List<SpannableString>> marks = new HashMap<>();

        void setData(List<LocalMusic> newSongs, Map<Long, List<SpannableString>> newMarks) {
            songs.clear();
            marks.clear();
            if (newSongs != null) {
                songs.addAll(newSongs);
            }
            if (newMarks != null) {
                marks.putAll(newMarks);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public LocalMusic getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return songs.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : null;
            if (view == null) {
                view = new TextView(parent.getContext());
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setSingleLine(true);
            }
            LocalMusic song = songs.get(position);
            List<SpannableString> marked = marks.get(song.getId());
            if (marked != null && !marked.isEmpty() && marked.get(0) != null) {
                view.setText(marked.get(0));
            } else {
                view.setText(song.getDisplayName());
            }
            return view;
        }
    }
}
