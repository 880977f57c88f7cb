/*
 * Generic base for list adapters that keeps the context, the data list and an inflater built from
 * that context, and answers count, item and id from the list, so subclasses only supply getView.
 */
package fighting.wonderful.golderrand.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	private Context context;
	private List<T> data;
	private LayoutInflater layoutInflater;

	public BaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public List<T> getData() {
		return data;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows; getItem has no such null
		// check.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not stay stable when the data changes.
		return position;
	}
}
