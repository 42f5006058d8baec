/*
 * Shows one folder row of a selectable folder list and lets the user toggle that row. bindItem
 * fills the name, song count and path from the folder entity, swaps in a replacement name from the
 * shared folderNames map when the path is one of its keys, picks one of three icons and stores the
 * bound item as the tag of the slide layout. The click listener reads that tag back, flips the
 * item's selection and keeps the flip only if MusicCloudManager's isDownloadAllowed accepts the
 * new state.
 */
package com.zaltatro.android.musiccloud.ui;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.SongCloudItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.Map;

public class LocalFolderViewHolder extends KGRecyclerView.ViewHolder {
    /**
     * Flips the selection first and then asks isDownloadAllowed about the new state. If it
     * refuses, the old value is restored and a toast asks for at least one local folder, so the
     * checkbox never shows a rejected state. The item is read from the tag, so bindItem must have
     * run first.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Click tracking is wrapped so that a failure there cannot stop the toggle.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            SongCloudItem item = (SongCloudItem) slideLayout.getTag();
            boolean isSelected = item.isSelected();
            item.setSelected(!isSelected);

            if (MusicCloudManager.getInstance().isDownloadAllowed(item)) {
                slideLayout.setChecked(item.isSelected());
                slideLayout.updateSkin();
            } else {
                item.setSelected(isSelected);
                fragment.showToast("至少要选择一个本地文件夹");
            }
        }
    };
    private DelegateFragment fragment;
    private TextView titleView;
    private TextView countView;
    private TextView infoView;
    private ColorFilter colorFilter;
    private ImageView iconView;
    private KGSlideMenuSkinLayout slideLayout;
    private Map<String, String> folderNames;

    public LocalFolderViewHolder(DelegateFragment fragment, View view, Map<String, String> folderNames) {
        super(view);
        this.fragment = fragment;
        this.folderNames = folderNames;
        titleView = (TextView) view.findViewById(R.id.aj7);
        countView = (TextView) view.findViewById(R.id.l_4);
        infoView = (TextView) view.findViewById(R.id.aj8);
        iconView = (ImageView) view.findViewById(com.tencent.talvarix.R.id.icon);
        slideLayout = (KGSlideMenuSkinLayout) view.findViewById(R.id.drz);
        slideLayout.setOnClickListener(clickListener);

        // The tint is computed once per holder and reused for every icon that bindItem draws.
        int color = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET, 0.6f);
        colorFilter = SkinManager2.createColorFilter(color);
    }

    @Override
    public void refresh(Object item, int position) {
        bindItem((SongCloudItem) item, position);
    }

    public void bindItem(SongCloudItem item, int position) {
        super.refresh(item, position);

        FolderEntity2 entity = item.getSong();
        // The title is set from the entity's name before the replacement below runs, so a name
        // taken from folderNames shows in the title only when this entity is bound again.
        titleView.setText(entity.getFolderName());
        countView.setText(entity.getSongCount() + "首  ");
        infoView.setText(entity.getDisplayPath());
        entity.getDisplayPath();

        String folderName = entity.getFolderName();
        String folderPath = entity.getFolderPath();

        // Only paths that are keys in folderNames get their name replaced, and the new name is
        // written back into the entity.
        if (isLocalFolder(folderPath)) {
            folderName = folderNames.get(folderPath);
            entity.setFolderName(folderName);
        }

        Drawable drawable;

        String appName = fragment.getString(R.string.app_name);
        // This check uses the possibly replaced name, so a mapped folder whose new name equals the
        // app name gets the app icon rather than the local-folder icon.
        if (appName.equals(folderName)) {
            drawable = (fragment.getResources().getDrawable(R.drawable.eff));
        } else if (isLocalFolder(folderPath)) {
            drawable = (fragment.getResources().getDrawable(R.drawable.efe));
        } else {
            drawable = (fragment.getResources().getDrawable(R.drawable.efg));
        }

        drawable.setColorFilter(colorFilter);
        iconView.setImageDrawable(drawable);

        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT, 0.04f);
        iconView.setBackgroundColor(color);
        iconView.setVisibility(View.VISIBLE);

        slideLayout.setChecked(item.isSelected());
        slideLayout.setSpecialPagePaletteEnable(true);
        slideLayout.setVisibility(View.VISIBLE);
        slideLayout.updateSkin();
        // The tag is set last and is what the click listener reads, so a click always acts on the
        // most recently bound item.
        slideLayout.setTag(item);
    }

    /**
     * Returns false when the map is null instead of throwing.
     */
    private boolean isLocalFolder(String folderPath) {
        if (folderNames == null || folderNames.keySet() == null) return false;
        return folderNames.keySet().contains(folderPath);
    }

}
