package Android.Resultsman.ResultsmanTouch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
