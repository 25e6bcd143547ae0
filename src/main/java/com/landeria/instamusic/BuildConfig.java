package com.landeria.instamusic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
