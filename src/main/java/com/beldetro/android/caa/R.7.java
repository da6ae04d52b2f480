package com.beldetro.android.caa;

public final class R {
    public static final class id {

        public static final int spacer=0x7f0b0212;

        public static final int spb_interpolator_accelerate=0x7f0b002c;

        public static final int spb_interpolator_acceleratedecelerate=0x7f0b002d;

        public static final int spb_interpolator_decelerate=0x7f0b002e;

        public static final int spb_interpolator_linear=0x7f0b002f;

        public static final int spin=0x7f0b0319;

        public static final int spinner=0x7f0b0293;

        public static final int spinner_page_indicator_arrow=0x7f0b038b;

        public static final int spinner_page_indicator_text=0x7f0b038a;

        public static final int sponsorship_banner_wrapper=0x7f0b017d;

        public static final int spotsync_wrapper=0x7f0b01fd;

        public static final int square=0x7f0b0031;

        public static final int st_share_button=0x7f0b0438;

        public static final int st_tweet_bt_image=0x7f0b0439;

        public static final int st_twitter_hashtags=0x7f0b0437;

        public static final int st_twitter_share_button_text=0x7f0b043a;

        public static final int st_twitter_share_message=0x7f0b0435;

        public static final int st_twitter_share_posttextview=0x7f0b0436;

        public static final int st_twitter_share_title=0x7f0b0434;

        public static final int st_twitter_terms=0x7f0b043b;

        public static final int stack_view=0x7f0b014b;

        public static final int staggered_grid=0x7f0b00f4;

        public static final int starwatch_created=0x7f0b0390;

        public static final int starwatch_description=0x7f0b038e;

        public static final int starwatch_findoutmore=0x7f0b0393;

        public static final int starwatch_photo=0x7f0b038d;

        public static final int starwatch_screenname=0x7f0b038f;

        public static final int starwatch_text=0x7f0b0391;

        public static final int starwatch_watchwith=0x7f0b0392;

        public static final int stickers_available_set_background=0x7f0b0395;

        public static final int stickers_available_set_button_icon=0x7f0b0396;

        public static final int stickers_available_set_container=0x7f0b0394;

        public static final int stickers_item_iv=0x7f0b0399;

        public static final int stickers_item_pb=0x7f0b0398;

        public static final int stickers_preview_add_button=0x7f0b039c;

        public static final int stickers_preview_container=0x7f0b039a;

        public static final int stickers_preview_subtitle=0x7f0b039b;

        public static final int stickers_wrapper=0x7f0b0116;

        public static final int subtitle=0x7f0b0053;

        public static final int subtitle_hd=0x7f0b0350;

        public static final int subtitle_spanish=0x7f0b0352;

        public static final int subtitle_switcher=0x7f0b0387;

        public static final int tag_line=0x7f0b00a1;

        public static final int tag_line_bg=0x7f0b00a0;

        public static final int terrain=0x7f0b0029;

        public static final int test_account_button=0x7f0b0376;

        public static final int text=0x7f0b0089;

        public static final int textView=0x7f0b0294;

        public static final int third=0x7f0b01bf;

        public static final int third_party_login_button=0x7f0b03a3;

        public static final int third_party_login_forgot=0x7f0b03a4;

        public static final int third_party_login_intro=0x7f0b03a0;

        public static final int third_party_login_logo=0x7f0b039f;

        public static final int third_party_login_password=0x7f0b03a2;

        public static final int third_party_login_username=0x7f0b03a1;

        public static final int time=0x7f0b0152;

        public static final int time_number=0x7f0b01a8;

        public static final int time_suffix=0x7f0b01a9;

        public static final int time_wrapper=0x7f0b01a7;

        public static final int timestamp=0x7f0b0149;

        public static final int title=0x7f0b003b;

        public static final int title_wrapper=0x7f0b0153;

        public static final int toast_layout_root=0x7f0b0262;

        public static final int top_level_root=0x7f0b0422;

        public static final int topic_info=0x7f0b03a5;

        public static final int topic_info_downloads=0x7f0b03a7;

        public static final int topic_info_downloadscontainer=0x7f0b03a9;

        public static final int topic_info_downloadswrapper=0x7f0b03a8;

        public static final int topic_info_news_moredownloads=0x7f0b03aa;

