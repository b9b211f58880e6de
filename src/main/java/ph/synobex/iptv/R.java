package ph.synobex.iptv;

public final class R {
    private R() {}

    public static final class drawable {
        public static int app_icon = 2131034112;
        public static int art_categories = 2131034113;
        public static int art_feature = 2131034114;
        public static int art_live_tv = 2131034115;
        public static int art_movies = 2131034116;
        public static int art_series = 2131034117;
        public static int corporate_bg = 2131034118;
        public static int icon_account = 2131034200;
        public static int icon_categories = 2131034201;
        public static int icon_channel_guide = 2131034202;
        public static int icon_chevron = 2131034203;
        public static int icon_favorites = 2131034204;
        public static int icon_live_tv = 2131034205;
        public static int icon_search_channels = 2131034206;
        public static int live_antenna = 2131034207;
        public static int live_chevron_down = 2131034208;
        public static int live_chevron_right = 2131034209;
        public static int live_expand = 2131034210;
        public static int live_faith = 2131034211;
        public static int live_home = 2131034212;
        public static int live_kids = 2131034213;
        public static int live_layers = 2131034214;
        public static int live_movies = 2131034215;
        public static int live_music = 2131034216;
        public static int live_mute = 2131034217;
        public static int live_news = 2131034218;
        public static int live_pause = 2131034219;
        public static int live_play = 2131034220;
        public static int live_sports = 2131034221;
        public static int live_volume = 2131034222;
        public static int login_arrow = 2131034223;
        public static int login_check = 2131034224;
        public static int login_devices = 2131034225;
        public static int login_eye = 2131034226;
        public static int login_eye_off = 2131034227;
        public static int login_lock = 2131034228;
        public static int login_user = 2131034229;
        public static int newworld_iptv_launcher = 2131034230;
        public static int newworld_iptv_tv_banner = 2131034231;
        public static int newworld_logo = 2131034232;
        public static int nw_account_avatar = 2131034245;
        public static int nw_account_back = 2131034246;
        public static int nw_account_cache = 2131034247;
        public static int nw_account_calendar = 2131034248;
        public static int nw_account_chevron = 2131034249;
        public static int nw_account_clock = 2131034250;
        public static int nw_account_copy = 2131034251;
        public static int nw_account_crown = 2131034252;
        public static int nw_account_device = 2131034253;
        public static int nw_account_diagnostics = 2131034254;
        public static int nw_account_guide = 2131034255;
        public static int nw_account_help = 2131034256;
        public static int nw_account_hero_wave = 2131034257;
        public static int nw_account_logout = 2131034258;
        public static int nw_account_parental = 2131034259;
        public static int nw_account_profile = 2131034260;
        public static int nw_account_refresh = 2131034261;
        public static int nw_account_settings = 2131034262;
        public static int nw_account_status = 2131034263;
        public static int nw_account_storage = 2131034264;
        public static int nw_account_support = 2131034265;
        public static int nw_account_updates = 2131034266;
        public static int nw_account_version = 2131034267;
        public static int nw_account_wifi = 2131034268;
        public static int nw_dash_antenna = 2131034269;
        public static int nw_dash_bell = 2131034270;
        public static int nw_dash_calendar = 2131034271;
        public static int nw_dash_categories = 2131034272;
        public static int nw_dash_chevron = 2131034273;
        public static int nw_dash_entertainment = 2131034274;
        public static int nw_dash_heart = 2131034275;
        public static int nw_dash_kids = 2131034276;
        public static int nw_dash_movie = 2131034277;
        public static int nw_dash_news = 2131034278;
        public static int nw_dash_play_tv = 2131034279;
        public static int nw_dash_profile = 2131034280;
        public static int nw_dash_search = 2131034281;
        public static int nw_dash_settings = 2131034282;
        public static int nw_dash_sports = 2131034283;
        public static int nw_dash_television = 2131034284;
        public static int nw_dash_wifi = 2131034285;
        public static int nw_dashboard_exact_five_panels = 2131034286;
        public static int nw_login_media_collage = 2131034287;
        public static int nw_splash_matched_launcher = 2131034288;
        public static int nwplus_popup_news = 2131034289;
        public static int nwplus_popup_update = 2131034290;
        public static int tv_banner = 2131034291;

        private drawable() {}
    }

    public static final class id {
        public static int nw_channel_logo_url_tag = 2131165304;

        private id() {}
    }

    public static final class string {
        public static int app_name = 2131427328;

        private string() {}
    }

    public static final class xml {
        public static int network_security_config = 2131623936;

        private xml() {}
    }
}
