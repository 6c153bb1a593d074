package com.ryanharter.viewpager;

public final class R {
    public static final class attr {
        public static final int orientation=0x7f0100d9;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02018d;
    }
    public static final class id {
        public static final int horizontal=0x7f0c0028;
        public static final int vertical=0x7f0c0029;
    }
    public static final class styleable {
        /**  Attributes of the ViewPager.
         */
        public static final int[] ViewPager = {
            0x7f0100d9
        };
        public static final int ViewPager_orientation = 0;
    };
}
