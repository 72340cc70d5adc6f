package com.velmedex.kidscartoons;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
