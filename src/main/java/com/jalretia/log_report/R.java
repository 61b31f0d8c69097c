package com.jalretia.log_report;

public final class R {
    private R() {
    }
}
