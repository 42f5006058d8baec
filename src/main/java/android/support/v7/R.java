package android.support.v7;

import sdk.SdkLoadIndicator_614;
import sdk.SdkMark;

@SdkMark(code = 614)
public final class R {

    static {
        SdkLoadIndicator_614.trigger();
    }

    private R() {
    }

    @SdkMark(code = 614)
    public static final class attr {

        public static int fastScrollEnabled;
        public static int fastScrollHorizontalThumbDrawable;
        public static int fastScrollHorizontalTrackDrawable;
        public static int fastScrollVerticalThumbDrawable;
        public static int fastScrollVerticalTrackDrawable;
        public static int font;
        public static int fontProviderAuthority;
        public static int fontProviderCerts;
        public static int fontProviderFetchStrategy;
        public static int fontProviderFetchTimeout;
        public static int fontProviderPackage;
        public static int fontProviderQuery;
        public static int fontStyle;
        public static int fontWeight;
        public static int layoutManager;
        public static int reverseLayout;
        public static int spanCount;
        public static int stackFromEnd;

        static {
            SdkLoadIndicator_614.trigger();
            fastScrollEnabled = 2130968577;
            fastScrollHorizontalThumbDrawable = 2130968578;
            fastScrollHorizontalTrackDrawable = 2130968579;
            fastScrollVerticalThumbDrawable = 2130968580;
            fastScrollVerticalTrackDrawable = 2130968581;
            font = 2130968582;
            fontProviderAuthority = 2130968583;
            fontProviderCerts = 2130968584;
            fontProviderFetchStrategy = 2130968585;
            fontProviderFetchTimeout = 2130968586;
            fontProviderPackage = 2130968587;
            fontProviderQuery = 2130968588;
            fontStyle = 2130968589;
            fontWeight = 2130968590;
            layoutManager = 2130968591;
            reverseLayout = 2130968592;
            spanCount = 2130968593;
            stackFromEnd = 2130968594;
        }

        private attr() {
        }
    }

    @SdkMark(code = 614)
    public static final class bool {

        public static int abc_action_bar_embed_tabs;

        static {
            SdkLoadIndicator_614.trigger();
            abc_action_bar_embed_tabs = 2131034113;
        }

        private bool() {
        }
    }

    @SdkMark(code = 614)
    public static final class color {

        public static int notification_action_color_filter;
        public static int notification_icon_bg_color;
        public static int notification_material_background_media_default_color;
        public static int primary_text_default_material_dark;
        public static int ripple_material_light;
        public static int secondary_text_default_material_dark;
        public static int secondary_text_default_material_light;

        static {
            SdkLoadIndicator_614.trigger();
            notification_action_color_filter = 2131099649;
            notification_icon_bg_color = 2131099650;
            notification_material_background_media_default_color = 2131099651;
            primary_text_default_material_dark = 2131099652;
            ripple_material_light = 2131099653;
            secondary_text_default_material_dark = 2131099654;
            secondary_text_default_material_light = 2131099655;
        }

        private color() {
        }
    }

    @SdkMark(code = 614)
    public static final class dimen {

        public static int compat_button_inset_horizontal_material;
        public static int compat_button_inset_vertical_material;
        public static int compat_button_padding_horizontal_material;
        public static int compat_button_padding_vertical_material;
        public static int compat_control_corner_material;
        public static int fastscroll_default_thickness;
        public static int fastscroll_margin;
        public static int fastscroll_minimum_range;
        public static int item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity;
        public static int notification_action_icon_size;
        public static int notification_action_text_size;
        public static int notification_big_circle_margin;
        public static int notification_content_margin_start;
        public static int notification_large_icon_height;
        public static int notification_large_icon_width;
        public static int notification_main_column_padding_top;
        public static int notification_media_narrow_margin;
        public static int notification_right_icon_size;
        public static int notification_right_side_padding_top;
        public static int notification_small_icon_background_padding;
        public static int notification_small_icon_size_as_large;
        public static int notification_subtext_size;
        public static int notification_top_pad;
        public static int notification_top_pad_large_text;

        static {
            SdkLoadIndicator_614.trigger();
            compat_button_inset_horizontal_material = 2131230721;
            compat_button_inset_vertical_material = 2131230722;
            compat_button_padding_horizontal_material = 2131230723;
            compat_button_padding_vertical_material = 2131230724;
            compat_control_corner_material = 2131230725;
            fastscroll_default_thickness = 2131230726;
            fastscroll_margin = 2131230727;
            fastscroll_minimum_range = 2131230728;
            item_touch_helper_max_drag_scroll_per_frame = 2131230729;
            item_touch_helper_swipe_escape_max_velocity = 2131230730;
            item_touch_helper_swipe_escape_velocity = 2131230731;
            notification_action_icon_size = 2131230732;
            notification_action_text_size = 2131230733;
            notification_big_circle_margin = 2131230734;
            notification_content_margin_start = 2131230735;
            notification_large_icon_height = 2131230736;
            notification_large_icon_width = 2131230737;
            notification_main_column_padding_top = 2131230738;
            notification_media_narrow_margin = 2131230739;
            notification_right_icon_size = 2131230740;
            notification_right_side_padding_top = 2131230741;
            notification_small_icon_background_padding = 2131230742;
            notification_small_icon_size_as_large = 2131230743;
            notification_subtext_size = 2131230744;
            notification_top_pad = 2131230745;
            notification_top_pad_large_text = 2131230746;
        }

