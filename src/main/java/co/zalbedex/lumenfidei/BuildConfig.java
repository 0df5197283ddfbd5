package co.zalbedex.lumenfidei;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
