// Stand-in for utilcode's com.blankj.utilcode.util.CrashUtils (not usable here, see README): an
// uncaught exception's stack trace is written to a file in the given folder, then handed on to
// the handler that was there before.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashUtils {
    private CrashUtils() {
    }

    public static void init(final String crashDir) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
                File dir = new File(crashDir);
                dir.mkdirs();
                try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".txt")))) {
                    pw.println("Thread: " + t.getName());
                    e.printStackTrace(pw);
                } catch (Exception ignored) {
                    // the crash goes on to the previous handler all the same
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
