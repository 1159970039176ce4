package org.gj580.luban;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
