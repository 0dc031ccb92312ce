package tv.planet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
