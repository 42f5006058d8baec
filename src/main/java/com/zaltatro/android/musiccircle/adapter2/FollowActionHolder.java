/*
 * Controls which of nine views in one inflated layout are shown. The constructor looks the views
 * up, setState turns a state number into nine show flags, and applyVisibility sets each view to
 * VISIBLE or GONE from those flags. The show methods call setState with fixed numbers, and
 * showCount also writes the count text.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class FollowActionHolder {

  // 由状态控制显隐的视图
  View[] dividers;

  public TextView hintText;
  public ImageView closeIcon;
  public FrameLayout frame;
  public RelativeLayout container;
  public LinearLayout tagRow;
  public TextView titleText;
  public ImageView icon;
  public TextView subtitleText;
  public LinearLayout footer;
  public ImageView arrowIcon;
  public LinearLayout footerRow;
  public TextView moreText;
  public LinearLayout row;
  public TextView label;
  public View divider5;
  public ImageView thumb;
  public View divider4;
  public TextView countText;
  public ImageView badgeIcon;
  public View divider1;
  public TextView actionText;
  public View divider2;
  public View divider3;

  /**
   * Looks up every view by id in the passed view. An id that is absent from that layout leaves its
   * field null, and a later visibility call on that field would throw. The array built last holds
   * the nine views in the same order as the indexes used by applyVisibility.
   */
  public FollowActionHolder(View view) {
    this.frame = view.findViewById(R.id.fkl);
    this.icon = view.findViewById(R.id.fkn);
    this.titleText = view.findViewById(R.id.fkp);
    this.subtitleText = view.findViewById(R.id.fkq);
    this.tagRow = view.findViewById(R.id.fkr);
    this.container = view.findViewById(R.id.fkm);
    this.footerRow = view.findViewById(R.id.fko);
    this.countText = view.findViewById(R.id.fkt);
    this.badgeIcon = view.findViewById(R.id.fku);
    this.divider1 = view.findViewById(R.id.fkw);
    this.actionText = view.findViewById(R.id.fkx);
    this.divider2 = view.findViewById(R.id.fky);
    this.divider3 = view.findViewById(R.id.fkz);
    this.thumb = view.findViewById(R.id.fl0);
    this.divider4 = view.findViewById(R.id.fkv);
    this.divider5 = view.findViewById(R.id.fl1);
    this.label = view.findViewById(R.id.fl2);
    this.row = view.findViewById(R.id.fl3);
    this.moreText = view.findViewById(R.id.fl5);
    this.footer = view.findViewById(R.id.fl6);
    this.arrowIcon = view.findViewById(R.id.fl7);
    this.hintText = view.findViewById(R.id.fl8);
    this.closeIcon = view.findViewById(R.id.fl9);
    dividers = new View[]{badgeIcon, divider1, actionText, divider2, divider3, thumb, divider4, divider5, label};
  }

  /**
   * Each case sets only flags that must be true, so any view it does not name is hidden. Every
   * handled state shows indexes 0 and 1 (badgeIcon and divider1). For example, state 4 also shows
   * thumb and divider4. State 1, or any unhandled number, reaches the default branch and hides all
   * nine views.
   */
  public void setState(int state) {
    boolean[] order = new boolean[9];
    switch (state) {
      case 2:
        order[1] = true;
        order[0] = true;
        break;
      case 3:
        order[4] = true;
        order[3] = true;
        order[2] = true;
        order[1] = true;
        order[0] = true;
        break;
      case 4:
        order[6] = true;
        order[5] = true;
        order[1] = true;
        order[0] = true;
        break;
      case 5:
        order[7] = true;
        order[5] = true;
        order[1] = true;
        order[0] = true;
        break;
      case 6:
        order[5] = true;
        order[1] = true;
        order[0] = true;
        break;
      case 7:
        order[8] = true;
        order[1] = true;
        order[0] = true;
        break;
      default:
        break;
    }

    applyVisibility(order);
  }

  /**
   * Index i drives one view, in the order badgeIcon, divider1, actionText, divider2, divider3,
   * thumb, divider4, divider5, label. An array shorter than nine throws
   * ArrayIndexOutOfBoundsException. GONE is used rather than INVISIBLE, so hidden views give up
   * their layout space.
   */
  public void applyVisibility(boolean[] isShow) {
    badgeIcon.setVisibility(isShow[0] ? View.VISIBLE : View.GONE);
    divider1.setVisibility(isShow[1] ? View.VISIBLE : View.GONE);
    actionText.setVisibility(isShow[2] ? View.VISIBLE : View.GONE);
    divider2.setVisibility(isShow[3] ? View.VISIBLE : View.GONE);
    divider3.setVisibility(isShow[4] ? View.VISIBLE : View.GONE);
    thumb.setVisibility(isShow[5] ? View.VISIBLE : View.GONE);
    divider4.setVisibility(isShow[6] ? View.VISIBLE : View.GONE);
    divider5.setVisibility(isShow[7] ? View.VISIBLE : View.GONE);
    label.setVisibility(isShow[8] ? View.VISIBLE : View.GONE);
  }

  /**
   * State 1 has no case in setState, so this hides all nine views.
   */
  public void showIdle() {
    setState(1);
  }

  public void showLoading() {
    setState(2);
  }

  /**
   * State 3 is the only state that shows actionText, so the text is written after it is made
   * visible. A count of 12 shows as "12+".
   */
  public void showCount(int countV2) {
    setState(3);
    actionText.setText(countV2 + "+");
  }

  public void showEmpty() {
    setState(4);
  }

  public void showFollowing() {
    setState(5);
  }

  public void showOffline() {
    setState(6);
  }

  public void showBadge() {
    setState(7);
  }
}
