package com.selvano.games.bubblepirates;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
