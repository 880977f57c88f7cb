/*
 * Fetches the user's messages once on creation by posting the token and customer id. Each item of
 * the data array becomes a map of title, content and formatted time, bound to the list through a
 * SimpleAdapter. The adapter and empty view are set after every response that arrives, whatever
 * its code, so a rejected request shows the empty text. Only a network error leaves the list
 * without an adapter.
 */
package fighting.wonderful.golderrand.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.factory.UrlFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's messages (title, content, time); a non-zero code or an empty list shows the
 * empty text.
 */
public class MessageActivity extends BaseActivity {
    private ListView lvMessage;
    /**
     * Each map's keys must match the from-array given to SimpleAdapter below, or the row's views
     * stay blank.
     */
    private List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        lvMessage = (ListView) findViewById(R.id.lvMessage);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getMessages();
    }

    private void getMessages() {
        StringRequest request = new StringRequest(Request.Method.POST, UrlFactory.getMessages(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        // One formatter serves all rows and uses the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            m.put("title", o.getString("title"));
                            m.put("content", o.getString("content"));
                            // The server time is in seconds, so it is multiplied by 1000 to get
                            // the milliseconds Date expects; getLong keeps the product a long, so
                            // it does not overflow int.
                            m.put("time", sdf.format(new Date(o.getLong("time") * 1000)));
                            messages.add(m);
                        }
                    }
                } catch (JSONException e) {
                    // Rows parsed before the failing item stay in the list and are still shown.
                    e.printStackTrace();
                    Toast.makeText(MessageActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                }
                // Keys title, content and time fill tvTitle, tvContent and tvTime in
                // adapter_message, matched by position in the two arrays.
                lvMessage.setAdapter(new SimpleAdapter(MessageActivity.this, messages, R.layout.adapter_message,
                        new String[]{"title", "content", "time"}, new int[]{R.id.tvTitle, R.id.tvContent, R.id.tvTime}));
                // The ListView shows tvEmpty in place of rows whenever the adapter has none.
                lvMessage.setEmptyView(findViewById(R.id.tvEmpty));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MessageActivity.this, "获取消息失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", "" + MyApplication.getApp().getCurrentUser().getId());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }
}
