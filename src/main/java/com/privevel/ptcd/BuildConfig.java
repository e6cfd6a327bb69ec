package com.privevel.ptcd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
