/*
 * Holds integer identifiers for drawable resources as public static final int constants, one field
 * per named drawable. Other code can pass these numbers to Android APIs that accept a resource id,
 * such as Resources.getDrawable or ImageView.setImageResource. The class has no state and no
 * behavior: callers only read its fields, and the private constructor rules out instances. Each
 * field is a compile-time constant, so the Java compiler copies its value into every class that
 * reads it. A changed value here therefore reaches only the callers that are compiled again
 * against it.
 */
package com.bytedance.sdk.dp.dpsdk_lite;

/**
 * Declared final with only static members, so it works purely as a namespace of constants. Being
 * compile-time constants, its fields can also serve as case labels in a switch over a resource id.
 */
public final class R$drawable {

  /**
   * Values rise strictly from field to field, from 2131165192 here to 2131166623 at the end, so no
   * two fields share an id. Code that maps an id back to a field can rely on each value being
   * distinct within this class.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165192;

  public static final int abc_action_bar_item_background_material = 2131165193;

  public static final int abc_btn_borderless_material = 2131165194;

  public static final int abc_btn_check_material = 2131165195;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131165196;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131165197;

  public static final int abc_btn_colored_material = 2131165198;

  public static final int abc_btn_default_mtrl_shape = 2131165199;

  public static final int abc_btn_radio_material = 2131165200;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;

  /**
   * The two switch entries hold adjacent ids, 2131165203 and 2131165204, even though their name
   * suffixes 00001 and 00012 differ by eleven. Digits inside a field name are only text and give
   * no offset into the id range.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;

  public static final int abc_cab_background_internal_bg = 2131165205;

  public static final int abc_cab_background_top_material = 2131165206;

  public static final int abc_cab_background_top_mtrl_alpha = 2131165207;

  public static final int abc_control_background_material = 2131165208;

  public static final int abc_dialog_material_background = 2131165209;

  public static final int abc_edit_text_material = 2131165210;

  public static final int abc_ic_ab_back_material = 2131165211;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;

  public static final int abc_ic_clear_material = 2131165213;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;

  public static final int abc_ic_go_search_api_material = 2131165215;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;

  public static final int abc_ic_menu_overflow_material = 2131165218;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;

  public static final int abc_ic_search_api_material = 2131165222;

  public static final int abc_ic_star_black_16dp = 2131165223;

  public static final int abc_ic_star_black_36dp = 2131165224;

  public static final int abc_ic_star_black_48dp = 2131165225;

  public static final int abc_ic_star_half_black_16dp = 2131165226;

  public static final int abc_ic_star_half_black_36dp = 2131165227;

  public static final int abc_ic_star_half_black_48dp = 2131165228;

  public static final int abc_ic_voice_search_api_material = 2131165229;

  public static final int abc_item_background_holo_dark = 2131165230;

  public static final int abc_item_background_holo_light = 2131165231;

  public static final int abc_list_divider_material = 2131165232;

  public static final int abc_list_divider_mtrl_alpha = 2131165233;

  public static final int abc_list_focused_holo = 2131165234;

  public static final int abc_list_longpressed_holo = 2131165235;

  public static final int abc_list_pressed_holo_dark = 2131165236;

  public static final int abc_list_pressed_holo_light = 2131165237;

  public static final int abc_list_selector_background_transition_holo_dark = 2131165238;

  public static final int abc_list_selector_background_transition_holo_light = 2131165239;

  public static final int abc_list_selector_disabled_holo_dark = 2131165240;

  public static final int abc_list_selector_disabled_holo_light = 2131165241;

  public static final int abc_list_selector_holo_dark = 2131165242;

  public static final int abc_list_selector_holo_light = 2131165243;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;

  public static final int abc_popup_background_mtrl_mult = 2131165245;

  public static final int abc_ratingbar_indicator_material = 2131165246;

  public static final int abc_ratingbar_material = 2131165247;

  public static final int abc_ratingbar_small_material = 2131165248;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;

  public static final int abc_scrubber_track_mtrl_alpha = 2131165253;

  public static final int abc_seekbar_thumb_material = 2131165254;

  public static final int abc_seekbar_tick_mark_material = 2131165255;

  public static final int abc_seekbar_track_material = 2131165256;

  public static final int abc_spinner_mtrl_am_alpha = 2131165257;

  public static final int abc_spinner_textfield_background_material = 2131165258;

  public static final int abc_switch_thumb_material = 2131165259;

  public static final int abc_switch_track_mtrl_alpha = 2131165260;

  public static final int abc_tab_indicator_material = 2131165261;

  public static final int abc_tab_indicator_mtrl_alpha = 2131165262;

  public static final int abc_text_cursor_material = 2131165263;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;

  public static final int abc_text_select_handle_left_mtrl_light = 2131165265;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;

  public static final int abc_text_select_handle_right_mtrl_light = 2131165269;

  public static final int abc_textfield_activated_mtrl_alpha = 2131165270;

  public static final int abc_textfield_default_mtrl_alpha = 2131165271;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;

  public static final int abc_textfield_search_material = 2131165274;

  /**
   * Ends the first run of consecutive values: from 2131165192 up to this 2131165275, each field is
   * one above the last, 84 entries in all.
   */
  public static final int abc_vector_test = 2131165275;

