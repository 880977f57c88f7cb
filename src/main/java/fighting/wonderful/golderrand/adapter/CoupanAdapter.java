/*
 * Binds each Coupan into a row showing its amount, minimum-spend condition and validity, and gives
 * the row one of three looks: used, expired or still usable. Status "0" marks a long-term coupon
 * with no end date; any other status reads exceed_date as epoch seconds. A ViewHolder kept in the
 * view's tag holds the five child views, so recycled rows skip the findViewById lookups.
 */
package fighting.wonderful.golderrand.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.entity.Coupan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CoupanAdapter extends BaseAdapter<Coupan> {

	public CoupanAdapter(Context context, List<Coupan> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Coupan coupan=getData().get(position);
		// The holder is created together with a freshly inflated view and is otherwise read back
		// from the tag set on that same view.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.adapter_coupan, null);
			holder=new ViewHolder();
			holder.tvCoupanTimeOut=(TextView) convertView.findViewById(R.id.tvTimeOut);
			holder.tvCoupanMoney=(TextView) convertView.findViewById(R.id.tvCoupanMoney);
			holder.tvCoupanDetialContidion=(TextView) convertView.findViewById(R.id.tvCoupanDetialCondition);
			holder.tvStatus=(TextView)convertView.findViewById(R.id.tvStatus);
			holder.ivUsedOrTimeout=(ImageView) convertView.findViewById(R.id.ivUsedOrTimeout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		if("0".equals(coupan.getStatus())){
			holder.tvCoupanTimeOut.setText("长期有效");
		}else{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			// exceed_date holds seconds and Date wants milliseconds, so it is multiplied by 1000;
			// for example "1500" becomes 1,500,000 ms before formatting as year-month-day.
			String timeout=sdf.format(new Date(Long.parseLong(coupan.getExceed_date())*1000));
			holder.tvCoupanTimeOut.setText("有效期至： "+timeout);
		}
		holder.tvCoupanMoney.setText("¥"+coupan.getMoney());
		holder.tvCoupanDetialContidion.setText("满"+coupan.getCondition()+"元可使用");
		// The used check runs before the expiry check, so a coupon whose been_use is "0" shows the
		// used icon even if its date has also passed.
		if("0".equals(coupan.getBeen_use())){
			//已经使用
			holder.tvCoupanMoney.setTextColor(Color.parseColor("#B2B0B1"));
			holder.tvStatus.setVisibility(View.INVISIBLE);
			holder.tvCoupanTimeOut.setTextColor(Color.parseColor("#888888"));
			holder.tvCoupanDetialContidion.setTextColor(Color.parseColor("#888888"));
			holder.ivUsedOrTimeout.setImageResource(R.drawable.icon_coupan_used);
			holder.ivUsedOrTimeout.setVisibility(View.VISIBLE);
		}else{
			//未使用优惠券
			Long timeout="0".equals(coupan.getStatus())?Long.MAX_VALUE:Long.parseLong(coupan.getExceed_date())*1000;
			// Counts as expired only when now is strictly past exceed_date; at exactly that
			// millisecond it is still active. A long-term coupan (status "0") never expires.
			if(System.currentTimeMillis()-timeout>0){
				//已经过期
				holder.tvCoupanMoney.setTextColor(Color.parseColor("#B2B0B1"));
				// Every branch sets the visibility of both tvStatus and ivUsedOrTimeout, because a
				// recycled row may arrive showing either one from its previous coupon.
				holder.tvStatus.setVisibility(View.INVISIBLE);
				holder.tvCoupanTimeOut.setTextColor(Color.parseColor("#888888"));
				holder.tvCoupanDetialContidion.setTextColor(Color.parseColor("#888888"));
				holder.ivUsedOrTimeout.setImageResource(R.drawable.icon_coupan_timeout);
				holder.ivUsedOrTimeout.setVisibility(View.VISIBLE);
			}else{
				//未过期
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.tvCoupanMoney.setTextColor(Color.parseColor("#FA9D24"));
				holder.tvStatus.setTextColor(Color.parseColor("#FA9D24"));
				holder.tvCoupanDetialContidion.setTextColor(Color.parseColor("#FA9D24"));
				holder.tvCoupanTimeOut.setTextColor(Color.parseColor("#8C8A8B"));
				holder.ivUsedOrTimeout.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	/**
	 * Caches the row's child views; it lives in the view tag and is reused as long as the view is
	 * recycled.
	 */
	class ViewHolder{
		TextView tvCoupanMoney;
		TextView tvCoupanDetialContidion;
		TextView tvCoupanTimeOut;
		TextView tvStatus;
		ImageView ivUsedOrTimeout;
	}

}
