package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.image.send.ChatImageSelector;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ImageAddAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SelectImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SoftInputUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Base of the pages that write a post: a text box with its "written/limit" counter, a post button, a
 * grid of picked pictures with its add tile, and the attachment row (the song, playlist or video the
 * post links to) with the entry that adds one. The subclass inflates a layout holding these views,
 * fills the page in {@link #initContent()}, posts in {@link #postDynamic()} and picks the attachment
 * in {@link #selectMusic()}. Back asks before dropping what was written ({@link #handleExit()}).
 */
public abstract class DynamicTextInputFragment extends DelegateFragment {

    /** The text limit until the posting configuration gives one. */
    protected static final int DEFAULT_TEXT_LIMIT = 500;

    /** The text box. */
    protected EditText songNameView;
    /** The post button. */
    protected TextView postButton;
    /** "written/limit" under the text box. */
    protected TextView localIconView;
    /** How many characters the text may have. */
    protected int FeedContract = DEFAULT_TEXT_LIMIT;
    /** The grid of picked pictures. */
    protected SelectImageView MainTaskRunner;
    /** The picked pictures and the add tile of the grid. */
    protected ImageAddAdapter imageAdapter;
    /** The toolbar entry that picks a song to attach. */
    protected View selectMusicEntry;
    /** The row of the attachment. */
    protected View attachmentLayout;
    /** The entry shown in place of the attachment row while there is none. */
    protected View addMediaLayout;
    /** The attachment's title. */
    protected TextView tagNameView;
    /** The attachment's second line (singer, author). */
    protected TextView indicatorView;
    /** The attachment's cover. */
    protected ImageView tagIconView;
    /** The play mark over a song or video cover. */
    protected ImageView playIconView;
    /** The picker of camera and album pictures, made on first use. */
    protected ChatImageSelector context;
    /** The dialog that asks before leaving with unsent content. */
    protected MessageDialog audioSelectedPos;
    /** What the next picture pick is for; handed to the picker. */
    protected int imageRequestCode;
    /** True while the storage permission is held, so the album opens without asking first. */
    protected boolean localListenLayout;
    /** How the page was opened (the "publish_mode" argument); 1 is from the feed tab. */
    protected int publishMode;

    private AsyncImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            publishMode = getArguments().getInt("publish_mode", 0);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindInputViews();
        initImageAdapter();
        if (MainTaskRunner != null && imageAdapter != null) {
            updatePicEntryMargin();
            MainTaskRunner.bindAdapter(imageAdapter, 3);
        }
        SoftInputUtils.addSoftInputListener(view, new SoftInputUtils.SoftInputListener() {
            @Override
            public void onSoftInputShow(int height) {
                onSoftKeyboardChanged(height, true);
            }

            @Override
            public void onSoftInputHide(int height) {
                onSoftKeyboardChanged(height, false);
            }
        });
        initContent();
        updatePostButton();
    }

    /** Looks up the views of the input layout and hears their clicks and the typing. */
    private void bindInputViews() {
        songNameView = (EditText) findViewById(R.id.h9f);
        postButton = (TextView) findViewById(R.id.fl_post);
        localIconView = (TextView) findViewById(R.id.h9p);
        MainTaskRunner = (SelectImageView) findViewById(R.id.h9g);
        selectMusicEntry = findViewById(R.id.h9i);
        addMediaLayout = findViewById(R.id.h9h);
        attachmentLayout = findViewById(R.id.h9k);
        tagIconView = (ImageView) findViewById(R.id.h9l);
        tagNameView = (TextView) findViewById(R.id.h9m);
        indicatorView = (TextView) findViewById(R.id.h9n);
        playIconView = (ImageView) findViewById(R.id.h9q);

        View.OnClickListener pickMusic = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic();
            }
        };
        if (selectMusicEntry != null) {
            selectMusicEntry.setOnClickListener(pickMusic);
        }
        if (addMediaLayout != null) {
            addMediaLayout.setOnClickListener(pickMusic);
        }
        View remove = findViewById(R.id.h9o);
        if (remove != null) {
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        }
        View cancel = findViewById(R.id.title_bar_btn_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExit();
                }
            });
        }
        if (attachmentLayout != null) {
            attachmentLayout.setVisibility(View.GONE);
        }
        if (songNameView != null) {
            songNameView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (localIconView != null) {
                        localIconView.setText(s.length() + "/" + FeedContract);
                    }
                    updatePostButton();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        localListenLayout = getActivity() != null && KGPermission.hasPermissions(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Hides the keyboard while the page is left; the subclass keeps it open while writing. */
    @Override
    public void onInitSoftInputMode() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onUpdateSkin() {
        super.onUpdateSkin();
        if (postButton != null) {
            updatePostButton();
        }
    }

    /** Makes the picture grid's adapter; its add tile opens the picker. */
    protected void initImageAdapter() {
        imageAdapter = new ImageAddAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPictureClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePostButton();
            }
        });
    }

    /** Fills the page once its views are bound; the counter starts from the text already there. */
    protected void initContent() {
        if (localIconView != null && songNameView != null) {
            localIconView.setText(songNameView.getText().length() + "/" + FeedContract);
        }
    }

    /** The gaps of the picture grid. */
    public void updatePicEntryMargin() {
        if (MainTaskRunner != null) {
            MainTaskRunner.setMargin(DisplayUtils.dip2px(10.0f));
        }
    }

    /** The keyboard opened (true) or closed; softKeyHeight is how much of the window it covers. */
    protected void onSoftKeyboardChanged(int softKeyHeight, boolean isNeedMargin) {
    }

    /** Shows whether the post may be sent. */
    protected void updatePostButton() {
        if (postButton != null) {
            postButton.setEnabled(canPost());
            postButton.setAlpha(canPost() ? 1.0f : 0.6f);
        }
    }

    /** Whether there is something to post: text or a picture. */
    protected boolean canPost() {
        boolean hasText = songNameView != null && songNameView.getText().toString().trim().length() > 0;
        boolean hasImages = imageAdapter != null && !imageAdapter.getImages().isEmpty();
        return hasText || hasImages;
    }

    /** The add tile was tapped: opens the camera-or-album picker for the room left in the grid. */
    protected void onAddPictureClick() {
        if (imageAdapter == null || imageAdapter.getAvailableCount() <= 0) {
            return;
        }
        if (context == null) {
            context = new ChatImageSelector(this, getImageCacheDir());
            context.setCallback(new ChatImageSelector.SelectCallback() {
                @Override
                public void onImageSelected(ChatImageItem image) {
                    imageAdapter.addImage(image);
                    updatePostButton();
                    reportPicEvent();
                }

                @Override
                public void onImagesSelected(List<ChatImageItem> images) {
                    imageAdapter.addImages(images);
                    updatePostButton();
                    reportPicEvent();
                }
            });
        }
        context.showPickDialog(imageAdapter.getAvailableCount(), imageRequestCode);
    }

    /** Pictures were added to the post. */
    protected void reportPicEvent() {
    }

    /** The folder camera pictures are written to; ends with a separator. */
    protected abstract String getImageCacheDir();

    /** Opens the picker of the attachment. */
    protected abstract void selectMusic();

    /** Drops the attachment. */
    protected abstract void removeAttachment();

    /** Sends the post. */
    protected abstract void postDynamic();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (context != null) {
            context.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The album was opened straight through the gallery picker: it answers with the same list.
        if (resultCode == Activity.RESULT_OK && data != null && imageAdapter != null) {
            @SuppressWarnings("unchecked")
            List<ChatImageItem> images = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            if (images != null && !images.isEmpty()) {
                imageAdapter.addImages(images);
                updatePostButton();
                reportPicEvent();
            }
        }
    }

    /** The view of the page with this id. */
    protected View $(int id) {
        return findViewById(id);
    }

    /** Loads the attachment covers; made on first use and released with the page. */
    protected AsyncImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new AsyncImageLoader(getContext());
        }
        return imageLoader;
    }

    /** A song was shared to this page. */
    public void onEventMainThread(ShareSongEvent event) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Leaves the page: at once when nothing was written, else after the user agrees. */
    protected void handleExit() {
        boolean empty = (songNameView == null || TextUtils.isEmpty(songNameView.getText().toString().trim()))
                && (imageAdapter == null || imageAdapter.getImages().isEmpty());
        if (empty) {
            finish();
            return;
        }
        if (audioSelectedPos == null) {
            audioSelectedPos = new MessageDialog(getContext());
            audioSelectedPos.setTitleVisible(false);
            audioSelectedPos.setMessage(getExitMessage());
            audioSelectedPos.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    onExitConfirmed();
                    finish();
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {
                    onExtraAction();
                }
            });
        }
        audioSelectedPos.show();
    }

    /** The user agreed to leave without posting: the keyboard goes away with the page. */
    protected void onExitConfirmed() {
        if (getActivity() != null && songNameView != null) {
            com.zaltatro.common.utils.DisplayUtil.hideSoftInput(getActivity(), songNameView);
        }
    }

    /** The exit dialog's extra option was chosen: the dialog closes and the page stays. */
    protected void onExtraAction() {
        if (audioSelectedPos != null) {
            audioSelectedPos.dismiss();
        }
    }

    /** The question of the exit dialog. */
    protected String getExitMessage() {
        return "退出后内容将不被保存";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }
    }
}
