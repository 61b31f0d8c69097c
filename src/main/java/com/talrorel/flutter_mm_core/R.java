package com.talrorel.flutter_mm_core;

public final class R {
    private R() {
    }
}
