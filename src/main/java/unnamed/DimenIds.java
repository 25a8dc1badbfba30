/*
 * Holds a flat table of named int identifiers, one public static final field per name, with no
 * methods and no instance state. Most fields are constant expressions that javac copies into every
 * class that references them. The rest are blank finals that the static block at the end fills in,
 * so they are read at runtime and set when the class is first initialized. Taken from top to
 * bottom, the values rise strictly with the alphabetical order of the names, so no two names share
 * a number.
 */
package unnamed;

/**
 * The class is final and has only static members, so there is nothing to subclass and no
 * per-instance data; every field is read as DimenIds.name. A constant field such as
 * compat_button_inset_horizontal_material is inlined: a caller compiled against 2131165456 keeps
 * that number until the caller itself is recompiled. Editing a value here without rebuilding its
 * users therefore leaves them out of step.
 */
public final class DimenIds {

   /**
    * The compat_ run takes seven consecutive values, 2131165456 through 2131165462, in the same
    * order as the names, which is the ordering the whole table keeps.
    */
   public static final int compat_button_inset_horizontal_material = 2131165456;
   public static final int compat_button_inset_vertical_material = 2131165457;
   public static final int compat_button_padding_horizontal_material = 2131165458;
   public static final int compat_button_padding_vertical_material = 2131165459;
   public static final int compat_control_corner_material = 2131165460;
   public static final int compat_notification_large_icon_max_height = 2131165461;
   public static final int compat_notification_large_icon_max_width = 2131165462;
   /**
    * The fastscroll_ trio uses 2131165774 to 2131165776, far above the compat_ run that ends at
    * 2131165462. Separate runs sit far apart, while names inside a run step by exactly one.
    */
   public static final int fastscroll_default_thickness = 2131165774;
   public static final int fastscroll_margin = 2131165775;
   public static final int fastscroll_minimum_range = 2131165776;
   /**
    * The item_touch_helper_ run holds 2131165854 to 2131165856. Its three names sort as
    * max_drag_scroll_per_frame, swipe_escape_max_velocity, swipe_escape_velocity, and the values
    * follow that order.
    */
   public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165854;
   public static final int item_touch_helper_swipe_escape_max_velocity = 2131165855;
   public static final int item_touch_helper_swipe_escape_velocity = 2131165856;
   /**
    * The lb_ block starts here at 2131165878 and ends at lb_vertical_grid_padding_bottom with
    * 2131166137. Blank finals are scattered through it, yet their values still fit the sequence.
    * For example, lb_action_icon_margin is 2131165881, the static block sets
    * lb_action_padding_horizontal to 2131165882, and lb_action_text_size is 2131165883.
    */
   public static final int lb_action_1_line_height = 2131165878;
   public static final int lb_action_2_lines_height = 2131165879;
   public static final int lb_action_button_corner_radius = 2131165880;
   public static final int lb_action_icon_margin = 2131165881;
   /**
    * This blank final has no initializer, so it is not a compile-time constant. The static block
    * assigns it 2131165882 exactly once. Another class reading it compiles to a real field read,
    * which triggers initialization of DimenIds, rather than to an inlined number. For the same
    * reason it cannot be used as a switch case label or an annotation value.
    */
   public static final int lb_action_padding_horizontal;
   public static final int lb_action_text_size = 2131165883;
   /**
    * The static block gives this pair 2131165884 and 2131165885. Those are the two values between
    * lb_action_text_size at 2131165883 and lb_basic_card_content_text_size at 2131165886.
    */
   public static final int lb_action_with_icon_padding_end;
   public static final int lb_action_with_icon_padding_start;
   /**
    * The lb_basic_card_ run has twelve constant names holding 2131165886 to 2131165897, one apart
    * each.
    */
   public static final int lb_basic_card_content_text_size = 2131165886;
   public static final int lb_basic_card_info_badge_margin = 2131165887;
   public static final int lb_basic_card_info_badge_size = 2131165888;
   public static final int lb_basic_card_info_height = 2131165889;
   public static final int lb_basic_card_info_height_no_content = 2131165890;
   public static final int lb_basic_card_info_padding_bottom = 2131165891;
   public static final int lb_basic_card_info_padding_horizontal = 2131165892;
   public static final int lb_basic_card_info_padding_top = 2131165893;
   public static final int lb_basic_card_info_text_margin = 2131165894;
   public static final int lb_basic_card_main_height = 2131165895;
   public static final int lb_basic_card_main_width = 2131165896;
   public static final int lb_basic_card_title_text_size = 2131165897;
   /**
    * Both fields here are blank and get 2131165898 and 2131165899, just before the constant
    * lb_browse_header_description_text_size at 2131165900.
    */
   public static final int lb_browse_expanded_row_no_hovercard_bottom_padding;
   public static final int lb_browse_expanded_selected_row_top_padding;
   public static final int lb_browse_header_description_text_size = 2131165900;
   public static final int lb_browse_header_fading_length = 2131165901;
   public static final int lb_browse_header_height = 2131165902;
   public static final int lb_browse_header_padding_end = 2131165903;
   /**
    * These names end in duration and scale, but the fields hold only identifiers from the same
    * sequence, 2131165904 and 2131165905, not a time or a factor. Both are set in the static
    * block.
    */
   public static final int lb_browse_header_select_duration;
   public static final int lb_browse_header_select_scale;
   public static final int lb_browse_header_text_size = 2131165906;
   public static final int lb_browse_headers_vertical_spacing = 2131165907;
   public static final int lb_browse_headers_width = 2131165908;
   public static final int lb_browse_headers_z = 2131165909;
   public static final int lb_browse_item_horizontal_spacing = 2131165910;
   public static final int lb_browse_item_vertical_spacing = 2131165911;
   public static final int lb_browse_padding_bottom = 2131165912;
   public static final int lb_browse_padding_end = 2131165913;
   public static final int lb_browse_padding_start = 2131165914;
   public static final int lb_browse_padding_top = 2131165915;
   public static final int lb_browse_row_hovercard_description_font_size = 2131165916;
   public static final int lb_browse_row_hovercard_max_width = 2131165917;
   public static final int lb_browse_row_hovercard_title_font_size = 2131165918;
   public static final int lb_browse_rows_fading_edge = 2131165919;
   /**
    * lb_browse_section_header_text_size stays constant at 2131165922 between blanks holding
    * 2131165921 and 2131165923. Whether a field is blank therefore cannot be told from its place
    * in a run, only from its declaration.
    */
   public static final int lb_browse_rows_margin_start;
   public static final int lb_browse_rows_margin_top;
   public static final int lb_browse_section_header_text_size = 2131165922;
   public static final int lb_browse_selected_row_top_padding;
   public static final int lb_browse_title_height = 2131165924;
   public static final int lb_browse_title_icon_height = 2131165925;
   public static final int lb_browse_title_icon_max_width = 2131165926;
   public static final int lb_browse_title_text_size = 2131165927;
   /**
    * The lb_control_ run holds constants 2131165928 to 2131165933. Its last name,
    * lb_control_icon_width, is blank and gets 2131165934 in the static block.
    */
   public static final int lb_control_button_diameter = 2131165928;
   public static final int lb_control_button_height = 2131165929;
   public static final int lb_control_button_secondary_diameter = 2131165930;
   public static final int lb_control_button_secondary_height = 2131165931;
   public static final int lb_control_button_text_size = 2131165932;
   public static final int lb_control_icon_height = 2131165933;
   public static final int lb_control_icon_width;
   public static final int lb_details_cover_drawable_parallax_movement;
   public static final int lb_details_description_body_line_spacing;
   public static final int lb_details_description_body_text_size = 2131165937;
   public static final int lb_details_description_subtitle_text_size = 2131165938;
   public static final int lb_details_description_title_baseline;
   public static final int lb_details_description_title_line_spacing;
   public static final int lb_details_description_title_padding_adjust_bottom = 2131165941;
   public static final int lb_details_description_title_padding_adjust_top = 2131165942;
   public static final int lb_details_description_title_resized_text_size = 2131165943;
   public static final int lb_details_description_title_text_size = 2131165944;
   public static final int lb_details_description_under_subtitle_baseline_margin;
   public static final int lb_details_description_under_title_baseline_margin;
   public static final int lb_details_overview_action_items_spacing = 2131165947;
   /**
    * Unlike lb_browse_header_select_duration, this duration-named field is a plain constant,
    * 2131165948, and is inlined into callers.
    */
   public static final int lb_details_overview_action_select_duration = 2131165948;
   public static final int lb_details_overview_actions_fade_size;
   public static final int lb_details_overview_actions_height = 2131165950;
   public static final int lb_details_overview_actions_padding_end = 2131165951;
   public static final int lb_details_overview_actions_padding_start = 2131165952;
   public static final int lb_details_overview_description_margin_bottom = 2131165953;
   public static final int lb_details_overview_description_margin_end = 2131165954;
   public static final int lb_details_overview_description_margin_start = 2131165955;
   public static final int lb_details_overview_description_margin_top = 2131165956;
   public static final int lb_details_overview_height_large = 2131165957;
   public static final int lb_details_overview_height_small = 2131165958;
   public static final int lb_details_overview_image_margin_horizontal = 2131165959;
   public static final int lb_details_overview_image_margin_vertical = 2131165960;
   public static final int lb_details_overview_margin_bottom = 2131165961;
   public static final int lb_details_overview_margin_end = 2131165962;
   public static final int lb_details_overview_margin_start = 2131165963;
   public static final int lb_details_overview_z = 2131165964;
   /**
    * The five blanks starting here take 2131165965 to 2131165969 in a row. They sit directly above
    * the constant lb_details_v2_card_height at 2131165970.
    */
   public static final int lb_details_rows_align_top;
   public static final int lb_details_v2_actions_height;
   public static final int lb_details_v2_align_pos_for_actions;
   public static final int lb_details_v2_align_pos_for_description;
   public static final int lb_details_v2_blank_height;
   public static final int lb_details_v2_card_height = 2131165970;
   public static final int lb_details_v2_description_margin_end = 2131165971;
   public static final int lb_details_v2_description_margin_start = 2131165972;
   public static final int lb_details_v2_description_margin_top;
   public static final int lb_details_v2_left;
   public static final int lb_details_v2_logo_margin_start;
   public static final int lb_details_v2_logo_max_height = 2131165976;
   public static final int lb_details_v2_logo_max_width = 2131165977;
   public static final int lb_error_image_max_height = 2131165978;
   public static final int lb_error_message_max_width = 2131165979;
   public static final int lb_error_message_text_size = 2131165980;
   public static final int lb_error_under_image_baseline_margin;
   public static final int lb_error_under_message_baseline_margin;
   /**
    * The lb_guidedactions_ run mixes kinds among its alpha names. The chevron alphas at 2131165988
    * and 2131165991 are constants, while the four text alphas at 2131165989, 2131165990,
    * 2131166001 and 2131166002 are blank.
    */
   public static final int lb_guidedactions_elevation = 2131165983;
   public static final int lb_guidedactions_item_bottom_padding = 2131165984;
   public static final int lb_guidedactions_item_checkmark_diameter = 2131165985;
   public static final int lb_guidedactions_item_delimiter_padding = 2131165986;
   public static final int lb_guidedactions_item_description_font_size = 2131165987;
   public static final int lb_guidedactions_item_disabled_chevron_alpha = 2131165988;
   public static final int lb_guidedactions_item_disabled_description_text_alpha;
   public static final int lb_guidedactions_item_disabled_text_alpha;
   public static final int lb_guidedactions_item_enabled_chevron_alpha = 2131165991;
   public static final int lb_guidedactions_item_end_padding = 2131165992;
   public static final int lb_guidedactions_item_icon_height = 2131165993;
   public static final int lb_guidedactions_item_icon_width = 2131165994;
   public static final int lb_guidedactions_item_space_between_title_and_description = 2131165995;
   public static final int lb_guidedactions_item_start_padding = 2131165996;
   public static final int lb_guidedactions_item_text_width = 2131165997;
   public static final int lb_guidedactions_item_text_width_no_icon = 2131165998;
   public static final int lb_guidedactions_item_title_font_size = 2131165999;
   /**
    * The value 2131166000 follows lb_guidedactions_item_title_font_size at 2131165999. The step is
    * still one, even though the low decimal digits roll over.
    */
   public static final int lb_guidedactions_item_top_padding = 2131166000;
   public static final int lb_guidedactions_item_unselected_description_text_alpha;
   public static final int lb_guidedactions_item_unselected_text_alpha;
   public static final int lb_guidedactions_list_padding_end = 2131166003;
   public static final int lb_guidedactions_list_padding_start = 2131166004;
   public static final int lb_guidedactions_list_vertical_spacing = 2131166005;
   public static final int lb_guidedactions_section_shadow_width = 2131166006;
   public static final int lb_guidedactions_sublist_bottom_margin = 2131166007;
   public static final int lb_guidedactions_sublist_padding_bottom = 2131166008;
   public static final int lb_guidedactions_sublist_padding_top = 2131166009;
   public static final int lb_guidedactions_vertical_padding = 2131166010;
   /**
    * Weight-named fields hold identifiers like every other field: 2131166011 to 2131166015 here,
    * not the weights themselves.
    */
   public static final int lb_guidedactions_width_weight = 2131166011;
   public static final int lb_guidedactions_width_weight_two_panels = 2131166012;
   public static final int lb_guidedbuttonactions_width_weight = 2131166013;
   public static final int lb_guidedstep_height_weight = 2131166014;
   public static final int lb_guidedstep_height_weight_translucent = 2131166015;
   public static final int lb_guidedstep_keyline = 2131166016;
   public static final int lb_guidedstep_slide_ime_distance = 2131166017;
   public static final int lb_list_row_height = 2131166018;
   public static final int lb_material_shadow_details_z = 2131166019;
   /**
    * This focused and normal pair is blank and set to 2131166020 and 2131166021, between the
    * constants 2131166019 and 2131166022.
    */
   public static final int lb_material_shadow_focused_z;
   public static final int lb_material_shadow_normal_z;
   public static final int lb_onboarding_content_margin_bottom = 2131166022;
   public static final int lb_onboarding_content_margin_top = 2131166023;
   public static final int lb_onboarding_content_width = 2131166024;
   public static final int lb_onboarding_header_height = 2131166025;
   public static final int lb_onboarding_header_margin_top = 2131166026;
   public static final int lb_onboarding_navigation_height = 2131166027;
   public static final int lb_onboarding_start_button_height = 2131166028;
   public static final int lb_onboarding_start_button_margin_bottom = 2131166029;
   public static final int lb_onboarding_start_button_translation_offset = 2131166030;
   /**
    * All six lb_page_indicator_ names are blank. The static block assigns them 2131166031 through
    * 2131166036 in declaration order.
    */
   public static final int lb_page_indicator_arrow_gap;
   public static final int lb_page_indicator_arrow_radius;
   public static final int lb_page_indicator_arrow_shadow_offset;
   public static final int lb_page_indicator_arrow_shadow_radius;
   public static final int lb_page_indicator_dot_gap;
   public static final int lb_page_indicator_dot_radius;
   /**
    * The lb_playback_ run stretches from 2131166037 to 2131166086 and interleaves constants with
    * blanks. For example, lb_playback_controls_child_margin_default gets 2131166040 from the
    * static block, between the constants 2131166039 and 2131166041.
    */
   public static final int lb_playback_controls_card_height = 2131166037;
   public static final int lb_playback_controls_child_margin_bigger = 2131166038;
   public static final int lb_playback_controls_child_margin_biggest = 2131166039;
   public static final int lb_playback_controls_child_margin_default;
   public static final int lb_playback_controls_margin_bottom = 2131166041;
   public static final int lb_playback_controls_margin_end = 2131166042;
   public static final int lb_playback_controls_margin_start = 2131166043;
   public static final int lb_playback_controls_padding_bottom;
   public static final int lb_playback_controls_time_text_size = 2131166045;
   public static final int lb_playback_controls_z = 2131166046;
   public static final int lb_playback_current_time_margin_start = 2131166047;
   public static final int lb_playback_description_margin_end = 2131166048;
   public static final int lb_playback_description_margin_start = 2131166049;
   public static final int lb_playback_description_margin_top = 2131166050;
   public static final int lb_playback_major_fade_translate_y;
   public static final int lb_playback_media_item_radio_icon_size = 2131166052;
   public static final int lb_playback_media_radio_width_with_padding = 2131166053;
   public static final int lb_playback_media_row_details_selector_width = 2131166054;
   public static final int lb_playback_media_row_horizontal_padding = 2131166055;
   public static final int lb_playback_media_row_radio_selector_width = 2131166056;
   public static final int lb_playback_media_row_selector_round_rect_radius = 2131166057;
   public static final int lb_playback_media_row_separator_height = 2131166058;
   public static final int lb_playback_minor_fade_translate_y;
   public static final int lb_playback_now_playing_bar_height = 2131166060;
   public static final int lb_playback_now_playing_bar_left_margin = 2131166061;
   public static final int lb_playback_now_playing_bar_margin = 2131166062;
   public static final int lb_playback_now_playing_bar_top_margin = 2131166063;
   public static final int lb_playback_now_playing_bar_width = 2131166064;
   public static final int lb_playback_now_playing_view_size = 2131166065;
   public static final int lb_playback_other_rows_center_to_bottom;
   public static final int lb_playback_play_icon_size = 2131166067;
   public static final int lb_playback_time_padding_top = 2131166068;
   public static final int lb_playback_total_time_margin_end = 2131166069;
   public static final int lb_playback_transport_control_info_margin_bottom = 2131166070;
   public static final int lb_playback_transport_control_row_padding_bottom = 2131166071;
   public static final int lb_playback_transport_controlbar_margin_start = 2131166072;
   /**
    * The two hero_thumbs blanks get 2131166073 and 2131166074. The constant
    * lb_playback_transport_image_height follows them at 2131166075.
    */
   public static final int lb_playback_transport_hero_thumbs_height;
   public static final int lb_playback_transport_hero_thumbs_width;
   public static final int lb_playback_transport_image_height = 2131166075;
   public static final int lb_playback_transport_image_margin_end = 2131166076;
   public static final int lb_playback_transport_progressbar_active_bar_height;
   public static final int lb_playback_transport_progressbar_active_radius;
   public static final int lb_playback_transport_progressbar_bar_height;
   public static final int lb_playback_transport_progressbar_height = 2131166080;
   public static final int lb_playback_transport_thumbs_bottom_margin = 2131166081;
   public static final int lb_playback_transport_thumbs_height;
   public static final int lb_playback_transport_thumbs_margin;
   public static final int lb_playback_transport_thumbs_width;
   public static final int lb_playback_transport_time_margin = 2131166085;
   public static final int lb_playback_transport_time_margin_top = 2131166086;
   /**
    * This field's value, 2131166108, is 22 above lb_playback_transport_time_margin_top at
    * 2131166086. Values stay ascending across this point but are not contiguous.
    */
   public static final int lb_rounded_rect_corner_radius;
   public static final int lb_search_bar_edit_text_margin_start = 2131166109;
   public static final int lb_search_bar_height;
   public static final int lb_search_bar_hint_margin_start = 2131166111;
   public static final int lb_search_bar_icon_height = 2131166112;
   public static final int lb_search_bar_icon_margin_start = 2131166113;
   public static final int lb_search_bar_icon_width = 2131166114;
   public static final int lb_search_bar_inner_margin_bottom = 2131166115;
   public static final int lb_search_bar_inner_margin_top = 2131166116;
   public static final int lb_search_bar_items_height = 2131166117;
   public static final int lb_search_bar_items_layout_margin_top = 2131166118;
   public static final int lb_search_bar_items_margin_start = 2131166119;
   public static final int lb_search_bar_items_width = 2131166120;
   public static final int lb_search_bar_padding_start = 2131166121;
   public static final int lb_search_bar_padding_top = 2131166122;
   public static final int lb_search_bar_speech_orb_margin_start = 2131166123;
   public static final int lb_search_bar_speech_orb_size = 2131166124;
   public static final int lb_search_bar_text_size = 2131166125;
   public static final int lb_search_bar_unfocused_text_size = 2131166126;
   public static final int lb_search_browse_row_padding_start = 2131166127;
   public static final int lb_search_browse_rows_align_top = 2131166128;
   /**
    * The two search orb z fields are blank, at 2131166129 and 2131166135. The five constant margin
    * and size names between them fill 2131166130 to 2131166134.
    */
   public static final int lb_search_orb_focused_z;
   public static final int lb_search_orb_margin_bottom = 2131166130;
   public static final int lb_search_orb_margin_end = 2131166131;
   public static final int lb_search_orb_margin_start = 2131166132;
   public static final int lb_search_orb_margin_top = 2131166133;
   public static final int lb_search_orb_size = 2131166134;
   public static final int lb_search_orb_unfocused_z;
   /**
    * At 2131166137, this value is two above the last search orb value, 2131166135, which is again
    * ascending but not contiguous.
    */
   public static final int lb_vertical_grid_padding_bottom = 2131166137;
   /**
    * The notification_ run has fifteen constant names at 2131166884 through 2131166898.
    */
   public static final int notification_action_icon_size = 2131166884;
   public static final int notification_action_text_size = 2131166885;
   public static final int notification_big_circle_margin = 2131166886;
   public static final int notification_content_margin_start = 2131166887;
   public static final int notification_large_icon_height = 2131166888;
   public static final int notification_large_icon_width = 2131166889;
   public static final int notification_main_column_padding_top = 2131166890;
   public static final int notification_media_narrow_margin = 2131166891;
   public static final int notification_right_icon_size = 2131166892;
   public static final int notification_right_side_padding_top = 2131166893;
   public static final int notification_small_icon_background_padding = 2131166894;
   public static final int notification_small_icon_size_as_large = 2131166895;
   public static final int notification_subtext_size = 2131166896;
   public static final int notification_top_pad = 2131166897;
   public static final int notification_top_pad_large_text = 2131166898;
   /**
    * The picker_ run holds 2131166956 to 2131166959, and picker_item_height is its only blank. The
    * table thus spans 2131165456 to 2131166959, a difference of 1503. Every value stays below
    * Integer.MAX_VALUE, 2147483647, so all identifiers are positive.
    */
   public static final int picker_column_horizontal_padding = 2131166956;
   public static final int picker_item_height;
   public static final int picker_item_spacing = 2131166958;
   public static final int picker_separator_horizontal_padding = 2131166959;

