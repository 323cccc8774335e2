/*
 * Maps string resource names to the int IDs that Android resource lookups such as
 * Context.getString take. Each field holds one fixed ID, and the class holds no state and runs no
 * code. A caller passes a field such as ttdp_str_retry to a Resources or Context method, which
 * returns the text for the device's current language and configuration. The IDs rise in step with
 * the alphabetical order of their names, but they are not all consecutive.
 */
package com.bytedance.pangrowth.reward.sdk;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated. Callers only
 * read its static fields. Each field is a compile-time constant, so Java copies its value into
 * every class that uses it. If a value here changes, classes built against the old value keep
 * using the old number until they are rebuilt.
 */
public final class R$string {

    /**
     * The abc_ entries run without gaps from 0x7F0E0000 to 0x7F0E0026, 39 IDs in all, one per line
     * down to abc_toolbar_collapse_description. All share the 0x7F0E high half that every field in
     * this class carries. Only the low four hex digits separate one string from another.
     */
    public static final int abc_action_bar_home_description = 0x7F0E0000;
    public static final int abc_action_bar_up_description = 0x7F0E0001;
    public static final int abc_action_menu_overflow_description = 0x7F0E0002;
    public static final int abc_action_mode_done = 0x7F0E0003;
    public static final int abc_activity_chooser_view_see_all = 0x7F0E0004;
    public static final int abc_activitychooserview_choose_application = 0x7F0E0005;
    public static final int abc_capital_off = 0x7F0E0006;
    public static final int abc_capital_on = 0x7F0E0007;
    /**
     * These twelve font-family names are ordinary string IDs like the rest. Reading one with
     * getString yields whatever text the resource holds for the current configuration. The ID
     * itself carries no font data.
     */
    public static final int abc_font_family_body_1_material = 0x7F0E0008;
    public static final int abc_font_family_body_2_material = 0x7F0E0009;
    public static final int abc_font_family_button_material = 0x7F0E000A;
    public static final int abc_font_family_caption_material = 0x7F0E000B;
    public static final int abc_font_family_display_1_material = 0x7F0E000C;
    public static final int abc_font_family_display_2_material = 0x7F0E000D;
    public static final int abc_font_family_display_3_material = 0x7F0E000E;
    public static final int abc_font_family_display_4_material = 0x7F0E000F;
    public static final int abc_font_family_headline_material = 0x7F0E0010;
    public static final int abc_font_family_menu_material = 0x7F0E0011;
    public static final int abc_font_family_subhead_material = 0x7F0E0012;
    public static final int abc_font_family_title_material = 0x7F0E0013;
    /**
     * The nine menu shortcut labels and abc_prepend_shortcut_label sit in name order at 0x7F0E0014
     * through 0x7F0E001D. Any text substituted into them comes from the resource contents, which
     * this class does not show.
     */
    public static final int abc_menu_alt_shortcut_label = 0x7F0E0014;
    public static final int abc_menu_ctrl_shortcut_label = 0x7F0E0015;
    public static final int abc_menu_delete_shortcut_label = 0x7F0E0016;
    public static final int abc_menu_enter_shortcut_label = 0x7F0E0017;
    public static final int abc_menu_function_shortcut_label = 0x7F0E0018;
    public static final int abc_menu_meta_shortcut_label = 0x7F0E0019;
    public static final int abc_menu_shift_shortcut_label = 0x7F0E001A;
    public static final int abc_menu_space_shortcut_label = 0x7F0E001B;
    public static final int abc_menu_sym_shortcut_label = 0x7F0E001C;
    public static final int abc_prepend_shortcut_label = 0x7F0E001D;
    public static final int abc_search_hint = 0x7F0E001E;
    public static final int abc_searchview_description_clear = 0x7F0E001F;
    public static final int abc_searchview_description_query = 0x7F0E0020;
    public static final int abc_searchview_description_search = 0x7F0E0021;
    public static final int abc_searchview_description_submit = 0x7F0E0022;
    public static final int abc_searchview_description_voice = 0x7F0E0023;
    public static final int abc_shareactionprovider_share_with = 0x7F0E0024;
    public static final int abc_shareactionprovider_share_with_application = 0x7F0E0025;
    public static final int abc_toolbar_collapse_description = 0x7F0E0026;
    /**
     * The first jump in values is here: abc_toolbar_collapse_description is 0x7F0E0026, yet
     * app_name is 0x7F0E007A, a step of 0x54, or 84. Code must never derive one ID from another by
     * adding an offset. It should always refer to the named field.
     */
    public static final int app_name = 0x7F0E007A;
    /**
     * IDs are not contiguous in this stretch either. bottom_sheet_behavior is 0x7F0E007C, while
     * character_counter_content_description is 0x7F0E0080, a gap of four. Each one must still be
     * fetched through its own field.
     */
    public static final int appbar_scrolling_view_behavior = 0x7F0E007B;
    public static final int bottom_sheet_behavior = 0x7F0E007C;
    public static final int character_counter_content_description = 0x7F0E0080;
    public static final int character_counter_pattern = 0x7F0E0081;
    public static final int fab_transformation_scrim_behavior = 0x7F0E0097;
    public static final int fab_transformation_sheet_behavior = 0x7F0E0098;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7F0E00A1;
    /**
     * hours_ago (0x7F0E00A2), just_now (0x7F0E00A8) and minutes_ago (0x7F0E00D3) are far apart
     * even though their names are close. This shows that only name order, not closeness of
     * meaning, decides which ID comes first.
     */
    public static final int hours_ago = 0x7F0E00A2;
    public static final int just_now = 0x7F0E00A8;
    public static final int minutes_ago = 0x7F0E00D3;
    public static final int mtrl_chip_close_icon_content_description = 0x7F0E0113;
    public static final int password_toggle_content_description = 0x7F0E0115;
    /**
     * Four path_password_ entries follow one another from 0x7F0E0116 to 0x7F0E0119. Like every
     * field here, each one is only a lookup key, and what it returns depends on the resource
     * contents.
     */
    public static final int path_password_eye = 0x7F0E0116;
    public static final int path_password_eye_mask_strike_through = 0x7F0E0117;
    public static final int path_password_eye_mask_visible = 0x7F0E0118;
    public static final int path_password_strike_through = 0x7F0E0119;
    /**
     * Three reward_luckycat_ entries hold consecutive IDs 0x7F0E0121 through 0x7F0E0123. A caller
     * that formats one of them with arguments must match whatever placeholders the stored text
     * contains. A mismatch shows up only at run time, when the string is formatted.
     */
    public static final int reward_luckycat_award_coin = 0x7F0E0121;
    public static final int reward_luckycat_award_toast_content = 0x7F0E0122;
    public static final int reward_luckycat_award_toast_string = 0x7F0E0123;
    public static final int search_menu_title = 0x7F0E0125;
    /**
     * status_bar_notification_info_overflow is 0x7F0E0143, and the next field jumps to 0x7F0E0147.
     * That leaves a gap of four values before the tt_appdownloader_ run begins.
     */
    public static final int status_bar_notification_info_overflow = 0x7F0E0143;
    /**
     * The tt_appdownloader_ block runs without a gap from 0x7F0E0147 to 0x7F0E0177. That is 0x177
     * - 0x147 + 1 = 49 IDs, and it matches the 49 fields listed, one per value.
     */
    public static final int tt_appdownloader_button_cancel_download = 0x7F0E0147;
    public static final int tt_appdownloader_button_queue_for_wifi = 0x7F0E0148;
    public static final int tt_appdownloader_button_start_now = 0x7F0E0149;
    /**
     * download_percent, download_remaining and the three duration_ entries differ only in their
     * low digits, 0x014A to 0x014F. Swapping one for another compiles fine, because every field is
     * a plain int. The wrong text would appear only at run time.
     */
    public static final int tt_appdownloader_download_percent = 0x7F0E014A;
    public static final int tt_appdownloader_download_remaining = 0x7F0E014B;
    public static final int tt_appdownloader_download_unknown_title = 0x7F0E014C;
    public static final int tt_appdownloader_duration_hours = 0x7F0E014D;
    public static final int tt_appdownloader_duration_minutes = 0x7F0E014E;
    public static final int tt_appdownloader_duration_seconds = 0x7F0E014F;
    public static final int tt_appdownloader_jump_unknown_source = 0x7F0E0150;
    public static final int tt_appdownloader_label_cancel = 0x7F0E0151;
    public static final int tt_appdownloader_label_cancel_directly = 0x7F0E0152;
    public static final int tt_appdownloader_label_ok = 0x7F0E0153;
    public static final int tt_appdownloader_label_reserve_wifi = 0x7F0E0154;
    /**
     * The notification_ entries share a long prefix and sit at 0x7F0E0155 through 0x7F0E0171.
     * Sorted by name, download_complete_open comes before download_complete_with_install, so the
     * IDs follow spelling rather than any order of download states.
     */
    public static final int tt_appdownloader_notification_download = 0x7F0E0155;
    public static final int tt_appdownloader_notification_download_complete_open = 0x7F0E0156;
    public static final int tt_appdownloader_notification_download_complete_with_install = 0x7F0E0157;
    public static final int tt_appdownloader_notification_download_complete_without_install = 0x7F0E0158;
    public static final int tt_appdownloader_notification_download_continue = 0x7F0E0159;
    public static final int tt_appdownloader_notification_download_delete = 0x7F0E015A;
    public static final int tt_appdownloader_notification_download_failed = 0x7F0E015B;
    public static final int tt_appdownloader_notification_download_install = 0x7F0E015C;
    public static final int tt_appdownloader_notification_download_open = 0x7F0E015D;
    public static final int tt_appdownloader_notification_download_pause = 0x7F0E015E;
    public static final int tt_appdownloader_notification_download_restart = 0x7F0E015F;
    public static final int tt_appdownloader_notification_download_resume = 0x7F0E0160;
    public static final int tt_appdownloader_notification_download_space_failed = 0x7F0E0161;
    public static final int tt_appdownloader_notification_download_waiting_net = 0x7F0E0162;
    public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7F0E0163;
    public static final int tt_appdownloader_notification_downloading = 0x7F0E0164;
    public static final int tt_appdownloader_notification_install_finished_open = 0x7F0E0165;
    public static final int tt_appdownloader_notification_insufficient_space_error = 0x7F0E0166;
    public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7F0E0167;
    public static final int tt_appdownloader_notification_no_internet_error = 0x7F0E0168;
    public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7F0E0169;
    public static final int tt_appdownloader_notification_paused_in_background = 0x7F0E016A;
    public static final int tt_appdownloader_notification_pausing = 0x7F0E016B;
    public static final int tt_appdownloader_notification_prepare = 0x7F0E016C;
    /**
     * request_btn_no and request_btn_yes take 0x016D and 0x016E purely through alphabetical order.
     * Their ID order says nothing about which button appears first on screen.
     */
    public static final int tt_appdownloader_notification_request_btn_no = 0x7F0E016D;
    public static final int tt_appdownloader_notification_request_btn_yes = 0x7F0E016E;
    public static final int tt_appdownloader_notification_request_message = 0x7F0E016F;
    public static final int tt_appdownloader_notification_request_title = 0x7F0E0170;
    public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7F0E0171;
    public static final int tt_appdownloader_resume_in_wifi = 0x7F0E0172;
    public static final int tt_appdownloader_tip = 0x7F0E0173;
    public static final int tt_appdownloader_wifi_recommended_body = 0x7F0E0174;
    public static final int tt_appdownloader_wifi_recommended_title = 0x7F0E0175;
    public static final int tt_appdownloader_wifi_required_body = 0x7F0E0176;
    public static final int tt_appdownloader_wifi_required_title = 0x7F0E0177;
    /**
     * The ttdp_ block fills 0x7F0E0178 through 0x7F0E0210 with no gaps. That is 0x210 - 0x178 + 1
     * = 153 IDs, and the field count matches.
     */
    public static final int ttdp_author_desc_more = 0x7F0E0178;
    public static final int ttdp_author_loadmore_no = 0x7F0E0179;
    public static final int ttdp_author_loadmore_yes = 0x7F0E017A;
    public static final int ttdp_author_works_count = 0x7F0E017B;
    public static final int ttdp_back_tip = 0x7F0E017C;
    public static final int ttdp_block_author = 0x7F0E017D;
    public static final int ttdp_block_author_dialog_hint = 0x7F0E017E;
    /**
     * hint1, hint2 and hint3 follow the unnumbered ttdp_block_author_dialog_hint at 0x017E. They
     * take 0x017F through 0x0181, so each numbered name must be looked up on its own.
     */
    public static final int ttdp_block_author_dialog_hint1 = 0x7F0E017F;
    public static final int ttdp_block_author_dialog_hint2 = 0x7F0E0180;
    public static final int ttdp_block_author_dialog_hint3 = 0x7F0E0181;
    public static final int ttdp_block_author_failed = 0x7F0E0182;
    public static final int ttdp_block_author_hint1 = 0x7F0E0183;
    public static final int ttdp_block_author_hint2 = 0x7F0E0184;
    public static final int ttdp_block_author_success = 0x7F0E0185;
    public static final int ttdp_comment_add_fail = 0x7F0E0186;
    public static final int ttdp_comment_base_msg = 0x7F0E0187;
    public static final int ttdp_comment_base_msg2 = 0x7F0E0188;
    public static final int ttdp_comment_cancel = 0x7F0E0189;
    public static final int ttdp_comment_delete = 0x7F0E018A;
    public static final int ttdp_comment_delete_fail = 0x7F0E018B;
    public static final int ttdp_comment_delete_success = 0x7F0E018C;
    public static final int ttdp_comment_delete_v2 = 0x7F0E018D;
    public static final int ttdp_complete = 0x7F0E018E;
    public static final int ttdp_contract_text = 0x7F0E018F;
    public static final int ttdp_dislike_index_dislike_hint = 0x7F0E0190;
    public static final int ttdp_dislike_index_dislike_text = 0x7F0E0191;
    public static final int ttdp_dislike_toast = 0x7F0E0192;
    public static final int ttdp_dislike_video = 0x7F0E0193;
    public static final int ttdp_double_lick_to_like = 0x7F0E0194;
    public static final int ttdp_draw_ad_coupon_click_txt = 0x7F0E0195;
    public static final int ttdp_draw_ad_coupon_tips = 0x7F0E0196;
    public static final int ttdp_draw_ad_coupon_title = 0x7F0E0197;
    public static final int ttdp_draw_follow_no_body = 0x7F0E0198;
    public static final int ttdp_draw_follow_no_body_btn = 0x7F0E0199;
    public static final int ttdp_draw_follow_succ = 0x7F0E019A;
    public static final int ttdp_draw_item_native_ad_avatar_pendent = 0x7F0E019B;
    public static final int ttdp_draw_item_native_ad_click_retry_text = 0x7F0E019C;
    public static final int ttdp_draw_item_native_ad_enter_live_room = 0x7F0E019D;
    public static final int ttdp_draw_item_native_ad_enter_live_tv = 0x7F0E019E;
    public static final int ttdp_dynamic_skip = 0x7F0E019F;
    public static final int ttdp_empty_favorite_video_hint1 = 0x7F0E01A0;
    public static final int ttdp_empty_favorite_video_hint2 = 0x7F0E01A1;
    public static final int ttdp_empty_focus_hint1 = 0x7F0E01A2;
    public static final int ttdp_empty_focus_hint2 = 0x7F0E01A3;
    public static final int ttdp_expand_text = 0x7F0E01A4;
    public static final int ttdp_follow_blocked_author_hint = 0x7F0E01A5;
    public static final int ttdp_follow_failed_tips = 0x7F0E01A6;
    public static final int ttdp_follow_hint = 0x7F0E01A7;
    public static final int ttdp_follow_hint_title = 0x7F0E01A8;
    public static final int ttdp_follow_part = 0x7F0E01A9;
    public static final int ttdp_follow_part_hint = 0x7F0E01AA;
    public static final int ttdp_follow_when_author_blocked = 0x7F0E01AB;
    public static final int ttdp_go_to_watch_video = 0x7F0E01AC;
    public static final int ttdp_got_it = 0x7F0E01AD;
    public static final int ttdp_guest = 0x7F0E01AE;
    public static final int ttdp_guide_for_follow_step1_content_1 = 0x7F0E01AF;
    public static final int ttdp_guide_for_follow_step1_content_2 = 0x7F0E01B0;
    public static final int ttdp_guide_for_follow_step1_title = 0x7F0E01B1;
    public static final int ttdp_home_page_focus_text = 0x7F0E01B2;
    public static final int ttdp_home_page_focused_text = 0x7F0E01B3;
    /**
     * The _count entries here and at ttdp_author_works_count are string IDs, not numbers. Any
     * count shown to the user comes from formatting the text these IDs return, never from the ID
     * value.
     */
    public static final int ttdp_home_page_my_favorite_video_count = 0x7F0E01B4;
    public static final int ttdp_home_page_my_focus_count = 0x7F0E01B5;
    public static final int ttdp_invalid_video_hint = 0x7F0E01B6;
    public static final int ttdp_network_error_hint = 0x7F0E01B7;
    public static final int ttdp_news_draw_video_text = 0x7F0E01B8;
    public static final int ttdp_news_error_toast_text = 0x7F0E01B9;
    public static final int ttdp_news_favor_cancel_text = 0x7F0E01BA;
    public static final int ttdp_news_favor_success_text = 0x7F0E01BB;
    public static final int ttdp_news_favor_text = 0x7F0E01BC;
    public static final int ttdp_news_has_favor_text = 0x7F0E01BD;
    public static final int ttdp_news_has_like_text = 0x7F0E01BE;
    public static final int ttdp_news_like_text = 0x7F0E01BF;
    public static final int ttdp_news_loading_text = 0x7F0E01C0;
    public static final int ttdp_news_no_data = 0x7F0E01C1;
    public static final int ttdp_news_no_network_tip = 0x7F0E01C2;
    public static final int ttdp_news_no_update_toast_text = 0x7F0E01C3;
    public static final int ttdp_news_share_text = 0x7F0E01C4;
    public static final int ttdp_news_stick_text = 0x7F0E01C5;
    public static final int ttdp_news_update_toast_text = 0x7F0E01C6;
    public static final int ttdp_news_update_toast_text_for_recommendation = 0x7F0E01C7;
    public static final int ttdp_next_step = 0x7F0E01C8;
    public static final int ttdp_no_more_data_tip = 0x7F0E01C9;
    public static final int ttdp_no_more_follow_hint1 = 0x7F0E01CA;
    public static final int ttdp_no_more_follow_hint2 = 0x7F0E01CB;
    public static final int ttdp_no_more_mix_data_tip = 0x7F0E01CC;
    public static final int ttdp_no_more_video_hint1 = 0x7F0E01CD;
    public static final int ttdp_no_more_video_hint2 = 0x7F0E01CE;
    public static final int ttdp_open_live_from_micro_video_failed_hint = 0x7F0E01CF;
    public static final int ttdp_privacy_desc = 0x7F0E01D0;
    public static final int ttdp_red_first_tip = 0x7F0E01D1;
    public static final int ttdp_report_commit = 0x7F0E01D2;
    public static final int ttdp_report_fail_tip = 0x7F0E01D3;
    public static final int ttdp_report_item_select_tip = 0x7F0E01D4;
    public static final int ttdp_report_link_guide_known = 0x7F0E01D5;
    public static final int ttdp_report_link_guide_tip = 0x7F0E01D6;
    public static final int ttdp_report_link_guide_title = 0x7F0E01D7;
    /**
     * ttdp_report_mail, ttdp_report_phone and ttdp_report_real_name are fixed IDs for resource
     * text only. The class holds no user data, just the int keys used to fetch label strings.
     */
    public static final int ttdp_report_mail = 0x7F0E01D8;
    public static final int ttdp_report_no_network_tip = 0x7F0E01D9;
    public static final int ttdp_report_original_correct_link_tip = 0x7F0E01DA;
    public static final int ttdp_report_original_link_tip = 0x7F0E01DB;
    public static final int ttdp_report_phone = 0x7F0E01DC;
    public static final int ttdp_report_please_input = 0x7F0E01DD;
    public static final int ttdp_report_real_name = 0x7F0E01DE;
    public static final int ttdp_report_reporter_profile = 0x7F0E01DF;
    public static final int ttdp_report_success_tip = 0x7F0E01E0;
    public static final int ttdp_request_fail_tip = 0x7F0E01E1;
    public static final int ttdp_search_related = 0x7F0E01E2;
    public static final int ttdp_skip = 0x7F0E01E3;
    public static final int ttdp_small_video = 0x7F0E01E4;
    public static final int ttdp_str_author_page_error = 0x7F0E01E5;
    public static final int ttdp_str_back = 0x7F0E01E6;
    public static final int ttdp_str_cancel = 0x7F0E01E7;
    public static final int ttdp_str_choose = 0x7F0E01E8;
    public static final int ttdp_str_clear = 0x7F0E01E9;
    /**
     * ttdp_str_comment_count and ttdp_str_comment_count2 are separate IDs, 0x01EA and 0x01EB.
     * Choosing between them changes which stored text is returned, not how a count is computed.
     */
    public static final int ttdp_str_comment_count = 0x7F0E01EA;
    public static final int ttdp_str_comment_count2 = 0x7F0E01EB;
    public static final int ttdp_str_comment_tag1 = 0x7F0E01EC;
    public static final int ttdp_str_comment_tag2 = 0x7F0E01ED;
    public static final int ttdp_str_copy_success = 0x7F0E01EE;
    public static final int ttdp_str_copylink = 0x7F0E01EF;
    public static final int ttdp_str_draw_comment_error = 0x7F0E01F0;
    public static final int ttdp_str_draw_guide = 0x7F0E01F1;
    public static final int ttdp_str_draw_more = 0x7F0E01F2;
    public static final int ttdp_str_draw_ringtone = 0x7F0E01F3;
    public static final int ttdp_str_error_tip1 = 0x7F0E01F4;
    public static final int ttdp_str_fav_invalid_clear_msg = 0x7F0E01F5;
    public static final int ttdp_str_fav_invalid_clear_title = 0x7F0E01F6;
    public static final int ttdp_str_follow = 0x7F0E01F7;
    public static final int ttdp_str_follow_no = 0x7F0E01F8;
    public static final int ttdp_str_live_error = 0x7F0E01F9;
    public static final int ttdp_str_look_more = 0x7F0E01FA;
    public static final int ttdp_str_mine = 0x7F0E01FB;
    public static final int ttdp_str_network_error = 0x7F0E01FC;
    public static final int ttdp_str_network_error_retry = 0x7F0E01FD;
    public static final int ttdp_str_no_comment_tip = 0x7F0E01FE;
    public static final int ttdp_str_no_network_tip = 0x7F0E01FF;
    public static final int ttdp_str_no_wifi_tip = 0x7F0E0200;
    public static final int ttdp_str_privacy_setting = 0x7F0E0201;
    public static final int ttdp_str_refresh_error_retry = 0x7F0E0202;
    public static final int ttdp_str_report = 0x7F0E0203;
    public static final int ttdp_str_retry = 0x7F0E0204;
    public static final int ttdp_str_seek_net_tip = 0x7F0E0205;
    public static final int ttdp_str_settle = 0x7F0E0206;
    public static final int ttdp_str_share_tag1 = 0x7F0E0207;
    public static final int ttdp_str_video_error = 0x7F0E0208;
    public static final int ttdp_str_video_replay = 0x7F0E0209;
    public static final int ttdp_title_personalized_recommendation = 0x7F0E020A;
    public static final int ttdp_today_hot = 0x7F0E020B;
    public static final int ttdp_unblock_author = 0x7F0E020C;
    public static final int ttdp_unblock_author_failed = 0x7F0E020D;
    public static final int ttdp_unblock_author_success = 0x7F0E020E;
    public static final int ttdp_video_card_load_text = 0x7F0E020F;
    public static final int ttdp_video_card_refresh_text = 0x7F0E0210;
    public static final int ttdp_video_card_text = 0x7F0E0211;
    /**
     * The last field, 0x7F0E0213, skips 0x7F0E0212 after ttdp_video_card_text at 0x7F0E0211. It is
     * the highest ID in this class.
     */
    public static final int zeus_plugin_test_report = 0x7F0E0213;

    /**
     * Keeps the class from being instantiated. Every member is static, so an instance would serve
     * no purpose.
     */
    private R$string() {
    }
}
