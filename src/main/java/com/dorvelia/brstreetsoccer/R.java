package com.dorvelia.brstreetsoccer;

public final class R {
    public static final class attr {
        public static final int refreshSlot=0x7f010000;
        public static final int bgColor=0x7f010001;
        public static final int txtColor=0x7f010002;
        public static final int isNoAd=0x7f010003;
    }
    public static final class drawable {
        public static final int ic_menu_exit=0x7f020000;
        public static final int ic_menu_largetiles=0x7f020001;
        public static final int ic_menu_refresh=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int splash=0x7f020004;
    }
    public static final class id {
        public static final int ad_message=0x7f060000;
        public static final int ad_view=0x7f060001;
        public static final int ad_button=0x7f060002;
        public static final int menu_update=0x7f060003;
        public static final int menu_moreapps=0x7f060004;
        public static final int menu_exit=0x7f060005;
    }
    public static final class layout {
        public static final int inner_active_video=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int home_screen_greeting=0x7f040001;
        public static final int home_screen_title=0x7f040002;
        public static final int content_screen_title=0x7f040003;
        public static final int menu_update=0x7f040004;
        public static final int menu_exit=0x7f040005;
        public static final int menu_moreapps=0x7f040006;
        public static final int menu_moreapps_error=0x7f040007;
        public static final int menu_moreapps_link=0x7f040008;
        public static final int tap_for_more=0x7f040009;
        public static final int foot_about=0x7f04000a;
        public static final int foot_privacy=0x7f04000b;
        public static final int foot_support=0x7f04000c;
        public static final int foot_2257=0x7f04000d;
        public static final int loading=0x7f04000e;
        public static final int please_wait=0x7f04000f;
        public static final int update_error=0x7f040010;
        public static final int try_again=0x7f040011;
        public static final int connection_error=0x7f040012;
        public static final int play=0x7f040013;
        public static final int ad_title=0x7f040014;
        public static final int ad_message=0x7f040015;
        public static final int ad_button=0x7f040016;
        public static final int ad_button_wait=0x7f040017;
        public static final int wifi_warning_message=0x7f040018;
        public static final int skip=0x7f040019;
    }
    public static final class styleable {
        /** Declare ad properties
         */
        public static final int[] com_innerActive_ads_InnerActiveAdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int com_innerActive_ads_InnerActiveAdView_refreshSlot = 0;
        public static final int com_innerActive_ads_InnerActiveAdView_bgColor = 1;
        public static final int com_innerActive_ads_InnerActiveAdView_txtColor = 2;
        public static final int com_innerActive_ads_InnerActiveAdView_isNoAd = 3;
    }
}