        public static final int topic_info_webviewcontainer=0x7f0b03a6;

        public static final int tv_room_comment=0x7f0b02c2;

        public static final int tv_room_comment_like=0x7f0b02c3;

        public static final int tv_room_invite=0x7f0b02c1;

        public static final int tv_room_ping=0x7f0b02c4;

        public static final int tv_room_user_joined=0x7f0b02c5;

        public static final int tv_rooms_get_room_subtitle=0x7f0b03f3;

        public static final int tv_rooms_get_room_title=0x7f0b03f2;

        public static final int tvrooms_create_imageitem_image=0x7f0b03b9;

        public static final int tvrooms_editor_form_container=0x7f0b03ad;

        public static final int tvrooms_get_room_button=0x7f0b03f5;

        public static final int tvrooms_get_room_image=0x7f0b03f4;

        public static final int tvrooms_invite_accept=0x7f0b03bf;

        public static final int tvrooms_invite_ignore=0x7f0b03c0;

        public static final int tvrooms_invite_message=0x7f0b03be;

        public static final int tvrooms_invite_userpic=0x7f0b03bd;

        public static final int tvrooms_invitefriends_list_select_all_icon=0x7f0b03bc;

        public static final int tvrooms_main_listview=0x7f0b03f6;

        public static final int tvrooms_members_button_invite=0x7f0b03c5;

        public static final int tvrooms_members_button_toggleblock=0x7f0b03ca;

        public static final int tvrooms_members_invite_view=0x7f0b03c4;

        public static final int tvrooms_members_listitem_admin=0x7f0b03c8;

        public static final int tvrooms_members_listitem_follow=0x7f0b03c9;

        public static final int tvrooms_members_listitem_image=0x7f0b03c6;

        public static final int tvrooms_members_listitem_name=0x7f0b03c7;

        public static final int tvrooms_members_pageindicator=0x7f0b03c2;

        public static final int tvrooms_members_pageindicator_area=0x7f0b03c1;

        public static final int tvrooms_nodes_button_showschedule=0x7f0b03cd;

        public static final int tvrooms_nodes_listview=0x7f0b03cb;

        public static final int tvrooms_nodes_showschedule_view=0x7f0b03cc;

        public static final int tvrooms_post_content_count=0x7f0b01ce;

        public static final int tvrooms_replies_bottom=0x7f0b0115;

        public static final int tvrooms_replies_listview=0x7f0b0114;

        public static final int tvrooms_replies_placeholder_flipper=0x7f0b011f;

        public static final int tvrooms_replies_sendbutton=0x7f0b0117;

        public static final int tvrooms_room_activity_background=0x7f0b03d1;

        public static final int tvrooms_room_activity_root=0x7f0b03d2;

        public static final int tvrooms_room_button_invite=0x7f0b03e5;

        public static final int tvrooms_room_button_join=0x7f0b03e4;

        public static final int tvrooms_room_details_btn=0x7f0b03e6;

        public static final int tvrooms_room_details_button_members=0x7f0b03da;

        public static final int tvrooms_room_details_button_schedule=0x7f0b03dc;

        public static final int tvrooms_room_details_button_shows=0x7f0b03db;

        public static final int tvrooms_room_details_decription_divider=0x7f0b03d6;

        public static final int tvrooms_room_details_decription_text=0x7f0b03d7;

        public static final int tvrooms_room_details_edit_button=0x7f0b03de;

        public static final int tvrooms_room_details_follow_button=0x7f0b03dd;

        public static final int tvrooms_room_details_image=0x7f0b03d4;

        public static final int tvrooms_room_details_linkbutton=0x7f0b03d9;

        public static final int tvrooms_room_details_linkbutton_divider=0x7f0b03d8;

        public static final int tvrooms_room_details_title=0x7f0b03d5;

        public static final int tvrooms_room_editor_autocomplete_tvshows=0x7f0b03b2;

        public static final int tvrooms_room_editor_button_info=0x7f0b03b1;

        public static final int tvrooms_room_editor_imagepicker=0x7f0b03b4;

        public static final int tvrooms_room_editor_radioprivacy=0x7f0b03b5;

        public static final int tvrooms_room_editor_radioprivacy_private=0x7f0b03b7;

        public static final int tvrooms_room_editor_radioprivacy_public=0x7f0b03b6;

