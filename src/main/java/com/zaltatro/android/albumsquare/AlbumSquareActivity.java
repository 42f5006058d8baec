package com.zaltatro.android.albumsquare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.albumsquare.photos.AlbumSquarePhotosActivity;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The album square's template page: NavigationUtils, WXEntryActivity and AlbumSquareNaviFragment open it by name with
 * the picked template's index as "template_id". Tapping the selected template picks its photos (count to total), which
 * then go to the photo editor; tapping another selects it.
 */
public class AlbumSquareActivity extends KGSwipeBackActivity implements TemplateAdapter.TemplateListener {

    private static List<DiscoveryTagHelper> templates;

    private TemplateAdapter adapter;
    private ArrayList<AlbumSquarePhoto> photos = new ArrayList<>();

    /**
     * The templates of the square, in the order whose index "template_id" carries. They are the app's
     * own (each names its drawables), but no code of this version lists them: the list is empty.
     */
    public static synchronized List<DiscoveryTagHelper> getTemplates() {
        if (templates == null) {
            templates = new ArrayList<>();
        }
        return templates;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_square_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "音乐相册");
        getTitleDelegate().setBackEnabled(true);
        int templateId = getIntent().getIntExtra("template_id", 0);
        adapter = new TemplateAdapter(getTemplates(), this);
        if (templateId >= 0 && templateId < getTemplates().size()) {
            adapter.setSelectedIndex(templateId);
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.album_square_templates);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    public int getSelectedTemplate() {
        return adapter.getSelectedIndex();
    }

    @Override
    public void onTemplateSelected(DiscoveryTagHelper template, int position) {
        ImagePickerBuilder.from(this).withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG).addFilter(MinSizeFilter.create())
                .withConfirmText("选好了").setMinSelectable(template.count).setMaxSelectable(template.total).startForResult(7126);
    }

    @Override
    public String getLabel(DiscoveryTagHelper template, int position) {
        if (position >= 0) {
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
        return template.title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        DiscoveryTagHelper template = getTemplates().get(adapter.getSelectedIndex());
        if (requestCode == 7126) {
            List<ChatImageItem> images = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            photos = new ArrayList<>();
            for (ChatImageItem image : images) {
                photos.add(new AlbumSquarePhoto(image));
            }
            Intent intent = new Intent(this, AlbumSquarePhotosActivity.class);
            intent.putExtra("request_photo_list", photos);
            intent.putExtra("request_min_limit", template.count);
            intent.putExtra("request_max_limit", template.total);
            startActivityForResult(intent, 7127);
        } else if (requestCode == 7127) {
            photos = (ArrayList<AlbumSquarePhoto>) data.getSerializableExtra("result_photo_list");
            adapter.setMaxCount(photos.size());
            adapter.notifyDataSetChanged();
        }
    }
}
