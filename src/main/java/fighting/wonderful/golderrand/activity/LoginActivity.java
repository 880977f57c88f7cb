/*
 * Decides on launch whether to skip login: when MyApplication reports the session is not expired,
 * it forwards straight to MainMapActivity without inflating any layout. Otherwise the form checks
 * that phone and password are non-empty and posts them. On code 0 it builds a User from the reply,
 * stores the token and the user, and forwards the same way. In both paths an "order" extra in the
 * launching intent is carried along to the map screen.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.User;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: goes straight to the map while a saved token and user exist, else logs in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView, so the view fields stay null; no click can reach
        // them because toMain finishes this activity first.
        if (!MyApplication.getApp().isExpired()) {
            toMain();
            return;
        }
        setContentView(R.layout.activity_login);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        Button btLogin = (Button) findViewById(R.id.btLogin);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        btLogin.setOnClickListener(this);
        ibBack.setOnClickListener(this);
    }

    private void toMain() {
        Intent intent = new Intent(this, MainMapActivity.class);
        // The extra is copied only when present, so the map intent carries no "order" key
        // otherwise.
        Serializable order = getIntent().getSerializableExtra("order");
        if (order != null) {
            intent.putExtra("order", order);
        }
        startActivity(intent);
        // Finishing drops the login screen from the back stack, so Back from the map does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btLogin:
                // Only an exactly empty string is rejected; text made of spaces passes this check
                // and goes to the server.
                if ("".equals(etPhone.getText().toString())) {
                    Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(etPassword.getText().toString())) {
                    Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
        }
    }

    private void login() {
        StringRequest request = new StringRequest(Request.Method.POST, UrlFactory.getLoginUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.logi("登录:", "登录的回执：" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        // The two null arguments are fields the reply does not supply. Every other
                        // value must exist in data with a matching type, or JSONException leads to
                        // the retry toast and nothing is saved.
                        User user = new User(
                                data.getInt("id"),
                                data.getString("telphone"),
                                null,
                                data.getInt("regdate"),
                                data.getInt("status"),
                                null,
                                data.getDouble("money"),
                                data.getString("avatar"),
                                data.getString("nickname"),
                                data.getInt("gender"),
                                data.getString("birthdate"));
                        // Token and user are stored before toMain, so the next screen and the next
                        // launch's isExpired check both see the new session.
                        MyApplication.getApp().saveToken(data.getString("token"));
                        MyApplication.getApp().setCurrentUser(user);
                        MyApplication.getApp().saveCurrentUser();
                        toMain();
                    } else {
                        Toast.makeText(LoginActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(LoginActivity.this, "登录失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The field text is read when Volley builds the body, so the request sends the
                // text as it is at send time.
                params.put("telphone", etPhone.getText().toString());
                params.put("password", etPassword.getText().toString());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }
}