        public static final int tvrooms_room_editor_room_description=0x7f0b03b3;

        public static final int tvrooms_room_editor_room_title=0x7f0b03af;

        public static final int tvrooms_room_editor_room_title_label=0x7f0b03ae;

        public static final int tvrooms_room_editor_scrollview=0x7f0b03ac;

        public static final int tvrooms_room_editor_shows_label=0x7f0b03b0;

        public static final int tvrooms_room_editor_state_spinner=0x7f0b03b8;

        public static final int tvrooms_room_flag_hot=0x7f0b03e2;

        public static final int tvrooms_room_flag_official=0x7f0b03e1;

        public static final int tvrooms_room_flags_background=0x7f0b03e0;

        public static final int tvrooms_room_fragment_listview=0x7f0b03df;

        public static final int tvrooms_room_members=0x7f0b03ea;

        public static final int tvrooms_room_members_count=0x7f0b03eb;

        public static final int tvrooms_room_members_listview=0x7f0b03c3;

        public static final int tvrooms_room_no_comment_area=0x7f0b0268;

        public static final int tvrooms_room_nodes_listitem_image=0x7f0b03ce;

        public static final int tvrooms_room_nodes_listitem_name=0x7f0b03cf;

        public static final int tvrooms_room_notopen_text=0x7f0b03f0;

        public static final int tvrooms_room_schedule=0x7f0b03ee;

        public static final int tvrooms_room_schedule_count=0x7f0b03ef;

        public static final int tvrooms_room_shows=0x7f0b03ec;

        public static final int tvrooms_room_shows_count=0x7f0b03ed;

        public static final int tvrooms_room_top_description=0x7f0b03e3;

        public static final int tvrooms_room_top_description_wrapper=0x7f0b03e9;

        public static final int tvrooms_room_top_image=0x7f0b03e7;

        public static final int tvrooms_room_top_title=0x7f0b03e8;

        public static final int tvrooms_rooms_list=0x7f0b00dd;

        public static final int tvrooms_rooms_list_emptyview=0x7f0b0269;

        public static final int tvrooms_rooms_list_getroom=0x7f0b03f1;

        public static final int tvrooms_rooms_list_item_comments_count=0x7f0b03fc;

        public static final int tvrooms_rooms_list_item_hot=0x7f0b03fa;

        public static final int tvrooms_rooms_list_item_image=0x7f0b03f7;

        public static final int tvrooms_rooms_list_item_official=0x7f0b03f9;

        public static final int tvrooms_rooms_list_item_private=0x7f0b03fb;

        public static final int tvrooms_rooms_list_item_title=0x7f0b03f8;

        public static final int tweet_activity_created=0x7f0b0407;

        public static final int tweet_activity_favourite=0x7f0b0405;

        public static final int tweet_activity_header=0x7f0b03fd;

        public static final int tweet_activity_icon=0x7f0b0406;

        public static final int tweet_activity_msg=0x7f0b0402;

        public static final int tweet_activity_reply=0x7f0b0403;

        public static final int tweet_activity_retweet=0x7f0b0404;

        public static final int tweet_activity_screenname=0x7f0b03ff;

        public static final int tweet_activity_separator=0x7f0b0401;

        public static final int tweet_activity_username=0x7f0b0400;

        public static final int tweet_activity_userphoto=0x7f0b03fe;

        public static final int tweet_activity_watch_with=0x7f0b0408;

        public static final int tweets_btncomment=0x7f0b0244;

        public static final int tweets_error=0x7f0b0414;

        public static final int tweets_header=0x7f0b040a;

        public static final int tweets_hts_header=0x7f0b040c;

        public static final int tweets_hts_replay_selector=0x7f0b040d;

        public static final int tweets_latesttweets=0x7f0b0415;

        public static final int tweets_latesttweetstext=0x7f0b0416;

        public static final int tweets_list=0x7f0b040e;

        public static final int tweets_nonefound=0x7f0b0410;

        public static final int tweets_nonefound_body=0x7f0b0413;

        public static final int tweets_nonefound_header=0x7f0b0412;

        public static final int tweets_nonefound_icon=0x7f0b0411;

        public static final int tweets_sources=0x7f0b040b;

        public static final int tweets_title_stub=0x7f0b0409;

        public static final int tweets_tweet_created=0x7f0b041f;

