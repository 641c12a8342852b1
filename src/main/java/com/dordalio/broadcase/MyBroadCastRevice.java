package com.dordalio.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordalio.service.OrderService;

public class MyBroadCastRevice extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent oderIntent=new Intent(context, OrderService.class);
		oderIntent.putExtra("flag", "1");
		context.startService(oderIntent);
	}

}
