package net.talvoria.wengu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
