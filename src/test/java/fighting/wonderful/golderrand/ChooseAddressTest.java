package fighting.wonderful.golderrand;

import static org.junit.Assert.*;
import static fighting.wonderful.golderrand.PlaceOrderTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import fighting.wonderful.golderrand.activity.ChoseAdressActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChooseAddressTest extends AppTestBase {

    static LatLng centre(Activity a) {
        return ((MapView) a.findViewById(R.id.mapView)).getMap().getMapStatus().target;
    }

    /** Choosing an address from the order screen: opens at the device, searches with "load more", picks, OK returns it; reopening starts there. */
    @Test
    public void choosesAnAddressBySearchAndReturnsIt() {
        Activity buy = openType(1);
        buy.findViewById(R.id.tvReceiveAdress).performClick();
        Intent in = nextStarted(buy);
        Activity c = launch(ChoseAdressActivity.class, in);
        waitFor(() -> text(c, R.id.tvSemanticAdress).length() > 0);
        assertEquals("收货地址|(杭州市)|武林广场|武林广场|下城区武林广场1号", String.join("|", text(c, R.id.tvActivityName),
                text(c, R.id.tvCurrentCity), text(c, R.id.tvCurrentPoiName), text(c, R.id.tvSemanticAdress), text(c, R.id.tvAdress)));
        assertEquals(LATITUDE, centre(c).latitude, 1e-9);
        c.findViewById(R.id.ivToSearch).performClick();
        type(c, R.id.etInputAdresss, "酒店");
        ListView list = c.findViewById(R.id.lvSearch);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        assertEquals(-1, position(list, "建国北路宾馆酒店"));
        list.performItemClick(null, 10, 0);
        waitFor(() -> list.getAdapter().getCount() == 13);
        list.performItemClick(null, position(list, "建国北路宾馆酒店"), 0);
        assertFalse(c.findViewById(R.id.llSearch).isShown());
        assertEquals(30.2771, centre(c).latitude, 1e-9);
        waitFor(() -> "建国北路宾馆酒店".equals(text(c, R.id.tvCurrentPoiName)));
        assertEquals("下城区建国北路210号", text(c, R.id.tvAdress));
        type(c, R.id.etDetialAdress, "2号门");
        c.findViewById(R.id.btOk).performClick();
        assertTrue(c.isFinishing());
        Intent r = shadowOf(c).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("建国北路宾馆酒店,下城区建国北路210号|2号门", r.getStringExtra("semantic_adress") + "|" + r.getStringExtra("adress_detial"));
        assertEquals(120.1798, r.getDoubleExtra("adress_longitude", 0), 1e-9);
        shadowOf(buy).receiveResult(in, Activity.RESULT_OK, r);
        assertEquals("建国北路宾馆酒店", text(buy, R.id.tvReceiveAdress));

        buy.findViewById(R.id.ibReceiceAdress).performClick();
        Activity again = launch(ChoseAdressActivity.class, nextStarted(buy));
        waitFor(() -> text(again, R.id.tvSemanticAdress).length() > 0);
        assertEquals(30.2771, centre(again).latitude, 1e-9);
        assertEquals("建国北路宾馆酒店|2号门", text(again, R.id.tvCurrentPoiName) + "|" + text(again, R.id.etDetialAdress));
        again.onBackPressed();
        assertEquals("建国北路宾馆酒店,下城区建国北路210号", shadowOf(again).getResultIntent().getStringExtra("semantic_adress"));
    }

    @Test
    public void searchKeepsToTheCityAndBackClosesItFirst() {
        setDevicePosition(31.2304, 121.4737);
        Activity c = launch(ChoseAdressActivity.class, new Intent());
        waitFor(() -> text(c, R.id.tvSemanticAdress).length() > 0);
        assertEquals("选择地址|(上海市)|人民广场", text(c, R.id.tvActivityName) + "|" + text(c, R.id.tvCurrentCity) + "|" + text(c, R.id.tvCurrentPoiName));
        c.findViewById(R.id.ivToSearch).performClick();
        EditText input = c.findViewById(R.id.etInputAdresss);
        input.setText("酒");
        input.append("店");
        ListView list = c.findViewById(R.id.lvSearch);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(0, position(list, "外滩商务酒店"));
        ShadowToast.reset();
        list.performItemClick(null, 1, 0);
        waitFor(() -> "未找到结果!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
        input.setText("西湖");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getFooterViewsCount());
        c.onBackPressed();
        assertFalse(c.isFinishing());
        assertFalse(c.findViewById(R.id.llSearch).isShown());
        assertEquals("", input.getText().toString());
        c.findViewById(R.id.ivToSearch).performClick();
        input.setText("南京路");
        waitFor(() -> position(list, "南京路大厦") == 0);
        list.performItemClick(null, 0, 0);
        waitFor(() -> "南京路大厦".equals(text(c, R.id.tvSemanticAdress)));
        c.findViewById(R.id.ibLocation).performClick();
        waitFor(() -> "人民广场".equals(text(c, R.id.tvSemanticAdress)));
        assertEquals(121.4737, centre(c).longitude, 1e-9);
    }
}
