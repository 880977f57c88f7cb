package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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

/**
 * Sends the new and old passwords to the server. On success, it finishes all screens and opens the
 * login screen.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etOldPassword;

    private EditText etNewPassword;

    private EditText etNewPasswordRe;

    private ImageButton ibBack;

    private Button btSure;

    private PopupWindow popup;

    View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setViews();
        setListeners();
        initLoadingPopup();
    }

    private void setViews() {
        etOldPassword = (EditText) findViewById(R.id.etOldPwd);
        etNewPassword = (EditText) findViewById(R.id.etNewPwd);
        etNewPasswordRe = (EditText) findViewById(R.id.etNewpwdRe);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        btSure = (Button) findViewById(R.id.btSure);
    }

    private void setListeners() {
        btSure.setOnClickListener(this);
        ibBack.setOnClickListener(this);
    }

    /**
     * Built once and reused for every request. The size comes from the width and height stored in
     * MyApplication.
     */
    private void initLoadingPopup() {
        contentView = getLayoutInflater().inflate(R.layout.pop_loading, null);
        popup = new PopupWindow(contentView, MyApplication.getApp().getmWidth(), MyApplication.getApp().getmHeight());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btSure:
                if(etNewPassword.getText().toString() != null) {
                    // The checks run in order: new password empty, repeat empty, then mismatch.
                    // The first failing check shows its message, and the request is sent only when
                    // all pass.
                    if("".equals(etNewPassword.getText().toString())) {
                        Toast.makeText(this, "请输入新密码！",Toast.LENGTH_SHORT).show();
                    } else if("".equals(etNewPasswordRe.getText().toString())) {
                        Toast.makeText(this, "请重复新密码！",Toast.LENGTH_SHORT).show();
                    } else if(!etNewPassword.getText().toString().equals(etNewPasswordRe.getText().toString())) {
                        Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
                    } else {
                        changePasword();
                    }
                } else {
                    Toast.makeText(this, "未知错误请重试！",Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    private void changePasword() {
        String url = UrlFactory.getChangePassword();
        // The popup is shown before the request is queued. Every response and error path below
        // dismisses it.
        showLoadingPop();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.logi("修改密码:", "修改密码的回执：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 0 is success. Any code other than 0 and 704 shows no message but still
                    // dismisses the popup.
                    if(jsonObject.getInt("code") == 0) {
                        Toast.makeText(ChangePasswordActivity.this, "密码修改成功，请使用新密码重新登录！", Toast.LENGTH_SHORT).show();
                        MyApplication.getApp().saveToken(null);
                        ActivityControl.finishAll();
                        startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                    } else if(jsonObject.getInt("code") == 704) {//704 新密码不能与原密码相同
                        Toast.makeText(ChangePasswordActivity.this, "修改失败，新密码不能与原密码相同！",Toast.LENGTH_SHORT).show();
                    }
                    dismissLoadingPop();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, "修改密码失败，请检查网络！",Toast.LENGTH_SHORT).show();
                    dismissLoadingPop();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ChangePasswordActivity.this, "修改密码失败，请检查网络！",Toast.LENGTH_SHORT).show();
                dismissLoadingPop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", MyApplication.getApp().getToken());
                map.put("id", MyApplication.getApp().getCurrentUser().getId() + "");
                map.put("password", etNewPassword.getText().toString());
                map.put("old_password", etOldPassword.getText().toString());
                return map;
            }
        };
        MyApplication.getApp().getRequestQueue().add(stringRequest);
    }

    private void showLoadingPop() {
        // Made focusable so key input goes to the full-size loading popup while the request runs.
        popup.setFocusable(true);
        View view = getLayoutInflater().inflate(R.layout.activity_change_password, null);
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void dismissLoadingPop() {
        popup.dismiss();
    }
}
