package com.beldetro.android.caa;

public final class R {
    public static final class dimen {
        public static final int actionbar_parallax_shadow_height=0x7f0a0000;
        /**
         * Width of the "search" item in the actionbar.
         */
        public static final int actionbar_search_item=0x7f0a0001;
        public static final int activity_horizontal_margin=0x7f0a01e8;
        /**
         * Height of alert icon
         */
        public static final int alert_height=0x7f0a0002;
        public static final int app_widget_min_height=0x7f0a0003;
        public static final int app_widget_min_resize_height=0x7f0a0004;
        public static final int app_widget_min_resize_width=0x7f0a0005;
        public static final int app_widget_min_width=0x7f0a0006;
        public static final int bar_height=0x7f0a0007;
        public static final int bottom_tab_button_height=0x7f0a0008;
        public static final int bottom_tab_button_text=0x7f0a0009;
        public static final int box_cornerradius=0x7f0a000a;
        public static final int btn_borderwidth=0x7f0a000b;
        public static final int btn_cornerradius=0x7f0a000c;
        public static final int btn_height=0x7f0a000d;
        public static final int button_corner_radius=0x7f0a000e;
        public static final int button_drawable_padding=0x7f0a000f;
        public static final int checkbox_button_height=0x7f0a0010;
        public static final int checkbox_button_padding=0x7f0a0011;
        public static final int checkbox_left_padding=0x7f0a0012;
        /**
         * Size of chip delete button
         */
        public static final int chip_delete_width=0x7f0a0013;
        public static final int chip_height=0x7f0a0014;
        public static final int chip_max_text_width=0x7f0a0015;
        public static final int com_facebook_loginview_height=0x7f0a0016;
        public static final int com_facebook_loginview_padding_bottom=0x7f0a0017;
        public static final int com_facebook_loginview_padding_left=0x7f0a0018;
        public static final int com_facebook_loginview_padding_right=0x7f0a0019;
        public static final int com_facebook_loginview_padding_top=0x7f0a001a;
        public static final int com_facebook_loginview_text_size=0x7f0a001b;
        public static final int com_facebook_loginview_width=0x7f0a001c;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f0a001d;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f0a001e;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f0a001f;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f0a0020;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f0a0021;
        public static final int comment_post_chk_padding_right=0x7f0a0022;
        public static final int detail_container_padding=0x7f0a0023;
        public static final int dialog_style_window_margin=0x7f0a0024;
        public static final int dialog_style_window_width=0x7f0a01e0;
        public static final int divider_margin=0x7f0a0025;
        public static final int download_image=0x7f0a0026;
        /**
         * Downloads page
         */
        public static final int downloads_category_height=0x7f0a0027;
        public static final int downloads_category_height_compressed=0x7f0a0028;
        /**
         * Height and width of image for each downloads item
         */
        public static final int downloads_item_image=0x7f0a0029;
        public static final int drawer_list_item_height=0x7f0a002a;
        public static final int drawer_width=0x7f0a002b;
        /**
         * Height of duration view
         */
        public static final int durationview_height=0x7f0a002c;
        public static final int edit_profile_edit_text_padding=0x7f0a002d;
        public static final int edit_profile_font_caption=0x7f0a002e;
        public static final int edit_profile_font_title=0x7f0a002f;
        public static final int edit_profile_side_padding=0x7f0a0030;
        /**
         * Width of alert icon in epg
         */
        public static final int epg_alertwidth=0x7f0a0031;
        /**
         * Audience bar in programme cells in the EPG
         */
        public static final int epg_audience_bar_height=0x7f0a0032;
        public static final int epg_audience_bar_width=0x7f0a0033;
        /**
         * EPG booking button
         */
        public static final int epg_booking_btn_width=0x7f0a0034;
        /**
         * EPG broadcast image in programme info view.
         */
        public static final int epg_broadcast_image_h=0x7f0a0035;
        public static final int epg_broadcast_image_w=0x7f0a0036;
        /**
         * Buzz bar in the programme info view in the EPG
         */
        public static final int epg_buzz_bar_divider=0x7f0a0037;
        public static final int epg_buzz_bar_height=0x7f0a0038;
        public static final int epg_buzz_bar_width=0x7f0a0039;
        /**
         * EPG channel picture vars
         */
        public static final int epg_channel_bg_w=0x7f0a003a;
        public static final int epg_channel_logo_h_big=0x7f0a003b;
        public static final int epg_channel_logo_h_small=0x7f0a003c;
        public static final int epg_channel_logo_w_big=0x7f0a003d;
        public static final int epg_channel_logo_w_small=0x7f0a003e;
        public static final int epg_drop_shadow=0x7f0a003f;
        public static final int epg_duration_bar_height=0x7f0a0040;
        public static final int epg_flag_padding=0x7f0a0041;
        /**
         * Divider in the programme info view in the EPG
         */
        public static final int epg_horizontal_divider=0x7f0a0042;
        /**
         * Width of the zeeing pictures
         */
        public static final int epg_image_zeeing=0x7f0a0043;
        public static final int epg_keyline_width=0x7f0a0044;
        /**
         * Font sizes for labels
         */
        public static final int epg_label_text_size_tablet=0x7f0a0045;
        public static final int epg_max_text_width=0x7f0a0046;
        public static final int epg_padding_above_audience_bar=0x7f0a0047;
        public static final int epg_padding_below_time_text=0x7f0a0048;
        public static final int epg_padding_left_of_picture=0x7f0a0049;
        public static final int epg_padding_right_of_picture=0x7f0a004a;
        public static final int epg_padding_top_of_title=0x7f0a004b;
        public static final int epg_pager_overlap=0x7f0a004c;
        /**
         * Rating words font size
         */
        public static final int epg_rating_word_text_size=0x7f0a004d;
        /**
         * Position of rating words
         */
        public static final int epg_rating_words_baseline=0x7f0a004e;
        public static final int epg_row_height=0x7f0a004f;
        public static final int epg_row_height_inner=0x7f0a0050;
        public static final int epg_spacing=0x7f0a0051;
        public static final int epg_spacing_small=0x7f0a0052;
        public static final int epg_spacing_tiny=0x7f0a0053;
        public static final int epg_tablet_divider1=0x7f0a0054;
        public static final int epg_tablet_divider2=0x7f0a0055;
        public static final int epg_tablet_divider_bottom=0x7f0a0056;
        public static final int epg_tablet_divider_padding=0x7f0a0057;
        public static final int epg_teleport_alpha=0x7f0a0058;
        public static final int epg_time_now=0x7f0a0059;
        public static final int epg_time_text_size=0x7f0a005a;
        public static final int epg_timeindicator_boxcornerradius=0x7f0a005b;
        public static final int epg_timeindicator_boxcornerradius_now=0x7f0a005c;
        /**
         * Height of the NOW box
         */
        public static final int epg_timeindicator_boxheight=0x7f0a005d;
        public static final int epg_timeindicator_boxheight_now=0x7f0a005e;
        /**
         * Width of the NOW box
         */
        public static final int epg_timeindicator_boxwidth=0x7f0a005f;
        public static final int epg_timeindicator_boxwidth_now=0x7f0a0060;
        /**
         * Length of the white stem that indicates the current time
         */
        public static final int epg_timeindicator_stemheight=0x7f0a0061;
        public static final int epg_timeindicator_stemheight_now=0x7f0a0062;
        /**
         * Width of the white stem that indicates the current time
         */
        public static final int epg_timeindicator_stemwidth=0x7f0a0063;
        public static final int epg_timeindicator_textsize=0x7f0a0064;
        public static final int epg_timeindicator_triangleheight=0x7f0a0065;
        public static final int epg_timeindicator_trianglewidth=0x7f0a0066;
        public static final int epg_timeslider_borderwidth=0x7f0a0067;
        /**
         * Padding around the date text at the top of the time selector
         */
        public static final int epg_timeslider_datetextpadding=0x7f0a0068;
        public static final int epg_timeslider_datetextsize=0x7f0a0069;
        public static final int epg_timeslider_daytextsize=0x7f0a006a;
        public static final int epg_timeslider_daywidth=0x7f0a006b;
        public static final int epg_timeslider_disabled_padding=0x7f0a006c;
        public static final int epg_timeslider_height=0x7f0a006d;
        public static final int epg_timeslider_markerheight=0x7f0a006e;
        public static final int epg_timeslider_markerwidth=0x7f0a006f;
        public static final int epg_timeslider_nowpanelpadding=0x7f0a0070;
        public static final int epg_timeslider_padding=0x7f0a0071;
        public static final int epg_title_text_size=0x7f0a0072;
        public static final int epg_zeeing_image_spacing=0x7f0a0073;
        public static final int epg_zeeing_x_margin=0x7f0a0074;
        public static final int feed_empty_body=0x7f0a0075;
        public static final int feed_empty_body_width=0x7f0a0076;
        public static final int feed_empty_button_height=0x7f0a0077;
        public static final int feed_empty_button_min_width=0x7f0a0078;
        public static final int feed_empty_button_text_size=0x7f0a0079;
        public static final int feed_empty_margin=0x7f0a007a;
        public static final int feed_empty_margin_big=0x7f0a007b;
        public static final int feed_empty_padding=0x7f0a007c;
        public static final int feed_empty_padding_big=0x7f0a007d;
        public static final int feed_empty_title=0x7f0a007e;
        public static final int feed_follow_button_height=0x7f0a007f;
        public static final int feed_follow_button_text_size=0x7f0a0080;
        public static final int feed_follow_button_width=0x7f0a0081;
        public static final int feed_item_actions_item=0x7f0a0082;
        public static final int feed_item_actions_item_drawable_padding=0x7f0a0083;
        public static final int feed_item_actions_padding=0x7f0a0084;
        public static final int feed_item_crosspost_img_size=0x7f0a0085;
        public static final int feed_item_header_crosspost_header=0x7f0a0086;
        public static final int feed_item_header_img_margin=0x7f0a0087;
        public static final int feed_item_header_img_size=0x7f0a0088;
        public static final int feed_item_header_text=0x7f0a0089;
        public static final int feed_item_header_time=0x7f0a008a;
        public static final int feed_item_header_title=0x7f0a008b;
        public static final int feed_item_header_title_crosspost=0x7f0a008c;
        public static final int feed_item_info_actions_height=0x7f0a008d;
        public static final int feed_item_info_item=0x7f0a008e;
        public static final int feed_item_replies_show_all=0x7f0a008f;
        public static final int feed_item_replies_show_all_height=0x7f0a0090;
        public static final int feed_item_reply_preview_author_img_size=0x7f0a0091;
        public static final int feed_item_separator_height=0x7f0a0092;
        public static final int feed_item_spacing=0x7f0a0093;
        public static final int feed_item_spacing_half=0x7f0a0094;
        public static final int feed_item_spacing_quarter=0x7f0a0095;
        public static final int feed_item_spacing_small=0x7f0a0096;
        public static final int feed_item_text_bottom_spacing=0x7f0a0097;
        public static final int feed_item_ugc_big_duration=0x7f0a0098;
        public static final int feed_item_ugc_big_img_margin=0x7f0a0099;
        public static final int feed_item_ugc_big_img_padding=0x7f0a009a;
        public static final int feed_item_ugc_big_summary=0x7f0a009b;
        public static final int feed_item_ugc_big_title=0x7f0a009c;
        public static final int feed_item_ugc_big_url=0x7f0a009d;
        public static final int feed_item_ugc_preview_img_size=0x7f0a009e;
        public static final int feed_item_ugc_small_img_margin=0x7f0a009f;
        public static final int feed_item_ugc_small_img_size=0x7f0a00a0;
        public static final int feed_item_ugc_small_title=0x7f0a00a1;
        public static final int feed_item_url_bottom_margin=0x7f0a00a2;
        public static final int follow_img_height=0x7f0a00a3;
        public static final int follow_img_width_big=0x7f0a00a4;
        public static final int follow_img_width_square=0x7f0a00a5;
        public static final int follow_padding=0x7f0a00a6;
        public static final int grid_1=0x7f0a00a7;
        public static final int grid_10=0x7f0a00a8;
        public static final int grid_11=0x7f0a00a9;
        public static final int grid_12=0x7f0a00aa;
        public static final int grid_13=0x7f0a00ab;
        public static final int grid_14=0x7f0a00ac;
        public static final int grid_15=0x7f0a00ad;
        public static final int grid_16=0x7f0a00ae;
        public static final int grid_17=0x7f0a00af;
        public static final int grid_18=0x7f0a00b0;
        public static final int grid_2=0x7f0a00b1;
        public static final int grid_20=0x7f0a00b2;
        public static final int grid_26=0x7f0a00b3;
        public static final int grid_27=0x7f0a00b4;
        public static final int grid_28=0x7f0a00b5;
        public static final int grid_3=0x7f0a00b6;
        public static final int grid_4=0x7f0a00b7;
        public static final int grid_43=0x7f0a00b8;
        public static final int grid_44=0x7f0a00b9;
        public static final int grid_45=0x7f0a00ba;
        public static final int grid_46=0x7f0a00bb;
        public static final int grid_5=0x7f0a00bc;
        public static final int grid_55=0x7f0a00bd;
        public static final int grid_57=0x7f0a00be;
        public static final int grid_58=0x7f0a00bf;
        public static final int grid_6=0x7f0a00c0;
        public static final int grid_7=0x7f0a00c1;
        public static final int grid_8=0x7f0a00c2;
        public static final int grid_9=0x7f0a00c3;
        public static final int grid_90=0x7f0a00c4;
        public static final int home_dropdown_right_shadow_width=0x7f0a00c5;
        public static final int home_dropdown_top_margin=0x7f0a00c6;
        public static final int home_dropdown_width=0x7f0a00c7;
        public static final int home_header_button_height=0x7f0a00c8;
        public static final int home_header_end_padding=0x7f0a00c9;
        public static final int home_header_height=0x7f0a00ca;
        public static final int home_header_vertical_padding=0x7f0a00cb;
        public static final int home_screen_popup_box_cornerradius=0x7f0a00cc;
        public static final int home_screen_popup_header=0x7f0a00cd;
        public static final int image_alert=0x7f0a00ce;
        public static final int image_large=0x7f0a00cf;
        public static final int image_medium=0x7f0a00d0;
        public static final int image_small=0x7f0a00d1;
        public static final int imageborderpadding=0x7f0a00d2;
        public static final int imageborderwidth=0x7f0a00d3;
        public static final int imageborderwidththick=0x7f0a00d4;
        public static final int largemargin=0x7f0a00d5;
        public static final int list_divider_thickness=0x7f0a00d6;
        public static final int list_item_image_margin_to_text=0x7f0a00d7;
        public static final int list_item_subtitle_text=0x7f0a00d8;
        public static final int list_item_title_text=0x7f0a00d9;
        public static final int list_padding=0x7f0a00da;
        public static final int main_list_header_footer_height=0x7f0a00db;
        public static final int margin=0x7f0a00dc;
        public static final int margin_8_dip=0x7f0a00dd;
        public static final int margin_and_padding=0x7f0a00de;
        public static final int master_header_view_image_height=0x7f0a00df;
        /**
         * Height of the listview block.
         */
        public static final int master_listview_height=0x7f0a00e0;
        public static final int master_panel_width=0x7f0a00e1;
        public static final int my_tv_now_comments_count_text_size=0x7f0a00e2;
        public static final int my_tv_now_comments_label_text_size=0x7f0a00e3;
        public static final int my_tv_now_container_height=0x7f0a00e4;
        public static final int my_tv_now_container_padding_lateral=0x7f0a00e5;
        public static final int my_tv_now_container_padding_vertical=0x7f0a00e6;
        public static final int my_tv_now_item_bubble_size=0x7f0a00e7;
        public static final int my_tv_now_item_height=0x7f0a00e8;
        public static final int my_tv_now_item_margin=0x7f0a00e9;
        public static final int my_tv_now_item_title_wrapper_height=0x7f0a00ea;
        public static final int my_tv_now_item_width=0x7f0a00eb;
        public static final int my_tv_week_detail_reason_text_size=0x7f0a00ec;
        public static final int my_tv_week_detail_section_padding=0x7f0a00ed;
        public static final int my_tv_week_detail_section_text_size=0x7f0a00ee;
        public static final int my_tv_week_detail_time_margin_bottom=0x7f0a00ef;
        public static final int my_tv_week_detail_time_margin_right=0x7f0a00f0;
        public static final int my_tv_week_detail_time_number_text_size=0x7f0a00f1;
        public static final int my_tv_week_detail_time_suffix_text_size=0x7f0a00f2;
        public static final int my_tv_week_master_section_padding_left=0x7f0a00f3;
        public static final int narrow_dialog_width=0x7f0a00f4;
        public static final int padding=0x7f0a00f5;
        public static final int padding_16_dip=0x7f0a00f6;
        public static final int page_footer_height=0x7f0a00f7;
        public static final int poll_answer_corner_radius=0x7f0a00f8;
        public static final int poll_image_height=0x7f0a00f9;
        public static final int poll_image_width=0x7f0a00fa;
        public static final int poll_keyline_height=0x7f0a00fb;
        public static final int poll_text_padding_bottom=0x7f0a00fc;
        public static final int poll_text_padding_top=0x7f0a00fd;
        public static final int post_activity_footer_height=0x7f0a00fe;
        public static final int preference_fragment_padding_bottom=0x7f0a00ff;
        public static final int preference_fragment_padding_side=0x7f0a0100;
        public static final int profile_avatar_size=0x7f0a0101;
        public static final int profile_avatar_size_small=0x7f0a0102;
        public static final int profile_detail_empty_view_text=0x7f0a0103;
        public static final int profile_detail_emtpy_view_padding=0x7f0a0104;
        public static final int profile_detail_list_divider_height=0x7f0a0105;
        public static final int profile_detail_list_padding=0x7f0a0106;
        public static final int profile_empty_view_margin=0x7f0a01e1;
        public static final int profile_empty_view_width=0x7f0a01e2;
        public static final int profile_missing_info_padding=0x7f0a0107;
        public static final int profile_private_user_drawable_padding=0x7f0a0108;
        public static final int profile_private_user_padding=0x7f0a0109;
        public static final int profile_section_height=0x7f0a010a;
        public static final int profile_section_icon_margin_right=0x7f0a010b;
        public static final int profile_section_inner_padding_left=0x7f0a010c;
        public static final int profile_section_inner_padding_right=0x7f0a010d;
        public static final int profile_section_padding_lateral=0x7f0a010e;
        public static final int profile_section_separator_height=0x7f0a010f;
        public static final int profile_section_text=0x7f0a0110;
        public static final int profile_user_name=0x7f0a0111;
        public static final int profile_user_name_background_height=0x7f0a0112;
        public static final int programme_activity_header_button_height=0x7f0a0113;
        /**
         * Outer margin for the programme info view
         */
        public static final int programme_activity_outer_margin=0x7f0a01df;
        public static final int programme_info_channel_image_height=0x7f0a0114;
        public static final int programme_info_channel_text=0x7f0a0115;
        public static final int programme_info_channel_text_padding=0x7f0a0116;
        public static final int programme_info_image_dimens=0x7f0a0117;
        public static final int programme_info_item_image_to_text_margin=0x7f0a0118;
        public static final int programme_info_item_margin=0x7f0a0119;
        public static final int programme_info_logo_height=0x7f0a011a;
        public static final int programme_info_logo_width=0x7f0a011b;
        public static final int programme_info_provider_box_height=0x7f0a011c;
        public static final int programme_info_provider_divider_height=0x7f0a011d;
        public static final int programme_info_provider_divider_width=0x7f0a011e;
        public static final int programme_info_provider_padding=0x7f0a011f;
        public static final int programme_info_provider_text=0x7f0a0120;
        public static final int programme_info_section_header_left_right_padding=0x7f0a0121;
        public static final int programme_info_section_header_more_text_size=0x7f0a0122;
    }

