/*
 * Builds a RelativeLayout that inflates a text view and an icon view from a layout and pads the
 * text on the right. The padding is the width of a fixed drawable plus 5dp, so the text stops
 * short of the icon. The constructor measures before it inflates because initView reads
 * rightPadding. The setters do nothing when inflation did not find their views.
 */
package com.zaltatro.android.netmusic.ablumstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class DrawabeRightTextView extends RelativeLayout
{

  private ImageView iconView;

  private TextView textView;
  LayoutInflater inflater;
  /**
   * The 80px default is kept when decoding the drawable runs out of memory.
   */
  private int rightPadding=80;

  public DrawabeRightTextView(Context context, AttributeSet attrs)
  {
    // There is no Context-only constructor, so creating the view in code needs an AttributeSet
    // argument, which may be null.
    this(context,attrs,0);
  }

  public DrawabeRightTextView(Context context, AttributeSet attrs,
      int defStyle)
  {
    super(context, attrs,defStyle);
    measureIconWidth();
    initView(context);
  }

  private void initView(Context context){
    inflater=LayoutInflater.from(context);
    inflater.inflate(R.layout.a19, this,true);
    textView=(TextView) findViewById(R.id.e7k);
    iconView=(ImageView) findViewById(R.id.cf4);
    // For example, a 60px-wide drawable on a display where 5dp is 15px gives 75px of right
    // padding.
    textView.setPadding(0,0,rightPadding+ DisplayUtils.dip2px(getContext(),5.0F),0);
  }

  private void measureIconWidth() {
    try {
      // The bitmap is decoded only to read its width and is recycled right away.
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(),com.zaltatro.common.R.drawable.kg_listen_slide_menu_header_music_package_on);
      rightPadding = bitmap.getWidth();
      bitmap.recycle();
    } catch (OutOfMemoryError e) {
      DebugLog.printException(e);
    }
  }

  public void setText(String text){
    if(this.textView!=null){
      this.textView.setText(text);
    }
  }

  public void setImageResource(int iconId){
    if(this.iconView!=null){
      this.iconView.setImageResource(iconId);
    }
  }

  public void setImageDrawable(Drawable drawable){
    if(this.iconView!=null){
      this.iconView.setImageDrawable(drawable);
    }
  }
}