  /**
   * Values jump here from 2131165275 to 2131166116, a gap of 841. The ids in this class are not
   * contiguous, so code must not derive one id from another by adding an offset, or visit them by
   * looping over a numeric range.
   */
  public static final int notification_action_background = 2131166116;

  public static final int notification_bg = 2131166117;

  public static final int notification_bg_low = 2131166118;

  public static final int notification_bg_low_normal = 2131166119;

  public static final int notification_bg_low_pressed = 2131166120;

  public static final int notification_bg_normal = 2131166121;

  public static final int notification_bg_normal_pressed = 2131166122;

  public static final int notification_icon_background = 2131166123;

  public static final int notification_template_icon_bg = 2131166124;

  public static final int notification_template_icon_low_bg = 2131166125;

  public static final int notification_tile_bg = 2131166126;

  /**
   * The notification run covers 2131166116 through 2131166127, twelve consecutive ids, and the
   * next field skips ahead to 2131166361.
   */
  public static final int notify_panel_notification_icon_bg = 2131166127;

  /**
   * Only two tooltip ids, 2131166361 and 2131166362, sit between the notification run and the next
   * jump. The field after them starts at 2131166433.
   */
  public static final int tooltip_frame_dark = 2131166361;

  public static final int tooltip_frame_light = 2131166362;

  /**
   * From here the ids run one per field without a break, 137 of them, up to ttdp_progress at
   * 2131166569. For example, ttdp_ad_logo is 2131166433 plus 1, and ttdp_ad_play is plus 2.
   */
  public static final int ttdp_ad_close = 2131166433;

  public static final int ttdp_ad_logo = 2131166434;

  public static final int ttdp_ad_play = 2131166435;

  public static final int ttdp_author_draw_mix_enter_icon = 2131166436;

  public static final int ttdp_author_header_bg = 2131166437;

  public static final int ttdp_author_like = 2131166438;

  public static final int ttdp_avatar_live_pendant = 2131166439;

  public static final int ttdp_back = 2131166440;

  public static final int ttdp_back1 = 2131166441;

  public static final int ttdp_back_author = 2131166442;

  public static final int ttdp_back_author_pack = 2131166443;

  public static final int ttdp_background_author_draw_mix_item = 2131166444;

  public static final int ttdp_background_banner_title = 2131166445;

  public static final int ttdp_background_bubble = 2131166446;

  public static final int ttdp_background_comment_count = 2131166447;

  public static final int ttdp_background_comment_view = 2131166448;

  public static final int ttdp_background_empty_card = 2131166449;

  public static final int ttdp_background_enter_live_btn = 2131166450;

  public static final int ttdp_background_enter_live_btn_inner = 2131166451;

