package unnamed;

/**
 * Holds a result launcher together with the string key it was registered under.
 */
public final class ResultLauncherHolder extends ResultBase {
    public final androidx.activity.result.a launcher;
    public final String key;

    public ResultLauncherHolder(androidx.activity.result.a aVar, String str, int i, ResultBase resultBase) {
        this.launcher = aVar;
        this.key = str;
    }
}
