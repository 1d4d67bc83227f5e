package com.zenronia.lssj.uc;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int info=0x7f020001;
        public static final int infoicon=0x7f020002;
        public static final int line=0x7f020003;
        public static final int title=0x7f020004;
        public static final int uc=0x7f020005;
        public static final int ui_457=0x7f020006;
        public static final int ui_881=0x7f020007;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int res_ver=0x7f060001;
        public static final int lib_ver=0x7f060002;
        public static final int server_env=0x7f060003;
        public static final int chn_id=0x7f060004;
        public static final int down_progress=0x7f060005;
        public static final int downloading=0x7f060006;
        public static final int app_update=0x7f060007;
        public static final int current_ver=0x7f060008;
        public static final int new_ver=0x7f060009;
        public static final int please_download=0x7f06000a;
        public static final int update_now=0x7f06000b;
        public static final int exit=0x7f06000c;
        public static final int download_finish=0x7f06000d;
        public static final int please_install=0x7f06000e;
        public static final int install=0x7f06000f;
        public static final int cancel_download=0x7f060010;
        public static final int cancel_download_quit=0x7f060011;
        public static final int stop_download=0x7f060012;
        public static final int continue_download=0x7f060013;
        public static final int remote_call_failed=0x7f060014;
        public static final int confirm_install_hint=0x7f060015;
        public static final int confirm_install=0x7f060016;
        public static final int check_sign_failed=0x7f060017;
        public static final int network_error=0x7f060018;
        public static final int goods_name=0x7f060019;
    }
    public static final class color {
        public static final int TextColorBlack=0x7f050000;
        public static final int TextColorWhite=0x7f050001;
        public static final int BgColor=0x7f050002;
    }
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int fadeout=0x7f040001;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f070000;
        public static final int imageView1=0x7f070001;
        public static final int RelativeLayout2=0x7f070002;
        public static final int imageView2=0x7f070003;
    }
    public static final class layout {
        public static final int logo=0x7f030000;
        public static final int uc=0x7f030001;
    }
}
