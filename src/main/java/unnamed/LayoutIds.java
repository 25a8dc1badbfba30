/*
 * Holds int constants named after layouts, grouped by name prefix, with no methods or instance
 * state, so callers use them only as plain values. No two constants in any of the groups share a
 * value, so each name can be told apart by its number, for example as a switch case label.
 */
package unnamed;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that reads it,
 * and a changed number here has no effect on already compiled callers until they are rebuilt.
 */
public final class LayoutIds {

    /**
     * The fui_ names are spread over this group and three later ones, but together they cover
     * every value from 2131624101 to 2131624126 exactly once; declaration order does not follow
     * value order, since fui_check_email_layout at 2131624105 comes before
     * fui_auth_method_picker_layout at 2131624104.
     */
    public static final int fui_activity_register_email = 2131624102;
    public static final int fui_activity_register_phone = 2131624103;
    public static final int fui_check_email_layout      = 2131624105;
    public static final int fui_auth_method_picker_layout = 2131624104;
    public static final int fui_provider_button_email = 2131624121;
    public static final int fui_provider_button_phone = 2131624122;
    public static final int fui_email_link_trouble_signing_in_layout = 2131624110;

    /**
     * These four design_ values, 2131624032 to 2131624035, fill the gap between 2131624031 and
     * 2131624036 in the later design_ group, which makes the design_ names one unbroken run of
     * fifteen.
     */
    public static final int design_layout_snackbar = 2131624032;
    public static final int design_layout_snackbar_include = 2131624033;
    public static final int design_layout_tab_icon = 2131624034;
    public static final int design_layout_tab_text = 2131624035;

    /**
     * A lone constant whose value, 2131624018, lies between the browser_actions_ pair and the
     * design_ names.
     */
    public static final int custom_dialog = 2131624018;

    /**
     * The two browser_actions_ values are consecutive, 2131623998 and 2131623999.
     */
    public static final int browser_actions_context_menu_page = 2131623998;
    public static final int browser_actions_context_menu_row = 2131623999;

    /**
     * The abc_ group is the lowest range here: twenty-eight names from 2131623936 to 2131623963,
     * each one above the last in declaration order.
     */
    public static final int abc_action_bar_title_item = 2131623936;
    public static final int abc_action_bar_up_container = 2131623937;
    public static final int abc_action_menu_item_layout = 2131623938;
    public static final int abc_action_menu_layout = 2131623939;
    public static final int abc_action_mode_bar = 2131623940;
    public static final int abc_action_mode_close_item_material = 2131623941;
    public static final int abc_activity_chooser_view = 2131623942;
    public static final int abc_activity_chooser_view_list_item = 2131623943;
    public static final int abc_alert_dialog_button_bar_material = 2131623944;
    public static final int abc_alert_dialog_material = 2131623945;
    public static final int abc_alert_dialog_title_material = 2131623946;
    public static final int abc_cascading_menu_item_layout = 2131623947;
    public static final int abc_dialog_title_material = 2131623948;
    public static final int abc_expanded_menu_layout = 2131623949;
    public static final int abc_list_menu_item_checkbox = 2131623950;
    public static final int abc_list_menu_item_icon = 2131623951;
    public static final int abc_list_menu_item_layout = 2131623952;
    public static final int abc_list_menu_item_radio = 2131623953;
    public static final int abc_popup_menu_header_item_layout = 2131623954;
    public static final int abc_popup_menu_item_layout = 2131623955;
    public static final int abc_screen_content_include = 2131623956;
    public static final int abc_screen_simple = 2131623957;
    public static final int abc_screen_simple_overlay_action_mode = 2131623958;
    public static final int abc_screen_toolbar = 2131623959;
    public static final int abc_search_dropdown_item_icons_2line = 2131623960;
    public static final int abc_search_view = 2131623961;
    public static final int abc_select_dialog_material = 2131623962;
    public static final int abc_tooltip = 2131623963;

    /**
     * Apart from the four snackbar and tab entries declared earlier, this block holds the
     * remaining design_ values: 2131624030, 2131624031 and 2131624036 to 2131624044.
     */
    public static final int design_bottom_navigation_item = 2131624030;
    public static final int design_bottom_sheet_dialog = 2131624031;
    public static final int design_menu_item_action_area = 2131624036;
    public static final int design_navigation_item = 2131624037;
    public static final int design_navigation_item_header = 2131624038;
    public static final int design_navigation_item_separator = 2131624039;
    public static final int design_navigation_item_subheader = 2131624040;
    public static final int design_navigation_menu = 2131624041;
    public static final int design_navigation_menu_item = 2131624042;
    public static final int design_text_input_end_icon = 2131624043;
    public static final int design_text_input_start_icon = 2131624044;

