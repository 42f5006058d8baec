/*
 * Shows a list of authors in a dialog so the user can pick or follow one. The list is a ListView
 * backed by AuthorFollowAdapter, and every click listener handed to the dialog is passed straight
 * to that adapter. The constructor inflates the body, fills the adapter, fixes the list height and
 * picks the title from the type. Type 3 selects one title string and any other value selects the
 * other. Tapping the negative button or outside the dialog dismisses it.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.widget.adapter.AuthorFollowAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.List;

public class AuthorFollowDialog extends BaseDialog {

  protected AuthorFollowAdapter adapter;
  private ListView listView;
  /**
   * Set by a field initializer, which runs right after the BaseDialog constructor returns and
   * before the constructor body, so setTitleType can already use it.
   */
  TextView titleView = (TextView) findViewById(R.id.we);

  public AuthorFollowDialog(Context context, List<AuthorFollowEntity> followList, int type) {
    super(context);
    setTitleType(type);
    View mainView = getLayoutInflater().inflate(R.layout.b0u, null);
    View[] viewList = new View[]{mainView};
    setBodyViews(viewList);
    listView = (ListView) mainView.findViewById(R.id.x5);
    listView.setClickable(true);
    adapter = new AuthorFollowAdapter(context);
    adapter.setData(followList);
    listView.setAdapter(adapter);
    // A fixed height of 288.5 dp, converted to pixels, so the list scrolls instead of growing with
    // the number of authors.
    listView.getLayoutParams().height = DisplayUtil.dip2px(KGCommonApplication.getContext(), 288.5f);
    setButtonText("");

    setActionSheetClickListener(new ActionSheetClickListener() {
      @Override
      public void onOptionClick(DialogOption option) {
      }

      @Override
      public void onNegativeClick() {
        // The isShowing check keeps dismiss from running on a dialog that is already closed.
        if (AuthorFollowDialog.this.isShowing()) {
          AuthorFollowDialog.this.dismiss();
        }
      }
    });
    setCanceledOnTouchOutside(true);
  }

  public void setTitleType(int type){
    if(type == 3){
      titleView.setText(com.zaltatro.common.R.string.kg_play_rec_choose_author);
    }else{
      titleView.setText(com.zaltatro.common.R.string.kg_album_detail_choose_author);
    }
  }

  /**
   * Replaces the adapter's data; the list keeps using the same adapter instance.
   */
  public void setAuthors(List<AuthorFollowEntity> followList){
    adapter.setData(followList);
  }

  @Override
  protected View makeBodyView() {
    View view = getLayoutInflater().inflate(R.layout.gb, null);
    return view;
  }

  public AuthorFollowAdapter getAdapter() {
    return adapter;
  }

  /**
   * Each listener setter forwards to the adapter and does nothing if the adapter is null.
   */
  public void setItemClickListener(View.OnClickListener itemClickListener) {
    if (adapter != null) {
      adapter.setItemClickListener(itemClickListener);
    }
  }

  public void setFollowClickListener(View.OnClickListener followClickListener) {
    if (adapter != null) {
      adapter.setFollowClickListener(followClickListener);
    }
  }

  public void setUnfollowClickListener(View.OnClickListener unfollowClickListener) {
    if (adapter != null) {
      adapter.setUnfollowClickListener(unfollowClickListener);
    }
  }
}
