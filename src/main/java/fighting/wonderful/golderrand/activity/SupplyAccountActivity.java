/*
 * Validates the typed amount, posts it with the token, customer id and pay type to the top-up URL,
 * and hands the server's data to the chosen payment SDK. For an Alipay top-up the data is an order
 * string passed to PayTask.payV2 on a worker thread, and the result is shown back on the UI
 * thread. For WeChat it is an object whose fields fill a PayReq sent through IWXAPI. The raw
 * amount text is kept in the money field between the click and the request, because getParams
 * reads it only when Volley builds the body.
 */
package fighting.wonderful.golderrand.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.PayResult;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-up: the amount goes to the server, whose answer goes to the chosen pay way (1 支付宝, 2 微信).
 */
public class SupplyAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMoney;
    private RadioGroup rgPayWay;
    /**
     * Raw text of the last validated amount; set on each valid click before supply is called.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_account);
        etMoney = (EditText) findViewById(R.id.etMoney);
        rgPayWay = (RadioGroup) findViewById(R.id.rgPayWay);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.btSupply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btSupply:
                // Empty or non-numeric text makes parseDouble throw; the empty catch leaves amount
                // at 0, so the same toast as for zero or negative input appears. For example,
                // "abc" and "-5" both stop here, while "10.50" passes.
                double amount = 0;
                try {
                    amount = Double.parseDouble(etMoney.getText().toString());
                } catch (NumberFormatException e) {
                }
                if (amount <= 0) {
                    Toast.makeText(this, "请输入充值金额！", Toast.LENGTH_SHORT).show();
                } else {
                    // The original text is sent, not the parsed double, so "10.50" reaches the
                    // server as typed.
                    money = etMoney.getText().toString();
                    // Any checked button other than rbWeiXin, or none at all, picks type 1.
                    supply(rgPayWay.getCheckedRadioButtonId() == R.id.rbWeiXin ? 2 : 1);
                }
                break;
        }
    }

    /**
     * payType is final so the listener and getParams can read it after this method returns.
     */
    private void supply(final int payType) {
        StringRequest request = new StringRequest(Request.Method.POST, UrlFactory.getSupplyUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.logi("充值:", "充值的回执：" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        // The data's shape depends on the type: a string for 1, an object for 2.
                        // Reading it the other way throws JSONException, which is only logged.
                        if (payType == 1) {
                            supplyToZhiFuBao(obj.getString("data"));
                        } else {
                            supplyToWeiXin(obj.getJSONObject("data"));
                        }
                    } else {
                        Toast.makeText(SupplyAccountActivity.this, "充值失败，" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SupplyAccountActivity.this, "充值失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", "" + MyApplication.getApp().getCurrentUser().getId());
                params.put("money", money);
                params.put("pay_type", payType + "");
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    private void supplyToZhiFuBao(final String orderInfo) {
        new Thread() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, which is why it runs on this new
                // thread.
                final Map<String, String> result = new PayTask(SupplyAccountActivity.this).payV2(orderInfo, true);
                // The toast and the flag update are UI work, so they are posted back to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a result status equal to the string "9000" flags the user info as
                        // changed and shows the success toast; every other status shows the
                        // failure toast.
                        if (TextUtils.equals(new PayResult(result).getResultStatus(), "9000")) {
                            MyApplication.getApp().setMyInfoChange(true);
                            Toast.makeText(SupplyAccountActivity.this, "充值成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SupplyAccountActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    private void supplyToWeiXin(JSONObject payData) throws JSONException {
        // The app id from the server registers the API before the request is sent, and the same id
        // goes into the request.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(payData.getString("appid"));
        PayReq req = new PayReq();
        req.appId = payData.getString("appid");
        req.partnerId = payData.getString("partnerid");
        req.prepayId = payData.getString("prepayid");
        req.nonceStr = payData.getString("noncestr");
        req.timeStamp = payData.getString("timestamp");
        // A fixed package value; every other request field comes from the server's data.
        req.packageValue = "Sign=WXPay";
        req.sign = payData.getString("sign");
        // A false return means the request did not reach WeChat, and only then does this class
        // show a failure; the pay result itself is not handled here.
        if (!wxApi.sendReq(req)) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
