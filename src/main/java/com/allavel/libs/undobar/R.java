package com.allavel.libs.undobar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  public static final class color {
    public static final int button_background=0x7f090019;
    public static final int button_background_pressed=0x7f09001a;
    public static final int button_text=0x7f09001b;
    public static final int divider=0x7f09002d;
    public static final int message_text=0x7f090063;
  }
  public static final class dimen {
    public static final int button_corner_radius=0x7f0a000e;
    public static final int button_drawable_padding=0x7f0a000f;
    public static final int divider_margin=0x7f0a0025;
    public static final int undo_bar_height=0x7f0a01c6;
    public static final int undo_bar_max_width=0x7f0a01c7;
    public static final int undo_bar_outer_margin=0x7f0a01c8;
    public static final int undo_bar_padding=0x7f0a01c9;
  }
  public static final class drawable {
    public static final int background_left=0x7f020021;
    public static final int background_right=0x7f020022;
    public static final int button=0x7f02005f;
    public static final int button_background=0x7f020232;
    public static final int button_focused=0x7f020060;
    public static final int button_pressed=0x7f020061;
    public static final int button_wrapper_background=0x7f020233;
    public static final int ic_undo=0x7f020180;
    public static final int message_background=0x7f020236;
    public static final int root_background=0x7f020237;
    public static final int toast_frame=0x7f020207;
  }
  public static final class id {
    public static final int button=0x7f0b0052;
    public static final int message=0x7f0b015e;
    public static final int undoBar=0x7f0b043c;
  }
  public static final class layout {
    public static final int undo_bar=0x7f03015f;
  }
  public static final class string {
    public static final int undo=0x7f0e03c8;
  }
  public static final class style {
    public static final int Button=0x7f0f0013;
    public static final int ButtonWrapper=0x7f0f0014;
    public static final int Divider=0x7f0f001c;
    public static final int Message=0x7f0f0055;
    public static final int Root=0x7f0f009e;
  }
}