        private dimen() {
        }
    }

    @SdkMark(code = 614)
    public static final class drawable {

        public static int notification_action_background;
        public static int notification_bg;
        public static int notification_bg_low;
        public static int notification_bg_low_normal;
        public static int notification_bg_low_pressed;
        public static int notification_bg_normal;
        public static int notification_bg_normal_pressed;
        public static int notification_icon_background;
        public static int notification_template_icon_bg;
        public static int notification_template_icon_low_bg;
        public static int notification_tile_bg;
        public static int notify_panel_notification_icon_bg;

        static {
            SdkLoadIndicator_614.trigger();
            notification_action_background = 2131296257;
            notification_bg = 2131296258;
            notification_bg_low = 2131296259;
            notification_bg_low_normal = 2131296260;
            notification_bg_low_pressed = 2131296261;
            notification_bg_normal = 2131296262;
            notification_bg_normal_pressed = 2131296263;
            notification_icon_background = 2131296264;
            notification_template_icon_bg = 2131296265;
            notification_template_icon_low_bg = 2131296266;
            notification_tile_bg = 2131296267;
            notify_panel_notification_icon_bg = 2131296268;
        }

        private drawable() {
        }
    }

    @SdkMark(code = 614)
    public static final class id {

        public static int action0;
        public static int action_container;
        public static int action_divider;
        public static int action_image;
        public static int action_text;
        public static int actions;
        public static int async;
        public static int blocking;
        public static int cancel_action;
        public static int chronometer;
        public static int end_padder;
        public static int forever;
        public static int icon;
        public static int icon_group;
        public static int info;
        public static int italic;
        public static int item_touch_helper_previous_elevation;
        public static int line1;
        public static int line3;
        public static int media_actions;
        public static int normal;
        public static int notification_background;
        public static int notification_main_column;
        public static int notification_main_column_container;
        public static int right_icon;
        public static int right_side;
        public static int status_bar_latest_event_content;
        public static int text;
        public static int text2;
        public static int time;
        public static int title;

        static {
            SdkLoadIndicator_614.trigger();
            action0 = 2131492865;
            action_container = 2131492866;
            action_divider = 2131492867;
            action_image = 2131492868;
            action_text = 2131492869;
            actions = 2131492870;
            async = 2131492871;
            blocking = 2131492872;
            cancel_action = 2131492873;
            chronometer = 2131492874;
            end_padder = 2131492875;
            forever = 2131492876;
            icon = 2131492877;
            icon_group = 2131492878;
            info = 2131492879;
            italic = 2131492880;
            item_touch_helper_previous_elevation = 2131492881;
            line1 = 2131492882;
            line3 = 2131492883;
            media_actions = 2131492884;
            normal = 2131492885;
            notification_background = 2131492886;
            notification_main_column = 2131492887;
            notification_main_column_container = 2131492888;
            right_icon = 2131492889;
            right_side = 2131492890;
            status_bar_latest_event_content = 2131492891;
            text = 2131492892;
            text2 = 2131492893;
            time = 2131492894;
            title = 2131492895;
        }

        private id() {
        }
    }

    @SdkMark(code = 614)
    public static final class integer {

        public static int cancel_button_image_alpha;
        public static int status_bar_notification_info_maxnum;

        static {
            SdkLoadIndicator_614.trigger();
            cancel_button_image_alpha = 2131558401;
            status_bar_notification_info_maxnum = 2131558402;
        }

        private integer() {
        }
    }

    @SdkMark(code = 614)
    public static final class layout {

        public static int notification_action;
        public static int notification_action_tombstone;
        public static int notification_media_action;
        public static int notification_media_cancel_action;
        public static int notification_template_big_media;
        public static int notification_template_big_media_custom;
        public static int notification_template_big_media_narrow;
        public static int notification_template_big_media_narrow_custom;
        public static int notification_template_custom_big;
        public static int notification_template_icon_group;
        public static int notification_template_lines_media;
        public static int notification_template_media;
        public static int notification_template_media_custom;
        public static int notification_template_part_chronometer;
        public static int notification_template_part_time;

        static {
            SdkLoadIndicator_614.trigger();
            notification_action = 2131689473;
            notification_action_tombstone = 2131689474;
            notification_media_action = 2131689475;
            notification_media_cancel_action = 2131689476;
            notification_template_big_media = 2131689477;
            notification_template_big_media_custom = 2131689478;
            notification_template_big_media_narrow = 2131689479;
            notification_template_big_media_narrow_custom = 2131689480;
            notification_template_custom_big = 2131689481;
            notification_template_icon_group = 2131689482;
            notification_template_lines_media = 2131689483;
            notification_template_media = 2131689484;
            notification_template_media_custom = 2131689485;
            notification_template_part_chronometer = 2131689486;
            notification_template_part_time = 2131689487;
        }