  public static final int ttdp_background_expand_text = 2131166452;

  public static final int ttdp_background_grid_card = 2131166453;

  public static final int ttdp_background_privacy_dialog = 2131166454;

  public static final int ttdp_background_push = 2131166455;

  public static final int ttdp_background_search = 2131166456;

  public static final int ttdp_background_search_word = 2131166457;

  public static final int ttdp_background_tab = 2131166458;

  public static final int ttdp_banner_default_indicator = 2131166459;

  public static final int ttdp_banner_select_indicator = 2131166460;

  public static final int ttdp_block_author = 2131166461;

  public static final int ttdp_block_icon_white = 2131166462;

  public static final int ttdp_browser_progress_style = 2131166463;

  public static final int ttdp_close = 2131166464;

  public static final int ttdp_close1 = 2131166465;

  public static final int ttdp_comment = 2131166466;

  public static final int ttdp_comment_icon = 2131166467;

  public static final int ttdp_comment_input_icon = 2131166468;

  public static final int ttdp_default_follow_item_avatar = 2131166469;

  public static final int ttdp_delete_comment_layout_bg = 2131166470;

  public static final int ttdp_detail_video_ad_text_bg = 2131166471;

  public static final int ttdp_dialog_close = 2131166472;

  public static final int ttdp_dislike_arrow_down_popup = 2131166473;

  public static final int ttdp_dislike_arrow_up_popup = 2131166474;

  public static final int ttdp_dislike_dialog_bg = 2131166475;

  public static final int ttdp_dislike_item_icon = 2131166476;

  public static final int ttdp_dislike_label_bg = 2131166477;

  public static final int ttdp_down = 2131166478;

  public static final int ttdp_draw_ad_coupon_bg = 2131166479;

  public static final int ttdp_draw_ad_coupon_divider = 2131166480;

  public static final int ttdp_draw_ad_coupon_rmb = 2131166481;

  public static final int ttdp_draw_follow_succ = 2131166482;

  public static final int ttdp_draw_follow_succ_arrow = 2131166483;

  public static final int ttdp_draw_item_ringtone_title_bg = 2131166484;

  public static final int ttdp_draw_item_video_ad_big_card_bg = 2131166485;

  public static final int ttdp_draw_item_video_ad_btn_bg = 2131166486;

  public static final int ttdp_draw_item_video_ad_btn_bg_blue = 2131166487;

  public static final int ttdp_draw_item_video_ad_small_card_bg = 2131166488;

  public static final int ttdp_draw_mix_dialog_bg = 2131166489;

  public static final int ttdp_draw_mix_enter_icon = 2131166490;

  public static final int ttdp_draw_mix_expand_icon = 2131166491;

  public static final int ttdp_draw_mix_icon = 2131166492;

  public static final int ttdp_draw_mix_inner_layout_bg = 2131166493;

  public static final int ttdp_draw_progress = 2131166494;

  public static final int ttdp_draw_progress_blue = 2131166495;

  public static final int ttdp_draw_progress_drag = 2131166496;

  public static final int ttdp_draw_progress_drag_blue = 2131166497;

  public static final int ttdp_draw_share_layout_bg = 2131166498;

  public static final int ttdp_draw_thumb_dragged = 2131166499;

  public static final int ttdp_draw_thumb_normal = 2131166500;

  public static final int ttdp_edit_cursor = 2131166501;

  /**
   * The numbers in these emoji names do not follow their values: ttdp_emoji_106 is 2131166502
   * while ttdp_emoji_28 is 2131166503. Values rise in field order, and the fields are listed in
   * text order, where 106 sorts before 28.
   */
  public static final int ttdp_emoji_106 = 2131166502;

  public static final int ttdp_emoji_28 = 2131166503;

  public static final int ttdp_emoji_52 = 2131166504;

  public static final int ttdp_emoji_65 = 2131166505;

  public static final int ttdp_emoji_96 = 2131166506;

  public static final int ttdp_enter_live = 2131166507;

