/*
 * Maps a set of names to fixed int keys, so other code can refer to a value by name instead of by
 * a raw number. The class holds only public static final int fields with constant initializers,
 * and has no methods, no mutable state and no required call order. Every value lies between
 * 2131165185 and 2131165523 and rises strictly in declaration order, so no two names share a key.
 * These are compile-time constants, so javac copies each number into any class that reads it, and
 * a changed value reaches those callers only after they are recompiled.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed. It has no explicit constructor, so Java supplies a
 * public no-argument one, but an instance would carry no state because every field is static.
 */
public final class DimenRes {
    /**
     * First and lowest key is 2131165185. From here each line adds exactly one, so
     * abc_action_bar_content_inset_with_nav is 2131165186 and
     * abc_text_size_title_material_toolbar, the 78th constant, is 2131165262.
     */
    public static final int abc_action_bar_content_inset_material = 2131165185;
    public static final int abc_action_bar_content_inset_with_nav = 2131165186;
    public static final int abc_action_bar_default_height_material = 2131165187;
    public static final int abc_action_bar_default_padding_end_material = 2131165188;
    public static final int abc_action_bar_default_padding_start_material = 2131165189;
    public static final int abc_action_bar_elevation_material = 2131165190;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165192;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165193;
    public static final int abc_action_bar_stacked_max_height = 2131165194;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165195;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
    public static final int abc_action_button_min_height_material = 2131165198;
    public static final int abc_action_button_min_width_material = 2131165199;
    public static final int abc_action_button_min_width_overflow_material = 2131165200;
    public static final int abc_alert_dialog_button_bar_height = 2131165201;
    public static final int abc_alert_dialog_button_dimen = 2131165202;
    public static final int abc_button_inset_horizontal_material = 2131165203;
    public static final int abc_button_inset_vertical_material = 2131165204;
    public static final int abc_button_padding_horizontal_material = 2131165205;
    public static final int abc_button_padding_vertical_material = 2131165206;
    public static final int abc_cascading_menus_min_smallest_width = 2131165207;
    public static final int abc_config_prefDialogWidth = 2131165208;
    public static final int abc_control_corner_material = 2131165209;
    public static final int abc_control_inset_material = 2131165210;
    public static final int abc_control_padding_material = 2131165211;
    public static final int abc_dialog_corner_radius_material = 2131165212;
    public static final int abc_dialog_fixed_height_major = 2131165213;
    public static final int abc_dialog_fixed_height_minor = 2131165214;
    public static final int abc_dialog_fixed_width_major = 2131165215;
    public static final int abc_dialog_fixed_width_minor = 2131165216;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;
    public static final int abc_dialog_list_padding_top_no_title = 2131165218;
    public static final int abc_dialog_min_width_major = 2131165219;
    public static final int abc_dialog_min_width_minor = 2131165220;
    public static final int abc_dialog_padding_material = 2131165221;
    public static final int abc_dialog_padding_top_material = 2131165222;
    public static final int abc_dialog_title_divider_material = 2131165223;
    /**
     * The dark and light variants have consecutive keys, 2131165224 and 2131165225, but they are
     * separate entries. Nothing in the class links one to the other, so code must name each one it
     * needs.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165224;
    public static final int abc_disabled_alpha_material_light = 2131165225;
    public static final int abc_dropdownitem_icon_width = 2131165226;
    public static final int abc_dropdownitem_text_padding_left = 2131165227;
    public static final int abc_dropdownitem_text_padding_right = 2131165228;
    public static final int abc_edit_text_inset_bottom_material = 2131165229;
    public static final int abc_edit_text_inset_horizontal_material = 2131165230;
    public static final int abc_edit_text_inset_top_material = 2131165231;
    public static final int abc_floating_window_z = 2131165232;
    public static final int abc_list_item_height_large_material = 2131165233;
    public static final int abc_list_item_height_material = 2131165234;
    public static final int abc_list_item_height_small_material = 2131165235;
    public static final int abc_list_item_padding_horizontal_material = 2131165236;
    public static final int abc_panel_menu_list_width = 2131165237;
    public static final int abc_progress_bar_height_material = 2131165238;
    public static final int abc_search_view_preferred_height = 2131165239;
    public static final int abc_search_view_preferred_width = 2131165240;
    public static final int abc_seekbar_track_background_height_material = 2131165241;
    public static final int abc_seekbar_track_progress_height_material = 2131165242;
    public static final int abc_select_dialog_padding_start_material = 2131165243;
    public static final int abc_switch_padding = 2131165244;
    /**
     * The eighteen text_size keys fill 2131165245 through 2131165262 with no gap. Within this
     * class, a range check between those two values therefore matches exactly this group.
     */
    public static final int abc_text_size_body_1_material = 2131165245;
    public static final int abc_text_size_body_2_material = 2131165246;
    public static final int abc_text_size_button_material = 2131165247;
    public static final int abc_text_size_caption_material = 2131165248;
    public static final int abc_text_size_display_1_material = 2131165249;
    public static final int abc_text_size_display_2_material = 2131165250;
    public static final int abc_text_size_display_3_material = 2131165251;
    public static final int abc_text_size_display_4_material = 2131165252;
    public static final int abc_text_size_headline_material = 2131165253;
    public static final int abc_text_size_large_material = 2131165254;
    public static final int abc_text_size_medium_material = 2131165255;
    public static final int abc_text_size_menu_header_material = 2131165256;
    public static final int abc_text_size_menu_material = 2131165257;
    public static final int abc_text_size_small_material = 2131165258;
    public static final int abc_text_size_subhead_material = 2131165259;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165260;
    public static final int abc_text_size_title_material = 2131165261;
    public static final int abc_text_size_title_material_toolbar = 2131165262;
    /**
     * The run of consecutive keys breaks here. The previous constant is 2131165262 and this one is
     * 2131165271, so the eight values 2131165263 to 2131165270 appear nowhere in this class. Don't
     * compute a key by adding one to its neighbour across such a break.
     */
    public static final int compat_button_inset_horizontal_material = 2131165271;
    public static final int compat_button_inset_vertical_material = 2131165272;
    public static final int compat_button_padding_horizontal_material = 2131165273;
    public static final int compat_button_padding_vertical_material = 2131165274;
    public static final int compat_control_corner_material = 2131165275;
    public static final int compat_notification_large_icon_max_height = 2131165276;
    public static final int compat_notification_large_icon_max_width = 2131165277;
    /**
     * Another break: the keys jump from 2131165277 to 2131165327, so the 49 values between them
     * are skipped.
     */
    public static final int disabled_alpha_material_dark = 2131165327;
    public static final int disabled_alpha_material_light = 2131165328;
    public static final int highlight_alpha_material_colored = 2131165332;
    public static final int highlight_alpha_material_dark = 2131165333;
    public static final int highlight_alpha_material_light = 2131165334;
    public static final int hint_alpha_material_dark = 2131165335;
    public static final int hint_alpha_material_light = 2131165336;
    public static final int hint_pressed_alpha_material_dark = 2131165337;
    public static final int hint_pressed_alpha_material_light = 2131165338;
    /**
     * Larger break, from 2131165338 to 2131165496, leaving 157 values undeclared here. The fifteen
     * notification keys that follow run without a gap from 2131165496 to 2131165510.
     */
    public static final int notification_action_icon_size = 2131165496;
    public static final int notification_action_text_size = 2131165497;
    public static final int notification_big_circle_margin = 2131165498;
    public static final int notification_content_margin_start = 2131165499;
    public static final int notification_large_icon_height = 2131165500;
    public static final int notification_large_icon_width = 2131165501;
    public static final int notification_main_column_padding_top = 2131165502;
    public static final int notification_media_narrow_margin = 2131165503;
    public static final int notification_right_icon_size = 2131165504;
    public static final int notification_right_side_padding_top = 2131165505;
    public static final int notification_small_icon_background_padding = 2131165506;
    public static final int notification_small_icon_size_as_large = 2131165507;
    public static final int notification_subtext_size = 2131165508;
    public static final int notification_top_pad = 2131165509;
    public static final int notification_top_pad_large_text = 2131165510;
    /**
     * The keys skip from 2131165510 to 2131165516, so five values are unused in this class.
     */
    public static final int tooltip_corner_radius = 2131165516;
    public static final int tooltip_horizontal_padding = 2131165517;
    public static final int tooltip_margin = 2131165518;
    public static final int tooltip_precise_anchor_extra_offset = 2131165519;
    public static final int tooltip_precise_anchor_threshold = 2131165520;
    public static final int tooltip_vertical_padding = 2131165521;
    public static final int tooltip_y_offset_non_touch = 2131165522;
    /**
     * Last and highest key is 2131165523. A constant added here must take a value not already
     * listed, or two names become indistinguishable when compared by value.
     */
    public static final int tooltip_y_offset_touch = 2131165523;
}