        public static final int tweets_tweet_header=0x7f0b041c;

        public static final int tweets_tweet_icon=0x7f0b0420;

        public static final int tweets_tweet_msg=0x7f0b0421;

        public static final int tweets_tweet_screenname=0x7f0b041d;

        public static final int tweets_tweet_username=0x7f0b041e;

        public static final int tweets_tweet_userphoto=0x7f0b041b;

        public static final int tweets_tweetslist=0x7f0b040f;

        public static final int twitter_header_name=0x7f0b0243;

        public static final int twitter_login_reminder=0x7f0b0417;

        public static final int twitter_login_reminder_button=0x7f0b0425;

        public static final int twitter_post_wrapper=0x7f0b042f;

        public static final int twitter_profile_description=0x7f0b042b;

        public static final int twitter_profile_follow_button=0x7f0b042c;

        public static final int twitter_profile_header=0x7f0b0426;

        public static final int twitter_profile_list=0x7f0b0427;

        public static final int twitter_profile_screen_name=0x7f0b042a;

        public static final int twitter_profile_user_name=0x7f0b0429;

        public static final int twitter_profile_user_photo=0x7f0b0428;

        public static final int twitter_share_follow_chk=0x7f0b0432;

        public static final int twitter_share_message=0x7f0b042e;

        public static final int twitter_share_noshare=0x7f0b0433;

        public static final int twitter_share_title=0x7f0b042d;

        public static final int twitter_share_tweet=0x7f0b0431;

        public static final int twitter_shore_posttextview=0x7f0b0430;

        public static final int undoBar=0x7f0b043c;

        public static final int unfurled_webview=0x7f0b0249;

        public static final int unfurled_webview_container=0x7f0b0248;

        public static final int up=0x7f0b0039;

        public static final int upcoming_item_book=0x7f0b022c;

        public static final int upcoming_item_channel_logo=0x7f0b022a;

        public static final int upcoming_item_channel_logo_wrapper=0x7f0b0229;

        public static final int upcoming_item_time=0x7f0b022d;

        public static final int upcoming_item_title=0x7f0b022b;

        public static final int updatereminder_btndismiss=0x7f0b0440;

        public static final int updatereminder_btnupdate=0x7f0b043f;

        public static final int updatereminder_message=0x7f0b043e;

        public static final int updatereminder_title=0x7f0b043d;

        public static final int user_description=0x7f0b01e0;

        public static final int user_follow=0x7f0b02bc;

        public static final int user_label=0x7f0b015d;

        public static final int user_mentioned=0x7f0b02bd;

        public static final int user_name=0x7f0b01a0;

        public static final int username_edit=0x7f0b032b;

        public static final int uv_action_contact=0x7f0b0490;

        public static final int uv_action_search=0x7f0b048f;

        public static final int uv_admin_avatar=0x7f0b045e;

        public static final int uv_admin_name=0x7f0b045b;

        public static final int uv_admin_response=0x7f0b0458;

        public static final int uv_avatar=0x7f0b044d;

        public static final int uv_comment_count=0x7f0b045f;

        public static final int uv_comment_edit_text=0x7f0b0447;

        public static final int uv_contact_button=0x7f0b044e;

        public static final int uv_container=0x7f0b0442;

        public static final int uv_creator=0x7f0b0454;

        public static final int uv_date=0x7f0b044b;

        public static final int uv_detail=0x7f0b0462;

        public static final int uv_divider=0x7f0b044f;

        public static final int uv_email=0x7f0b0448;

        public static final int uv_header_text=0x7f0b0450;

        public static final int uv_helpful_button=0x7f0b0445;

        public static final int uv_helpful_section=0x7f0b0444;

        public static final int uv_icon=0x7f0b0461;

        public static final int uv_list=0x7f0b0452;

        public static final int uv_menu_search=0x7f0b048d;

        public static final int uv_name=0x7f0b044a;

        public static final int uv_new_idea=0x7f0b048e;

        public static final int uv_password=0x7f0b0466;

        public static final int uv_post_comment=0x7f0b0460;

        public static final int uv_response_date=0x7f0b045c;

        public static final int uv_response_divider=0x7f0b045a;

        public static final int uv_response_status=0x7f0b0459;

        public static final int uv_response_text=0x7f0b045d;