  public static final int ttdp_fav_invalid_layout_bg = 2131166508;

  public static final int ttdp_feed_bg_follow_sky_live_tag = 2131166509;

  public static final int ttdp_follow_no = 2131166510;

  public static final int ttdp_follow_nodata_arrow1 = 2131166511;

  public static final int ttdp_follow_nodata_arrow2 = 2131166512;

  public static final int ttdp_follow_yes = 2131166513;

  public static final int ttdp_gird_divider = 2131166514;

  public static final int ttdp_go_to_watch_video_background = 2131166515;

  public static final int ttdp_goto_watch_arrow_left = 2131166516;

  public static final int ttdp_goto_watch_arrow_right = 2131166517;

  public static final int ttdp_grid_dislike = 2131166518;

  public static final int ttdp_grid_item_bg = 2131166519;

  public static final int ttdp_guide_arrow = 2131166520;

  public static final int ttdp_guide_function_demo = 2131166521;

  public static final int ttdp_guide_hand = 2131166522;

  public static final int ttdp_head = 2131166523;

  public static final int ttdp_icon_empty_favourite_video = 2131166524;

  public static final int ttdp_icon_empty_follow_list = 2131166525;

  public static final int ttdp_icon_enter_live_room_arrow_right = 2131166526;

  public static final int ttdp_icon_enter_live_room_btn = 2131166527;

  public static final int ttdp_icon_like = 2131166528;

  public static final int ttdp_layer_bottom_progress = 2131166529;

  public static final int ttdp_like = 2131166530;

  public static final int ttdp_like_big = 2131166531;

  public static final int ttdp_like_finger = 2131166532;

  public static final int ttdp_like_gesture = 2131166533;

  public static final int ttdp_like_yes = 2131166534;

  public static final int ttdp_link_anchor_1 = 2131166535;

  public static final int ttdp_link_anchor_2 = 2131166536;

  public static final int ttdp_link_anchor_3 = 2131166537;

  public static final int ttdp_live_sale_tag = 2131166538;

  public static final int ttdp_loading_light = 2131166539;

  public static final int ttdp_logo_pangle = 2131166540;

  public static final int ttdp_menu_author = 2131166541;

  public static final int ttdp_menu_author_pack = 2131166542;

  public static final int ttdp_mix_like = 2131166543;

  public static final int ttdp_more_left = 2131166544;

  public static final int ttdp_music_avatar_default = 2131166545;

  public static final int ttdp_music_bk = 2131166546;

  public static final int ttdp_music_note1 = 2131166547;

  public static final int ttdp_music_note2 = 2131166548;

  public static final int ttdp_music_note3 = 2131166549;

  public static final int ttdp_news_detail_ic_more = 2131166550;

  public static final int ttdp_news_detail_video_ic_more = 2131166551;

  public static final int ttdp_news_dislike = 2131166552;

  public static final int ttdp_news_dislike_close_icon = 2131166553;

  public static final int ttdp_news_error_image = 2131166554;

  public static final int ttdp_news_favor = 2131166555;

  public static final int ttdp_news_item_bg = 2131166556;

  public static final int ttdp_news_like = 2131166557;

  public static final int ttdp_news_list_video_play = 2131166558;

  public static final int ttdp_news_related_video_duration_bg = 2131166559;

  public static final int ttdp_news_share = 2131166560;

  public static final int ttdp_news_toast_bg = 2131166561;

  public static final int ttdp_news_unfavor = 2131166562;

  public static final int ttdp_news_unlike = 2131166563;

  public static final int ttdp_news_video_duration_bg = 2131166564;

  public static final int ttdp_news_video_pause = 2131166565;

  public static final int ttdp_news_video_play = 2131166566;

  public static final int ttdp_note = 2131166567;

  public static final int ttdp_play = 2131166568;

  public static final int ttdp_progress = 2131166569;

