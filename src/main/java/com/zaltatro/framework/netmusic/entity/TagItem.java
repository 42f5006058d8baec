/*
 * Holds a tag's title, count and selected, expanded and visible flags as a list item whose item
 * type is always 3.
 */
package com.zaltatro.framework.netmusic.entity;

public class TagItem
  implements ItemType
{
  private String title;
  private int count;
  private boolean selected;
  private boolean expanded;
  private boolean visible;
  
  public String getTitle()
  {
    return this.title;
  }
  
  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
  
  /**
   * visible can be set here, but this class has no getter for it.
   */
  public void setVisible(boolean paramBoolean)
  {
    this.visible = paramBoolean;
  }
  
  public boolean getSelected()
  {
    return this.selected;
  }
  
  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  public void setCount(int paramInt)
  {
    this.count = paramInt;
  }
  
  public boolean getExpanded()
  {
    return this.expanded;
  }
  
  public void setExpanded(boolean paramBoolean)
  {
    this.expanded = paramBoolean;
  }
  
  /**
   * Returns the same constant for every instance, regardless of the field values.
   */
  @Override
  public int getItemType()
  {
    return 3;
  }
}
