/*
 * On creation, posts the token and customer id to the share URL and puts the returned text into
 * tvShare. The share button then sends whatever tvShare holds at that moment as plain text. A
 * failed or rejected request leaves the layout's own text in place, and that text is what gets
 * shared.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.factory.UrlFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the share text from the server (data.content) and shares it through a chooser.
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        tvShare = (TextView) findViewById(R.id.tvShare);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.btShare).setOnClickListener(this);
        getShareText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btShare:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is read at click time, so a share tapped before the response arrives
                // sends the layout's text.
                intent.putExtra(Intent.EXTRA_TEXT, tvShare.getText().toString());
                startActivity(Intent.createChooser(intent, "分享"));
                break;
        }
    }

    private void getShareText() {
        StringRequest request = new StringRequest(Request.Method.POST, UrlFactory.getShareUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only code 0 carries data.content; any other code shows the server's message
                    // instead. A missing key throws JSONException and ends in the generic error
                    // toast.
                    if (obj.getInt("code") == 0) {
                        tvShare.setText(obj.getJSONObject("data").getString("content"));
                    } else {
                        Toast.makeText(InviteFriendsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InviteFriendsActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(InviteFriendsActivity.this, "获取分享内容失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the token and user id
                // are read then, not when getShareText runs.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", "" + MyApplication.getApp().getCurrentUser().getId());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }
}
