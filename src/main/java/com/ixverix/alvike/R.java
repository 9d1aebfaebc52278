package com.ixverix.alvike;

public final class R {
    private R() {}
    public static final class drawable { private drawable() {} public static int ic_launcher_foreground = 2131165277; }
    public static final class mipmap { private mipmap() {} public static int ic_launcher = 2131558400; public static int ic_launcher_round = 2131558401; }
    public static final class font { private font() {} public static int cinzel = 2131230720; public static int great_vibes = 2131230721; public static int lato_bold = 2131230722; public static int lato_regular = 2131230723; public static int playfair = 2131230724; }
    public static final class color { private color() {} public static int alvike_canvas = 2131034139; public static int ic_launcher_background = 2131034166; }
    public static final class style { private style() {} public static int Theme_RorkApp = 2131689742; }
}