  /**
   * The value skips 2131166570 between ttdp_progress and this field, so no constant here holds
   * that number. This field restarts a consecutive run of 53 ids ending at 2131166623. Counting
   * fields from 2131166433 therefore gives ids one short past this point.
   */
  public static final int ttdp_report_btn_background_selector = 2131166571;

  public static final int ttdp_report_item_radio_btn = 2131166572;

  public static final int ttdp_report_link_guide_bg = 2131166573;

  public static final int ttdp_report_link_guide_icons = 2131166574;

  public static final int ttdp_report_radio = 2131166575;

  public static final int ttdp_report_radio_select = 2131166576;

  public static final int ttdp_ringtone = 2131166577;

  public static final int ttdp_ringtone_shop = 2131166578;

  public static final int ttdp_search = 2131166579;

  public static final int ttdp_search2 = 2131166580;

  public static final int ttdp_shape_author2_follow = 2131166581;

  public static final int ttdp_shape_author2_follow_yes = 2131166582;

  public static final int ttdp_shape_author2_item_bottom_bg = 2131166583;

  public static final int ttdp_shape_author2_item_video_bg = 2131166584;

  public static final int ttdp_shape_draw_bottom_bg = 2131166585;

  public static final int ttdp_shape_draw_box_tab_bg = 2131166586;

  public static final int ttdp_shape_draw_comment_bg = 2131166587;

  public static final int ttdp_shape_draw_error_btn = 2131166588;

  public static final int ttdp_shape_draw_error_btn_white_bg = 2131166589;

  public static final int ttdp_shape_enter_live_room_btn = 2131166590;

  public static final int ttdp_shape_follow_nodata_btn1 = 2131166591;

  public static final int ttdp_shape_follow_nodata_btn2 = 2131166592;

  public static final int ttdp_shape_guide_step = 2131166593;

  public static final int ttdp_shape_item_follow_no = 2131166594;

  public static final int ttdp_shape_item_follow_yes = 2131166595;

  public static final int ttdp_shape_layer_bottom_bg = 2131166596;

  public static final int ttdp_shape_layer_error_bg = 2131166597;

  public static final int ttdp_shape_meiyou_bg = 2131166598;

  public static final int ttdp_shape_radius_4_solid_80000000 = 2131166599;

  public static final int ttdp_shape_ringtone_shop = 2131166600;

  public static final int ttdp_shape_toast = 2131166601;

  public static final int ttdp_shape_toast_draw = 2131166602;

  public static final int ttdp_shape_video_card_bottom_bg = 2131166603;

  public static final int ttdp_share = 2131166604;

  public static final int ttdp_share_copylink = 2131166605;

  public static final int ttdp_share_dislike = 2131166606;

  public static final int ttdp_share_mine = 2131166607;

  public static final int ttdp_share_privacy_setting = 2131166608;

  public static final int ttdp_share_report = 2131166609;

  public static final int ttdp_share_to_others = 2131166610;

  public static final int ttdp_swipe_shadow_bottom = 2131166611;

  public static final int ttdp_swipe_shadow_left = 2131166612;

  public static final int ttdp_swipe_shadow_right = 2131166613;

  public static final int ttdp_text_chain_hot = 2131166614;

  public static final int ttdp_user_avatar = 2131166615;

  public static final int ttdp_video_card_empty = 2131166616;

  public static final int ttdp_video_card_item_ad_bg = 2131166617;

  public static final int ttdp_video_fullscreen = 2131166618;

  public static final int ttdp_video_fullscreen_no = 2131166619;

  public static final int ttdp_video_progress = 2131166620;

  public static final int ttdp_video_replay = 2131166621;

  public static final int ttdp_watch_video_icon = 2131166622;

  /**
   * Last field and highest id, 2131166623. Callers should name this field rather than copy its
   * number, because a number written into other code does not follow a changed value here.
   */
  public static final int ttdp_write_icon = 2131166623;

  /**
   * The empty private constructor stops other classes from creating instances. Every member is
   * static, so an instance would carry nothing.
   */
  private R$drawable() {
  }
}
