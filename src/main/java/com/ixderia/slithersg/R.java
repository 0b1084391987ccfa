package com.ixderia.slithersg;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020017;
        public static final int loading_dialog_anin=0x7f02001e;
        public static final int loading_dialog_anin_img=0x7f02001f;
        public static final int loading_dialog_bg=0x7f020020;
        public static final int splash_img=0x7f020080;
    }
    public static final class layout {
        public static final int loading_dialog=0x7f03000e;
        public static final int main=0x7f03000f;
        public static final int sg_splash=0x7f030032;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
    }
    public static final class id {
        public static final int ailpay=0x7f0a0025;
        public static final int content_text=0x7f0a0023;
        public static final int img_loading=0x7f0a0022;
        public static final int prolay=0x7f0a0021;
        public static final int relativeLayout1=0x7f0a0024;
        public static final int welcome=0x7f0a00ce;
        public static final int wxpay=0x7f0a0026;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int loadingDialog=0x7f070002;
    }
    public static final class color {
        public static final int color_white=0x7f080000;
    }
}
