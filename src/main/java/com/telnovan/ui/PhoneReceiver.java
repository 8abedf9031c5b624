/*
 * Starts the PDA background service when a broadcast arrives. After boot completes it also opens
 * the app's launcher screen, and for two custom reload and restart actions it only starts the
 * service; other actions are ignored. Each path sets Constants.service_status to true before
 * calling startService.
 */
package com.telnovan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnovan.common.Constants;
import com.telnovan.pda.HankooktirePDAService;

public class PhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Constants.service_status = true;
            context.startService(new Intent(context, HankooktirePDAService.class));
            Intent intent1 = new Intent();//创建Intent对象
            intent1.setClassName("com.telnovan.pda", "com.telnovan.pda" + ".WelcomeActivity");//包名、程序入口Activity
            intent1.setAction("android.intent.action.MAIN");
            intent1.addCategory("android.intent.category.LAUNCHER");
            // A receiver context has no activity task of its own, so starting an activity from it
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //启动Activity
            context.startActivity(intent1);
        } else if (intent.getAction().equals("android.intent.relodingservice")) {
            // This action and the restart action below do the same work: set the flag, then start
            // the service.
            Constants.service_status = true;
            context.startService(new Intent(context, HankooktirePDAService.class));
        } else if (intent.getAction().equals("android.intent.restartservice")) {
            Constants.service_status = true;
            context.startService(new Intent(context, HankooktirePDAService.class));
        }


    }
}
