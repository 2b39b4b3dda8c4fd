package app.thorsten.sms;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher_round = 0x7f050001;
        public static final int ic_launcher = 0x7f050000;
    }

    public static final class color {
        public static final int text_light = 0x7f010004;
        public static final int accent = 0x7f010000;
        public static final int key_pressed = 0x7f010003;
        public static final int text_result = 0x7f010005;
        public static final int key_normal = 0x7f010002;
        public static final int background_dark = 0x7f010001;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    public static final class drawable {
        public static final int btn_t9_accent = 0x7f020001;
        public static final int btn_t9 = 0x7f020000;
    }
    public static final class id {
        public static final int btn9 = 0x7f030009;
        public static final int matchCounter = 0x7f03000c;
        public static final int btnCompute = 0x7f03000a;
        public static final int btn0 = 0x7f030000;
        public static final int btn7 = 0x7f030007;
        public static final int btn6 = 0x7f030006;
        public static final int btn5 = 0x7f030005;
        public static final int btn4 = 0x7f030004;
        public static final int btnDel = 0x7f03000b;
        public static final int btn3 = 0x7f030003;
        public static final int btn2 = 0x7f030002;
        public static final int btn8 = 0x7f030008;
        public static final int numberDisplay = 0x7f03000d;
        public static final int root = 0x7f03000e;
        public static final int wordBlocksContainer = 0x7f03000f;
        public static final int btn1 = 0x7f030001;
    }
    public static final class layout {
        public static final int activity_main = 0x7f040000;
    }
    public static final class style {
        public static final int T9Key = 0x7f070000;
        public static final int T9KeyAccent = 0x7f070001;
        public static final int T9KeyDigit = 0x7f070002;
        public static final int T9KeyLetters = 0x7f070003;
    }
}
