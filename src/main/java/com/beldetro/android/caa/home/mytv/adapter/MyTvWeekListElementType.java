/*
 * The two kinds of row in the week list, each with a label; their ordinals also serve as adapter
 * view types.
 */
package com.beldetro.android.caa.home.mytv.adapter;

public enum MyTvWeekListElementType {
  LARGE_SHOW("show:large"), SMALL_SHOW("show:small");
  
  private String mLabel;
  
  private MyTvWeekListElementType(String label) {
      mLabel = label;
  }
  
  public String getLabel() {
      return mLabel;
  }
}
