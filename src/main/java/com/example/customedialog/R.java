package com.example.customedialog;

public final class R {

    public static final class color {
        public static final int orange = 0x7f0a002a;
        public static final int transparent = 0x7f0a001a;
        public static final int white = 0x7f0a0010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200b9;
    }
    public static final class id {
        public static final int action_settings = 0x7f0b02ca;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030031;
    }
    public static final class menu {
        public static final int main = 0x7f0f0005;
    }
    public static final class string {
        public static final int action_settings = 0x7f080001;
        public static final int app_name = 0x7f080000;
        public static final int hello_world = 0x7f080002;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
        public static final int custome_dialog_style = 0x7f090005;
    }
}
