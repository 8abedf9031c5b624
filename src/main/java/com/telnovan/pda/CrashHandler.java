/*
 * Logs an uncaught exception's thread name and stack trace, then passes it to the handler that was
 * the default when this object was built.
 */
package com.telnovan.pda;

import android.content.Context;

import com.telnovan.common.HankookLog;

/**
 * 未捕获异常处理：写入日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read at construction, before this object is installed, so it holds the previous default
     * rather than itself. If it is null, nothing runs after logging.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        HankookLog.info("CrashHandler", t.getName() + " " + android.util.Log.getStackTraceString(e));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
