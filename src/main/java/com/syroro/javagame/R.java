package com.syroro.javagame;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int btn_exit=0x7f070005;
        public static final int btn_init=0x7f070000;
        public static final int btn_login=0x7f070001;
        public static final int btn_logout=0x7f070002;
        public static final int btn_pay=0x7f070003;
        public static final int btn_submit=0x7f070004;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int back=0x7f050009;
        public static final int exit=0x7f050008;
        public static final int gid=0x7f05000d;
        public static final int init=0x7f050001;
        public static final int landscape=0x7f050005;
        public static final int login=0x7f050002;
        public static final int logout=0x7f050003;
        public static final int pay=0x7f050004;
        public static final int pid=0x7f05000e;
        public static final int portrait=0x7f050006;
        public static final int submit_data=0x7f050007;
        public static final int title_activity_game=0x7f05000c;
        public static final int title_activity_launch=0x7f05000b;
        public static final int title_activity_second=0x7f05000a;
        public static final int zuanshi=0x7f05000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