    public static final class drawable {
        public static final int separator_vertical=0x7f0201d2;
        public static final int setting_menu_item_bg=0x7f0201d3;
        public static final int setting_menu_item_selected=0x7f0201d4;
        public static final int settings_about=0x7f0201d5;
        public static final int settings_alerts_and_notifications_icon=0x7f0201d6;
        public static final int settings_feedback_icon=0x7f0201d7;
        public static final int settings_gear_icon=0x7f0201d8;
        public static final int settings_help_icon=0x7f0201d9;
        public static final int settings_privacy_icon=0x7f0201da;
        public static final int settings_remote_icon=0x7f0201db;
        public static final int settings_remote_icon_xfinity=0x7f0201dc;
        public static final int setup_follow_page_indicator_off=0x7f0201dd;
        public static final int setup_follow_page_indicator_on=0x7f0201de;
        public static final int setup_signin_background=0x7f020238;
        public static final int setup_signin_image=0x7f0201df;
        public static final int setup_signin_tablet_bg=0x7f0201e0;
        public static final int setup_welcome_bg1=0x7f0201e1;
        public static final int setup_welcome_bg2=0x7f0201e2;
        public static final int setup_welcome_bg3=0x7f0201e3;
        public static final int showtime_selector=0x7f0201e4;
        public static final int sky_logo=0x7f0201e5;
        public static final int speech_up=0x7f0201e6;
        /**
         * Normal spinner box
         */
        public static final int spinner_ab_default_z_box=0x7f0201e7;
        public static final int spinner_ab_disabled_z_box=0x7f0201e8;
        public static final int spinner_ab_focused_z_box=0x7f0201e9;
        public static final int spinner_ab_pressed_z_box=0x7f0201ea;
        public static final int spinner_background=0x7f0201eb;
        public static final int spinner_background_ab_z_box=0x7f0201ec;
        public static final int star_g=0x7f0201ed;
        public static final int star_grey_icon=0x7f0201ee;
        public static final int star_half=0x7f0201ef;
        public static final int star_o=0x7f0201f0;
        public static final int stickers_button_selector=0x7f0201f1;
        public static final int stickers_comment_icon=0x7f0201f2;
        public static final int stickers_comment_icon_active=0x7f0201f3;
        public static final int stickers_neeple=0x7f0201f4;
        public static final int stickers_neeple_pressed=0x7f0201f5;
        public static final int tab_indicator_ab_bmy=0x7f0201f6;
        public static final int tab_page_indicator_bg_all_active=0x7f0201f7;
        public static final int tab_page_indicator_bg_all_normal=0x7f0201f8;
        public static final int tab_page_indicator_bg_all_selector=0x7f0201f9;
        public static final int tab_page_indicator_bg_left_active=0x7f0201fa;
        public static final int tab_page_indicator_bg_left_normal=0x7f0201fb;
        public static final int tab_page_indicator_bg_left_selector=0x7f0201fc;
        public static final int tab_page_indicator_bg_none_active=0x7f0201fd;
        public static final int tab_page_indicator_bg_none_normal=0x7f0201fe;
        public static final int tab_page_indicator_bg_none_selector=0x7f0201ff;
        public static final int tab_page_indicator_bg_right_active=0x7f020200;
        public static final int tab_page_indicator_bg_right_normal=0x7f020201;
        public static final int tab_page_indicator_bg_right_selector=0x7f020202;
        public static final int tab_selected_focused_zbx_action_bar_2=0x7f020203;
        public static final int tab_selected_pressed_zbx_action_bar_2=0x7f020204;
        public static final int tab_selected_zbx_action_bar_2=0x7f020205;
        public static final int tiny_grey_dot=0x7f020206;
        public static final int toast_frame=0x7f020207;
        public static final int top_bottom_border_grayfill=0x7f020208;
        public static final int touch_target_bg=0x7f020209;
        public static final int tvrooms_editor_imageitem_overlay=0x7f02020a;
        public static final int tweets_sources_divider=0x7f02020b;
        public static final int twit_logo_but=0x7f02020c;
        public static final int twit_status_setting=0x7f02020d;
        public static final int twitter_button_disabled=0x7f02020e;
        public static final int twitter_button_normal=0x7f02020f;
        public static final int twitter_button_pressed=0x7f020210;
        public static final int twitter_button_selector=0x7f020211;
        public static final int twitter_grey_icon=0x7f020212;
        public static final int user_label=0x7f020213;
        public static final int uv_add=0x7f020214;
        public static final int uv_admin_response=0x7f020215;
        public static final int uv_article=0x7f020216;
        public static final int uv_clickable=0x7f020217;
        public static final int uv_comment=0x7f020218;
        public static final int uv_contact=0x7f020219;
        public static final int uv_heart=0x7f02021a;
        public static final int uv_idea=0x7f02021b;
        public static final int uv_list_separator=0x7f02021c;
        public static final int uv_list_separator_light=0x7f02021d;
        public static final int web_stream_fail=0x7f02021e;
        public static final int xfinity_didyouknow=0x7f02021f;
        public static final int xfinity_pip_overlay=0x7f020220;
        public static final int xfinity_popup=0x7f020221;
        public static final int xfinity_popup_back=0x7f020222;
        public static final int xfinity_signin_button=0x7f020223;
        public static final int xfinity_tv_icon=0x7f020224;
        public static final int zeetag_ad=0x7f020225;
        public static final int zeetag_download=0x7f020226;
        public static final int zeetag_info=0x7f020227;
        public static final int zeetag_location=0x7f020228;
        public static final int zeetag_music=0x7f020229;
        public static final int zeetag_person=0x7f02022a;
        public static final int zeetag_poll=0x7f02022b;
        public static final int zeetag_shopping=0x7f02022c;
        public static final int zeetag_unfurled_background=0x7f02022d;
        public static final int zeetag_video=0x7f02022e;
        public static final int zeetags_bg=0x7f02022f;
        public static final int zeetags_editorial_bar_selector=0x7f020230;
        public static final int zeetags_selector=0x7f020231;
    }
}
