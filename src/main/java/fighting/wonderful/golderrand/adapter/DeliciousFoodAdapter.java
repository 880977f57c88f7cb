package fighting.wonderful.golderrand.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Food;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Food rows: title, date (epoch seconds) and the cover loaded from "http://" + cover_pic.
 */
public class DeliciousFoodAdapter extends BaseAdapter<Food> {

	public DeliciousFoodAdapter(Context context, List<Food> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Food food = getData().get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.adapter_delicious_food, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(food.getTitle());
		holder.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(food.getTime()) * 1000)));
		final ImageView iv = holder.ivCover;
		final String url = "http://" + food.getCover_pic();
		iv.setTag(url);
		iv.setImageDrawable(null);
		// A recycled row may have moved on to another food before the image arrives.
		MyApplication.getApp().getRequestQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				if (url.equals(iv.getTag())) {
					iv.setImageBitmap(response);
				}
			}
		}, 200, 200, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (url.equals(iv.getTag())) {
					iv.setImageResource(R.drawable.icon_load_fail);
				}
			}
		}));
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, tvTime;
		ImageView ivCover;
	}
}