        public static final int uv_select_field=0x7f0b0468;

        public static final int uv_signin_email=0x7f0b0469;

        public static final int uv_signin_forgot_password=0x7f0b046d;

        public static final int uv_signin_name=0x7f0b046a;

        public static final int uv_signin_password=0x7f0b046c;

        public static final int uv_signin_password_fields=0x7f0b046b;

        public static final int uv_status=0x7f0b0451;

        public static final int uv_subscribe=0x7f0b0455;

        public static final int uv_subscribe_checkbox=0x7f0b0457;

        public static final int uv_subscriber_count=0x7f0b0456;

        public static final int uv_suggestion_details=0x7f0b0463;

        public static final int uv_suggestion_status=0x7f0b0465;

        public static final int uv_suggestion_status_color=0x7f0b0464;

        public static final int uv_suggestion_title=0x7f0b046e;

        public static final int uv_text=0x7f0b044c;

        public static final int uv_text2=0x7f0b046f;

        public static final int uv_text_field=0x7f0b0449;

        public static final int uv_title=0x7f0b0453;

        public static final int uv_unhelpful_button=0x7f0b0446;

        public static final int uv_version=0x7f0b0467;

        public static final int uv_view_flipper=0x7f0b0441;

        public static final int uv_webview=0x7f0b0443;

        public static final int view_pager=0x7f0b0168;

        public static final int view_pager_indicator=0x7f0b038c;

        public static final int view_pager_indicator_container=0x7f0b039d;

        public static final int view_pager_separator=0x7f0b039e;

        public static final int voice=0x7f0b0040;

        public static final int voice_wrapper=0x7f0b003f;

        public static final int webUrl=0x7f0b0022;

        public static final int webView=0x7f0b0423;

        public static final int webview_btnback=0x7f0b0473;

        public static final int webview_btnforward=0x7f0b0474;

        public static final int webview_btnrefresh=0x7f0b0475;

        public static final int webview_navbar=0x7f0b0472;

        public static final int webview_webviewcontainer=0x7f0b0471;

        public static final int widget_header=0x7f0b01b9;

        public static final int widget_subtitle=0x7f0b01bb;

        public static final int widget_title=0x7f0b01ba;

        public static final int xfinity_login_webview=0x7f0b0476;

        public static final int zeeingview_stars=0x7f0b047b;

        public static final int zeetag_ad_borders_container=0x7f0b0245;

        public static final int zeetag_ad_stub=0x7f0b024b;

        public static final int zeetag_editorial_bar=0x7f0b024d;

        public static final int zeetag_frame_webview=0x7f0b0246;

        public static final int zeetag_icon=0x7f0b024f;

        public static final int zeetag_main_section=0x7f0b024e;

        public static final int zeetag_normal_view_root=0x7f0b024c;

        public static final int zeetag_subtitle=0x7f0b0251;

        public static final int zeetag_title=0x7f0b0250;

        public static final int zeetag_unfurl_stub=0x7f0b0252;

        public static final int zeetag_view_frame=0x7f0b024a;
    }

    public static final class drawable {
        public static final int ab_bottom_solid_z_box=0x7f020000;

        public static final int ab_solid_bmy=0x7f020001;

        public static final int ab_stacked_solid_z_box=0x7f020002;

        public static final int abs__ab_solid_shadow_holo=0x7f020003;

        public static final int abs__ic_ab_back_holo_dark=0x7f020004;

        public static final int abs__textfield_search_default_holo_dark=0x7f020005;

        public static final int abs__textfield_search_right_default_holo_dark=0x7f020006;

        public static final int abs__textfield_search_right_selected_holo_dark=0x7f020007;

        public static final int abs__textfield_search_selected_holo_dark=0x7f020008;

        public static final int abs__textfield_searchview_holo_dark=0x7f020009;

        public static final int abs__textfield_searchview_right_holo_dark=0x7f02000a;

        public static final int activity_picker_bg=0x7f02000b;

        public static final int activity_picker_bg_activated=0x7f02000c;

        public static final int activity_picker_bg_focused=0x7f02000d;

        public static final int add_link_box=0x7f02000e;

        public static final int alert_bg=0x7f02000f;

        public static final int alert_bg_pressed=0x7f020010;

        public static final int alert_bg_selector=0x7f020011;

        public static final int alert_divider=0x7f020012;

