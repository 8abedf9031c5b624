/*
 * Single shared stack of open activities. BaseActivity adds each one when created and removes it
 * through finishActivity when destroyed.
 */
package com.telnovan.pda.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 已打开的Activity栈：BaseActivity创建时加入，销毁时移除
 */
public class AppManager {

    /**
     * Created on first call. The getter is synchronized, so only one instance is made.
     */
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates are not checked, so adding one activity twice keeps two entries.
        activityStack.add(activity);
    }

    // 移出栈并关闭该页面
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // An activity already finishing is only removed from the stack, not finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
