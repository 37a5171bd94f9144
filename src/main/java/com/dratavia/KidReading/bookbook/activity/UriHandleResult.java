package com.dratavia.KidReading.bookbook.activity;

/**
 * What handleUri did with a launch uri: handled it (loaded a page), and whether silently, that is
 * with the home page still to be loaded.
 */
public class UriHandleResult {
    private final boolean handled;
    private final boolean silent;

    public UriHandleResult() {
        this(false, false);
    }

    public UriHandleResult(boolean handled, boolean silent) {
        this.handled = handled;
        this.silent = silent;
    }

    public boolean isHandled() {
        return handled;
    }

    public boolean isSilent() {
        return silent;
    }
}
