package io.flutter.ijkplayer_java;

public final class R {
    private R() {
    }

    public static final class string {
        public static int ijkplayer_dummy = 2131296279;

        private string() {
        }
    }
}
