package fighting.wonderful.golderrand.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import fighting.wonderful.golderrand.activity.OrderDetailsActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;

public abstract class BaseFragment extends Fragment {
    Intent intent;

   /**
    * Opens OrderDetailsActivity with the order under the "order" extra; Order must be Parcelable
    * or Serializable to compile.
    */
   public void itemClick(AbsListView listView, Context context, Order order) {
       intent = new Intent(context,OrderDetailsActivity.class);
       intent.putExtra("order",order);
       startActivity(intent);
    }

    /**
     * The order lists tag their requests with their fragment; replies to a fragment that is gone
     * are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getApp().getRequestQueue().cancelAll(this);
    }
}
