package me.drakeet.library;

public final class R {
    public static final class attr {
        public static final int alpha_pressed = 2130772083;
        public static final int color_pressed = 2130772078;
        public static final int color_unpressed = 2130772079;
        public static final int radius = 2130772084;
        public static final int ripple_alpha = 2130772081;
        public static final int ripple_color = 2130772080;
        public static final int ripple_duration = 2130772082;
        public static final int shape_type = 2130772085;
    }

    public static final class color {

        public static final int color_pressed = 0x7f070024;

        public static final int ripple_color = 0x7f07004e;

        public static final int transparent = 0x7f070057;
    }

    public static final class dimen {

        public static final int ui_radius = 0x7f0500a0;
    }

    public static final class id {
        public static final int rectangle = 0x7f0b0004;
        public static final int round = 0x7f0b0005;
    }

    public static final class string {
        public static final int app_name = 0x7f080006;
    }

    public static final class style {
        public static final int uibutton = 0x7f090042;
    }

    public static final class styleable {
        public static final int[] UIButton = {
                0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
                0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075
        };

        public static final int UIButton_alpha_pressed = 5;
        public static final int UIButton_color_pressed = 0;
        public static final int UIButton_color_unpressed = 1;
        public static final int UIButton_radius = 6;

        public static final int UIButton_ripple_alpha = 3;

        public static final int UIButton_ripple_color = 2;
        public static final int UIButton_ripple_duration = 4;
        public static final int UIButton_shape_type = 7;
    }
}
