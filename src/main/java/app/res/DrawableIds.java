/*
 * Holds integer IDs for drawable resources as static int fields on a final class, for callers that
 * pass an ID instead of a name. Of these fields, 46 are blank finals assigned in the static
 * initializer at the end, and the rest carry their value in the declaration. The two groups differ
 * in whether readers inline the value or load it at run time after this class is initialized. No
 * methods are declared, and the static block runs once at first initialization and must assign
 * every blank field exactly once.
 */
package app.res;

/**
 * Drawable resource IDs.
 */
@SuppressWarnings("ALL")
public final class DrawableIds {
    /**
     * First field in the file, assigned 0x7f080007 in the static block, the lowest value here. The
     * next field's 0x7f080008 follows it in both name order and value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    public static final int abc_action_bar_item_background_material = 0x7f080008;
    /**
     * These three blank fields are set to 0x7f080009, 0x7f08000a and 0x7f08000b in the static
     * block. That keeps the values ascending into the 0x7f08000c initialized below.
     */
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * Initialized here, so this is a compile-time constant that callers inline. Editing 0x7f08000c
     * without recompiling those callers leaves them holding the old number.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;
    /**
     * The four blank fields from here take 0x7f08000e through 0x7f080011 in the static block,
     * sitting between 0x7f08000d above and the 0x7f080012 initialized after them.
     */
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;
    /**
     * The three blank fields starting here receive 0x7f080016, 0x7f080017 and 0x7f080018 in the
     * static block. They fall between 0x7f080015 above and 0x7f080019 on the next initialized
     * field.
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 0x7f080019;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;
    public static final int abc_ic_clear_material = 0x7f08001e;
    /**
     * Blank and set to 0x7f08001f, bridging 0x7f08001e above and 0x7f080020 below. Like every
     * blank field, it is read from this class at run time, so it cannot appear as a switch case
     * label.
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 0x7f080020;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 0x7f080023;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 0x7f080027;
    public static final int abc_ic_star_black_16dp = 0x7f080028;
    public static final int abc_ic_star_black_36dp = 0x7f080029;
    public static final int abc_ic_star_black_48dp = 0x7f08002a;
    public static final int abc_ic_star_half_black_16dp = 0x7f08002b;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002c;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002d;
    public static final int abc_ic_voice_search_api_material = 0x7f08002e;
    public static final int abc_item_background_holo_dark = 0x7f08002f;
    public static final int abc_item_background_holo_light = 0x7f080030;
    public static final int abc_list_divider_material = 0x7f080031;
    /**
     * A lone blank field among initialized ones, assigned 0x7f080032 to sit between 0x7f080031
     * above and 0x7f080033 below.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 0x7f080033;
    public static final int abc_list_longpressed_holo = 0x7f080034;
    public static final int abc_list_pressed_holo_dark = 0x7f080035;
    public static final int abc_list_pressed_holo_light = 0x7f080036;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;
    public static final int abc_list_selector_holo_dark = 0x7f08003b;
    public static final int abc_list_selector_holo_light = 0x7f08003c;
    /**
     * The five blank fields from here take 0x7f08003d to 0x7f080041 in the static block, ahead of
     * 0x7f080042 on the next initialized field.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
    /**
     * The longest runs of blank fields start here. Eight get 0x7f080047 to 0x7f08004e, then, after
     * the initialized 0x7f08004f, twelve more get 0x7f080050 to 0x7f08005b in the static block.
     */
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * Initialized at 0x7f08005c, after which the values jump to 0x7f08006b, 0x7f080075, 0x7f0800ce
     * and 0x7f0800f0. Gaps between groups are expected, so a field's position cannot be used to
     * compute its value.
     */
    public static final int abc_vector_test = 0x7f08005c;
    public static final int btn_checkbox_checked_mtrl = 0x7f08006b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08006c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08006d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08006e;
    public static final int btn_radio_off_mtrl = 0x7f080075;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080076;
    public static final int btn_radio_on_mtrl = 0x7f080077;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080078;
    /**
     * This run of twelve initialized fields covers 0x7f0800ce to 0x7f0800d9 with no gaps, each
     * value one above the last.
     */
    public static final int notification_action_background = 0x7f0800ce;
    public static final int notification_bg = 0x7f0800cf;
    public static final int notification_bg_low = 0x7f0800d0;
    public static final int notification_bg_low_normal = 0x7f0800d1;
    public static final int notification_bg_low_pressed = 0x7f0800d2;
    public static final int notification_bg_normal = 0x7f0800d3;
    public static final int notification_bg_normal_pressed = 0x7f0800d4;
    public static final int notification_icon_background = 0x7f0800d5;
    public static final int notification_template_icon_bg = 0x7f0800d6;
    public static final int notification_template_icon_low_bg = 0x7f0800d7;
    public static final int notification_tile_bg = 0x7f0800d8;
    public static final int notify_panel_notification_icon_bg = 0x7f0800d9;
    /**
     * The last two fields have the highest values, 0x7f0800f0 and 0x7f0800f1. This matches the
     * ascending order that holds across the whole file once the static block's values are put in
     * place.
     */
    public static final int tooltip_frame_dark = 0x7f0800f0;
    public static final int tooltip_frame_light = 0x7f0800f1;

