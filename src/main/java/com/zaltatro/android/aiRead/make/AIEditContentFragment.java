/*
 * Runs the screen for creating or editing a radio station: it fills the form from the bundle
 * arguments, builds a header background from the cover, lets the user pick a new cover, title and
 * category, and hands the assembled ProgramMetaBean to AIRadioMakePresenter. Results come back
 * through the AIRadioEditContract.Callback methods (types loaded, image uploaded, cover loaded,
 * make and edit finished) and through CoverImageMaker.ResultCallback for the header bitmaps. The
 * title is edited on AIEditTilteFragment and returns as a MineListItem of type 4 on EventBus. Form
 * values travel in radioParams under reused field names: shareUrl holds the category id, coverUrl
 * the summary, albumName the title, description the picked image path and author the cover file
 * name. checkInput gates submission and also drives the submit button's look.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.delegate.RadioEditEvent;
import com.zaltatro.android.aiRead.entity.AIRadioEditModel;
import com.zaltatro.android.aiRead.entity.AIRadioMakeModel;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.android.aiRead.upload.UploadImgResultModel;
import com.zaltatro.android.aiRead.util.AIErrorMessages;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.audiobook.aireadradio.RadioTypePickerDialog;
import com.zaltatro.android.audiobook.aireadradio.contract.AIRadioEditContract;
import com.zaltatro.android.audiobook.aireadradio.presenter.AIRadioMakePresenter;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.audiobook.entity.ProgramMetaBean;
import com.zaltatro.android.audiobook.helper.AudioBookTabNames;
import com.zaltatro.android.audiobook.helper.AudioErrorUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.KugouEditText;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.pressedLayout.KGPressedTransLinearLayout;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Iterator;
import java.util.List;

@FragmentId(value = 544453364)
public class AIEditContentFragment extends BaseStatusBarColorFragment implements View.OnClickListener,
        CoverImageMaker.ResultCallback, AIRadioEditContract.Callback {

    private TextView titleText;
    private TextView categoryText;
    private KugouEditText summaryEdit;
    private KGCommonButton submitButton;
    private KGPressedTransLinearLayout titleLayout;
    private KGPressedTransLinearLayout categoryLayout;
    private AIMakeSkinBGRelativeLayout backgroundLayout;
    private AIMakeSkinBGRelativeLayout bgLayoutA;
    private AIMakeSkinBGRelativeLayout bgLayoutB;
    private AIMakeSkinBGRelativeLayout bgLayoutC;
    private TextView textCounter;
    private ImageView coverImage;
    private AIPhotoView photoView;

    private ChatImageItem selectedImage;
    private AIRadioMakePresenter presenter;
    /**
     * Request payload built up across the screen's lifetime and passed unchanged in shape to every
     * presenter.submitRadio call, so each field set here is visible to later resubmissions from
     * the upload callbacks.
     */
    ProgramMetaBean radioParams = new ProgramMetaBean();
    private String selectedCategoryName;
    private List<AIRadioTypeEntity.DataBean> categories;
    /**
     * Category id taken from the edit arguments; stays "" when creating, so selectCategoryById
     * then matches only a category whose id is also empty.
     */
    private String categoryId = "";
    private String coverUrl;
    private String coverFileName;
    private CoverImageMaker imageLoader;
    protected Bitmap backgroundBitmap;
    private Bitmap coverBitmap;
    private int statusBarHeight;
    private int coverHeight;
    private ImagePickerHelper imagePicker;
    /**
     * Passed to MaxLengthWatcher together with the counter view.
     */
    private int maxSummaryLength = 50;
    /**
     * True when the arguments ask to create a new radio; it makes a picked cover image mandatory
     * in checkInput and is forwarded to submitRadio.
     */
    private boolean isCreateMode = false;

    /**
     * Existing radio data from the arguments; null when none was passed, in which case the form
     * starts blank.
     */
    private AIUserData editData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a26, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Registration errors are swallowed so that a repeated registration does not abort
            // view creation; this subscription is what lets onEventMainThread receive the title
            // from the title editor.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("编辑电台");
        getTitleDelegate().setBackgroundColor(0);

        initViews();
        applyTheme();

        presenter = new AIRadioMakePresenter(this);
        // Categories are fetched up front only when online; otherwise they are fetched later when
        // the category row is tapped.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            showProgressDialog(true);
            presenter.loadRadioTypes();
        }
        // Sets the initial look of the submit button from whatever loadArguments filled in.
        updateSubmitState();
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.gf4);
        bgLayoutA = (AIMakeSkinBGRelativeLayout) findViewById(R.id.gf5);
        bgLayoutB = (AIMakeSkinBGRelativeLayout) findViewById(R.id.dxg);
        bgLayoutC = (AIMakeSkinBGRelativeLayout) findViewById(R.id.gf_);
        titleLayout = (KGPressedTransLinearLayout) findViewById(R.id.gf6);
        categoryLayout = (KGPressedTransLinearLayout) findViewById(R.id.gf8);
        backgroundLayout = (AIMakeSkinBGRelativeLayout) findViewById(R.id.gfb);
        photoView = (AIPhotoView) findViewById(R.id.gfd);

        titleText = (TextView) findViewById(R.id.gf7);
        categoryText = (TextView) findViewById(R.id.gf9);
        summaryEdit = (KugouEditText) findViewById(R.id.gfa);
        textCounter = (TextView) findViewById(R.id.c2d);
        submitButton = (KGCommonButton) findViewById(R.id.gfc);

        bgLayoutA.setBgCorner(0);
        bgLayoutB.setBgCorner(0);
        bgLayoutC.setBgCorner(0);
        backgroundLayout.setBgCorner(0);

        // 设置点击事件
        titleLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        photoView.setOnClickListener(photoClickListener);

        // 设置文本编辑监听
        summaryEdit.addTextChangedListener(new MaxLengthWatcher(getContext(), summaryEdit, textCounter, maxSummaryLength) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                updateSubmitState();
            }
        });
        // Runs after the watcher is attached, so the setText in loadArguments below already
        // triggers updateSubmitState.
        summaryEdit.setOnFocusChangeListener(new SelectAllOnFocusListener(summaryEdit));

        // Must run after all views are looked up, because it writes into titleText, summaryEdit
        // and photoView.
        loadArguments();
    }

    /**
     * Called on the main thread by EventBus for each posted MineListItem; only type 4, which
     * AIEditTilteFragment posts with the trimmed title, is handled here.
     */
    public void onEventMainThread(MineListItem item) {
        if (item != null && item.getType() == 4) {
            titleText.setText(item.getLabel());
        }
    }

    private void loadArguments() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            editData = bundle.getParcelable("key.radio.data");
            isCreateMode = bundle.getBoolean("key.radio.create", false);
            // In create mode the add-cover hint is shown first, but an edit-data cover URL below
            // can still switch the view back to the cover image.
            if (isCreateMode) {
                getTitleDelegate().setTitle("创建电台");
                showAddCoverHint();
            } else {
                showCoverImage();
            }
            if (editData != null) {
                coverUrl = editData.getImg_url();
                coverFileName = editData.getImg_file_name();
                titleText.setText(editData.getTitle());

                summaryEdit.setText(editData.getSummary());
                // Copies the stored radio id, cover file name and category id into the payload so
                // that an edit without changes resubmits the same values.
                this.radioParams.tagName = editData.getRadio_id();
                this.categoryId = editData.getCategory_id();
                this.radioParams.author = coverFileName;
                this.radioParams.shareUrl = categoryId;

                // A null URL is turned into "" so that the TextUtils.isEmpty check below takes the
                // add-cover branch.
                if (coverUrl == null) {
                    coverUrl = "";
                } else {
                    coverUrl = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), coverUrl, 3, false);
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    showAddCoverHint();
                } else {
                    showCoverImage();
                }
            }
        }
        // 页面头部背景相关
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        int deltaHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 80.0F);
        // Header height is the status bar plus 80dp; for example a 72px status bar on a density-3
        // screen gives 72 + 240 = 312px.
        coverHeight = statusBarHeight + deltaHeight;

        ((RelativeLayout.LayoutParams) photoView.getLayoutParams()).topMargin = statusBarHeight + DisplayUtils.dpToPx(12.0F);

        // 调整头部背景图的高度，包含状态栏的高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        params.height = coverHeight;
        coverImage.setLayoutParams(params);

        // 创建背景Bitmap加载工具
        imageLoader = new CoverImageMaker(this, this,
                com.zaltatro.common.R.drawable.ai_edit_bg);
        // Without a URL the cover is built from the bundled ai_edit_bg drawable; results arrive in
        // onResult.
        if (TextUtils.isEmpty(coverUrl)) {
            // 没有封面地址时使用默认背景
            imageLoader.buildCover(coverBitmap, backgroundBitmap);
        } else {
            // With a URL, the cover is loaded into the photo view's image and the header bitmaps
            // are recomposed from it; results arrive in onResult.
            imageLoader.loadCoverFromUrl(coverUrl, photoView.findImageView(R.id.gff), coverBitmap, backgroundBitmap);
        }
    }

    /**
     * 应用皮肤主题
     */
    private void applyTheme() {
        // Default and light skins get a light flat colour and dark skins a dark one; any other
        // skin uses the skin's main drawable.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isLightSkin()) {
            $(R.id.dao).setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else if (SkinUtils.isDarkSkin()) {
            $(R.id.dao).setBackgroundColor(Color.parseColor("#202228"));
        } else {
            $(R.id.dao).setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
    }

    public void handleClick(View view) {
        int viewId = view.getId();
        // The title row opens the title editor with the current text; the new title comes back
        // through onEventMainThread.
        if (viewId == R.id.gf6) {
            // 跳转到标题编辑页面
            Bundle args = new Bundle();
            args.putString("key.radio.title_data", titleText.getText().toString());
            startFragment(AIEditTilteFragment.class, args);
        } else if (viewId == R.id.gf8) {
            // 判断是否已经加载了电台类型数据
            if (presenter.getLoadState().isSucceeded()) {
                // Types already loaded: the dialog opens only for a non-empty list. Otherwise a
                // reload starts, and onTypesLoaded opens the dialog once it succeeds.
                if (CollectionUtils.isNotEmpty(categories)) {
                    // 显示分类选择对话框
                    showCategoryDialog(categories);
                }
            } else {
                showProgressDialog(true);
                presenter.loadRadioTypes();
            }
        } else if (viewId == R.id.gfc) {
            // Passing true makes the first failing check show its toast.
            if (checkInput(true)) {
                submit();
            }
        }
    }

    private void submit() {
        // 设置简介
        radioParams.coverUrl = summaryEdit.getText().toString().trim();
        radioParams.albumName = titleText.getText().toString().trim();

        showProgressDialog(true);
        presenter.submitRadio(radioParams, isCreateMode);
    }

    private void onPhotoClick() {
        showImagePicker();
    }

    public static String getImageDir() {
        return StoragePaths.aireadMakeDir + "image/";
    }

    protected void showImagePicker() {
        // The picker is built once and reused, so its callback keeps writing into this fragment's
        // selectedImage and radioParams.
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(this, getImageDir());

            imagePicker.setCallback(new ImagePickerHelper.ImageSelectCallback() {
                @Override
                public void onImagesSelected(List<ChatImageItem> items) {
                    // For a multi-selection only the first item becomes the cover.
                    selectedImage = items.get(0);
                    updateCoverImage();
                    // The local path of the picked image is stored in description for the
                    // presenter; an empty path is stored when nothing is selected.
                    radioParams.description = getSelectedImagePath();
                }

                @Override
                public void onImageSelected(ChatImageItem image) {
                    selectedImage = image;
                    updateCoverImage();
                    radioParams.description = getSelectedImagePath();
                }

            });
        }
        imagePicker.showAvatarPickerDialog();
    }

    /**
     * 更新封面图像显示
     */
    private void updateCoverImage() {
        // A non-empty path reloads the photo view from the file and recomposes the header; an
        // empty path falls back to the add-cover hint.
        if (!TextUtils.isEmpty(getSelectedImagePath())) {
            imageLoader.loadCoverFromFile(new java.io.File(getSelectedImagePath()), photoView.findImageView(R.id.gff), coverBitmap, backgroundBitmap);
            showCoverImage();
        } else {// 显示添加封面提示
            showAddCoverHint();
        }
        // Re-evaluated because in create mode a picked image is required.
        updateSubmitState();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Closes any open picker dialog so it does not outlive the paused screen.
        if (imagePicker != null) {
            imagePicker.dismissDialog();
        }
    }

    private void showCoverImage() {
        // The ent view is the add-cover hint and gfg the cover container; the two helpers always
        // switch them in opposite directions.
        photoView.setViewGone(R.id.ent);
        photoView.setViewVisible(R.id.gfg);
    }

    private void showAddCoverHint() {
        photoView.setViewVisible(R.id.ent);
        photoView.setViewGone(R.id.gfg);
    }

    private String getSelectedImagePath() {
        if (selectedImage == null) {
            return "";
        }
        return selectedImage.getPath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera or gallery results are handed on only if a picker was ever created; otherwise
        // they are dropped.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult(CoverImageMaker.ComposedBitmaps composedBitmaps) {
        // 将bitmap显示到UI上
        if (composedBitmaps != null) {
            // Each part is applied only when valid, so a missing part leaves the previous drawable
            // in place; the top part fills the header image and the bottom part becomes
            // bgLayoutA's background.
            if (BitmapUtils.isBitmapValid(composedBitmaps.topPart)) {
                coverImage.setImageDrawable(new BitmapDrawable(composedBitmaps.topPart));
            }
            if (BitmapUtils.isBitmapValid(composedBitmaps.bottomPart) && bgLayoutA != null) {
                BitmapDrawable drawable = new BitmapDrawable(composedBitmaps.bottomPart);
                bgLayoutA.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitState() {
        // Recomputed without toasts after each summary change and each image pick.
        boolean inputInvalid = !checkInput(false);
        setSubmitEnabled(inputInvalid);
    }

    public void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setAlpha(0.5f);
        } else {
            submitButton.setAlpha(1.0f);
        }
    }

    /**
     * 检验输入是否有效
     *
     * @param showToast 是否显示Toast提示
     * @return 输入是否有效
     */
    private boolean checkInput(boolean showToast) {
        // Checks run in a fixed order (network, cover in create mode, title, category id in
        // shareUrl, summary) and the first failure returns false; for example create mode with no
        // image and an empty title shows only the cover toast. Being offline fails without any
        // toast.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            return false;
        }

        if (isCreateMode && TextUtils.isEmpty(getSelectedImagePath())) {
            if (showToast) {
                ToastUtils.showShortToast(KGCommonApplication.getContext(), "电台必须配上封面图哦~");
            }
            return false;
        }

        // 检验标题
        if (TextUtils.isEmpty(titleText.getText().toString().trim())) {
            if (showToast) {
                ToastUtils.showShortToast(KGCommonApplication.getContext(), "电台必须配上标题哦~");
            }
            return false;
        }

        // 检验类型
        if (TextUtils.isEmpty(radioParams.shareUrl)) {
            if (showToast) {
                ToastUtils.showShortToast(KGCommonApplication.getContext(), "电台必须选择分类哦~");
            }
            return false;
        }

        // 检验简介
        if (TextUtils.isEmpty(summaryEdit.getText().toString().trim())) {
            if (showToast) {
                ToastUtils.showShortToast(KGCommonApplication.getContext(), "电台必须配上简介哦~");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bitmaps are recycled and the fields nulled so a late reference cannot draw a
        // recycled bitmap; the presenter is released after the EventBus subscription ends.
        recycleBitmap(coverBitmap);
        recycleBitmap(backgroundBitmap);
        this.coverBitmap = null;
        this.backgroundBitmap = null;
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * 回收Bitmap资源
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onCoverLoaded(UploadResult result) {
        // On a valid result the thumbnail data, lastChapter and totalCount are copied into the
        // payload, author is cleared, and the same payload is submitted again.
        if (result != null && result.isValid()) {
            radioParams.thumbnailData = result.thumbnailData;
            radioParams.lastChapter = result.lastChapter;
            radioParams.totalCount = result.totalCount;
            radioParams.author = "";
            // 开始上传
            presenter.submitRadio(radioParams, isCreateMode);
        } else {
            showError("");
        }
    }

    private void showError(String error) {
        if (TextUtils.isEmpty(error)) {
            error = "编辑电台失败，请重试";
        }
        ToastUtils.showShortToast(getContext(), error);
        dismissProgressDialog();
    }

    @Override
    public void onImageUploaded(UploadImgResultModel imageResult) {
        if (imageResult != null && imageResult.isSuccess()) {
            // The uploaded file name replaces author, and the payload is submitted again with the
            // same create flag.
            radioParams.author = imageResult.getFilename();
            // 开始上传
            presenter.submitRadio(radioParams, isCreateMode);
        } else {
            showError("");
        }
    }

    @Override
    public void onMakeLoaded(AIRadioMakeModel loadResult) {
        if (loadResult != null && loadResult.isSuccess()) {
            dismissProgressDialog();
            // 制作成功，发送事件并关闭页面
            RadioEditEvent event = new RadioEditEvent();
            // The event is posted and the screen closed only when the response carries data; a
            // success without data just dismisses the progress dialog and stays open.
            if (loadResult.getData() != null) {
                event.setRadioId(loadResult.getData().getRadio_id());
                event.setSourceTab(AudioBookTabNames.createRadio);
                // Uses the title stored by submit, so listeners get the title that was sent rather
                // than the one currently on screen.
                event.setTitle(radioParams.albumName);
                EventBus.getDefault().post(event);
                finish();
            }
        } else {
            if (loadResult != null) {
                showError(AudioErrorUtils.getErrorMessage(loadResult.getErrcode()));
            } else {
                showError("");
            }
        }
    }

    @Override
    public void onTypesLoaded(AIRadioTypeEntity typeResult) {
        // The dialog is dismissed first so that it closes on both success and failure.
        dismissProgressDialog();
        if (typeResult != null && typeResult.isValid()) {
            // Entries without an id or name are removed from the response list in place, so the
            // list stored below is already filtered.
            removeInvalidCategories(typeResult.getData());
            // 判断是否是根据分类id进行的加载
            if (presenter.isTypesPending()) {
                // When the presenter marks the load as pending, the stored category id is matched
                // quietly instead of opening the dialog.
                this.categories = typeResult.getData();
                selectCategoryById(categories);
                return;
            }
            this.categories = typeResult.getData();
            // 显示分类选择对话框
            if (CollectionUtils.isNotEmpty(categories)) {
                showCategoryDialog(categories);
            }
        } else {
            ToastUtils.showToast(getContext(), "暂时无法选择电台分类，请重试");
        }
    }

    /**
     * 去除无效的分类
     */
    private void removeInvalidCategories(List<AIRadioTypeEntity.DataBean> categories) {
        if (!CollectionUtils.isNotEmpty(categories)) {
            return;
        }
        Iterator<AIRadioTypeEntity.DataBean> iterator = categories.iterator();
        while (iterator != null && iterator.hasNext()) {
            AIRadioTypeEntity.DataBean data = iterator.next();
            // Example: entries {id "1", name "News"} and {id "", name "X"} leave only "News".
            if (TextUtils.isEmpty(data.getCategory_id()) || TextUtils.isEmpty(data.getName())) {
                // 这类数据是无效的，需要删除
                iterator.remove();
            }
        }
    }


    /**
     * 通过id获取到名字
     */
    private boolean selectCategoryById(List<AIRadioTypeEntity.DataBean> categories) {
        if (!CollectionUtils.isNotEmpty(categories)) {
            return false;
        }
        for (AIRadioTypeEntity.DataBean data : categories) {
            // Sets both the payload's category id and the visible name for the first id match;
            // returns false if the list is empty or nothing matches.
            if (TextUtils.equals(data.getCategory_id(), categoryId)) {
                radioParams.shareUrl = data.getCategory_id();
                categoryText.setText(data.getName());
                this.selectedCategoryName = data.getName();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEditLoaded(AIRadioEditModel model) {
        dismissProgressDialog();
        if (model != null && model.isSuccess()) {
            // On success a type 6 MineListItem is posted on EventBus, a toast asks for a new
            // review, and the screen closes; failures map the error code through AIErrorMessages
            // and keep the screen open.
            EventBus.getDefault().post(new MineListItem(6));
            ToastUtils.showToast(getContext(), "提交成功，请重新等待审核");
            finish();
        } else {
            if (model != null) {
                ToastUtils.showToast(getContext(), AIErrorMessages.getErrorMessage(getContext(), model.getErrcode()));
            } else {
                ToastUtils.showToast(getContext(), "编辑电台失败");
            }
        }
    }

    /**
     * 显示分类选择对话框
     */
    public void showCategoryDialog(final List<AIRadioTypeEntity.DataBean> types) {
        if (getContext() == null) return;

        // The types list must be non-empty, since the initial selection falls back to the first
        // entry's name when nothing has been chosen yet. Every scroll choice is written to
        // selectedCategoryName straight away.
        final RadioTypePickerDialog dialog = new RadioTypePickerDialog(getContext(), types,
                TextUtils.isEmpty(selectedCategoryName) ? types.get(0).getName() : selectedCategoryName,
                new RadioTypePickerDialog.OnTypeSelectListener() {
                    @Override
                    public void onTypeSelected(String selectedType) {
                        AIEditContentFragment.this.selectedCategoryName = selectedType;
                    }
                });
        dialog.addOptionRow("确定");
        dialog.refreshOptionRows();
        dialog.setDialogClickListener(new ActionSheetClickListener() {
            @Override
            public void onOptionClick(DialogOption opt) {
                // Confirming without having moved the picker selects the first type; the name is
                // then mapped back to an id by the first entry with an equal name.
                if (TextUtils.isEmpty(selectedCategoryName)) {
                    selectedCategoryName = types.get(0).getName();
                }
                categoryText.setText(selectedCategoryName);
                for (AIRadioTypeEntity.DataBean data : types) {
                    if (data.getName().equals(selectedCategoryName)) {
                        radioParams.shareUrl = data.getCategory_id();
                        break;
                    }
                }
            }

            // Cancelling leaves the category text and shareUrl unchanged, but the last scrolled
            // name stays in selectedCategoryName and the next dialog opens on it.
            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Click tracking failures are ignored so that the picker still opens.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            handlePhotoClick(v);
        }

        public void handlePhotoClick(View v) {
            onPhotoClick();
        }


    };

    @Override
    public void onClick(View v) {
        try {
            // Tracking failures are ignored so that handleClick always runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }
}
