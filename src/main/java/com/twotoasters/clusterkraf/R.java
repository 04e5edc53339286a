package com.twotoasters.clusterkraf;

public final class R
{
	public static final class styleable
	{
		public static final int MapAttrs_cameraBearing = 1;
		public static final int MapAttrs_cameraTargetLat = 2;
		public static final int MapAttrs_cameraTargetLng = 3;
		public static final int MapAttrs_cameraTilt = 4;
		public static final int MapAttrs_cameraZoom = 5;
		public static final int MapAttrs_mapType = 0;
		public static final int MapAttrs_uiCompass = 6;
		public static final int MapAttrs_uiRotateGestures = 7;
		public static final int MapAttrs_uiScrollGestures = 8;
		public static final int MapAttrs_uiTiltGestures = 9;
		public static final int MapAttrs_uiZoomControls = 10;
		public static final int MapAttrs_uiZoomGestures = 11;
		public static final int MapAttrs_useViewLifecycle = 12;
		public static final int MapAttrs_zOrderOnTop = 13;
		public static final int[] MapAttrs={
			0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
			0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
			0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
			0x7f010028, 0x7f010029
		};
	}
	
	
	public static final class style
	{
		public static final int AppBaseTheme = 0x7f0c0000;
		public static final int AppTheme = 0x7f0c0001;
	}
	
	public static final class id
	{
		public static final int hybrid = 0x7f080004;
		public static final int none = 0x7f080000;
		public static final int normal = 0x7f080001;
		public static final int satellite = 0x7f080002;
		public static final int terrain = 0x7f080003;
	}
	
	public static final class drawable
	{
		public static final int common_signin_btn_icon_dark = 0x7f020097;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020098;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020099;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02009a;
		public static final int common_signin_btn_icon_disabled_light = 0x7f02009b;
		public static final int common_signin_btn_icon_focus_dark = 0x7f02009c;
		public static final int common_signin_btn_icon_focus_light = 0x7f02009d;
		public static final int common_signin_btn_icon_light = 0x7f02009e;
		public static final int common_signin_btn_icon_normal_dark = 0x7f02009f;
		public static final int common_signin_btn_icon_normal_light = 0x7f0200a0;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f0200a1;
		public static final int common_signin_btn_icon_pressed_light = 0x7f0200a2;
		public static final int common_signin_btn_text_dark = 0x7f0200a3;
		public static final int common_signin_btn_text_disabled_dark = 0x7f0200a4;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f0200a5;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f0200a6;
		public static final int common_signin_btn_text_disabled_light = 0x7f0200a7;
		public static final int common_signin_btn_text_focus_dark = 0x7f0200a8;
		public static final int common_signin_btn_text_focus_light = 0x7f0200a9;
		public static final int common_signin_btn_text_light = 0x7f0200aa;
		public static final int common_signin_btn_text_normal_dark = 0x7f0200ab;
		public static final int common_signin_btn_text_normal_light = 0x7f0200ac;
		public static final int common_signin_btn_text_pressed_dark = 0x7f0200ad;
		public static final int common_signin_btn_text_pressed_light = 0x7f0200ae;
		public static final int ic_launcher = 0x7f0200c9;
		public static final int ic_plusone_medium_off_client = 0x7f0200ca;
		public static final int ic_plusone_small_off_client = 0x7f0200cb;
		public static final int ic_plusone_standard_off_client = 0x7f0200cc;
		public static final int ic_plusone_tall_off_client = 0x7f0200cd;
	}
	
	public static final class string
	{
		public static final int app_name = 0x7f0b000e;
		public static final int common_google_play_services_enable_button = 0x7f0b0013;
		public static final int common_google_play_services_enable_text = 0x7f0b0014;
		public static final int common_google_play_services_enable_title = 0x7f0b0015;
		public static final int common_google_play_services_install_button = 0x7f0b0017;
		public static final int common_google_play_services_install_text_phone = 0x7f0b0018;
		public static final int common_google_play_services_install_text_tablet = 0x7f0b0019;
		public static final int common_google_play_services_install_title = 0x7f0b001a;
		public static final int common_google_play_services_invalid_account_text = 0x7f0b001b;
		public static final int common_google_play_services_invalid_account_title = 0x7f0b001c;
		public static final int common_google_play_services_network_error_text = 0x7f0b001e;
		public static final int common_google_play_services_network_error_title = 0x7f0b001f;
		public static final int common_google_play_services_unknown_issue = 0x7f0b0023;
		public static final int common_google_play_services_unsupported_text = 0x7f0b0025;
		public static final int common_google_play_services_unsupported_title = 0x7f0b0026;
		public static final int common_google_play_services_update_button = 0x7f0b0027;
		public static final int common_google_play_services_update_text = 0x7f0b0028;
		public static final int common_google_play_services_update_title = 0x7f0b0029;
		public static final int common_signin_button_text = 0x7f0b002b;
		public static final int common_signin_button_text_long = 0x7f0b002c;
	}
	
	public static final class color
	{
		public static final int common_action_bar_splitter = 0x7f07000e;
		public static final int common_signin_btn_dark_text_default = 0x7f07000f;
		public static final int common_signin_btn_dark_text_disabled = 0x7f070010;
		public static final int common_signin_btn_dark_text_focused = 0x7f070011;
		public static final int common_signin_btn_dark_text_pressed = 0x7f070012;
		public static final int common_signin_btn_default_background = 0x7f070013;
		public static final int common_signin_btn_light_text_default = 0x7f070014;
		public static final int common_signin_btn_light_text_disabled = 0x7f070015;
		public static final int common_signin_btn_light_text_focused = 0x7f070016;
		public static final int common_signin_btn_light_text_pressed = 0x7f070017;
		public static final int common_signin_btn_text_dark = 0x7f070047;
		public static final int common_signin_btn_text_light = 0x7f070048;
	}
	
	public static final class attr
	{
		public static final int cameraBearing = 0x7f01001d;
		public static final int cameraTargetLat = 0x7f01001e;
		public static final int cameraTargetLng = 0x7f01001f;
		public static final int cameraTilt = 0x7f010020;
		public static final int cameraZoom = 0x7f010021;
		public static final int mapType = 0x7f01001c;
		public static final int uiCompass = 0x7f010022;
		public static final int uiRotateGestures = 0x7f010023;
		public static final int uiScrollGestures = 0x7f010024;
		public static final int uiTiltGestures = 0x7f010025;
		public static final int uiZoomControls = 0x7f010026;
		public static final int uiZoomGestures = 0x7f010027;
		public static final int useViewLifecycle = 0x7f010028;
		public static final int zOrderOnTop = 0x7f010029;
	}
}
