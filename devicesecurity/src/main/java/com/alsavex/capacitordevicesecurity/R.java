package com.alsavex.capacitordevicesecurity;

public final class R {
    private R() {}
}
