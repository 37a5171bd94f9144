package com.dratavia.tonic;

/**
 * Build constants of the tonic module; this app is built as the "base" flavor.
 */
public final class BuildConfig {
    public static final String FLAVOR = "base";
}
