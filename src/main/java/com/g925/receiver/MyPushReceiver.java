/*
 * A broadcast receiver whose onReceive does nothing with the intent it gets, and whose private
 * bundle formatter returns null for any bundle.
 */
package com.g925.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 自定义推送接收器，当前不处理任何消息
 */
public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyPushReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	private static String printBundle(Bundle bundle) {
		return null;
	}
}
