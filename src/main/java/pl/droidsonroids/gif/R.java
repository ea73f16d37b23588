package pl.droidsonroids.gif;

public final class R
{
  public static final class attr
  {
    public static final int coordinatorLayoutStyle = 2130968724;
    public static final int font = 2130968775;
    public static final int fontProviderAuthority = 2130968777;
    public static final int fontProviderCerts = 2130968778;
    public static final int fontProviderFetchStrategy = 2130968779;
    public static final int fontProviderFetchTimeout = 2130968780;
    public static final int fontProviderPackage = 2130968781;
    public static final int fontProviderQuery = 2130968782;
    public static final int fontStyle = 2130968784;
    public static final int fontWeight = 2130968785;
    public static final int freezesAnimation = 2130968795;
    public static final int gifSource = 2130968798;
    public static final int isOpaque = 2130968830;
    public static final int keylines = 2130968838;
    public static final int layout_anchor = 2130968841;
    public static final int layout_anchorGravity = 2130968842;
    public static final int layout_behavior = 2130968843;
    public static final int layout_dodgeInsetEdges = 2130968846;
    public static final int layout_insetEdge = 2130968847;
    public static final int layout_keyline = 2130968848;
    public static final int statusBarBackground = 2130969038;
  }

  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131034191;
  }

  public static final class color
  {
    public static final int notification_action_color_filter = 2131100390;
    public static final int notification_icon_bg_color = 2131100391;
    public static final int notification_material_background_media_default_color = 2131100392;
    public static final int primary_text_default_material_dark = 2131100453;
    public static final int ripple_material_light = 2131100490;
    public static final int secondary_text_default_material_dark = 2131100502;
    public static final int secondary_text_default_material_light = 2131100503;
  }

  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165290;
    public static final int compat_button_inset_vertical_material = 2131165291;
    public static final int compat_button_padding_horizontal_material = 2131165292;
    public static final int compat_button_padding_vertical_material = 2131165293;
    public static final int compat_control_corner_material = 2131165294;
    public static final int notification_action_icon_size = 2131165651;
    public static final int notification_action_text_size = 2131165653;
    public static final int notification_big_circle_margin = 2131165655;
    public static final int notification_content_margin_start = 2131165658;
    public static final int notification_large_icon_height = 2131165661;
    public static final int notification_large_icon_width = 2131165662;
    public static final int notification_main_column_padding_top = 2131165663;
    public static final int notification_media_narrow_margin = 2131165664;
    public static final int notification_right_icon_size = 2131165665;
    public static final int notification_right_side_padding_top = 2131165666;
    public static final int notification_small_icon_background_padding = 2131165667;
    public static final int notification_small_icon_size_as_large = 2131165668;
    public static final int notification_subtext_size = 2131165669;
    public static final int notification_top_pad = 2131165670;
    public static final int notification_top_pad_large_text = 2131165671;
  }

  public static final class drawable
  {
    public static final int notification_action_background = 2131232483;
    public static final int notification_bg = 2131232484;
    public static final int notification_bg_low = 2131232485;
    public static final int notification_bg_low_normal = 2131232486;
    public static final int notification_bg_low_pressed = 2131232487;
    public static final int notification_bg_normal = 2131232488;
    public static final int notification_bg_normal_pressed = 2131232489;
    public static final int notification_icon_background = 2131232490;
    public static final int notification_template_icon_bg = 2131232494;
    public static final int notification_template_icon_low_bg = 2131232495;
    public static final int notification_tile_bg = 2131232496;
    public static final int notify_panel_notification_icon_bg = 2131232497;
  }

  public static final class id
  {
    public static final int action0 = 2131296367;
    public static final int action_container = 2131296375;
    public static final int action_divider = 2131296377;
    public static final int action_image = 2131296378;
    public static final int action_text = 2131296384;
    public static final int actions = 2131296385;
    public static final int async = 2131296495;
    public static final int blocking = 2131296565;
    public static final int bottom = 2131296567;
    public static final int cancel_action = 2131296844;
    public static final int chronometer = 2131296940;
    public static final int end = 2131297271;
    public static final int end_padder = 2131297275;
    public static final int forever = 2131297668;
    public static final int icon = 2131298060;
    public static final int icon_group = 2131298061;
    public static final int info = 2131298340;
    public static final int italic = 2131298362;
    public static final int left = 2131298592;
    public static final int line1 = 2131298616;
    public static final int line3 = 2131298618;
    public static final int media_actions = 2131299122;
    public static final int none = 2131299485;
    public static final int normal = 2131299490;
    public static final int notification_background = 2131299501;
    public static final int notification_main_column = 2131299508;
    public static final int notification_main_column_container = 2131299509;
    public static final int right = 2131299902;
    public static final int right_icon = 2131299907;
    public static final int right_side = 2131299911;
    public static final int start = 2131300357;
    public static final int status_bar_latest_event_content = 2131300367;
    public static final int tag_transition_group = 2131300617;
    public static final int text = 2131300635;
    public static final int text2 = 2131300637;
    public static final int time = 2131300683;
    public static final int title = 2131300697;
    public static final int top = 2131300749;
  }

  public static final class integer
  {
    public static final int cancel_button_image_alpha = 2131361806;
    public static final int status_bar_notification_info_maxnum = 2131361817;
  }

  public static final class layout
  {
    public static final int notification_action = 2131427928;
    public static final int notification_action_tombstone = 2131427929;
    public static final int notification_media_action = 2131427930;
    public static final int notification_media_cancel_action = 2131427931;
    public static final int notification_template_big_media = 2131427932;
    public static final int notification_template_big_media_custom = 2131427933;
    public static final int notification_template_big_media_narrow = 2131427934;
    public static final int notification_template_big_media_narrow_custom = 2131427935;
    public static final int notification_template_custom_big = 2131427936;
    public static final int notification_template_icon_group = 2131427937;
    public static final int notification_template_lines_media = 2131427938;
    public static final int notification_template_media = 2131427939;
    public static final int notification_template_media_custom = 2131427940;
    public static final int notification_template_part_chronometer = 2131427941;
    public static final int notification_template_part_time = 2131427942;
  }

  public static final class string
  {
    public static final int app_name = 2131690226;
    public static final int status_bar_notification_info_overflow = 2131691360;
  }

  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131755284;
    public static final int TextAppearance_Compat_Notification_Info = 2131755285;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131755286;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755287;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755288;
    public static final int TextAppearance_Compat_Notification_Media = 2131755289;
    public static final int TextAppearance_Compat_Notification_Time = 2131755290;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131755291;
    public static final int TextAppearance_Compat_Notification_Title = 2131755292;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131755293;
    public static final int Widget_Compat_NotificationActionContainer = 2131755446;
    public static final int Widget_Compat_NotificationActionText = 2131755447;
    public static final int Widget_Support_CoordinatorLayout = 2131755460;
  }

  public static final class styleable
  {
    public static final int[] CoordinatorLayout = { 2130968838, 2130969038 };
    public static final int[] CoordinatorLayout_Layout;
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int[] FontFamily = { 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782 };
    public static final int[] FontFamilyFont;
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] GifTextureView = { 2130968798, 2130968830 };
    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;
    public static final int[] GifView = { 2130968795 };
    public static final int GifView_freezesAnimation = 0;

    static
    {
      CoordinatorLayout_Layout = new int[] { 16842931, 2130968841, 2130968842, 2130968843, 2130968846, 2130968847, 2130968848 };
      FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 2130968775, 2130968784, 2130968785 };
    }
  }
}
