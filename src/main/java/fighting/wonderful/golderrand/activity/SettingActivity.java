/*
 * Gathers four settings actions: back, opening ChangePasswordActivity, an update check and logout.
 * The update check posts the token, reads data.version and compares it with MyApplication's
 * version through isNewer, showing one of two toasts. Logout posts the token, then calls
 * MainMapActivity.exit whether the server answers or the request fails, so leaving does not depend
 * on the network.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.tvChangePassword).setOnClickListener(this);
        findViewById(R.id.tvCheckUpdate).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvChangePassword:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.tvCheckUpdate:
                checkUpdate();
                break;
            case R.id.tvLogout:
                logout();
                break;
        }
    }

    /**
     * True when the dotted version remote is higher than local.
     */
    static boolean isNewer(String remote, String local) {
        // Splits both strings on dots and compares them part by part as integers, padding the
        // shorter one with 0; the first differing part decides. For example, 1.10 against 1.9
        // gives 10 > 9, so true, while 1.2 against 1.2.0 is equal in every part and gives false.
        // Each part must parse as an int after trimming, or Integer.parseInt throws
        // NumberFormatException.
        String[] r = remote.split("\\.");
        String[] l = local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
            int b = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions, including ones that differ only by trailing zero parts, do not count as
        // newer.
        return false;
    }

    private void checkUpdate() {
        StringRequest request = new StringRequest(Request.Method.POST, UrlFactory.getCheckeUpdate(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.logi("检查更新:", "检查更新的回执：" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // On code 0, a missing data.version throws JSONException, which is only
                    // logged, so no toast appears.
                    if (obj.getInt("code") == 0) {
                        String version = obj.getJSONObject("data").getString("version");
                        if (isNewer(version, MyApplication.getApp().getVersion())) {
                            Toast.makeText(SettingActivity.this, "发现新版本：" + version, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SettingActivity.this, "检查更新失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getApp().getToken());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    private void logout() {
        StringRequest request = new StringRequest(Request.Method.POST, UrlFactory.getExitUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.logi("退出登录:", "退出登录的回执：" + response);
                // Exit runs after any response body, without checking its code.
                MainMapActivity.exit(SettingActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Exiting here as well lets the user log out without a reachable server.
                MainMapActivity.exit(SettingActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getApp().getToken());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }
}