    static {
        // Assigns the 46 blank finals in the order they are declared. Java requires each one to be
        // definitely assigned exactly once by the end of this block, so dropping a line or
        // assigning the same field twice stops compilation.
        abc_ab_share_pack_mtrl_alpha = 0x7f080007;
        abc_btn_borderless_material = 0x7f080009;
        abc_btn_check_material = 0x7f08000a;
        abc_btn_check_material_anim = 0x7f08000b;
        abc_btn_colored_material = 0x7f08000e;
        abc_btn_default_mtrl_shape = 0x7f08000f;
        abc_btn_radio_material = 0x7f080010;
        abc_btn_radio_material_anim = 0x7f080011;
        abc_cab_background_internal_bg = 0x7f080016;
        abc_cab_background_top_material = 0x7f080017;
        abc_cab_background_top_mtrl_alpha = 0x7f080018;
        abc_dialog_material_background = 0x7f08001a;
        abc_edit_text_material = 0x7f08001b;
        abc_ic_ab_back_material = 0x7f08001c;
        abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
        abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
        abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
        abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
        abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
        abc_ic_menu_share_mtrl_alpha = 0x7f080026;
        abc_list_divider_mtrl_alpha = 0x7f080032;
        abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
        abc_popup_background_mtrl_mult = 0x7f08003e;
        abc_ratingbar_indicator_material = 0x7f08003f;
        abc_ratingbar_material = 0x7f080040;
        abc_ratingbar_small_material = 0x7f080041;
        abc_seekbar_thumb_material = 0x7f080047;
        abc_seekbar_tick_mark_material = 0x7f080048;
        abc_seekbar_track_material = 0x7f080049;
        abc_spinner_mtrl_am_alpha = 0x7f08004a;
        abc_spinner_textfield_background_material = 0x7f08004b;
        abc_switch_thumb_material = 0x7f08004c;
        abc_switch_track_mtrl_alpha = 0x7f08004d;
        abc_tab_indicator_material = 0x7f08004e;
        abc_text_cursor_material = 0x7f080050;
        abc_text_select_handle_left_mtrl_dark = 0x7f080051;
        abc_text_select_handle_left_mtrl_light = 0x7f080052;
        abc_text_select_handle_middle_mtrl_dark = 0x7f080053;
        abc_text_select_handle_middle_mtrl_light = 0x7f080054;
        abc_text_select_handle_right_mtrl_dark = 0x7f080055;
        abc_text_select_handle_right_mtrl_light = 0x7f080056;
        abc_textfield_activated_mtrl_alpha = 0x7f080057;
        abc_textfield_default_mtrl_alpha = 0x7f080058;
        abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
        abc_textfield_search_default_mtrl_alpha = 0x7f08005a;
        // The last assignment gives 0x7f08005b, just below the initialized 0x7f08005c. It
        // completes the run of twelve that began at 0x7f080050.
        abc_textfield_search_material = 0x7f08005b;
    }
}
