package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int fastScrollEnabled = 0x7f0301e1;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f0301e2;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f0301e3;
        public static final int fastScrollVerticalThumbDrawable = 0x7f0301e4;
        public static final int fastScrollVerticalTrackDrawable = 0x7f0301e5;
        public static final int layoutManager = 0x7f030280;
        public static final int reverseLayout = 0x7f0303bd;
        public static final int spanCount = 0x7f0303fd;
        public static final int stackFromEnd = 0x7f03040c;

        public static final int recyclerViewStyle = 0x7f0303b7;
    }

    public static final class dimen {
        private dimen() {}

        public static final int fastscroll_default_thickness = 0x7f0600bd;
        public static final int fastscroll_margin = 0x7f0600be;
        public static final int fastscroll_minimum_range = 0x7f0600bf;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600ca;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0600cb;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0600cc;
    }

    public static final class id {
        private id() {}

        public static final int item_touch_helper_previous_elevation = 0x7f0800f2;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] RecyclerView = {
            0x010100c4, // android:orientation
            0x010100eb, // android:clipToPadding
            0x010100f1, // android:descendantFocusability
            0x7f0301e1, // app:fastScrollEnabled
            0x7f0301e2, // app:fastScrollHorizontalThumbDrawable
            0x7f0301e3, // app:fastScrollHorizontalTrackDrawable
            0x7f0301e4, // app:fastScrollVerticalThumbDrawable
            0x7f0301e5, // app:fastScrollVerticalTrackDrawable
            0x7f030280, // app:layoutManager
            0x7f0303bd, // app:reverseLayout
            0x7f0303fd, // app:spanCount
            0x7f03040c  // app:stackFromEnd
        };

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
    }
}
