package dk.selvoto.screen_state;

public final class R {
    private R() {
    }
}
