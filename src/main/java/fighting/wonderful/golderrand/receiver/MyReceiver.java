/*
 * Handles JPush's notification-opened broadcast by opening the order named in the notification's
 * extra JSON. Its "id" field becomes a bare Order, which is passed on as the "order" extra. If
 * reading the id fails for any reason, the same screens open without an order.
 */
package fighting.wonderful.golderrand.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import fighting.wonderful.golderrand.activity.MainMapActivity;
import fighting.wonderful.golderrand.activity.OrderDetailsActivity;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.utils.CommonUtils;

import org.json.JSONObject;

/*
 * 自定义广播接收者，用来获取推送信息
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			final Bundle bundle = intent.getExtras();
			// Other broadcast actions are ignored.
			if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
				Log.e("info", "通知的标题：" + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
				Log.e("info", "通知的内容：" + bundle.getString(JPushInterface.EXTRA_ALERT));
				Log.e("info", "通知的附加字段：" + bundle.getString(JPushInterface.EXTRA_EXTRA));
				Log.e("info", "通知栏的Notification ID：" + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ID));
				try {
					String jsonStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
					JSONObject obj = new JSONObject(jsonStr);
					String id = obj.getString("id");
					Order order = new Order();
					order.setId(id);
					// When the app is reported alive, the map and details screens start as one
					// stack with details on top, so backing out of details lands on the map. The
					// first intent needs NEW_TASK because a receiver's context is not an activity.
					if (CommonUtils.isAppAlive(context,"fighting.wonderful.golderrand")){
						Intent mapIntent = new Intent(context,MainMapActivity.class);
						mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Intent detailsIntent = new Intent(context,OrderDetailsActivity.class);
						detailsIntent.putExtra("order",order);
						Intent[] intents = new Intent[]{mapIntent,detailsIntent};
						context.startActivities(intents);
					}else {
						// Otherwise the app's launcher entry starts with the order attached and
						// brings an existing task back to its root if needed.
						Intent launch = context.getPackageManager().getLaunchIntentForPackage("fighting.wonderful.golderrand");
						launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						launch.putExtra("order",order);
						context.startActivity(launch);
					}
				} catch (Exception e) {
					if (CommonUtils.isAppAlive(context,"fighting.wonderful.golderrand")){
						Intent mapIntent = new Intent(context,MainMapActivity.class);
						mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mapIntent);
					}else {
						Intent launch = context.getPackageManager().getLaunchIntentForPackage("fighting.wonderful.golderrand");
						launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(launch);
					}
				}
			}
		}
	}

}
