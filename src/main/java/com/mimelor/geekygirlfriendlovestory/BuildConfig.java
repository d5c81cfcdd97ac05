package com.mimelor.geekygirlfriendlovestory;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
