package cc.pridario.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int pridario_launcher_background = 2130968610;
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
        public static int pridario_brand_icon = 2130968598;
        public static int pridario_home_showcase = 2130968599;
        public static int pridario_home_showcase_v2 = 2130968600;
        public static int pridario_home_showcase_v3_first_choice = 2130968603;
        public static int pridario_home_showcase_v3_blur_refined = 2130968601;
        public static int pridario_home_showcase_v3_blur_refined_transparent = 2130968602;
        public static int pridario_home_showcase_v4_dopamine_rich = 2130968604;
        public static int pridario_home_showcase_v5_dopamine_sculptural = 2130968605;
        public static int pridario_home_showcase_v6_restrained_professional = 2130968606;
        public static int pridario_home_showcase_v7_grand_minimal_blank = 2130968607;
        public static int pridario_launcher_adaptive_background = 2130968608;
        public static int pridario_launcher_adaptive_safe = 2130968609;
        public static int pridario_launcher_monochrome = 2130968611;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131361798;
        public static int start_title = 2131362067;
        public static int start_showcase_description = 2131362066;
        public static int start_select_photos = 2131362064;
        public static int start_choose_mode = 2131362062;
        public static int start_privacy = 2131362063;
        public static int start_try_layouts = 2131362068;
        public static int start_view_all = 2131362069;
        public static int start_settings = 2131362065;
        public static int layout_gallery_title = 2131361940;
        public static int layout_gallery_subtitle = 2131361939;
        public static int layout_selection_title = 2131361958;
        public static int layout_gallery_selected = 2131361938;
        public static int layout_gallery_use_selected = 2131361941;
        public static int layout_recommended = 2131361955;
        public static int layout_best_match = 2131361928;
        public static int layout_continue = 2131361930;
        public static int gallery_empty_title = 2131361908;
        public static int gallery_empty_message = 2131361907;
        public static int gallery_loading = 2131361912;
        public static int gallery_permission_title = 2131361917;
        public static int gallery_permission_message = 2131361915;
        public static int gallery_permission_allow = 2131361914;
        public static int gallery_permission_settings = 2131361916;
        public static int gallery_title = 2131361924;
        public static int gallery_required_count = 2131361920;
        public static int gallery_privacy = 2131361919;
        public static int gallery_retry = 2131361921;
        public static int gallery_confirm = 2131361906;
        public static int gallery_selected_description = 2131361922;
        public static int gallery_photo_description = 2131361918;
        public static int gallery_load_failed = 2131361911;
        public static int gallery_limit = 2131361909;
        public static int gallery_limit_reached = 2131361910;
        public static int gallery_already_added = 2131361905;
        public static int gallery_selection_count = 2131361923;
        public static int gallery_local_only = 2131361913;
        public static int photo_selection_title = 2131362047;
        public static int photo_selection_next = 2131362043;
        public static int photo_selection_privacy = 2131362045;
        public static int photo_selection_clear = 2131362042;
        public static int photo_selection_photo = 2131362044;
        public static int photo_selection_add = 2131362041;
        public static int photo_selection_reorder_hint = 2131362046;
        public static int action_remove_photo = 2131361794;
        public static int editor_gesture_hint = 2131361858;
        public static int editor_direction_top = 2131361841;
        public static int editor_direction_bottom = 2131361838;
        public static int editor_direction_left = 2131361839;
        public static int editor_direction_right = 2131361840;
        public static int editor_position_x = 2131361865;
        public static int editor_position_y = 2131361866;
        public static int editor_photo_zoom = 2131361864;
        public static int editor_precise_adjust = 2131361867;
        public static int editor_tool_blur_position = 2131361874;
        public static int editor_blur_strength = 2131361832;
        public static int editor_blur_shade = 2131361831;
        public static int editor_tool_blur_strength = 2131361878;
        public static int editor_tool_blur_shade = 2131361877;
        public static int editor_background = 2131361830;
        public static int layout_frame_12 = 2131361937;
        public static int layout_poster_5 = 2131361951;
        public static int layout_ring_5 = 2131361957;
        public static int layout_portrait_12 = 2131361950;
        public static int layout_cover_5 = 2131361931;
        public static int layout_duo_horizontal = 2131361933;
        public static int layout_duo_vertical = 2131361934;
        public static int layout_single = 2131361961;
        public static int layout_vertical = 2131361972;
        public static int layout_horizontal = 2131361945;
        public static int layout_quad_cover = 2131361952;
        public static int layout_quad_mosaic = 2131361953;
        public static int layout_mosaic_6 = 2131361947;
        public static int layout_side_feature_5 = 2131361959;
        public static int layout_quad_side = 2131361954;
        public static int layout_trio_top = 2131361971;
        public static int layout_trio_right = 2131361970;
        public static int layout_trio_bottom = 2131361968;
        public static int layout_trio_left = 2131361969;
        public static int layout_feature_7 = 2131361935;
        public static int layout_museum_7 = 2131361948;
        public static int layout_alternating_6 = 2131361927;
        public static int layout_story_6 = 2131361965;
        public static int layout_grid_2 = 2131361942;
        public static int layout_grid_3 = 2131361943;
        public static int layout_grid_6 = 2131361944;
        public static int layout_left_feature_6 = 2131361946;
        public static int layout_top_feature_5 = 2131361966;
        public static int layout_right_feature_6 = 2131361956;
        public static int layout_travel_5 = 2131361967;
        public static int layout_sidebar_5 = 2131361960;
        public static int layout_food_5 = 2131361936;
        public static int layout_diary_12 = 2131361932;
        public static int layout_staggered_5 = 2131361964;
        public static int layout_panorama_8 = 2131361949;
        public static int layout_split_5 = 2131361962;
        public static int layout_checker_9 = 2131361929;
        public static int layout_stack_10 = 2131361963;
        public static int editor_active_photo = 2131361829;
        public static int export_title = 2131361903;
        public static int export_permission_denied = 2131361891;
        public static int export_save_gallery = 2131361898;
        public static int export_share = 2131361900;
        public static int export_local_only = 2131361890;
        public static int editor_export = 2131361843;
        public static int editor_tool_layout = 2131361885;
        public static int editor_tool_frame_style = 2131361883;
        public static int editor_frame_classic = 2131361847;
        public static int editor_mode_photo_frame = 2131361861;
        public static int editor_frame_style = 2131361853;
        public static int editor_frame_color = 2131361848;
        public static int editor_frame_direction = 2131361849;
        public static int editor_tool_frame_color = 2131361880;
        public static int editor_tool_frame_direction = 2131361881;
        public static int editor_frame_base_margin = 2131361846;
        public static int editor_frame_large_margin = 2131361851;
        public static int editor_frame_even = 2131361850;
        public static int editor_tool_frame_margin = 2131361882;
        public static int editor_enable_directional_frame = 2131361842;
        public static int editor_frame_show_title = 2131361852;
        public static int editor_frame_title_text = 2131361856;
        public static int editor_frame_title_size = 2131361855;
        public static int editor_frame_title_needs_classic = 2131361854;
        public static int editor_tool_frame_title = 2131361884;
        public static int export_share_chooser = 2131361901;
        public static int discard_changes_title = 2131361827;
        public static int discard_changes_message = 2131361826;
        public static int discard_changes_confirm = 2131361825;
        public static int discard_changes_cancel = 2131361824;
        public static int export_saved = 2131361899;
        public static int export_failed = 2131361889;
        public static int export_working = 2131361904;
        public static int editor_tool_canvas = 2131361879;
        public static int editor_canvas_ratio = 2131361834;
        public static int editor_tool_radius = 2131361886;
        public static int editor_canvas_radius = 2131361833;
        public static int editor_tool_spacing = 2131361887;
        public static int editor_image_radius = 2131361859;
        public static int editor_padding = 2131361863;
        public static int editor_gap = 2131361857;
        public static int editor_foreground_size = 2131361845;
        public static int editor_foreground_ratio = 2131361844;
        public static int settings_language_system = 2131362055;
        public static int settings_update_checking = 2131362058;
        public static int update_available_title = 2131362080;
        public static int update_available_message = 2131362079;
        public static int update_now = 2131362082;
        public static int update_later = 2131362081;
        public static int settings_done = 2131362054;
        public static int settings_up_to_date = 2131362057;
        public static int settings_update_failed = 2131362059;
        public static int update_open_failed = 2131362083;
        public static int settings_version = 2131362060;
        public static int settings_clear_cache = 2131362053;
        public static int settings_cache_cleared = 2131362051;
        public static int settings_privacy_summary = 2131362056;
        public static int export_size = 2131361902;
        public static int export_preset_current_ratio = 2131361893;
        public static int settings_check_update = 2131362052;
        public static int export_preset_instagram_portrait = 2131361894;
        public static int export_preset_instagram_square = 2131361895;
        public static int export_preset_story = 2131361896;
        public static int export_preset_xiaohongshu = 2131361897;
        public static int export_preset_avatar = 2131361892;
        public static int action_close = 2131361793;
        public static int action_back = 2131361792;
        public static int editor_mode_standard = 2131361862;
        public static int editor_ratio_original = 2131361870;
        public static int editor_mode_blurred = 2131361860;
        public static int editor_ratio_square = 2131361871;
        public static int editor_ratio_three_four = 2131361872;
        public static int editor_ratio_four_five = 2131361868;
        public static int editor_ratio_nine_sixteen = 2131361869;
        public static int crop_hint = 2131361817;
        public static int crop_save = 2131361819;
        public static int crop_cancel = 2131361816;
        public static int crop_reset = 2131361818;
        public static int crop_title = 2131361820;
        public static int crop_zoom = 2131361821;
        public static int editor_caption_brand = 2131361835;

        public static int editor_tool_background = 2131361873;
        public static int editor_caption_date = 2131361836;
        public static int editor_caption_simple = 2131361837;
        public static int editor_tool_blur_ratio = 2131361875;
        public static int editor_tool_blur_scale = 2131361876;
        public static int editor_view_all_layouts = 2131361888;

        public static int color_white = 2131361815;
        public static int color_cream = 2131361809;
        public static int color_black = 2131361808;
        public static int color_soft_pink = 2131361813;
        public static int color_soft_mint = 2131361812;
        public static int color_light_gray = 2131361810;
        public static int color_muted = 2131361811;
        public static int color_warm_white = 2131361814;

        public static int action_discard_and_continue = 2131361795;
        public static int back_to_home = 2131361796;
        public static int discard_draft_title = 2131361797;
        public static int discard_draft_message = 2131361799;
        public static int settings_title = 2131361800;
    }

    public static final class plurals {
        private plurals() {}

        public static int start_reselect_photos = 2131296260;
        public static int layout_gallery_group_title = 2131296258;
        public static int layout_gallery_group_count = 2131296257;
        public static int layout_photo_count_pill = 2131296259;
        public static int layout_for_photo_count = 2131296256;
    }

    public static final class style {
        private style() {}

        public static int Theme_Pridario = 2131427337;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
        public static int pridario_launcher = 2131230722;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;
        public static int file_paths = 2131558402;
    }
}
