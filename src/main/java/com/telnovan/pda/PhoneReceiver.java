/*
 * Starts the background service on device boot and on two custom broadcast actions, and on boot
 * also launches the main menu activity. Each branch sets Constants.service_status to true before
 * starting the service.
 */
package com.telnovan.pda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnovan.pda.common.Constants;

public class PhoneReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { // boot
			Constants.service_status = true;
			Intent serviceIntent = new Intent(context,
					HankooktirePDAService.class);
			context.startService(serviceIntent);

			// 开机自启动应用程序
			Intent intent_main = new Intent();
			String packageName = "com.telnovan.pda";
			intent_main.setClassName(packageName, packageName
					+ ".HankooktireActivity");// 启动画面
			intent_main.setAction("android.intent.action.MAIN");
			intent_main.addCategory("android.intent.category.LAUNCHER");
			// An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
			intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_main);
		} else if (intent.getAction().equals("android.intent.relodingservice")) {
			Constants.service_status = true;
			Intent serviceIntent = new Intent(context,
					HankooktirePDAService.class);
			context.startService(serviceIntent);

		} else if (intent.getAction().equals("android.intent.restartservice")) {
			Constants.service_status = true;
			Intent serviceIntent = new Intent(context,
					HankooktirePDAService.class);
			context.startService(serviceIntent);
		}

	}

}
