/*
 * Renders each CategoryType as one text cell, switching background drawable and text color on its
 * checked flag so selected categories stand apart from the rest.
 */
package fighting.wonderful.golderrand.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.entity.CategoryType;

import java.util.List;

public class CategoryTypeAdapter extends BaseAdapter<CategoryType> {

	public CategoryTypeAdapter(Context context, List<CategoryType>  data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryType categoryType=getData().get(position);
		// There is no holder here, so every call looks up tvCategoryName again, on both fresh and
		// recycled views.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.adapter_gv_category, null);
		}
		TextView tvCategoryName=(TextView) convertView.findViewById(R.id.tvCategoryName);
		// Both branches set background and color because a recycled view still carries the
		// previous row's styling.
		if(categoryType.isChecked()){
			tvCategoryName.setBackgroundResource(R.drawable.bg_category_select);
			tvCategoryName.setTextColor(Color.WHITE);
		}else{
			tvCategoryName.setBackgroundResource(R.drawable.bg_category_not_select);
			tvCategoryName.setTextColor(Color.parseColor("#333333"));
		}
		tvCategoryName.setText(categoryType.getName());
		return convertView;
	}

}
