/*
 * Keeps a log level in a lazily created shared instance and writes info messages through
 * android.util.Log.
 */
package unnamed;

import android.util.Log;

public final class WorkLogger {
    public static volatile WorkLogger instance;
    public static final Object lock = new Object();

    public int level;

    public WorkLogger(int level) {
        this.level = level;
    }

    public static WorkLogger getInstance() {
        // Creation happens under lock, so concurrent callers get one instance, starting at level
        // 3.
        synchronized (WorkLogger.lock) {
            if (WorkLogger.instance == null)
                WorkLogger.instance = new WorkLogger(3);
            return WorkLogger.instance;
        }
    }

    public static String createTag(String tag){
        int length = tag.length();
        StringBuilder sb = new StringBuilder(23);
        sb.append("WM-");
        // The tag is "WM-" plus at most 20 characters: a 25-character tag keeps its first 20,
        // giving 23 in all.
        if (length < 20) {
            sb.append(tag);
            return  sb.toString();
        }else {
            sb.append(tag.substring(0, 20));
            return  sb.toString();
        }
    }

    public void info(String tag, String message) {
        if(level <= 4)
            Log.i(tag,message);
    }

    public WorkLogger() {}
}