    /**
     * More fui_ names, which together with the other fui_ blocks complete the 2131624101 to
     * 2131624126 run; this block holds 2131624101, 2131624106 to 2131624109, 2131624111 and
     * 2131624124 to 2131624126.
     */
    public static final int fui_email_link_cross_device_linking       = 2131624108;
    public static final int fui_email_link_sign_in_layout             = 2131624109;
    public static final int fui_forgot_password_layout                = 2131624111;
    public static final int fui_activity_invisible                    = 2131624101;
    public static final int fui_confirmation_code_layout              = 2131624106;
    public static final int fui_dgts_country_row                      = 2131624107;
    public static final int fui_welcome_back_email_link_prompt_layout = 2131624124;
    public static final int fui_welcome_back_idp_prompt_layout        = 2131624125;
    public static final int fui_welcome_back_password_prompt_layout   = 2131624126;

    /**
     * Two more fui_ values, 2131624120 and 2131624123, fall between numbers used by the button and
     * prompt entries of other blocks.
     */
    public static final int fui_provider_button_anonymous = 2131624120;
    public static final int fui_register_email_layout     = 2131624123;

    /**
     * The fui_idp_button_ names take 2131624112 to 2131624118 but are listed out of value order,
     * and fui_phone_layout follows at 2131624119.
     */
    public static final int fui_idp_button_google = 2131624115;
    public static final int fui_idp_button_facebook = 2131624113;
    public static final int fui_idp_button_apple      = 2131624112;
    public static final int fui_idp_button_twitter    = 2131624117;
    public static final int fui_idp_button_yahoo      = 2131624118;
    public static final int fui_idp_button_microsoft  = 2131624116;
    public static final int fui_idp_button_github     = 2131624114;
    public static final int fui_phone_layout          = 2131624119;

    /**
     * The notification_ names form a run of fifteen consecutive values, 2131624283 to 2131624297,
     * in declaration order.
     */
    public static final int notification_action = 2131624283;
    public static final int notification_action_tombstone = 2131624284;
    public static final int notification_media_action = 2131624285;
    public static final int notification_media_cancel_action = 2131624286;
    public static final int notification_template_big_media = 2131624287;
    public static final int notification_template_big_media_custom = 2131624288;
    public static final int notification_template_big_media_narrow = 2131624289;
    public static final int notification_template_big_media_narrow_custom = 2131624290;
    public static final int notification_template_custom_big = 2131624291;
    public static final int notification_template_icon_group = 2131624292;
    public static final int notification_template_lines_media = 2131624293;
    public static final int notification_template_media = 2131624294;
    public static final int notification_template_media_custom = 2131624295;
    public static final int notification_template_part_chronometer = 2131624296;
    public static final int notification_template_part_time = 2131624297;

    /**
     * 2131624326 is skipped between the last select_dialog_ value and
     * support_simple_spinner_dropdown_item, so these four values are not one unbroken run.
     */
    public static final int select_dialog_item_material = 2131624323;
    public static final int select_dialog_multichoice_material = 2131624324;
    public static final int select_dialog_singlechoice_material = 2131624325;
    public static final int support_simple_spinner_dropdown_item = 2131624327;

    /**
     * The mtrl_ names rise from 2131624249 to 2131624278 in declaration order, skipping 2131624255
     * and 2131624268.
     */
    public static final int mtrl_alert_dialog = 2131624249;
    public static final int mtrl_alert_dialog_actions = 2131624250;
    public static final int mtrl_alert_dialog_title = 2131624251;
    public static final int mtrl_alert_select_dialog_item = 2131624252;
    public static final int mtrl_alert_select_dialog_multichoice = 2131624253;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131624254;
    public static final int mtrl_calendar_day = 2131624256;
    public static final int mtrl_calendar_day_of_week = 2131624257;
    public static final int mtrl_calendar_days_of_week = 2131624258;
    public static final int mtrl_calendar_horizontal = 2131624259;
    public static final int mtrl_calendar_month = 2131624260;
    public static final int mtrl_calendar_month_labeled = 2131624261;
    public static final int mtrl_calendar_month_navigation = 2131624262;
    public static final int mtrl_calendar_months = 2131624263;
    public static final int mtrl_calendar_vertical = 2131624264;
    public static final int mtrl_calendar_year = 2131624265;
    public static final int mtrl_layout_snackbar = 2131624266;
    public static final int mtrl_layout_snackbar_include = 2131624267;
    public static final int mtrl_picker_actions = 2131624269;
    public static final int mtrl_picker_dialog = 2131624270;
    public static final int mtrl_picker_fullscreen = 2131624271;
    public static final int mtrl_picker_header_dialog = 2131624272;
    public static final int mtrl_picker_header_fullscreen = 2131624273;
    public static final int mtrl_picker_header_selection_text = 2131624274;
    public static final int mtrl_picker_header_title_text = 2131624275;
    public static final int mtrl_picker_header_toggle = 2131624276;
    public static final int mtrl_picker_text_input_date = 2131624277;
    public static final int mtrl_picker_text_input_date_range = 2131624278;
}
