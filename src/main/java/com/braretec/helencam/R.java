package com.braretec.helencam;

/**
 * Resource reference class.
 */
public final class R {

    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131492865;
    }

    public static final class style {
        private style() {}

        public static int Theme_HelenCam = 2131558447;
    }

    public static final class color {
        private color() {}

        public static int helen_bg = 2130903051;
        public static int helen_icon_bg = 2130903052;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361794;
        public static int ic_launcher_foreground = 2131361793;
    }
}
