package com.android.dazhihui.richscan;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle=0x7f040094;
        public static final int font=0x7f0400c7;
        public static final int fontProviderAuthority=0x7f0400c9;
        public static final int fontProviderCerts=0x7f0400ca;
        public static final int fontProviderFetchStrategy=0x7f0400cb;
        public static final int fontProviderFetchTimeout=0x7f0400cc;
        public static final int fontProviderPackage=0x7f0400cd;
        public static final int fontProviderQuery=0x7f0400ce;
        public static final int fontStyle=0x7f0400d0;
        public static final int fontWeight=0x7f0400d1;
        public static final int keylines=0x7f040106;
        public static final int layout_anchor=0x7f040109;
        public static final int layout_anchorGravity=0x7f04010a;
        public static final int layout_behavior=0x7f04010b;
        public static final int layout_dodgeInsetEdges=0x7f04010e;
        public static final int layout_insetEdge=0x7f04010f;
        public static final int layout_keyline=0x7f040110;
        public static final int statusBarBackground=0x7f0401ce;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f05004f;
    }
    public static final class color {
        public static final int backgroud=0x7f060037;
        public static final int notification_action_color_filter=0x7f0602e6;
        public static final int notification_icon_bg_color=0x7f0602e7;
        public static final int notification_material_background_media_default_color=0x7f0602e8;
        public static final int possible_result_points=0x7f06031f;
        public static final int primary_text_default_material_dark=0x7f060325;
        public static final int result_text=0x7f060348;
        public static final int ripple_material_light=0x7f06034a;
        public static final int secondary_text_default_material_dark=0x7f060356;
        public static final int secondary_text_default_material_light=0x7f060357;
        public static final int title_tv_color=0x7f060497;
        public static final int transparent=0x7f0604b2;
        public static final int viewfinder_frame=0x7f0604b7;
        public static final int viewfinder_laser=0x7f0604b8;
        public static final int viewfinder_mask=0x7f0604b9;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07004b;
        public static final int activity_vertical_margin=0x7f07004d;
        public static final int compat_button_inset_horizontal_material=0x7f07006a;
        public static final int compat_button_inset_vertical_material=0x7f07006b;
        public static final int compat_button_padding_horizontal_material=0x7f07006c;
        public static final int compat_button_padding_vertical_material=0x7f07006d;
        public static final int compat_control_corner_material=0x7f07006e;
        public static final int notification_action_icon_size=0x7f0701d3;
        public static final int notification_action_text_size=0x7f0701d5;
        public static final int notification_big_circle_margin=0x7f0701d7;
        public static final int notification_content_margin_start=0x7f0701da;
        public static final int notification_large_icon_height=0x7f0701dd;
        public static final int notification_large_icon_width=0x7f0701de;
        public static final int notification_main_column_padding_top=0x7f0701df;
        public static final int notification_media_narrow_margin=0x7f0701e0;
        public static final int notification_right_icon_size=0x7f0701e1;
        public static final int notification_right_side_padding_top=0x7f0701e2;
        public static final int notification_small_icon_background_padding=0x7f0701e3;
        public static final int notification_small_icon_size_as_large=0x7f0701e4;
        public static final int notification_subtext_size=0x7f0701e5;
        public static final int notification_top_pad=0x7f0701e6;
        public static final int notification_top_pad_large_text=0x7f0701e7;
    }
    public static final class drawable {
        public static final int back_bt=0x7f0800ad;
        public static final int back_bt_down=0x7f0800ae;
        public static final int back_bt_normal=0x7f0800af;
        public static final int head_bg=0x7f0803ec;
        public static final int notification_action_background=0x7f0806e3;
        public static final int notification_bg=0x7f0806e4;
        public static final int notification_bg_low=0x7f0806e5;
        public static final int notification_bg_low_normal=0x7f0806e6;
        public static final int notification_bg_low_pressed=0x7f0806e7;
        public static final int notification_bg_normal=0x7f0806e8;
        public static final int notification_bg_normal_pressed=0x7f0806e9;
        public static final int notification_icon_background=0x7f0806ea;
        public static final int notification_template_icon_bg=0x7f0806ee;
        public static final int notification_template_icon_low_bg=0x7f0806ef;
        public static final int notification_tile_bg=0x7f0806f0;
        public static final int notify_panel_notification_icon_bg=0x7f0806f1;
        /**
         * 扫描线
         */
        public static final int qrcode_scan_line=0x7f080766;
    }
    public static final class id {
        public static final int action0=0x7f09006f;
        public static final int action_container=0x7f090077;
        public static final int action_divider=0x7f090079;
        public static final int action_image=0x7f09007a;
        public static final int action_text=0x7f090080;
        public static final int actions=0x7f090081;
        public static final int async=0x7f0900ef;
        public static final int blocking=0x7f090135;
        public static final int bottom=0x7f090137;
        public static final int cancel_action=0x7f09024c;
        public static final int chronometer=0x7f0902ac;
        public static final int end=0x7f0903f7;
        public static final int end_padder=0x7f0903fb;
        public static final int forever=0x7f090584;
        public static final int head_back=0x7f09062e;
        public static final int icon=0x7f09070c;
        public static final int icon_group=0x7f09070d;
        public static final int info=0x7f090824;
        public static final int italic=0x7f09083a;
        public static final int left=0x7f090920;
        public static final int line1=0x7f090938;
        public static final int line3=0x7f09093a;
        public static final int media_actions=0x7f090b32;
        public static final int none=0x7f090c9d;
        public static final int normal=0x7f090ca2;
        public static final int notification_background=0x7f090cad;
        public static final int notification_main_column=0x7f090cb4;
        public static final int notification_main_column_container=0x7f090cb5;
        public static final int preview_view=0x7f090d9f;
        public static final int richscan_header=0x7f090e3d;
        public static final int right=0x7f090e3e;
        public static final int right_icon=0x7f090e43;
        public static final int right_side=0x7f090e47;
        public static final int start=0x7f091005;
        public static final int status_bar_latest_event_content=0x7f09100f;
        public static final int tag_transition_group=0x7f091109;
        public static final int testbtn=0x7f091118;
        public static final int testimage1=0x7f091119;
        public static final int testtv=0x7f09111a;
        public static final int text=0x7f09111b;
        public static final int text2=0x7f09111d;
        public static final int time=0x7f09114b;
        public static final int title=0x7f091159;
        public static final int top=0x7f09118d;
        /**
         * 扫描框
         */
        public static final int viewfinder_view=0x7f0915c3;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0a000e;
        public static final int status_bar_notification_info_maxnum=0x7f0a0019;
    }
    public static final class layout {
        public static final int activity_main=0x7f0b0028;
        public static final int notification_action=0x7f0b0258;
        public static final int notification_action_tombstone=0x7f0b0259;
        public static final int notification_media_action=0x7f0b025a;
        public static final int notification_media_cancel_action=0x7f0b025b;
        public static final int notification_template_big_media=0x7f0b025c;
        public static final int notification_template_big_media_custom=0x7f0b025d;
        public static final int notification_template_big_media_narrow=0x7f0b025e;
        public static final int notification_template_big_media_narrow_custom=0x7f0b025f;
        public static final int notification_template_custom_big=0x7f0b0260;
        public static final int notification_template_icon_group=0x7f0b0261;
        public static final int notification_template_lines_media=0x7f0b0262;
        public static final int notification_template_media=0x7f0b0263;
        public static final int notification_template_media_custom=0x7f0b0264;
        public static final int notification_template_part_chronometer=0x7f0b0265;
        public static final int notification_template_part_time=0x7f0b0266;
        public static final int richscan=0x7f0b02db;
    }
    public static final class raw {
        public static final int beep=0x7f0e0000;
    }
    public static final class string {
        public static final int app_name=0x7f0f02f2;
        public static final int button_ok=0x7f0f032f;
        public static final int richscan_msg_camera_framework_bug=0x7f0f0708;
        public static final int richscan_msg_default_status=0x7f0f0709;
        public static final int cancel=0x7f0f0349;
        public static final int status_bar_notification_info_overflow=0x7f0f0760;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f100007;
        public static final int AppTheme=0x7f100008;
        public static final int TextAppearance_Compat_Notification=0x7f100114;
        public static final int TextAppearance_Compat_Notification_Info=0x7f100115;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f100116;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f100117;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f100118;
        public static final int TextAppearance_Compat_Notification_Media=0x7f100119;
        public static final int TextAppearance_Compat_Notification_Time=0x7f10011a;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f10011b;
        public static final int TextAppearance_Compat_Notification_Title=0x7f10011c;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f10011d;
        public static final int Widget_Compat_NotificationActionContainer=0x7f1001b6;
        public static final int Widget_Compat_NotificationActionText=0x7f1001b7;
        public static final int Widget_Support_CoordinatorLayout=0x7f1001c4;
    }
    public static final class styleable {
        public static final int[] CoordinatorLayout={
            0x7f040106, 0x7f0401ce
        };
        /**
         * <p>This symbol is the offset where the <code>android.R.attr.layout_gravity</code>
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         * @attr name android:layout_gravity
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity=0;
        /**
         * <p>This symbol is the offset where the {@link com.android.dazhihui.richscan.R.attr#layout_anchor}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         * @attr name com.android.dazhihui.richscan:layout_anchor
         */
        public static final int CoordinatorLayout_Layout_layout_anchor=1;
        /**
         * <p>This symbol is the offset where the {@link com.android.dazhihui.richscan.R.attr#layout_anchorGravity}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         * @attr name com.android.dazhihui.richscan:layout_anchorGravity
         */
        public static final int CoordinatorLayout_Layout_layout_anchorGravity=2;
        /**
         * <p>This symbol is the offset where the {@link com.android.dazhihui.richscan.R.attr#layout_behavior}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         * @attr name com.android.dazhihui.richscan:layout_behavior
         */
        public static final int CoordinatorLayout_Layout_layout_behavior=3;
        /**
         * <p>This symbol is the offset where the {@link com.android.dazhihui.richscan.R.attr#layout_dodgeInsetEdges}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         * @attr name com.android.dazhihui.richscan:layout_dodgeInsetEdges
         */
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=4;
        /**
         * <p>This symbol is the offset where the {@link com.android.dazhihui.richscan.R.attr#layout_insetEdge}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         * @attr name com.android.dazhihui.richscan:layout_insetEdge
         */
        public static final int CoordinatorLayout_Layout_layout_insetEdge=5;
        /**
         * <p>This symbol is the offset where the {@link com.android.dazhihui.richscan.R.attr#layout_keyline}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         * @attr name com.android.dazhihui.richscan:layout_keyline
         */
        public static final int CoordinatorLayout_Layout_layout_keyline=6;
        public static final int CoordinatorLayout_keylines=0;
        public static final int CoordinatorLayout_statusBarBackground=1;
        public static final int FontFamilyFont_android_font=0;
        public static final int FontFamilyFont_android_fontStyle=2;
        public static final int FontFamilyFont_android_fontWeight=1;
        public static final int FontFamilyFont_font=3;
        public static final int FontFamilyFont_fontStyle=4;
        public static final int FontFamilyFont_fontWeight=5;
        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=1;
        public static final int FontFamily_fontProviderFetchStrategy=2;
        public static final int FontFamily_fontProviderFetchTimeout=3;
        public static final int FontFamily_fontProviderPackage=4;
        public static final int FontFamily_fontProviderQuery=5;
        public static final int[] CoordinatorLayout_Layout={
            0x010100b3, 0x7f040109, 0x7f04010a, 0x7f04010b,
            0x7f04010e, 0x7f04010f, 0x7f040110
        };
        public static final int[] FontFamily={
            0x7f0400c9, 0x7f0400ca, 0x7f0400cb, 0x7f0400cc,
            0x7f0400cd, 0x7f0400ce
        };
        public static final int[] FontFamilyFont={
            0x01010532, 0x01010533, 0x0101053f, 0x7f0400c7,
            0x7f0400d0, 0x7f0400d1
        };
    }
}
