/*
 * Shows Baidu map PoiInfo search results as two-line rows, the name above the address. The
 * constructor takes a raw List, so every element must be a PoiInfo for getView to assign it; a
 * ViewHolder kept in the view tag holds both text views when a view is recycled.
 */
package fighting.wonderful.golderrand.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import fighting.wonderful.golderrand.R;

import java.util.List;

public class PoiAdater extends BaseAdapter<PoiInfo> {

	public PoiAdater(Context context, List data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiInfo poiInfo=getData().get(position);
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.adapter_poi, null);
			holder = new ViewHolder();
			holder.tvSearchSemanticAdress=(TextView) convertView.findViewById(R.id.tvSearchSemanticAdress);
			holder.tvSearchDetialRoad=(TextView) convertView.findViewById(R.id.tvSearchDetialRoad);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every bind, so a recycled row never shows text left over from
		// another result.
		holder.tvSearchSemanticAdress.setText(poiInfo.name);
		holder.tvSearchDetialRoad.setText(poiInfo.address);
		return convertView;
	}
	class ViewHolder{
		TextView tvSearchDetialRoad;
		TextView tvSearchSemanticAdress;
	}
}
