/*
 * Holds named int constants for layouts, one per layout name, grouped by name prefix. Values rise
 * strictly down the file, so each one is distinct. Other code reads them as static fields, with no
 * shared state and no order of calls to keep.
 */
package app.layout;

/**
 * Being final with only static constant fields, it carries no instance data. Each field is a
 * compile-time constant, so Java copies its value into every class that reads it, and a changed
 * number only reaches those callers once they are recompiled.
 */
public final class LayoutIds {

    /**
     * The first block runs without gaps from 2131492872 to 2131492899, one step per field, in the
     * order declared.
     */
    public static final int abc_action_bar_title_item = 2131492872;
    public static final int abc_action_bar_up_container = 2131492873;
    public static final int abc_action_menu_item_layout = 2131492874;
    public static final int abc_action_menu_layout = 2131492875;
    public static final int abc_action_mode_bar = 2131492876;
    public static final int abc_action_mode_close_item_material = 2131492877;
    public static final int abc_activity_chooser_view = 2131492878;
    public static final int abc_activity_chooser_view_list_item = 2131492879;
    public static final int abc_alert_dialog_button_bar_material = 2131492880;
    public static final int abc_alert_dialog_material = 2131492881;
    public static final int abc_alert_dialog_title_material = 2131492882;
    public static final int abc_cascading_menu_item_layout = 2131492883;
    public static final int abc_dialog_title_material = 2131492884;
    public static final int abc_expanded_menu_layout = 2131492885;
    public static final int abc_list_menu_item_checkbox = 2131492886;
    public static final int abc_list_menu_item_icon = 2131492887;
    public static final int abc_list_menu_item_layout = 2131492888;
    public static final int abc_list_menu_item_radio = 2131492889;
    public static final int abc_popup_menu_header_item_layout = 2131492890;
    public static final int abc_popup_menu_item_layout = 2131492891;
    public static final int abc_screen_content_include = 2131492892;
    public static final int abc_screen_simple = 2131492893;
    public static final int abc_screen_simple_overlay_action_mode = 2131492894;
    public static final int abc_screen_toolbar = 2131492895;
    public static final int abc_search_dropdown_item_icons_2line = 2131492896;
    public static final int abc_search_view = 2131492897;
    public static final int abc_select_dialog_material = 2131492898;
    public static final int abc_tooltip = 2131492899;

    /**
     * Values jump here: abc_tooltip is 2131492899 and custom_dialog is 2131492926, a gap of 27.
     * Code must not assume neighbouring fields differ by one, or derive one id from another by
     * arithmetic.
     */
    public static final int custom_dialog = 2131492926;
    public static final int design_bottom_navigation_item = 2131492927;
    public static final int design_bottom_sheet_dialog = 2131492928;
    public static final int design_layout_snackbar = 2131492929;
    public static final int design_layout_snackbar_include = 2131492930;
    public static final int design_layout_tab_icon = 2131492931;
    public static final int design_layout_tab_text = 2131492932;
    public static final int design_menu_item_action_area = 2131492933;
    public static final int design_navigation_item = 2131492934;
    public static final int design_navigation_item_header = 2131492935;
    public static final int design_navigation_item_separator = 2131492936;
    public static final int design_navigation_item_subheader = 2131492937;
    public static final int design_navigation_menu = 2131492938;
    public static final int design_navigation_menu_item = 2131492939;
    public static final int design_text_input_end_icon = 2131492940;
    public static final int design_text_input_start_icon = 2131492941;

    /**
     * A gap of 13 follows design_text_input_start_icon at 2131492941. From here the values rise by
     * one through notification_action_tombstone at 2131492983.
     */
    public static final int mtrl_alert_dialog = 2131492954;
    public static final int mtrl_alert_dialog_actions = 2131492955;
    public static final int mtrl_alert_dialog_title = 2131492956;
    public static final int mtrl_alert_select_dialog_item = 2131492957;
    public static final int mtrl_alert_select_dialog_multichoice = 2131492958;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131492959;
    public static final int mtrl_calendar_day = 2131492960;
    public static final int mtrl_calendar_day_of_week = 2131492961;
    public static final int mtrl_calendar_days_of_week = 2131492962;
    public static final int mtrl_calendar_horizontal = 2131492963;
    public static final int mtrl_calendar_month = 2131492964;
    public static final int mtrl_calendar_month_labeled = 2131492965;
    public static final int mtrl_calendar_month_navigation = 2131492966;
    public static final int mtrl_calendar_months = 2131492967;
    public static final int mtrl_calendar_vertical = 2131492968;
    public static final int mtrl_calendar_year = 2131492969;
    public static final int mtrl_layout_snackbar = 2131492970;
    public static final int mtrl_layout_snackbar_include = 2131492971;
    public static final int mtrl_picker_actions = 2131492972;
    public static final int mtrl_picker_dialog = 2131492973;
    public static final int mtrl_picker_fullscreen = 2131492974;
    public static final int mtrl_picker_header_dialog = 2131492975;
    public static final int mtrl_picker_header_fullscreen = 2131492976;
    public static final int mtrl_picker_header_selection_text = 2131492977;
    public static final int mtrl_picker_header_title_text = 2131492978;
    public static final int mtrl_picker_header_toggle = 2131492979;
    public static final int mtrl_picker_text_input_date = 2131492980;
    public static final int mtrl_picker_text_input_date_range = 2131492981;
    public static final int notification_action = 2131492982;
    public static final int notification_action_tombstone = 2131492983;

    /**
     * After notification_action_tombstone the value skips from 2131492983 to 2131492990, and the
     * two template ids here stay consecutive.
     */
    public static final int notification_template_custom_big = 2131492990;
    public static final int notification_template_icon_group = 2131492991;

    /**
     * A further skip of four, from 2131492991 to 2131492995; the chronometer and time parts are
     * consecutive.
     */
    public static final int notification_template_part_chronometer = 2131492995;
    public static final int notification_template_part_time = 2131492996;
    /**
     * select_dialog_item_material sits two above notification_template_part_time, at 2131492998,
     * and the three select-dialog ids then run consecutively to 2131493000.
     */
    public static final int select_dialog_item_material = 2131492998;
    public static final int select_dialog_multichoice_material = 2131492999;
    public static final int select_dialog_singlechoice_material = 2131493000;

    /**
     * Skips one value past 2131493000. A field added anywhere in the class must take a number
     * unused by every other field, or two names would share one value and keep the ordering rule
     * broken.
     */
    public static final int support_simple_spinner_dropdown_item = 2131493002;

    /**
     * The test_ and text_view_ entries form the final run, consecutive from 2131493003 to
     * 2131493014, which is the highest value in the class.
     */
    public static final int test_action_chip = 2131493003;
    public static final int test_design_checkbox = 2131493004;
    public static final int test_reflow_chipgroup = 2131493005;
    public static final int test_toolbar = 2131493006;
    public static final int test_toolbar_custom_background = 2131493007;
    public static final int test_toolbar_elevation = 2131493008;
    public static final int test_toolbar_surface = 2131493009;
    public static final int text_view_with_line_height_from_appearance = 2131493010;
    public static final int text_view_with_line_height_from_layout = 2131493011;
    public static final int text_view_with_line_height_from_style = 2131493012;
    public static final int text_view_with_theme_line_height = 2131493013;
    public static final int text_view_without_line_height = 2131493014;

}