   static {
      // This block runs once, when DimenIds is initialized, and reading any blank field triggers
      // that. Reading only constant fields does not, because javac has already copied those
      // numbers into the caller. Each blank final declared above must be definitely assigned
      // exactly once here, or the class fails to compile. Until the block finishes, those fields
      // hold the default 0, and no code in this class reads them earlier.
      lb_action_padding_horizontal = 2131165882;
      lb_action_with_icon_padding_end = 2131165884;
      lb_action_with_icon_padding_start = 2131165885;
      lb_browse_expanded_row_no_hovercard_bottom_padding = 2131165898;
      lb_browse_expanded_selected_row_top_padding = 2131165899;
      lb_browse_header_select_duration = 2131165904;
      lb_browse_header_select_scale = 2131165905;
      lb_browse_rows_margin_start = 2131165920;
      lb_browse_rows_margin_top = 2131165921;
      lb_browse_selected_row_top_padding = 2131165923;
      lb_control_icon_width = 2131165934;
      lb_details_cover_drawable_parallax_movement = 2131165935;
      lb_details_description_body_line_spacing = 2131165936;
      lb_details_description_title_baseline = 2131165939;
      lb_details_description_title_line_spacing = 2131165940;
      lb_details_description_under_subtitle_baseline_margin = 2131165945;
      lb_details_description_under_title_baseline_margin = 2131165946;
      lb_details_overview_actions_fade_size = 2131165949;
      // The assignments follow declaration order, so each value can be checked against its
      // neighbours above. Here lb_details_rows_align_top at 2131165965 comes right after the
      // constant lb_details_overview_z at 2131165964.
      lb_details_rows_align_top = 2131165965;
      lb_details_v2_actions_height = 2131165966;
      lb_details_v2_align_pos_for_actions = 2131165967;
      lb_details_v2_align_pos_for_description = 2131165968;
      lb_details_v2_blank_height = 2131165969;
      lb_details_v2_description_margin_top = 2131165973;
      lb_details_v2_left = 2131165974;
      lb_details_v2_logo_margin_start = 2131165975;
      lb_error_under_image_baseline_margin = 2131165981;
      lb_error_under_message_baseline_margin = 2131165982;
      // The four guidedactions alphas get two consecutive pairs, 2131165989 and 2131165990, then
      // 2131166001 and 2131166002. The constants declared between them fill the gap.
      lb_guidedactions_item_disabled_description_text_alpha = 2131165989;
      lb_guidedactions_item_disabled_text_alpha = 2131165990;
      lb_guidedactions_item_unselected_description_text_alpha = 2131166001;
      lb_guidedactions_item_unselected_text_alpha = 2131166002;
      lb_material_shadow_focused_z = 2131166020;
      lb_material_shadow_normal_z = 2131166021;
      lb_page_indicator_arrow_gap = 2131166031;
      lb_page_indicator_arrow_radius = 2131166032;
      lb_page_indicator_arrow_shadow_offset = 2131166033;
      lb_page_indicator_arrow_shadow_radius = 2131166034;
      lb_page_indicator_dot_gap = 2131166035;
      lb_page_indicator_dot_radius = 2131166036;
      // These playback assignments jump around, to 2131166040, 2131166044, 2131166051 and
      // 2131166059, because the constants declared between these names take the values in between.
      lb_playback_controls_child_margin_default = 2131166040;
      lb_playback_controls_padding_bottom = 2131166044;
      lb_playback_major_fade_translate_y = 2131166051;
      lb_playback_minor_fade_translate_y = 2131166059;
      lb_playback_other_rows_center_to_bottom = 2131166066;
      lb_playback_transport_hero_thumbs_height = 2131166073;
      lb_playback_transport_hero_thumbs_width = 2131166074;
      lb_playback_transport_progressbar_active_bar_height = 2131166077;
      lb_playback_transport_progressbar_active_radius = 2131166078;
      lb_playback_transport_progressbar_bar_height = 2131166079;
      lb_playback_transport_thumbs_height = 2131166082;
      lb_playback_transport_thumbs_margin = 2131166083;
      lb_playback_transport_thumbs_width = 2131166084;
      // lb_rounded_rect_corner_radius and lb_search_bar_height get 2131166108 and 2131166110. The
      // value 2131166109 goes to the constant lb_search_bar_edit_text_margin_start, declared
      // between them.
      lb_rounded_rect_corner_radius = 2131166108;
      lb_search_bar_height = 2131166110;
      lb_search_orb_focused_z = 2131166129;
      lb_search_orb_unfocused_z = 2131166135;
      // This is the last assignment and the only one whose name is outside the lb_ prefix. Its
      // value, 2131166957, sits between picker_column_horizontal_padding at 2131166956 and
      // picker_item_spacing at 2131166958.
      picker_item_height = 2131166957;
   }
}
