/*
 * Shows one errand order's details, lets the customer pay the goods price, and lets them ask for a
 * timeout refund. The Order passed in the launching intent seeds the order field; getOrderMessage
 * refetches it by id, and setViewContent redraws the screen from it, choosing labels, visible rows
 * and the pay button from type, status, pay_status and commodities_price. Depending on the order,
 * setViewContent also starts setOtherInfo, which loads the person named by attendant_id, and
 * getOverTime, which drives the countdown. The pay button opens a popup whose radio choice starts
 * one of three routes: the Alipay SDK, the WeChat open SDK, or a balance deduction through
 * cutAccount. Volley callbacks run on the main thread; the SDK calls run on worker threads, and
 * Alipay results come back through handler, which also runs a one-second poll until the server
 * reports pay_status "2".
 */
package fighting.wonderful.golderrand.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.entity.Other;
import fighting.wonderful.golderrand.entity.PayResult;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.ui.RatingBar;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Registered in setViewListeners as the click listener for five views; onClick dispatches on the
 * clicked view's id.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every field marked with ViewInject is filled by x.view().inject in onCreate, so these views
     * are null until that call has run.
     */
    @ViewInject(R.id.ivCallOther)
    private ImageView ivCallOther;

    @ViewInject(R.id.tvOrderStatus)
    private TextView tvOrderStatus;
    @ViewInject(R.id.tvOrderType)
    private TextView tvOrderType;

    @ViewInject(R.id.rlOrderTime)
    private RelativeLayout rlOrderTime;

    @ViewInject(R.id.rlOrderNumber)
    private RelativeLayout rlOrderNumber;

    @ViewInject(R.id.tvActualCost)
    private TextView tvActualCost;
    @ViewInject(R.id.tvOrderContent)
    private TextView tvOrderContent;
    @ViewInject(R.id.tvCoupan)
    private TextView tvCoupan;
    @ViewInject(R.id.tvReturnMoney)
    private TextView tvReturnMoney;
    @ViewInject(R.id.tvTime)
    private TextView tvTime;
    @ViewInject(R.id.tvPhone)
    private TextView tvPhone;
    @ViewInject(R.id.tvPhone2)
    private TextView tvPhone2;
    @ViewInject(R.id.tvOrderId)
    private TextView tvOrderId;
    @ViewInject(R.id.tvOrderTime)
    private TextView tvOrderTime;
    @ViewInject(R.id.ivOtherHeader)
    private ImageView ivOtherHeader;
    @ViewInject(R.id.tvOtherName)
    private TextView tvOtherName;
    @ViewInject(R.id.tvOrderNumber)
    private TextView tvOrderNumber;
    @ViewInject(R.id.tvStartAddress)
    private TextView tvStartAddress;
    @ViewInject(R.id.tvEndAddress)
    private TextView tvEndAddress;
    @ViewInject(R.id.swipeRefreshlayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.ivRat)
    private RatingBar ivRat;

    @ViewInject(R.id.rlDownOrUp)
    private RelativeLayout rlDownOrUp;

    @ViewInject(R.id.ivUpOrDown)
    private ImageView ivUpOrDown;

    @ViewInject(R.id.tvCountTime)
    private TextView tvCountTime;

    @ViewInject(R.id.btOperate)
    private Button btOperate;

    @ViewInject(R.id.tvStar)
    private TextView tvStar;

    /**
     * Section shown only for statuses 2, 4 and 6, the same statuses for which setViewContent calls
     * setOtherInfo to fill it.
     */
    @ViewInject(R.id.rl2)
    private RelativeLayout rl2;

    @ViewInject(R.id.rlPhone2)
    private RelativeLayout rlPhone2;

    @ViewInject(R.id.rlOnePhone)
    private RelativeLayout rlOnePhone;
    /**
     * Goods price row, made visible only for type "1" orders whose commodities_price is not "-1".
     */
    @ViewInject(R.id.rlGoodsPrice)
    private RelativeLayout rlGoodPrice;
    @ViewInject(R.id.tvGoodPrice)
    private TextView tvGoodPrice;

    /**
     * Row that holds the countdown and the refund link. setViewContent shows it for status 6, and
     * for status 2 when the type is "2" and shoujian_time is set; otherwise it is hidden.
     */
    @ViewInject(R.id.rlCutTime)
    private RelativeLayout rlCutTime;
    /**
     * Caption of the phone row. It keeps its layout text for type "1", becomes 发货电话 for type "2",
     * and becomes 取货电话 for every other type.
     */
    @ViewInject(R.id.textView)
    private TextView textView;

    @ViewInject(R.id.ibBack)
    private ImageButton ibBack;


    /**
     * Holds the launching intent after onCreate; intoDial later reuses this field for the dial
     * intent.
     */
    private Intent intent;
    /**
     * True while the order-number and order-time rows are collapsed. It starts true, and each
     * click on rlDownOrUp flips it.
     */
    private boolean isDown = true;
    /**
     * Current snapshot of the order. It starts as the Order from the intent and is replaced on
     * each successful fetch that is not waiting on payment.
     */
    private Order order;
    /**
     * Captured once in onCreate from the intent's order. Only the WeChat route sends it, while the
     * Alipay route reads the current order's number instead.
     */
    private String orderNo;
    /**
     * Stays null until setOtherInfo succeeds; the call button checks for this and shows a toast
     * instead of dialing.
     */
    private Other other;
    /**
     * At most one timer is kept: getOverTime cancels the previous one before starting another, and
     * onDestroy cancels the last.
     */
    private CountDownTimer countDownTimer;
    private PopupWindow popupPayWay;
    /**
     * Set to 1, 2 or 3 by the radio choice in confirmPay; it starts at 3.
     */
    private int payType = 3;
    /**
     * Goods price to pay, set by setViewContent only for status 2 orders with pay_status "1". It
     * is sent as total_fee and compared against the user's balance.
     */
    private double payMoney;

    /**
     * Message codes for handler: PAY_ZHIFUBAO carries the Alipay result map, and MY_SERVER_RESULT
     * triggers another payment-status check.
     */
    private static final int PAY_ZHIFUBAO = 1;
    private static final int MY_SERVER_RESULT = 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread. This lets worker threads hand results back so that views are
     * touched only on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_ZHIFUBAO:
                    // msg.obj is the Map returned by PayTask.payV2 in supplyToZhiFuBao.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" starts the server-side check, getOrderMessage(true),
                    // which then polls until pay_status is "2". Status "8000" shows a
                    // pending-confirmation toast, and any other status shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getOrderMessage(true);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(OrderDetailsActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    // The popup exists at this point because the Alipay route can only be started
                    // from the popup that confirmPay creates.
                    popupPayWay.dismiss();
                    break;
                case MY_SERVER_RESULT:
                    getOrderMessage(true);
                    break;
            }
        }
    };
    /**
     * sdf1 is used for durations over an hour and sdf2 for shorter ones. setFormatTime sets both
     * to GMT before formatting.
     */
    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdf2 = new SimpleDateFormat("mm:ss");
    Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Injection has to run after setContentView, because it looks the annotated ids up in the
        // inflated layout.
        x.view().inject(this);
        intent = getIntent();
        // The caller must put a Serializable Order under the "order" key; order.getOrder_number()
        // below would throw if it were missing.
        order = (Order) intent.getSerializableExtra("order");
        // The first fetch is queued before orderNo is read. That is harmless because the response
        // is delivered later on this same main thread.
        getOrderMessage(false);
        orderNo = order.getOrder_number();
        CommonUtils.logi("订单详情接收到的订单：", "订单详情接收到的订单：");
        setViewListeners();
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#C01F17"));
        // Pull-to-refresh triggers a plain reload with no payment check; getOrderMessage itself
        // turns the spinner on and off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrderMessage(false);
            }
        });
    }

    /**
     * 获取倒计时
     */
    private void getOverTime() {
        // Asks the server for the order's deadline and runs a visible countdown to it; when the
        // deadline has passed, or once it passes, the refund link replaces the countdown.
        String url = UrlFactory.getOverTime();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonUtils.logi("倒计时:", "倒计时的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        // over_time is in seconds, so it is multiplied by 1000 to compare it with
                        // currentTimeMillis. For example, if over_time * 1000 is 90,000 ms past
                        // now, the timer runs for 90 s and the first tick shows 01:30.
                        long overtime = Long.parseLong(obj.getJSONObject("data").getString("over_time"));
                        long now = System.currentTimeMillis();
                        Long overtimes = overtime * 1000;
                        Long time = overtimes - now;
                        // A deadline that has already passed skips the timer and shows the refund
                        // link at once.
                        if (time > 0) {
                            // Cancelling before replacing the timer keeps repeated refreshes from
                            // leaving two timers writing to tvCountTime.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(time, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    tvCountTime.setVisibility(View.VISIBLE);
                                    setFormatTime(millisUntilFinished);
                                }

                                @Override
                                public void onFinish() {
                                    tvCountTime.setVisibility(View.GONE);
                                    tvReturnMoney.setVisibility(View.VISIBLE);
                                }
                            };
                            countDownTimer.start();
                        } else {
                            tvCountTime.setVisibility(View.GONE);
                            tvReturnMoney.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonUtils.logi("倒计时：", "倒计时出错Volley：" + volleyError.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so order.getId() reads
                // whatever order the field holds at send time.
                params.put("token", MyApplication.getApp().getToken());
                params.put("order_id", order.getId());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }


    /**
     * 设置格式化时间
     */
    private void setFormatTime(long time) {
        SimpleDateFormat sdf = null;
        // Durations over 3,600,000 ms use HH:mm:ss. For example, 5,400,000 ms prints 01:30:00, and
        // 90,000 ms takes the mm:ss branch and prints 01:30.
        if (time > 1000 * 60 * 60) {
            sdf = sdf1;
        } else {
            sdf = sdf2;
        }
        // Formatting the duration as a Date from the epoch in GMT makes the clock fields equal the
        // elapsed hours, minutes and seconds, whatever the device's zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        tvCountTime.setText(sdf.format(new Date(time)));
    }

    /**
     * 获取订单信息
     */
    private void getOrderMessage(final boolean isCheckPay) {
        String url = UrlFactory.getCurrentOrderMessage();
        // The spinner is turned off by both the success and the error callback, but a response
        // whose code is not 0 leaves the view unchanged.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                swipeRefreshLayout.setRefreshing(false);
                CommonUtils.logi("获取当前时刻订单的信息:", "获取当前时刻订单的信息回执:" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        // This local shadows the field. The field is assigned only at the end,
                        // after the payment check passes.
                        Order order = gson.fromJson(data.toString(), Order.class);
                        if (isCheckPay) {
                            if (!"2".equals(order.getPay_status())) {
                                // Returning here skips both the success toast and setViewContent,
                                // so the screen keeps its old state while polling. onDestroy
                                // removes the queued message, which stops the loop.
                                handler.sendEmptyMessageDelayed(MY_SERVER_RESULT, 1000);
                                return;
                            } else {
                                Toast.makeText(OrderDetailsActivity.this, "商品费用支付成功！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        OrderDetailsActivity.this.order = order;
                        setViewContent();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("id", order.getId());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * Treats null, the empty string and "0" as an unset time; setViewContent uses it on
     * shoujian_time.
     */
    private boolean isNull(String time){
        return time == null || "".equals(time) || "0".equals(time);
    }

    /**
     * 设置视图内容
     */
    private void setViewContent() {
        // Maps type and status onto labels and visibility, then fills the text fields. Status 2
        // with a goods price also sets payMoney, and some statuses start the attendant fetch and
        // the countdown.
        Log.e("当前订单：", "当前订单：" + order.toString());
        String typeName;
        String type = order.getType();
        if ("1".equals(type)) {
            typeName = "买东西";
            rlPhone2.setVisibility(View.GONE);
            // A commodities_price of "-1" is what the code treats as no goods price, so the price
            // row stays hidden.
            if (!"-1".equals(order.getCommodities_price())) {
                rlGoodPrice.setVisibility(View.VISIBLE);
                tvGoodPrice.setText(CommonUtils.get2PointNumber(Double.parseDouble(order.getCommodities_price())) + "元");
            }

        } else if ("2".equals(type)) {
            typeName = "送东西";
            textView.setText("发货电话");
        } else {
            typeName = "取东西";
            textView.setText("取货电话");
        }
        // Status must be a numeric string, or parseInt throws. A value outside 1 to 8 matches no
        // case, so statusText stays empty and rl2 keeps its current visibility.
        int status = Integer.parseInt(order.getStatus());
        String statusText = "";
        switch (status) {
            case 1:
                statusText = "待接单";
                rl2.setVisibility(View.GONE);
                break;
            case 2:
                statusText = "已接单";
                rl2.setVisibility(View.VISIBLE);
                // For a status 2 order with a goods price, pay_status "1" shows an enabled pay
                // button, and pay_status "2" shows it disabled with 商品价格已支付. With any other
                // pay_status the button stays as it was.
                if (!"-1".equals(order.getCommodities_price()) && "1".equals(order.getPay_status())) {
                    btOperate.setVisibility(View.VISIBLE);
                    payMoney = Double.parseDouble(order.getCommodities_price());
                }
                if (!"-1".equals(order.getCommodities_price()) && "2".equals(order.getPay_status())) {
                    btOperate.setVisibility(View.VISIBLE);
                    btOperate.setEnabled(false);
                    btOperate.setText("商品价格已支付");
                }
                setOtherInfo();
                break;
            case 3:
                statusText = "已取消";
                rl2.setVisibility(View.GONE);
                break;
            case 4:
                statusText = "已完成";
                rl2.setVisibility(View.VISIBLE);
                setOtherInfo();
                break;
            case 5:
                statusText = "待付款";
                rl2.setVisibility(View.GONE);
                break;
            case 6:
                statusText = "待确认";
                rl2.setVisibility(View.VISIBLE);
                setOtherInfo();
                break;
            case 7:
                statusText = "已申请超时退款";
                rl2.setVisibility(View.GONE);
                break;
            case 8:
                statusText = "已退款";
                rl2.setVisibility(View.GONE);
                break;
        }
        tvOrderStatus.setText(statusText);
        tvOrderType.setText(typeName + "(" + order.getCategory_type() + ")");
        // Both prices go through get2PointNumber before they are compared, so the difference is
        // taken on the rounded values.
        tvActualCost.setText(CommonUtils.get2PointNumber(Double.parseDouble(order.getActual_price())) + "元");
        tvOrderContent.setText(order.getContent());
        double actualPay = CommonUtils.get2PointNumber(Double.parseDouble(order.getActual_price()));
        double totalPrice = CommonUtils.get2PointNumber(Double.parseDouble(order.getOriginal_price()));
        // The 首单1元 text is chosen only when the amount paid is exactly 1 and the original price is
        // at most 50; for example, 1 against 30 matches, while 1 against 60 falls through.
        // Otherwise a nonzero rounded difference is shown as a reduction, for example 20 original
        // and 15 actual gives 减免 5 元, and a zero difference shows 无优惠.
        if (actualPay == 1 && totalPrice <= 50) {
            tvCoupan.setText("首单1元");
        } else if (CommonUtils.get2PointNumber(totalPrice - actualPay) != 0) {
            tvCoupan.setText("减免" + CommonUtils.get2PointNumber(totalPrice - actualPay) + "元");
        } else {
            tvCoupan.setText("无优惠");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // purchasing_date and addtime are epoch seconds, so they are multiplied by 1000 to make
        // Date milliseconds.
        tvTime.setText(sdf.format(new Date(Long.parseLong(order.getPurchasing_date()) * 1000)));
        tvPhone.setText(order.getContact_number());
        tvPhone2.setText(order.getEndpoint_telphone());
        // Only the first comma in origin_address is removed before the detail text is appended.
        String start = order.getOrigin_address().replaceFirst(",", "");
        tvStartAddress.setText(start + order.getOrigin_address_detail());
        tvEndAddress.setText(order.getEndpoint_address() + order.getEndpoint_address_detail());
        tvOrderId.setText(order.getOrder_number());
        SimpleDateFormat addTimeFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        tvOrderTime.setText(addTimeFormat.format(new Date(Long.parseLong(order.getAddtime()) * 1000)));
        // Posting getOverTime through a view's queue runs it after the current main-thread work
        // finishes, not inline during the redraw.
        if (status == 2 && "2".equals(order.getType()) && !isNull(order.getShoujian_time())) {
            rlCutTime.setVisibility(View.VISIBLE);
            tvCountTime.setVisibility(View.VISIBLE);
            ibBack.post(new Runnable() {
                @Override
                public void run() {
                    getOverTime();
                }
            });
        } else if (status == 6) {
            rlCutTime.setVisibility(View.VISIBLE);
            tvCountTime.setVisibility(View.GONE);
            tvReturnMoney.setVisibility(View.VISIBLE);

        } else {
            rlCutTime.setVisibility(View.GONE);
        }
    }

    /**
     * 获取小哥信息
     */

    private void setOtherInfo() {
        // Loads the attendant named by order.attendant_id and fills the header image, name, order
        // count and rating. A network error, a nonzero code or any missing key leaves these views
        // and the other field unchanged.
        String url = UrlFactory.getOtherInfo();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonUtils.logi("获取小哥信息：", "获取小哥信息的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        // getString throws JSONException if any of these keys is absent; the catch
                        // below then skips every view update.
                        Other other = new Other(data.getString("id"),
                                data.getString("telphone"),
                                data.getString("cardnum"),
                                data.getString("idnum"),
                                data.getString("regdate"),
                                data.getString("status"),
                                data.getString("checkres"),
                                data.getString("current_coordinate"),
                                data.getString("works"),
                                data.getString("money"),
                                data.getString("avatar"),
                                data.getString("nickname"),
                                data.getString("gender"),
                                data.getString("token"),
                                data.getString("birthdate"),
                                data.getString("star_level"),
                                data.getString("orders_count"));
                        OrderDetailsActivity.this.other = other;
                        setHeader(other.getAvatar(), ivOtherHeader);
                        tvOtherName.setText(other.getNickname());
                        tvOrderNumber.setText(other.getOrders_count() + "单");
                        // The star text appends ".0分" to the raw star_level, so "4" shows 4.0分;
                        // the rating bar gets the same value parsed as a float.
                        tvStar.setText(other.getStar_level() + ".0分");
                        ivRat.setStar(Float.parseFloat(other.getStar_level()));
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
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                CommonUtils.logi("服务人员ID", "服务人员ID"+"服务人员ID"+order.getAttendant_id().trim());
                // attendant_id is trimmed, so surrounding whitespace from the server is not sent
                // back.
                params.put("attendant_id", order.getAttendant_id().trim());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * 设置头像
     */
    private void setHeader(String url, final ImageView image) {
        // Volley decodes the avatar to fit within 100x100 using RGB_565, which takes 2 bytes per
        // pixel; if loading fails, the default header drawable is shown instead.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                CommonUtils.logi("设置头像：", "设置头像：设置头像：");
                image.setImageBitmap(bitmap);
            }
        }, 100, 100, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                image.setImageResource(R.drawable.default_header);
            }
        });
        MyApplication.getApp().getRequestQueue().add(imageRequest);

    }

    /**
     * 设置监听器
     */
    private void setViewListeners() {
        ibBack.setOnClickListener(this);
        ivCallOther.setOnClickListener(this);
        btOperate.setOnClickListener(this);
        rlDownOrUp.setOnClickListener(this);
        tvReturnMoney.setOnClickListener(this);
    }

    /**
     * 跳转拨号界面
     */
    private void intoDial(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.ivCallOther:
                if (other == null) {
                    Toast.makeText(this, "当前网络连接慢，获取小哥信息失败！", Toast.LENGTH_SHORT).show();
                } else {
                    intoDial(other.getTelphone());
                }
                break;
            case R.id.tvReturnMoney:
                supplyReturnMoney();
                break;
            case R.id.rlDownOrUp:
                // The two branches show or hide the same two rows and swap the arrow icon, and
                // both flip isDown.
                if (isDown) {
                    rlOrderNumber.setVisibility(View.VISIBLE);
                    rlOrderTime.setVisibility(View.VISIBLE);
                    ivUpOrDown.setImageResource(R.drawable.icon_up);
                    isDown = isDown ? false : true;
                } else {
                    rlOrderNumber.setVisibility(View.GONE);
                    rlOrderTime.setVisibility(View.GONE);
                    ivUpOrDown.setImageResource(R.drawable.icon_down);
                    isDown = isDown ? false : true;
                }
                break;
            case R.id.btOperate:
                confirmPay();
                break;
        }
    }


    /**
     * 申请超时退款
     */
    private void supplyReturnMoney() {
        // Asks the server for a timeout refund on this order. A nonzero code shows the server
        // message. With code 0, a data.status of "2" shows the server message, and any other
        // status opens a dialog that leads to ContactUsActivity.
        String url = UrlFactory.getSupplyReturnMoneyUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonUtils.logi("申请超时退款:", "申请超时退款的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        if ("2".equals(obj.getJSONObject("data").getString("status"))){
                            Toast.makeText(OrderDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();

                        } else {
                            new AlertDialog.Builder(OrderDetailsActivity.this).setTitle("提示").setMessage("跑腿小哥已完成订单，请联系客服申请退款！").setNegativeButton("取消", null)
                                    .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(OrderDetailsActivity.this, ContactUsActivity.class));
                                        }
                                    }).create().show();
                        }
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonUtils.logi("申请超时退款：", "申请超时退款出错Volley：" + volleyError.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("order_id", order.getId());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * 确认支付
     */
    private void confirmPay() {
        // Each call builds a new popup and stores it in popupPayWay, so the handler and cutAccount
        // dismiss the most recent one.
        View contentView = getLayoutInflater().inflate(R.layout.pop_select_pay_way, null);
        // The popup takes the width and height held by the application object and is shown at the
        // bottom of the screen.
        popupPayWay = new PopupWindow(contentView, MyApplication.getApp().getmWidth(), MyApplication.getApp().getmHeight());
        popupPayWay.setBackgroundDrawable(new ColorDrawable());
        popupPayWay.setOutsideTouchable(true);
        popupPayWay.showAtLocation(getLayoutInflater().inflate(R.layout.activity_order_details, null), Gravity.BOTTOM, 0, 0);
        RadioGroup rgPayMode = (RadioGroup) contentView.findViewById(R.id.rgPayMode);
        RelativeLayout rlPayWay = (RelativeLayout) contentView.findViewById(R.id.rlPayWay);
        LinearLayout llContent = (LinearLayout) contentView.findViewById(R.id.llContent);
        // llContent consumes every touch it gets by returning true, while any touch that reaches
        // rlPayWay dismisses the popup.
        llContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rlPayWay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupPayWay.dismiss();
                return true;
            }
        });
        rgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a radio button starts payment at once, with no separate confirm step,
                // except that the balance route first asks in a dialog.
                switch (checkedId) {
                    case R.id.rbZhiFuBao:
                        payType = 1;
                        getZhiFuBaoPayParams();
                        break;
                    case R.id.rbWeiXin:
                        payType = 2;
                        getWeiXinPayParams();
                        break;
                    case R.id.rbAccount:
                        payType = 3;
                        // The balance route goes ahead only when the stored user money is at least
                        // payMoney; for example, a balance of 10 against 12.5 shows 余额不足 and sends
                        // nothing.
                        if (MyApplication.getApp().getCurrentUser().getMoney() >= payMoney) {
                            new AlertDialog.Builder(OrderDetailsActivity.this).setMessage("您将要使用余额支付，是否继续？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            cutAccount();
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                        } else {
                            Toast.makeText(OrderDetailsActivity.this, "余额不足！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 获取支付宝支付所需要的参数
     */
    public void getZhiFuBaoPayParams() {
        // Gets a server-prepared order string and hands it to supplyToZhiFuBao. A nonzero code or
        // unparsable JSON ends the flow silently, and only a network error shows a toast.
        String url = UrlFactory.getZhiFuBaoPayUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonUtils.logi("支付宝支付:", "支付宝支付所需的参数的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        String data = obj.getString("data");
                        supplyToZhiFuBao(data);
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OrderDetailsActivity.this, "当前网络不佳，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("type", "2");
                // payMoney + "" is Java's double text, so 12 is sent as 12.0 and 12.5 as 12.5.
                params.put("total_fee", payMoney + "");
                params.put("out_trade_no", "" + order.getOrder_number());
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * 获取微信支付所需参数
     */
    public void getWeiXinPayParams() {
        // Same request shape as the Alipay route, but it sends orderNo and passes the data object
        // on to supplyToWeiXin.
        String url = UrlFactory.getWeiXinPayUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonUtils.logi("微信支付所需的参数:", "微信支付所需的参数的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        supplyToWeiXin(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OrderDetailsActivity.this, "当前网络状态不佳，请检查网络！", Toast.LENGTH_SHORT).show();
                CommonUtils.logi("微信支付所需的参数", "错误信息：" + volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("type", "2");
                params.put("total_fee", payMoney + "");
                params.put("out_trade_no", "" + orderNo);
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * 支付到微信支付
     */
    private void supplyToWeiXin(final JSONObject param) {
        // Builds the PayReq on a worker thread from the server fields, registering the appid
        // first. The payment outcome is not reported back to this activity anywhere in this code.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appid = param.getString("appid");
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(OrderDetailsActivity.this, null);
                    wxApi.registerApp(appid);
                    PayReq req = new PayReq();
                    req.appId = param.getString("appid");
                    req.partnerId = param.getString("partnerid");
                    req.prepayId = param.getString("prepayid");
                    req.nonceStr = param.getString("noncestr");
                    req.timeStamp = param.getString("timestamp");
                    // packageValue is the fixed literal Sign=WXPay rather than a field from the
                    // server response.
                    req.packageValue = "Sign=WXPay";
                    req.sign = param.getString("sign");
                    wxApi.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 支付到支付宝
     */
    private void supplyToZhiFuBao(final String data) {
        // payV2 is run on a worker thread because the call waits for the payment to end, and its
        // result map is sent to handler to be read on the main thread.
        new Thread() {
            @Override
            public void run() {
                String orderInfo = data;   // 订单信息
                PayTask alipy = new PayTask(OrderDetailsActivity.this);   //构造PayTask 对象
                Map<String, String> result = alipy.payV2(orderInfo, true);//调用支付接口
                Message msg = Message.obtain();
                msg.what = PAY_ZHIFUBAO;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * 扣款
     */
    private void cutAccount() {
        // Deducts the goods price from the user's balance. On code 0 it sets the application's
        // info-changed flag and disables the pay button; the popup is dismissed on both success
        // and network error.
        String url = UrlFactory.getCutAccountUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                popupPayWay.dismiss();
                CommonUtils.logi("扣款:", "扣款的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        MyApplication.getApp().setMyInfoChange(true);
                        Toast.makeText(OrderDetailsActivity.this, "确认支付完成！", Toast.LENGTH_SHORT).show();
                        btOperate.setEnabled(false);
                        btOperate.setText("商品价格已支付");
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, "付款失败," + obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                popupPayWay.dismiss();
                Toast.makeText(OrderDetailsActivity.this, "支付失败，请检查网络！", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", "" + MyApplication.getApp().getCurrentUser().getId());
                // The amount sent is the order's commodities_price string itself, not the
                // formatted payMoney.
                params.put("money", order.getCommodities_price());
                params.put("order_id", order.getId());
                params.put("pay_status", "2");
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A null token removes every pending message, which ends the MY_SERVER_RESULT poll and
        // drops any undelivered Alipay result.
        handler.removeCallbacksAndMessages(null);
    }
}