        public static final int avatar_default=0x7f020013;

        public static final int b_button_disabled=0x7f020014;

        public static final int b_button_normal=0x7f020015;

        public static final int b_button_pressed=0x7f020016;

        public static final int b_button_selector=0x7f020017;

        public static final int b_checkbutton_selector=0x7f020018;

        public static final int b_gray_button_disabled=0x7f020019;

        public static final int b_gray_button_normal=0x7f02001a;

        public static final int b_gray_button_pressed=0x7f02001b;

        public static final int b_gray_button_selector=0x7f02001c;

        public static final int b_mark=0x7f02001d;

        public static final int b_mark_inv=0x7f02001e;

        public static final int background_home_popup=0x7f02001f;

        public static final int background_home_popup_rounded_header=0x7f020020;

        public static final int background_left=0x7f020021;

        public static final int background_right=0x7f020022;

        public static final int background_tab=0x7f020023;

        public static final int beamly_coral_textfield_activated_holo_light=0x7f020024;

        public static final int beamly_coral_textfield_default_holo_light=0x7f020025;

        public static final int beamly_coral_textfield_disabled_focused_holo_light=0x7f020026;

        public static final int beamly_coral_textfield_disabled_holo_light=0x7f020027;

        public static final int beamly_coral_textfield_focused_holo_light=0x7f020028;

        public static final int bg_midgray_top_bottom_border_lightgray=0x7f020029;

        public static final int bg_search_section=0x7f02002a;

        public static final int bg_superlightgrey_full_border=0x7f02002b;

        public static final int bg_white_border_no_bottom=0x7f02002c;

        public static final int bg_white_border_no_top=0x7f02002d;

        public static final int bg_white_full_border=0x7f02002e;

        public static final int bg_white_full_border_with_touch_states=0x7f02002f;

        public static final int bg_white_left_right_border=0x7f020030;

        public static final int bg_white_top_bottom_border=0x7f020031;

        public static final int blackfill_roundedbox=0x7f020032;

        public static final int bmy_btn_radio_holo_light=0x7f020033;

        public static final int bmy_btn_radio_off_disabled_focused_holo_light=0x7f020034;

        public static final int bmy_btn_radio_off_disabled_holo_light=0x7f020035;

        public static final int bmy_btn_radio_off_focused_holo_light=0x7f020036;

        public static final int bmy_btn_radio_off_holo_light=0x7f020037;

        public static final int bmy_btn_radio_off_pressed_holo_light=0x7f020038;

        public static final int bmy_btn_radio_on_disabled_focused_holo_light=0x7f020039;

        public static final int bmy_btn_radio_on_disabled_holo_light=0x7f02003a;

        public static final int bmy_btn_radio_on_focused_holo_light=0x7f02003b;

        public static final int bmy_btn_radio_on_holo_light=0x7f02003c;

        public static final int bmy_btn_radio_on_pressed_holo_light=0x7f02003d;

        public static final int bmy_button_disabled=0x7f02003e;

        public static final int bmy_button_normal=0x7f02003f;

        public static final int bmy_button_pressed=0x7f020040;

        public static final int bmy_button_selector=0x7f020041;

        public static final int bmy_list_divider=0x7f020042;

        public static final int bmy_list_focused_holo=0x7f020043;

        public static final int bmy_list_longpressed_holo=0x7f020044;

        public static final int bmy_list_pressed_holo_light=0x7f020045;

        public static final int bmy_list_selector_background_transition_holo_light=0x7f020046;

        public static final int bmy_list_selector_disabled_holo_light=0x7f020047;

        public static final int bmy_list_selector_holo_light=0x7f020048;

        public static final int bmy_spinner_background_holo_light=0x7f020049;

        public static final int bmy_spinner_default_holo_light=0x7f02004a;

        public static final int bmy_spinner_disabled_holo_light=0x7f02004b;

        public static final int bmy_spinner_focused_holo_light=0x7f02004c;

        public static final int bmy_spinner_pressed_holo_light=0x7f02004d;

        public static final int bottom_tab_color_selector=0x7f02004e;

        public static final int box_bg_rounded_trans=0x7f02004f;

        public static final int btn_close=0x7f020050;

        public static final int btn_grey=0x7f020051;

        public static final int btn_grey_down=0x7f020052;
    }

}
