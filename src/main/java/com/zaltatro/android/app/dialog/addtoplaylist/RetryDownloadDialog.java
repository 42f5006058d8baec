/*
 * Shows an action sheet for a local song, with its file path and option rows for delete, retry
 * download and a batch action. The constructor builds the body and adds the delete row, plus a
 * batch row when more than one song is given. It then checks on an io thread whether the song can
 * be downloaded, and if so rebuilds the rows as retry, delete and batch on the main thread. Clicks
 * are dispatched by the integer tag stored on each DialogOption. A pre-draw listener caps the path
 * height once and is removed after that pass or on dismiss.
 */
package com.zaltatro.android.app.dialog.addtoplaylist;

import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.event.SelectAllEvent;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetryDownloadDialog extends BaseFragmentDialog implements View.OnClickListener, ActionSheetClickListener {
    private String retryText = "";
    private String deleteText = "";
    private DelegateFragment fragment;
    private LocalMusic music;
    private ArrayList<LocalMusic> musicList;
    private ViewTreeObserverRegister observerRegister;
    private TextView pathView;
    /**
     * Tag values carried by option rows. onOptionClick matches the same numbers.
     */
    private final int OPTION_RETRY = 1;
    private final int OPTION_DELETE = 2;
    private final int OPTION_BATCH = 3;

    /**
     * fragment must be non-null, since its context builds the dialog.
     */
    public RetryDownloadDialog(DelegateFragment fragment, LocalMusic data, ArrayList<LocalMusic> musicList) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.music = data;
        this.musicList = musicList;
        View contentView = getLayoutInflater().inflate(R.layout.skin_local_retry_download_dialog, null);
        this.retryText = getContext().getResources().getString(R.string.pop_menu_retry_download_retry);
        this.deleteText = getContext().getResources().getString(R.string.pop_menu_retry_download_delete);
        setBodyView(contentView);
        setTitleVisible(false);
        initViews(contentView, data);
        setActionSheetClickListener(this);
        refreshOptionRows();
        // Releases the pre-draw observer if the dialog closes before its first draw pass.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (RetryDownloadDialog.this.observerRegister != null) {
                    RetryDownloadDialog.this.observerRegister.destroy();
                    RetryDownloadDialog.this.observerRegister = null;
                }
            }
        });
    }

    private void initViews(View contentView, LocalMusic data) {
        this.pathView = (TextView) contentView.findViewById(R.id.comm_bottom_file_path);
        this.pathView.setText(formatPath(data.getFilePath()));
        this.pathView.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.observerRegister = new ViewTreeObserverRegister();
        // Runs limitPathHeight on the first pre-draw pass, then destroys itself so the cap is
        // applied only once.
        this.observerRegister.observe(this.pathView, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RetryDownloadDialog.this.limitPathHeight();
                if (RetryDownloadDialog.this.observerRegister == null) {
                    return true;
                }
                RetryDownloadDialog.this.observerRegister.destroy();
                RetryDownloadDialog.this.observerRegister = null;
                return true;
            }
        });
        addOption(this.deleteText, 2);
        addBatchOptionIfMultiple();
        updateOptionsForCache(data);
    }

    // Paths longer than four lines are cut to three and a half lines and scroll
    private void limitPathHeight() {
        // For example, a line height of 40 px on a five-line path gives a maximum height of 140
        // px.
        int lineHeight = this.pathView.getLineHeight();
        if (this.pathView.getLineCount() > 4) {
            this.pathView.setMaxHeight((int) (((float) lineHeight) * 3.5f));
        }
    }

    private void addBatchOptionIfMultiple() {
        // A batch row only makes sense for two or more songs. A null or single-song list adds
        // nothing.
        if (this.musicList != null && this.musicList.size() > 1) {
            addOption(getBatchCountText(), 3);
        }
    }

    /**
     * Stores the type as an Integer tag, which onOptionClick casts back to choose the action.
     */
    private void addOption(String text, int type) {
        DialogOption option = new DialogOption(text);
        option.setTag(type);
        addOptionRow(option);
    }

    private String formatPath(String path) {
        return "" + path;
    }

    private String getBatchCountText() {
        // Returns an empty string for a null or single-song list. Otherwise it returns the count
        // as text.
        if (this.musicList == null || this.musicList.size() <= 1) {
            return "";
        }
        return "" + this.musicList.size() + "";
    }

    private void updateOptionsForCache(LocalMusic data) {
        // The downloadability check runs on an io thread, and the result is applied on the main
        // thread. When it is false, the delete and batch rows added in initViews stay as they are.
        rx.Observable.just(data).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return Boolean.valueOf(LocalMusicHelper.isDownloadable((LocalMusic) o));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                if (((Boolean) o).booleanValue()) {
                    // Clears the existing rows first, so delete and batch are not duplicated when
                    // retry is put on top.
                    RetryDownloadDialog.this.getmOptionArea().removeAllViews();
                    RetryDownloadDialog.this.addOption(RetryDownloadDialog.this.retryText, 1);
                    RetryDownloadDialog.this.addOption(RetryDownloadDialog.this.deleteText, 2);
                    RetryDownloadDialog.this.addBatchOptionIfMultiple();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onOptionClick(DialogOption option) {
        // Every row gets an Integer tag from addOption, so the cast holds for rows built here.
        int type = ((Integer) option.getTag()).intValue();
        switch (type) {
            case 1:
                // Starts downloading only this song and leaves the dialog open.
                LocalMusicHelper.downloadMusics(new ArrayList<LocalMusic>(java.util.Collections.singletonList(this.music)), this.fragment);
                return;
            case 2:
                // A return value of 1 shows the success toast and anything else shows the failure
                // toast. The dialog is dismissed in both cases.
                if (LocalMusicHelper.removeMusics(new ArrayList<LocalMusic>(java.util.Collections.singletonList(this.music)), this.fragment, 7, true) == 1)
                    this.fragment.showSuccessedToast("");
                else {
                    this.fragment.showToast(R.string.remove_uncached_song_fail);
                }
                dismiss();
                return;
            case 3:
                postBatchEvent();
                return;
            default:
                return;
        }
    }

    private void postBatchEvent() {
        // Posts a SelectAllEvent with type 1 on the default EventBus, where subscribers registered
        // for that event receive it.
        SelectAllEvent selectAllEvent = new SelectAllEvent();
        selectAllEvent.type = 1;
        EventBus.getDefault().post(selectAllEvent);
    }

    @Override
    public void onNegativeClick() {
    }
}
