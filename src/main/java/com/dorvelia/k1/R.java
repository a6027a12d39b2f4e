package com.dorvelia.k1;

public final class R {

	public static final class attr {
		public static final int bgColor = 2130771969;
		public static final int isNoAd = 2130771971;
		public static final int refreshSlot = 2130771968;
		public static final int txtColor = 2130771970;
	}

	public static final class drawable {
		public static final int ic_menu_exit = 2130837504;
		public static final int ic_menu_largetiles = 2130837505;
		public static final int ic_menu_refresh = 2130837506;
		public static final int icon = 2130837507;
		public static final int splash = 2130837508;
	}

	public static final class id {
		public static final int ad_button = 2131099650;
		public static final int ad_message = 2131099648;
		public static final int ad_view = 2131099649;
		public static final int menu_exit = 2131099653;
		public static final int menu_moreapps = 2131099652;
		public static final int menu_update = 2131099651;
	}

	public static final class layout {
		public static final int inner_active_video = 2130903040;
	}

	public static final class menu {
		public static final int main = 2131034112;
	}

	public static final class string {
		public static final int ad_button = 2130968598;
		public static final int ad_button_wait = 2130968599;
		public static final int ad_message = 2130968597;
		public static final int ad_title = 2130968596;
		public static final int app_name = 2130968576;
		public static final int connection_error = 2130968594;
		public static final int content_screen_title = 2130968579;
		public static final int foot_2257 = 2130968589;
		public static final int foot_about = 2130968586;
		public static final int foot_privacy = 2130968587;
		public static final int foot_support = 2130968588;
		public static final int home_screen_greeting = 2130968577;
		public static final int home_screen_title = 2130968578;
		public static final int loading = 2130968590;
		public static final int menu_exit = 2130968581;
		public static final int menu_moreapps = 2130968582;
		public static final int menu_moreapps_error = 2130968583;
		public static final int menu_moreapps_link = 2130968584;
		public static final int menu_update = 2130968580;
		public static final int play = 2130968595;
		public static final int please_wait = 2130968591;
		public static final int skip = 2130968601;
		public static final int tap_for_more = 2130968585;
		public static final int try_again = 2130968593;
		public static final int update_error = 2130968592;
		public static final int wifi_warning_message = 2130968600;
	}

	public static final class styleable {
		public static final int[] com_innerActive_ads_InnerActiveAdView = { 2130771968, 2130771969, 2130771970,
				2130771971 };
		public static final int com_innerActive_ads_InnerActiveAdView_bgColor = 1;
		public static final int com_innerActive_ads_InnerActiveAdView_isNoAd = 3;
		public static final int com_innerActive_ads_InnerActiveAdView_refreshSlot = 0;
		public static final int com_innerActive_ads_InnerActiveAdView_txtColor = 2;
	}
}
