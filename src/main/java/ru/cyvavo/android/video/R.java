package ru.cyvavo.android.video;

public final class R {
    public static final class drawable {
        public static final int bigbtn_active = 2130837510;
        public static final int bigbtn_hover = 2130837511;
        public static final int bigbtn_normal = 2130837512;
        public static final int bigbtn_onpress = 2130837513;
        public static final int bigbutton_background = 2130837514;
        public static final int btn_active = 2130837515;
        public static final int btn_hover = 2130837516;
        public static final int btn_normal = 2130837517;
        public static final int btn_onpress = 2130837518;
        public static final int button_background = 2130837519;
        public static final int fullscreen54 = 2130837524;
        public static final int ic_brightness = 2130837525;
        public static final int ic_mute = 2130837527;
        public static final int ic_pause = 2130837528;
        public static final int ic_play = 2130837529;
        public static final int ic_volume = 2130837530;
        public static final int icon = 2130837531;
        public static final int my_seek_thumb = 2130837535;
        public static final int progress_horizontal = 2130837542;
        public static final int progress_indeterminate_horizontal = 2130837543;
        public static final int progressbar_indeterminate1 = 2130837545;
        public static final int progressbar_indeterminate2 = 2130837546;
        public static final int progressbar_indeterminate3 = 2130837547;
        public static final int seekbar_buffer = 2130837557;
        public static final int seekbar_played = 2130837558;
        public static final int seekbar_total = 2130837559;
        public static final int seekthumb_active = 2130837560;
        public static final int seekthumb_hover = 2130837561;
        public static final int seekthumb_normal = 2130837562;
        public static final int seekthumb_onpress = 2130837563;
        public static final int thumb_background = 2130837567;
        public static final int vertbar = 2130837570;
        public static final int volthumb_active = 2130837571;
        public static final int volthumb_hover = 2130837572;
        public static final int volthumb_normal = 2130837573;
        public static final int volthumb_onpress = 2130837574;
    }

    public static final class id {
        public static final int brightnessBar = 2131034133;
        public static final int brightnessView = 2131034132;
        public static final int fullscreen = 2131034129;
        public static final int mediacontroller_progress = 2131034128;
        public static final int pause = 2131034127;
        public static final int relativeLayout = 2131034126;
        public static final int rightButtons = 2131034130;
        public static final int videoContainer = 2131034121;
        public static final int volumeView = 2131034131;
    }

    public static final class layout {
        public static final int fullscreen = 2130903044;
        public static final int media_controller = 2130903046;
    }

    public static final class string {
        public static final int VideoView_error_button = 2131099663;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131099661;
        public static final int VideoView_error_text_unknown = 2131099662;
        public static final int VideoView_error_title = 2131099660;
        public static final int app_name = 2131099659;
    }

    public static final class style {
        public static final int BigMediaButton = 2131165184;
        public static final int BigMediaButton_Fullscreen = 2131165186;
        public static final int BigMediaButton_Play = 2131165185;
        public static final int MediaButton = 2131165187;
        public static final int MediaButton_Brightness = 2131165188;
        public static final int MediaButton_Mute = 2131165189;
        public static final int MediaButton_Volume = 2131165190;
        public static final int SeekBarHorizontal = 2131165192;
        public static final int SeekBarVertical = 2131165193;
        public static final int ThumbButton = 2131165191;
    }
}
