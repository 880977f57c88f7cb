/*
 * Lists Order rows, mapping the numeric status to a label and to which of the cancel, pay and
 * confirm buttons appear, and mapping type "1" to "3" to a label and icon. Each button gets an
 * InnerOnclickListener holding that row's position and Order. Cancel and confirm first ask through
 * an AlertDialog, then POST to the server through the app's Volley request queue while a
 * full-screen loading PopupWindow covers root. When the reply has code 0 the row is removed from
 * the data list and the adapter refreshed; confirm also opens CommentActivity with the order. Pay
 * makes no request: it opens ConfirmPaymentActivity with the prices and stores the order as the
 * app's current order.
 */
package fighting.wonderful.golderrand.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.activity.CommentActivity;
import fighting.wonderful.golderrand.activity.ConfirmPaymentActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter<Order> {
	/**
	 * Anchor view that the loading popup is shown over.
	 */
	View root;
	/**
	 * A single loading popup per adapter, shared by every row's listener.
	 */
	private PopupWindow popupLoad;
	/**
	 * Only this constructor sets root and creates popupLoad, which cancleOrder and toConfirm show.
	 */
	public OrderAdapter(Context context, List<Order>  data,View root) {
		super(context, data);
		this.root=root;
		initLoadingPopup();
	}

	public OrderAdapter(Context context, List<Order>  data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order order=getData().get(position);
		ViewHolder holder = null;
		// The ViewHolder keeps all thirteen child views so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.adapter_lv_order, null);
			holder=new ViewHolder();
			holder.rlPayOrCancle=(LinearLayout) convertView.findViewById(R.id.rlPayOrCancle);
			holder.ivType=(ImageView) convertView.findViewById(R.id.ivType);
			holder.tvType=(TextView) convertView.findViewById(R.id.tvType);
			holder.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
			holder.tvStatus=(TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
			holder.tvStartAdress=(TextView) convertView.findViewById(R.id.tvStartAdress);
			holder.tvStartAdressDetial=(TextView) convertView.findViewById(R.id.tvStartAdressDetial);
			holder.tvEndAdress=(TextView) convertView.findViewById(R.id.tvEndAdress);
			holder.tvEndAdressDetial=(TextView) convertView.findViewById(R.id.tvEndAdressDetial);
			holder.btCacale=(Button) convertView.findViewById(R.id.btCancle);
			holder.btToPay=(Button) convertView.findViewById(R.id.btToPay);
			holder.btConfirm=(Button) convertView.findViewById(R.id.btConfirm);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		int status=Integer.parseInt(order.getStatus());
		// Branches that hide rlPayOrCancle leave the three buttons as they were, which does not
		// matter because their container is gone; branches that show it set every button
		// explicitly.
		if(3==status){
			//已经取消
			holder.rlPayOrCancle.setVisibility(View.GONE);
			holder.tvStatus.setText("已取消");
		}else if(5==status){
			//待付款
			holder.rlPayOrCancle.setVisibility(View.VISIBLE);
			holder.tvStatus.setText("待付款");
			holder.btCacale.setVisibility(View.VISIBLE);
			holder.btToPay.setVisibility(View.VISIBLE);
			holder.btConfirm.setVisibility(View.GONE);
		}else if(4==status){
			//成功完成订单
			holder.rlPayOrCancle.setVisibility(View.GONE);
			holder.tvStatus.setText("已完成");
		}else if(6==status){
			//待确认
			holder.rlPayOrCancle.setVisibility(View.VISIBLE);
			holder.tvStatus.setText("待确认");
			holder.btCacale.setVisibility(View.GONE);
			holder.btToPay.setVisibility(View.GONE);
			holder.btConfirm.setVisibility(View.VISIBLE);
		}else if(7==status){
			//订单申请超时退款
			holder.rlPayOrCancle.setVisibility(View.GONE);
			holder.tvStatus.setText("已申请超时退款");
		}else if(8==status){
			//订单退款
			holder.rlPayOrCancle.setVisibility(View.GONE);
			holder.tvStatus.setText("已退款");
		}else{
			// Any status not matched above, such as 1, lands here: shown as in progress, with only
			// the cancel button visible.
			holder.rlPayOrCancle.setVisibility(View.VISIBLE);
			holder.btCacale.setVisibility(View.VISIBLE);
			holder.btToPay.setVisibility(View.GONE);
			holder.btConfirm.setVisibility(View.GONE);
			holder.tvStatus.setText("进行中");
		}
		// A type other than "1", "2" or "3" sets neither tvType nor ivType.
		if("1".equals(order.getType())){
			holder.tvType.setText("买东西");
			holder.ivType.setImageResource(R.drawable.icon_buy_no_color);
		}else if("2".equals(order.getType())){
			holder.tvType.setText("送东西");
			holder.ivType.setImageResource(R.drawable.icon_deliver_no_color);
		}else if("3".equals(order.getType())){
			holder.tvType.setText("取东西");
			holder.ivType.setImageResource(R.drawable.icon_take_no_color);
		}
		holder.tvContent.setText(order.getContent());
		Date date=new Date();
		// purchasing_date is in seconds, so it is multiplied by 1000 to get the milliseconds Date
		// expects.
		date.setTime(Long.parseLong(order.getPurchasing_date())*1000);
		// The pattern shows only month, day, hour and minute, with no year.
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm");
		holder.tvTime.setText(sdf.format(date));
		holder.tvStartAdress.setText(order.getOrigin_address());
		holder.tvStartAdressDetial.setText(order.getOrigin_address_detail());
		holder.tvEndAdress.setText(order.getEndpoint_address());
		holder.tvEndAdressDetial.setText(order.getEndpoint_address_detail());
		// New listeners are attached on every bind so a recycled button acts on this row's
		// position and order, not on those of the row it last showed.
		holder.btToPay.setOnClickListener(new InnerOnclickListener(InnerOnclickListener.BUTTON_TYPE_TOPAY, position,order));
		holder.btCacale.setOnClickListener(new InnerOnclickListener(InnerOnclickListener.BUTTON_TYPE_CANCLE, position,order));
		holder.btConfirm.setOnClickListener(new InnerOnclickListener(InnerOnclickListener.BUTTON_TYPE_CONFIRM, position,order));
		return convertView;
	}
	/**
	 * 初始化加载dialog
	 */
	View contentView;
	private void initLoadingPopup() {
		// The popup is sized to the width and height stored on the application object so it covers
		// the screen.
		contentView=getLayoutInflater().inflate(R.layout.pop_loading, null);
		popupLoad = new PopupWindow(contentView,MyApplication.getApp().getmWidth(),MyApplication.getApp().getmHeight());
	}
	private void showLoadingPop(){
		// Made focusable before showing so it takes input focus while the request runs.
		popupLoad.setFocusable(true);
		popupLoad.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
	private void dismissLoadingPop(){
		popupLoad.dismiss();
	}
	class ViewHolder{
		private LinearLayout rlPayOrCancle;
		private ImageView ivType;
		private TextView tvType;
		private TextView tvContent;
		private TextView tvStatus;
		private TextView tvTime;
		private TextView tvStartAdress;
		private TextView tvStartAdressDetial;
		private TextView tvEndAdress;
		private TextView tvEndAdressDetial;
		private Button btCacale;
		private Button btConfirm;
		private Button btToPay;
	}
	/**
	 * Carries the button kind, row position and order captured at bind time; onClick branches on
	 * the kind, and the private request methods read position and order from here.
	 */
	class InnerOnclickListener implements View.OnClickListener {
		public static final int BUTTON_TYPE_CANCLE=1;
		public static final int BUTTON_TYPE_TOPAY=2;
		public static final int BUTTON_TYPE_CONFIRM=3;
		int buttonType;
		int position;
		Order order;
		public InnerOnclickListener(int buttonType, int position,Order order) {
			this.buttonType=buttonType;
			this.position=position;
			this.order=order;
		}
		@Override
		public void onClick(View v) {
			switch (buttonType) {
			case BUTTON_TYPE_CANCLE:
				int status=Integer.parseInt(order.getStatus());
				// Status 5 or 1 may be cancelled straight after confirmation; any other status has
				// to pass the three-minute check against receiving_time below.
				if(status==5||status==1){
					new AlertDialog.Builder(getContext())
					.setMessage("是否取消该订单？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancleOrder();
						}
					})
					.setNegativeButton("取消", null)
					.create().show();
					
				}else{
					long cTime=System.currentTimeMillis();
					long rTime=Long.parseLong(order.getReceiving_time())*1000;
					// receiving_time is in seconds, and 3*60*1000 is 180,000 ms; if 200,000 ms
					// have passed since it, only an information dialog appears and no request is
					// sent, while at exactly 180,000 ms cancelling is still offered.
					if((cTime-rTime)>3*60*1000){
						new AlertDialog.Builder(getContext())
						.setMessage("订单接单时间超过3分钟，已无法取消该订单，如有疑问请联系客服！")
						.setPositiveButton("确定", null)
						.create().show();
					}else{
						new AlertDialog.Builder(getContext())
						.setMessage("是否取消该订单？")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancleOrder();
							}
						})
						.setNegativeButton("取消", null)
						.create().show();
					}

				}
				break;
			case BUTTON_TYPE_TOPAY:
				toPay();
				break;
			case BUTTON_TYPE_CONFIRM:
				new AlertDialog.Builder(getContext())
				.setMessage("是否确认完成该订单？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toConfirm();
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
				break;
			default:
				break;
			}
		}
		private void cancleOrder(){
			String url=UrlFactory.getOrderCancle();
			// The popup is shown before the request is queued; both the response listener and the
			// error listener dismiss it on each of their paths.
			showLoadingPop();
			StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					CommonUtils.logi("取消订单:","取消订单的回执："+response);
						try {
							JSONObject obj=new JSONObject(response);
							// Only code 0 counts as success; any other code just dismisses the
							// popup with no message, and a reply that is not valid JSON falls into
							// the catch and shows the network-failure toast.
							if(obj.getInt("code")==0){
								dismissLoadingPop();
								Toast.makeText(getContext(), "取消订单成功!", Toast.LENGTH_SHORT).show();
								// Removes by the position captured when the row was bound.
								getData().remove(position);
								notifyDataSetChanged();
							}else{
								dismissLoadingPop();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissLoadingPop();
							Toast.makeText(getContext(), "取消订单失败，请检查网络！", Toast.LENGTH_SHORT).show();;
						}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoadingPop();
					Toast.makeText(getContext(), "取消订单失败，请检查网络！", Toast.LENGTH_SHORT).show();;
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", MyApplication.getApp().getToken());
					params.put("id", order.getId());
					return params;
				}
			};
			MyApplication.getApp().getRequestQueue().add(request);
		}
		private void toConfirm(){
			String url=UrlFactory.getOrderFinish();
			showLoadingPop();
			StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					CommonUtils.logi("点击LV中确认支付按钮：","点击LV中确认支付按钮："+response);
					// Unlike cancleOrder, the popup is dismissed before parsing, so a non-zero
					// code leaves the row in place and shows nothing.
					dismissLoadingPop();
					try {
						JSONObject obj=new JSONObject(response);
						if(obj.getInt("code")==0){
							//此次更新前端数据
							getData().remove(position);
							notifyDataSetChanged();
							//进入评价页面
							Intent intent =new Intent(getContext(),CommentActivity.class);
							// putExtra accepts the Order only as a Serializable or Parcelable, so
							// Order has to be one of these.
							intent.putExtra("order", order);
							getContext().startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getContext(), "当前网络连接慢，请检查网络！J", Toast.LENGTH_SHORT).show();;
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoadingPop();
					Toast.makeText(getContext(), "当前网络连接慢，请检查网络！V", Toast.LENGTH_SHORT).show();;
					CommonUtils.logi("Volley错误：", "Volley错误："+error.getMessage());
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley calls getParams when it builds the POST body; this request sends
					// token, order id and the current user's id as customer_id.
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", MyApplication.getApp().getToken());
					CommonUtils.logi("看看传的参数：", "订单id："+order.getId()+"用户ID"+MyApplication.getApp().getCurrentUser().getId());
					params.put("id", order.getId());
					params.put("customer_id", MyApplication.getApp().getCurrentUser().getId()+"");
					return params;
				}
				
			};
			MyApplication.getApp().getRequestQueue().add(request);
		}
		private void toPay(){
			Intent intent=new Intent(getContext(),ConfirmPaymentActivity.class);
			// Both prices are parsed as doubles and passed through CommonUtils.get2PointNumber
			// before being put into the intent.
			intent.putExtra("price", CommonUtils.get2PointNumber(Double.parseDouble(order.getOriginal_price())));
			intent.putExtra("actual_pay", CommonUtils.get2PointNumber(Double.parseDouble(order.getActual_price())));
			getContext().startActivity(intent);
			// startActivity only schedules the launch, so the current order is set before the
			// payment screen's own code runs.
			MyApplication.getApp().setCurrentOrder(order);
		}
	}
}