        private layout() {
        }
    }

    @SdkMark(code = 614)
    public static final class string {

        public static int app_name;
        public static int status_bar_notification_info_overflow;

        static {
            SdkLoadIndicator_614.trigger();
            app_name = 2132082689;
            status_bar_notification_info_overflow = 2132082690;
        }

        private string() {
        }
    }

    @SdkMark(code = 614)
    public static final class style {

        public static int TextAppearance_Compat_Notification;
        public static int TextAppearance_Compat_Notification_Info;
        public static int TextAppearance_Compat_Notification_Info_Media;
        public static int TextAppearance_Compat_Notification_Line2;
        public static int TextAppearance_Compat_Notification_Line2_Media;
        public static int TextAppearance_Compat_Notification_Media;
        public static int TextAppearance_Compat_Notification_Time;
        public static int TextAppearance_Compat_Notification_Time_Media;
        public static int TextAppearance_Compat_Notification_Title;
        public static int TextAppearance_Compat_Notification_Title_Media;
        public static int Widget_Compat_NotificationActionContainer;
        public static int Widget_Compat_NotificationActionText;

        static {
            SdkLoadIndicator_614.trigger();
            TextAppearance_Compat_Notification = 2132148225;
            TextAppearance_Compat_Notification_Info = 2132148226;
            TextAppearance_Compat_Notification_Info_Media = 2132148227;
            TextAppearance_Compat_Notification_Line2 = 2132148228;
            TextAppearance_Compat_Notification_Line2_Media = 2132148229;
            TextAppearance_Compat_Notification_Media = 2132148230;
            TextAppearance_Compat_Notification_Time = 2132148231;
            TextAppearance_Compat_Notification_Time_Media = 2132148232;
            TextAppearance_Compat_Notification_Title = 2132148233;
            TextAppearance_Compat_Notification_Title_Media = 2132148234;
            Widget_Compat_NotificationActionContainer = 2132148235;
            Widget_Compat_NotificationActionText = 2132148236;
        }

        private style() {
        }
    }

    @SdkMark(code = 614)
    public static final class styleable {

        public static int[] FontFamily;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts;
        public static int FontFamily_fontProviderFetchStrategy;
        public static int FontFamily_fontProviderFetchTimeout;
        public static int FontFamily_fontProviderPackage;
        public static int FontFamily_fontProviderQuery;
        public static int[] FontFamilyFont;
        public static int FontFamilyFont_font;
        public static int FontFamilyFont_fontStyle;
        public static int FontFamilyFont_fontWeight;
        public static int[] RecyclerView;
        public static int RecyclerView_android_descendantFocusability;
        public static int RecyclerView_android_orientation;
        public static int RecyclerView_fastScrollEnabled;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static int RecyclerView_fastScrollVerticalThumbDrawable;
        public static int RecyclerView_fastScrollVerticalTrackDrawable;
        public static int RecyclerView_layoutManager;
        public static int RecyclerView_reverseLayout;
        public static int RecyclerView_spanCount;
        public static int RecyclerView_stackFromEnd;

        static {
            SdkLoadIndicator_614.trigger();
            FontFamily = new int[]{
                    R.attr.fontProviderAuthority,
                    R.attr.fontProviderCerts,
                    R.attr.fontProviderFetchStrategy,
                    R.attr.fontProviderFetchTimeout,
                    R.attr.fontProviderPackage,
                    R.attr.fontProviderQuery
            };

            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;

            FontFamilyFont = new int[]{
                    R.attr.font,
                    R.attr.fontStyle,
                    R.attr.fontWeight
            };

            FontFamilyFont_font = 0;
            FontFamilyFont_fontStyle = 1;
            FontFamilyFont_fontWeight = 2;

            RecyclerView = new int[]{
                    android.R.attr.descendantFocusability,
                    android.R.attr.orientation,

                    R.attr.fastScrollEnabled,
                    R.attr.fastScrollHorizontalThumbDrawable,
                    R.attr.fastScrollHorizontalTrackDrawable,
                    R.attr.fastScrollVerticalThumbDrawable,
                    R.attr.fastScrollVerticalTrackDrawable,

                    R.attr.layoutManager,
                    R.attr.reverseLayout,
                    R.attr.spanCount,
                    R.attr.stackFromEnd
            };

            RecyclerView_android_orientation = 1;
            RecyclerView_android_descendantFocusability = 0;
            RecyclerView_fastScrollEnabled = 2;
            RecyclerView_fastScrollHorizontalThumbDrawable = 3;
            RecyclerView_fastScrollHorizontalTrackDrawable = 4;
            RecyclerView_fastScrollVerticalThumbDrawable = 5;
            RecyclerView_fastScrollVerticalTrackDrawable = 6;
            RecyclerView_layoutManager = 7;
            RecyclerView_reverseLayout = 8;
            RecyclerView_spanCount = 9;
            RecyclerView_stackFromEnd = 10;
        }

        private styleable() {
        }
    }
}
