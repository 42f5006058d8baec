package com.zaltatro.android.common.gifcomment.search;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The GIF row over a comment input (views gyv, the panel, and huh, its row): while the input's
 * panel is open, the typed text is searched for GIFs, and a tap on one hands it to the listener.
 * The search goes to the address the config key comment.gif.search_url gives (none by default:
 * then nothing is searched), with the text as "keyword"; the answer's data.list holds each GIF's
 * url, preview, width and height.
 */
public class GifSearchPanel {

    /** Hears the panel: the keyboard or the input's focus wanted back, a GIF chosen. */
    public interface Listener {
        void onRequestKeyboard(long delay);

        void onGifSelected(GifCommentSelectImgEntity img);

        void onRequestInputFocus();
    }

    static final ConfigKey SEARCH_URL = new ConfigKey("comment.gif.search_url");

    private final DelegateFragment fragment;
    private final View panelView;
    private final ViewGroup rowView;
    private Listener listener;
    private boolean panelShown;
    private Subscription searching;

    public GifSearchPanel(DelegateFragment fragment, ViewGroup rootView) {
        this.fragment = fragment;
        this.panelView = rootView.findViewById(R.id.gyv);
        this.rowView = (ViewGroup) rootView.findViewById(R.id.huh);
        panelView.setVisibility(View.GONE);
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRequestInputFocus();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The input's panel opened or closed; closed, the GIF row goes too. */
    public void setPanelShown(boolean shown) {
        panelShown = shown;
        if (!shown) {
            cancelSearch();
            panelView.setVisibility(View.GONE);
        }
    }

    /** The panel under the input changed its height: the row stays right above it. */
    public void onPanelHeightChanged(int height) {
        panelView.setTranslationY(-height);
    }

    public void applySkin() {
        panelView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
    }

    /** The typed text changed: it is searched for, unless the panel is closed or the text empty. */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        cancelSearch();
        final String keyword = s == null ? "" : s.toString().trim();
        final String url = ConfigManager.getInstance().getString(SEARCH_URL, "");
        if (!panelShown || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(url)) {
            panelView.setVisibility(View.GONE);
            return;
        }
        searching = Observable.just(keyword).subscribeOn(Schedulers.io())
                .map(new Func1<String, List<GifCommentSelectImgEntity>>() {
                    @Override
                    public List<GifCommentSelectImgEntity> call(String text) {
                        return search(url, text);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<GifCommentSelectImgEntity>>() {
                    @Override
                    public void call(List<GifCommentSelectImgEntity> gifs) {
                        showGifs(gifs);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        panelView.setVisibility(View.GONE);
                    }
                });
    }

    private static List<GifCommentSelectImgEntity> search(String url, String keyword) {
        List<GifCommentSelectImgEntity> gifs = new ArrayList<>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "keyword="
                    + URLEncoder.encode(keyword, "UTF-8")).openConnection();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject data = new JSONObject(out.toString("UTF-8")).optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null && !TextUtils.isEmpty(item.optString("url"))) {
                    gifs.add(new GifCommentSelectImgEntity(item.optString("url"), item.optString("preview"),
                            item.optInt("width"), item.optInt("height")));
                }
            }
        } catch (Exception e) {
            // no answer: no GIFs
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return gifs;
    }

    private void showGifs(List<GifCommentSelectImgEntity> gifs) {
        rowView.removeAllViews();
        if (!panelShown || gifs == null || gifs.isEmpty()) {
            panelView.setVisibility(View.GONE);
            return;
        }
        int size = (int) (64 * rowView.getResources().getDisplayMetrics().density);
        for (final GifCommentSelectImgEntity gif : gifs) {
            ImageView view = new ImageView(rowView.getContext());
            GifLoader.load(rowView.getContext(), view,
                    TextUtils.isEmpty(gif.getPreviewUrl()) ? gif.getUrl() : gif.getPreviewUrl());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGifSelected(gif);
                        listener.onRequestKeyboard(0L);
                    }
                }
            });
            rowView.addView(view, new LinearLayout.LayoutParams(size, size));
        }
        panelView.setVisibility(View.VISIBLE);
    }

    private void cancelSearch() {
        if (searching != null && !searching.isUnsubscribed()) {
            searching.unsubscribe();
        }
        searching = null;
    }

    /** The page goes: a running search stops. */
    public void release() {
        cancelSearch();
        listener = null;
    }
}
