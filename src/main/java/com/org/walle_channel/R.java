package com.org.walle_channel;

public final class R {
    private R() {
    }
}
