/*
 * Runs the payment screen for the current order. setPay fills the amounts from the Intent extras,
 * and the radio group picks one of three methods in payType. Tapping pay then takes one of three
 * paths. Alipay and WeChat first POST to the server for signed payment parameters and hand them to
 * the vendor SDK. The balance path asks for confirmation and POSTs a deduction directly. After a
 * successful Alipay result, the handler polls the order's pay_status once a second and opens
 * PaySuccessActivity as soon as the server reports it paid.
 */
package fighting.wonderful.golderrand.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.entity.PayResult;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPaymentActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG="ConfirmPaymentActivity";

	private ImageButton ibBack;
	private RadioGroup rgPayMode;
	private TextView tvOrderPay;
	private TextView tvActualPay;
	private Button btPay;
	private TextView tvDiscountInfo;
	private RadioButton rbAccount;
	private RadioButton rbWeiXin;
	private RadioButton rbZhiFuBao;
	/**
	 * Set only in setPay from the actual_pay extra. The balance check compares against it, and the
	 * Alipay and WeChat requests send it as total_fee.
	 */
	private double payMoney;//付款金额

	/**
	 * What values the handler switches on: an Alipay result map, or a scheduled re-poll of the
	 * order status.
	 */
	private static final int PAY_ZHIFUBAO = 1;
	private static final int MY_SERVER_RESULT = 2;
	Gson gson = new Gson();
	/**
	 * 1 means Alipay, 2 means WeChat and 3 means account balance. It starts at 3 so that a pay tap
	 * before any radio change takes the balance path.
	 */
	private int payType=3;
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_payment);
		setViews();
		setViewListeners();
		// Must run after setViews, because it writes into the text views found there.
		setPay();
	}

	/**
	 * 初始化所有的控件
	 */
	private void setViews() {
		rgPayMode = (RadioGroup) findViewById(R.id.rgPayMode);
		rbAccount = (RadioButton) findViewById(R.id.rbAccount);
		rbWeiXin = (RadioButton) findViewById(R.id.rbWeiXin);
		rbZhiFuBao = (RadioButton) findViewById(R.id.rbZhiFuBao);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		tvOrderPay = (TextView) findViewById(R.id.tvOrderPay);
		tvActualPay = (TextView) findViewById(R.id.tvActualPay);
		btPay = (Button) findViewById(R.id.btPay);
		tvDiscountInfo = (TextView) findViewById(R.id.tvDiscountInfo);
	}

	/**
	 * 为所有的空间设置监听
	 */
	private void setViewListeners() {
		ibBack.setOnClickListener(this);
		btPay.setOnClickListener(this);
		rgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids not listed leave payType unchanged.
				switch (checkedId){
					case R.id.rbAccount:
						payType=3;
						break;
					case R.id.rbWeiXin:
						payType=2;
						break;
					case R.id.rbZhiFuBao:
						payType=1;
						break;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack://返回
				finish();
				break;

			case R.id.btPay://开始支付
				if (payType == 1) {
					getZhiFuBaoPayParams();
				} else if (payType == 2) {
					getWeiXinPayParams();
				}else if (payType==3){
					// The confirmation dialog only appears when the user's balance covers
					// payMoney. For example, a balance of 5.0 against 8.0 shows the
					// insufficient-balance toast and sends nothing.
					if (MyApplication.getApp().getCurrentUser().getMoney()>=payMoney){
						new AlertDialog.Builder(this).setMessage("即将要使用余额支付，是否继续？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								cutAccount();
							}
						}).setNegativeButton("取消",null).create().show();
					}else {
						Toast.makeText(this, "余额不足！", Toast.LENGTH_SHORT).show();
					}
				}

				break;
		}
	}

	// *****************************支付宝*******************************
	/**
	 * 获取支付宝支付的参数
	 */
	public void getZhiFuBaoPayParams() {
		// Step one of Alipay: the server returns the signed order string. The SDK call in
		// supplyToZhiFuBao only starts when the response's code is 0.
		String url = UrlFactory.getZhiFuBaoPayUrl();
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtils.logi( "支付宝支付:","支付宝支付所需的参数的回执：" + response );
				try {
					JSONObject obj = new JSONObject( response );
					if (obj.getInt( "code" ) == 0) {
						String data = obj.getString( "data" );
						supplyToZhiFuBao( data );
					}
				} catch (JSONException e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText( ConfirmPaymentActivity.this, "当前网络不佳，请检查网络！", Toast.LENGTH_SHORT ).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put( "token", MyApplication.getApp().getToken() );
				params.put( "type", "1" );
				// String concatenation of a double, so 12.5 is sent as "12.5" and 1 as "1.0".
				params.put( "total_fee", payMoney + "" );
				params.put( "out_trade_no", MyApplication.getApp().getCurrentOrder().getOrder_number() );
				return params;
			}
		};
		MyApplication.getApp().getRequestQueue().add( request );
	}


	//********************************微信******************************************
	/**
	 * 获取微信支付所需要的参数
	 */
	public void getWeiXinPayParams() {
		String url = UrlFactory.getWeiXinPayUrl();
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtils.logi( "微信支付所需的参数:","微信支付所需的参数的回执：" + response );
				try {
					JSONObject obj = new JSONObject( response );
					if (obj.getInt( "code" ) == 0) {
						JSONObject data = obj.getJSONObject( "data" );
						supplyToWeiXin( data );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText( ConfirmPaymentActivity.this, "当前网络状态不佳，请检查网络！", Toast.LENGTH_SHORT ).show();
				CommonUtils.logi( "微信支付所需的参数","错误信息：" + volleyError.getMessage() );
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put( "token", MyApplication.getApp().getToken() );
				params.put( "type", "1" );
				params.put( "total_fee", payMoney + "");
				params.put( "out_trade_no", MyApplication.getApp().getCurrentOrder().getOrder_number());
				return params;
			}
		};
		MyApplication.getApp().getRequestQueue().add( request );
	}

	/**
	 * 调起微信支付
	 */
	private void supplyToWeiXin(final JSONObject payData) {
		// The PayReq fields are filled one-to-one from the server's data object, and the SDK is
		// registered with the returned appid before sendReq. No result is handled in this class
		// for this path.
		new Thread() {
			@Override
			public void run() {
				try {
					String appid=payData.getString( "appid" );
					IWXAPI wxApi = WXAPIFactory.createWXAPI(ConfirmPaymentActivity.this, null);
					wxApi.registerApp(appid );
					PayReq req = new PayReq();
					req.appId = payData.getString( "appid" );
					req.partnerId = payData.getString( "partnerid" );
					req.prepayId = payData.getString( "prepayid" );
					req.nonceStr = payData.getString( "noncestr" );
					req.timeStamp = payData.getString( "timestamp" );
					// Fixed package value, not taken from the server response.
					req.packageValue = "Sign=WXPay";
					req.sign = payData.getString( "sign" );
					wxApi.sendReq( req );
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}


	//*************************************支付宝******************************************

	/**
	 * 调起支付宝支付
	 */
	private void supplyToZhiFuBao(final String data) {
		// payV2 blocks until the Alipay flow ends, so it runs on a worker thread. Its result map
		// reaches the main thread through handler as a PAY_ZHIFUBAO message.
		new Thread() {
			@Override
			public void run() {
				final String orderinfo = data;
				PayTask alipy = new PayTask( ConfirmPaymentActivity.this );
				Map<String, String> result = alipy.payV2( orderinfo, true );
				Message msg = Message.obtain();
				msg.what = PAY_ZHIFUBAO;
				msg.obj = result;
				handler.sendMessage( msg );
			}
		}.start();
	}

	/**
	 * 扣款
	 */
	private void cutAccount() {
		// Disabled for the duration of the request, so repeated taps cannot send a second
		// deduction. Both the success and error listeners turn it back on.
		btPay.setEnabled(false);
		String url = UrlFactory.getCutAccountUrl();
		StringRequest request = new StringRequest( Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				btPay.setEnabled(true);
				CommonUtils.logi("扣款:","扣款的回执："+response);
				try {
					JSONObject obj = new JSONObject( response );
					if (obj.getInt( "code" ) == 0) {
						// Flags in the application object that the user's info changed, since the
						// balance was just reduced.
						MyApplication.getApp().setMyInfoChange(true);
						startActivity(new Intent(ConfirmPaymentActivity.this,PaySuccessActivity.class));
						finish();
					} else {
						Toast.makeText( ConfirmPaymentActivity.this, "付款失败," + obj.getString( "message" ), Toast.LENGTH_SHORT ).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				btPay.setEnabled(true);
				Toast.makeText( ConfirmPaymentActivity.this, "支付失败，请检查网络！", Toast.LENGTH_SHORT ).show();
				CommonUtils.logi( "框架中：", "框架中框架中" + volleyError.getMessage() );
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put( "token", MyApplication.getApp().getToken() );
				params.put("customer_id",""+MyApplication.getApp().getCurrentUser().getId() );
				// The server is sent the order's actual_price here rather than payMoney, which was
				// used for the balance check.
				params.put( "money", MyApplication.getApp().getCurrentOrder().getActual_price() );
				params.put( "order_id",  MyApplication.getApp().getCurrentOrder().getId());
				params.put("pay_status","1");
				return params;
			}
		};
		MyApplication.getApp().getRequestQueue().add( request );
	}


	/**
	 * 更改支付状态
	 */
	private void changePayStatus() {
		String url = UrlFactory.getChangePayStatusUrl();
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtils.logi( "修改支付状态","修改支付状态的回执："+response );
				try {
					JSONObject obj=new JSONObject(response);
					if (obj.getInt( "code" )==0){
						startActivity( new Intent( ConfirmPaymentActivity.this, PaySuccessActivity.class ) );
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put( "token", MyApplication.getApp().getToken() );
				params.put("pay_status","1");
				params.put( "id", MyApplication.getApp().getCurrentOrder().getId() );
				params.put("pay_type",payType+"");
				return params;
			}
		};
		MyApplication.getApp().getRequestQueue().add( request );
	}

	/**
	 * 设置支付所需的信息
	 */
	private void setPay() {
		Intent intent = getIntent();
		// Both extras default to 0 when absent, which shows "0.0元" and falls to the later
		// branches.
		Double totalPrice = intent.getDoubleExtra( "price", 0 );
		Double actualPay = intent.getDoubleExtra( "actual_pay",0 );
		tvOrderPay.setText( totalPrice + "元" );
		payMoney=actualPay;
		tvActualPay.setText( actualPay + "元" );
		// Chooses the discount label. With actualPay 1 and totalPrice 30, it shows the first-order
		// offer. Otherwise, a non-zero difference from get2PointNumber is shown as a coupon
		// reduction: 20 minus 15 gives 5.0.
		if (actualPay==1&&totalPrice<=50){
			tvDiscountInfo.setText( "优惠：首单1元" );
		} else if (CommonUtils.get2PointNumber( totalPrice - actualPay )!=0) {
			tvDiscountInfo.setText( "优惠：优惠券减免"+CommonUtils.get2PointNumber(totalPrice-actualPay)+"元" );
		}else  {
			tvDiscountInfo.setText("无优惠");
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can show toasts and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PAY_ZHIFUBAO://支付宝支付的情况
					PayResult payResult = new PayResult( (Map<String, String>) msg.obj );
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// Only "9000" moves on to confirming with the server. "8000" shows a pending
					// toast, and any other status shows a failure toast, with no polling in either
					// case.
					if (TextUtils.equals( resultStatus, "9000" )) {

						getOrderMessage();
					} else if (TextUtils.equals( resultStatus, "8000" )) {
						Toast.makeText( ConfirmPaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT ).show();
					} else {// 支付宝失败情况
						Toast.makeText( ConfirmPaymentActivity.this, "支付失败", Toast.LENGTH_SHORT ).show();
					}
					break;
				case MY_SERVER_RESULT:
					// A re-poll scheduled by getOrderMessage one second earlier.
					getOrderMessage();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 获取当前时刻订单的信息
	 */
	private void getOrderMessage() {
		String url=UrlFactory.getCurrentOrderMessage();
		StringRequest request=new StringRequest( Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtils.logi( "获取当前时刻订单的信息:","获取当前时刻订单的信息回执:"+response );
				try {
					JSONObject obj=new JSONObject( response );
					int code=obj.getInt( "code" );
					if (code==0){
						JSONObject data=obj.getJSONObject( "data" );
						Order order=gson.fromJson( data.toString(), Order.class);
						// Any pay_status of 1 or more counts as paid. A lower value schedules
						// another check in 1000 ms, so polling repeats until the order is paid. A
						// non-zero code or a network error ends the loop without retrying.
						if (Integer.parseInt( order.getPay_status() )>=1){
							Toast.makeText( ConfirmPaymentActivity.this, "跑腿费用支付成功！", Toast.LENGTH_SHORT ).show();
							startActivity( new Intent( ConfirmPaymentActivity.this, PaySuccessActivity.class ) );
							finish();
						}else {
							handler.sendEmptyMessageDelayed(MY_SERVER_RESULT,1000);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				CommonUtils.logi( "支付后","支付后："+volleyError.getMessage() );
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params=new HashMap<String, String>();
				params.put( "token",MyApplication.getApp().getToken() );
				params.put( "id",MyApplication.getApp().getCurrentOrder().getId() );
				return params;
			}
		};
		MyApplication.getApp().getRequestQueue().add( request );
	}

}
