/*
 * On every broadcast it receives, starts OrderService with the extra "flag" set to "1".
 */
package com.dordalio.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordalio.service.OrderService;

public class MyBroadCastRevice extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent orderIntent=new Intent(context, OrderService.class);
		orderIntent.putExtra("flag", "1");
		context.startService(orderIntent);
	}

}
