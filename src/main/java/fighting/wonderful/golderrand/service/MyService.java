/*
 * Polls the server for the locations of others near the current customer and shares them through
 * the application object. A receiver registered in onCreate starts a polling thread on
 * "get_other_location" and stops it on "stop_location". The thread posts a request every ten
 * seconds. Each good reply refills MyApplication's location list and broadcasts
 * "return_other_location", while a 401 broadcasts "force_off_line". onDestroy unregisters the
 * receiver and stops the thread.
 */
package fighting.wonderful.golderrand.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mapapi.model.LatLng;

import fighting.wonderful.golderrand.activity.ActivityControl;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.PersonLocation;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
	private InnerReceiver receiver;
	private boolean isRequest = true;
	private boolean isLastRequestFinish = true;
	/**
	 * One Intent is reused for every outgoing broadcast; its action is set just before each send.
	 */
	private Intent intent = new Intent();
	/**
	 * The polling thread reads both fields while the main thread writes them, so they are
	 * volatile. The thread keeps looping only while the flag is set and it is still the thread
	 * stored here.
	 */
	private volatile Thread locationThread;
	private volatile boolean isNeedLocation = true;
	@Override
	public void onCreate() {
		CommonUtils.logi("Service:","Service已经启动！！！！！");
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		isRequest = false;
		stopLocationThread();
	}

	private void registerReceiver() {
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_start_request");
		filter.addAction("get_other_location");
		filter.addAction("stop_location");
		registerReceiver(receiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("get_other_location".equals(action)) {
				startLocationThread();
			} else if ("stop_location".equals(action)) {
				stopLocationThread();
			}
		}
	}

	private void stopLocationThread() {
		if (locationThread != null){
			// The loop ends after its current 10 s sleep, even if a start comes within it, since it
			// runs only while it is the current thread. Dropping the reference means a later start
			// creates a new thread.
			isNeedLocation = false;
			locationThread = null;
		}
	}

	private void startLocationThread() {
		isNeedLocation = true;
		// A start while a thread is stored only sets the flag again, so repeated starts do not add
		// pollers.
		if (locationThread == null) {
			locationThread = new Thread() {
				@Override
				public void run() {
					while (isNeedLocation && locationThread == this) {
						// The request is queued and the loop sleeps without waiting for the reply,
						// so a slow server can have several polls in flight at once.
						requestOtherLocations();
						try {
							this.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			locationThread.start();
		}
	}

	/***
	 * 获取周围的小哥
	 */
	private void requestOtherLocations(){
		String url = UrlFactory.getOtherLocation();
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				CommonUtils.logi("获取附近小哥位置:","获取附近小哥位置的回执："+s);
				try {
					JSONObject obj = new JSONObject(s);
					int code = obj.getInt("code");
					if (code == 0 || code == 200) {
						// The shared list is cleared only after a good code, so a rejected or
						// failed poll leaves the last positions in place.
						MyApplication.getApp().getPls().clear();
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							String latlngs = ob.getString("current_coordinate");
							// The coordinate is split at its first comma, so "30.5,114.3" gives
							// "30.5" and "114.3"; entries with no comma are skipped. The reply
							// code, as text, goes in as the first field.
							if (latlngs.contains(",")) {
								PersonLocation p = new PersonLocation(""+code,ob.getString("id"),latlngs.substring(0,latlngs.indexOf(",")),latlngs.substring(latlngs.indexOf(",")+1));
								MyApplication.getApp().getPls().add(p);
							}
						}
						intent.setAction("return_other_location");
						sendBroadcast(intent);
					} else if (code == 401){
						intent.setAction("force_off_line");
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Failures are only logged; the next tick tries again.
				CommonUtils.logi("info","获取附近小哥位置："+volleyError.toString());
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("token",MyApplication.getApp().getToken());
				// Read when Volley sends the request, so each poll uses the location and user
				// current at that moment, with the coordinate sent as "latitude,longitude".
				LatLng location = MyApplication.getApp().getMyCurrentLocation();
				params.put("cus_current_coordinate",""+location.latitude +","+location.longitude);
				CommonUtils.logi("cus_current_coordinate","我的位置Service：:"+location.latitude +","+location.longitude);
				params.put("customer_id",""+ MyApplication.getApp().getCurrentUser().getId());
				CommonUtils.logi("customer_id","IDIDIDID："+MyApplication.getApp().getCurrentUser().getId());
				return params;
			}
		};
		MyApplication.getApp().getRequestQueue().add(request);
	}

	/**
	 * Stops polling and the service, closes activities through ActivityControl, and opens the
	 * login screen in a new task, since a service context is not an activity.
	 */
	private void exit(){
		stopLocationThread();
		stopSelf();//停止服务，并且在onDestroy中取消注册的广播
		ActivityControl.finishAll();
		Intent intent = new Intent(MyService.this,LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
