/*
 * Builds and submits an errand order whose kind comes from the "type" intent extra, relabelling
 * and hiding one set of shared views for each kind. onCreate binds the views, then fetches the
 * minimum fare and the goods categories over Volley. The address picker and the contact picker
 * report back through onActivityResult. Each address label change goes through afterTextChanged,
 * which posts both coordinates to the price service once both labels are filled and differ, and
 * stores the returned price, coupon and distance fields. submitOrder validates the form, sends
 * those stored fields with the form text, and on success hands the order to the payment screen.
 */
package fighting.wonderful.golderrand.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.adapter.CategoryTypeAdapter;
import fighting.wonderful.golderrand.app.GlobalConstant;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.CategoryType;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.entity.Price;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.service.MyService;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ****************************************************************************
 *
 * @描述: ${发布订购}
 * ****************************************************************************
 */

public class BuyActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Shared Gson instance that turns the order JSON returned by the add-order call into an Order.
     */
    Gson gson = new Gson();
    /**
     * Content of the loading overlay, inflated once in initpopup.
     */
    View contentView;
    /**
     * Loading overlay shown by showLoadingPop while a price request is pending; every branch of
     * the price response hides it again through dismissLoadingPop.
     */
    private PopupWindow popup;
    /**
     * Counts finished price requests, successful or failed; it is only written to the log.
     */
    private int requestCount = 0;
    //用户标志，用于区分不同的计价方式。1-- 跑腿购物服务 2-- 发货（寄快递）服务 3-- 取东西服务
    private int type;
    private static final String TAG = "BuyActivity";
    /**
     * True when the last price attempt failed or the two address labels were equal. validateFail
     * refuses to submit while it is set, and only a successful price response clears it.
     */
    private boolean isFail = false;
    /**
     * Set by the checkbox listener; while it is true, validateFail stops a type 1 order before any
     * other check.
     */
    private boolean isBuyAdressNotSure = false;  //地址是否指定

    private ImageButton ibNeedKnow;
    private TextView tvTitle;
    private GridView gvCategory;
    private ImageButton ibBack;
    private Button btToPay;
    private LinearLayout llBuy;
    private TextView tvBuyAdress;
    private CheckBox cbBuyAdress;
    private ImageButton ibBuyAdress;
    private LinearLayout llStartAddress;
    private TextView tvStartAddress;
    private TextView tvStartAdressName;  //送货地址（发货地址）
    private ImageButton ibStartAdress;
    private TextView tvReceiveAdress;
    private ImageButton ibReceiveAdress;
    private TextView tvStartTelName;
    private EditText etPhoneNumber;
    private ImageView ivToCantact;
    private TextView tvName;
    private TextView tvEndTelName;
    private EditText etPhoneNumber2;
    private ImageView ivToCantact2;
    private TextView tvName2;
    private LinearLayout llTel2;
    private TextView tvTimeName;
    private TextView tvBuyTime;
    private ImageButton ibBuytime;
    private ImageView ivTypeContent;
    private TextView tvContentName;
    private EditText etBuyContent;
    private LinearLayout llPrice;
    private TextView tvTotalPrice;

    private CategoryTypeAdapter categoryTypeAdapter;
    private String currentCategoryName; //当前所选的物品分类
    private List<CategoryType> categories = new ArrayList<>();

    private String buySemanticAdress;  //购买地址（发货地址，取货地址）
    /**
     * Text after the last comma of the picker's semantic_adress extra; submitOrder appends it
     * again after buySemanticAdress.
     */
    private String buyAddress;
    private String buyDetialAdress;
    private String receiveSemanticAdress;  //收货地址
    private String receiveAddress;
    private double receiveAdressLatitude;
    private String receiveDetialAdress;

    /**
     * 0.0 means no start point has been picked yet; onClick hands coordinates back to the picker
     * only when latitude and longitude are both non-zero.
     */
    private double buyAdressLatitude = 0.0d;
    private double receiveAdressLongitude;
    private double buyAdressLongitude = 0.0d;
    /**
     * Put back into tvBuyAdress when the not-specified checkbox is cleared, so the user's last
     * pick reappears.
     */
    private String lastBuyAdress = ""; //上次的购买地址

    /**
     * Taken from original_price of the last successful price response; it is sent as
     * original_price on submit and as the price extra to the payment screen.
     */
    private double totalPrice;  //最终价格
    /**
     * Taken from actual_price of the last successful price response; it is sent as actual_price
     * and as the actual_pay extra.
     */
    private double actualPay;  //应付费用

    private ImageView iv;

    private String firstDistence;  //取货点与用户当前点之间的距离
    private String secondDistence;  //送货点与用户当前点之间的距离

    private String discountInfo;
    /**
     * Kept as the string the price response carries and sent unchanged as coupons_id.
     */
    private String couponsId;   //优惠券的ID

    private boolean isOrdering = false;  //标志正在下单，防止用户重复多次点击下单
    /**
     * Starts at the current time in initViewContent and is replaced when a time is confirmed in
     * the time popup. submitOrder sends it divided by 1000, so in whole seconds.
     */
    private long milliBuyTime;      //购买时间的毫秒值

    private String seletteTime = "立即前往";  //选择的购买时间，仅作用于显示
    /**
     * Title of the time popup, chosen per order type in initViewContent.
     */
    private String timePopName;
    /**
     * Screen size read at the end of onCreate and used to size the fare-rule and warning popups.
     */
    private int mWidth, mHeight;
    /**
     * Reused for each outgoing intent: the address pickers and the payment screen.
     */
    private Intent intent;
    /**
     * Null until getMinimumCostInfo succeeds; while it is null, showPriceCalculatePop shows a
     * network message instead of the fare rule.
     */
    private Price price;
    /**
     * Time-selection popup, built anew on every showSelectTimePop call.
     */
    private PopupWindow popupWindow;
    /**
     * Warning popup for the not-specified checkbox; it is created once and reused.
     */
    private PopupWindow popupSure;
    /**
     * Fare-rule popup; it is created once and gets a new content view on each show.
     */
    private PopupWindow priceCalculatePop;

    /**
     * The date label the hour picker was last filled for. It is empty until the day picker of the
     * open popup first settles.
     */
    private String lastDate = "";
    /**
     * Main-thread handler through which the picker scroll listeners post button enabling and
     * disabling.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views must be bound before listeners and content are set, and
        // initViewContent reads the type that getCategoryList then uses. Both network calls answer
        // later, so the screen first appears before the fare and categories arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        setViews();
        setViewListeners();
        initpopup();
        initViewContent();

        //获取物品分类数据
        getCategoryList(type);

        startService(new Intent(getApplicationContext(), MyService.class));

        // These are read after the popups are set up, but the popups that use them are only
        // created on user action, by which time they are set.
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Binds every widget field; all later methods assume these are non-null, so this must run
     * first.
     */
    private void setViews() {
        ibNeedKnow = (ImageButton) findViewById(R.id.ibNeedKnow);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gvCategory = (GridView) findViewById(R.id.gvCategory);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        btToPay = (Button) findViewById(R.id.btToPay);
        llBuy = (LinearLayout) findViewById(R.id.llBuy);
        tvBuyAdress = (TextView) findViewById(R.id.tvBuyAdress);
        cbBuyAdress = (CheckBox) findViewById(R.id.cbBuyAdress);
        ibBuyAdress = (ImageButton) findViewById(R.id.ibBuyAdress);
        llStartAddress = (LinearLayout) findViewById(R.id.llStartAddress);
        tvStartAdressName = (TextView) findViewById(R.id.tvStartAddressName);
        tvStartAddress = (TextView) findViewById(R.id.tvStartAddress);
        ibStartAdress = (ImageButton) findViewById(R.id.ibStartAdress);
        tvReceiveAdress = (TextView) findViewById(R.id.tvReceiveAdress);
        ibReceiveAdress = (ImageButton) findViewById(R.id.ibReceiceAdress);
        tvStartTelName = (TextView) findViewById(R.id.tvStartTelName);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        ivToCantact = (ImageView) findViewById(R.id.ivToCantact);
        tvName = (TextView) findViewById(R.id.tvName);
        tvEndTelName = (TextView) findViewById(R.id.tvEndTelName);
        etPhoneNumber2 = (EditText) findViewById(R.id.etPhoneNumber2);
        ivToCantact2 = (ImageView) findViewById(R.id.ivToCantact2);
        tvName2 = (TextView) findViewById(R.id.tvName2);
        llTel2 = (LinearLayout) findViewById(R.id.llTel2);
        tvTimeName = (TextView) findViewById(R.id.tvTimeName);
        tvBuyTime = (TextView) findViewById(R.id.tvBuyTime);
        ibBuytime = (ImageButton) findViewById(R.id.ibBuyTime);
        ivTypeContent = (ImageView) findViewById(R.id.ivTypeContent);
        tvContentName = (TextView) findViewById(R.id.tvContentName);
        etBuyContent = (EditText) findViewById(R.id.etBuyContent);
        llPrice = (LinearLayout) findViewById(R.id.llPrice);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        iv = (ImageView) findViewById(R.id.iv);
    }

    /**
     * Builds the loading overlay once. It is sized from the screen size the application object
     * reports, because mWidth and mHeight are not yet set at this point.
     */
    private void initpopup() {
        contentView = getLayoutInflater().inflate(R.layout.pop_loading, null);
        popup = new PopupWindow(contentView, MyApplication.getApp().getmWidth(), MyApplication.getApp().getmHeight());
    }


    /**
     * Reads the order type, defaulting to 1 when the extra is absent, and applies that type's
     * layout. A type outside 1 to 3 keeps the layout file's defaults and leaves timePopName null.
     */
    private void initViewContent() {
        milliBuyTime = System.currentTimeMillis();
        type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                timePopName = "选择购买时间";
                showBuyLayout();
                break;
            case 2:
                timePopName = "选择发货时间";
                showDeliverLayout();
                break;
            case 3:
                timePopName = "选择取货时间";
                showTakeLayout();
                break;
        }

        // Runs for every type, although only the type 1 layout shows the price row.
        getMinimumCostInfo();  //获取最低跑腿费用信息


    }

    /**
     * Fetches the fare rule, sending only the token. On code 0 it builds price from the data
     * object and shows the starting fare. Any other code leaves price null and changes nothing,
     * while a parse failure or a network error shows a slow-network toast.
     */
    private void getMinimumCostInfo() {
        String url = UrlFactory.getMinimumCost();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonUtils.logi("最低跑腿费用信息:", "最低跑腿费用信息的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        price = new Price(data.getString("id"), data.getString("exceed"),
                                data.getString("starting_fare"), data.getString("starting_fare_kilometres"),
                                data.getString("price"));
                        //显示最低收费
                        tvTotalPrice.setText("最低" + price.getStarting_fare() + "元起！");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BuyActivity.this, "当前网络连接慢，请检查网络！", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(BuyActivity.this, "当前网络连接慢，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                return params;
            }
        };
        // Volley delivers responses on the main thread, so the listeners can touch views directly.
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * Type 1 shows the buy-address row and the price row, and hides the start-address row and the
     * second phone.
     */
    private void showBuyLayout() {
        llBuy.setVisibility(View.VISIBLE);
        llStartAddress.setVisibility(View.GONE);
        llTel2.setVisibility(View.GONE);
        llPrice.setVisibility(View.VISIBLE);
        tvBuyTime.setText("立即前往");
        // Prefills the first phone from the current user on the application object, so a current
        // user must be set.
        etPhoneNumber.setText(MyApplication.getApp().getCurrentUser().getTelphone());
    }

    /**
     * Type 2 relabels the shared start-address, phone, time and note views for sending goods; the
     * user's number goes into the sender phone.
     */
    private void showDeliverLayout() {
        llBuy.setVisibility(View.GONE);
        llStartAddress.setVisibility(View.VISIBLE);
        llTel2.setVisibility(View.VISIBLE);
        llPrice.setVisibility(View.GONE);
        tvTitle.setText("送东西");
        tvStartAdressName.setText("发货地址");
        tvStartAddress.setHint("请选择发货地址");
        tvStartTelName.setText("发货电话");
        tvEndTelName.setText("收货电话");
        tvTimeName.setText("发货时间");
        tvBuyTime.setText("立即前往");
        tvContentName.setText("留言备注");
        etBuyContent.setHint("请输入送货物品的详细信息");
        etPhoneNumber.setText(MyApplication.getApp().getCurrentUser().getTelphone());
    }

    /**
     * Type 3 relabels the shared views the same way as type 2, but the user's number goes into the
     * second, receiving phone field instead of the first.
     */
    private void showTakeLayout() {
        llBuy.setVisibility(View.GONE);
        llStartAddress.setVisibility(View.VISIBLE);
        llTel2.setVisibility(View.VISIBLE);
        llPrice.setVisibility(View.GONE);
        tvTitle.setText("取东西");
        tvStartAdressName.setText("取货地址");
        tvStartAddress.setHint("请选择取货地址");
        tvStartTelName.setText("取货电话");
        tvEndTelName.setText("收货电话");
        tvTimeName.setText("取货时间");
        tvBuyTime.setText("立即前往");
        tvContentName.setText("留言备注");
        etBuyContent.setHint("请输入取货物品的详细信息！");
        etPhoneNumber2.setText(MyApplication.getApp().getCurrentUser().getTelphone());
    }

    /**
     * Routes all clicks through onClick and all three address labels through afterTextChanged, so
     * a label set by onActivityResult or by the checkbox triggers a price check.
     */
    private void setViewListeners() {
        ibNeedKnow.setOnClickListener(this);
        tvTotalPrice.setOnClickListener(this);
        ivToCantact.setOnClickListener(this);
        ivToCantact2.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        btToPay.setOnClickListener(this);
        tvBuyTime.setOnClickListener(this);
        ibBuytime.setOnClickListener(this);
        ibBuyAdress.setOnClickListener(this);
        tvBuyAdress.setOnClickListener(this);
        ibReceiveAdress.setOnClickListener(this);
        tvReceiveAdress.setOnClickListener(this);
        tvBuyAdress.addTextChangedListener(this);
        tvReceiveAdress.addTextChangedListener(this);
        tvStartAddress.addTextChangedListener(this);
        tvStartAddress.setOnClickListener(this);
        ibStartAdress.setOnClickListener(this);

        //Gridview网格中事件的监听
        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Single choice: clear every entry, check the tapped one, redraw, and keep its
                // name for the category_type order field.
                for (CategoryType category : categories) {
                    category.setChecked(false);
                }
                categories.get(position).setChecked(true);
                categoryTypeAdapter.notifyDataSetChanged();

                currentCategoryName = categories.get(position).getName();
            }
        });


        cbBuyAdress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking replaces the buy label with a fixed notice, locks the address controls
                // and shows the warning popup; unchecking restores lastBuyAdress. Both setText
                // calls fire afterTextChanged, so a price request can follow either change.
                if (isChecked) {
                    tvBuyAdress.setText("不指定购买地址！");
                    tvBuyAdress.setEnabled(false);
                    ibBuyAdress.setEnabled(false);
                    showCheckedPopup();  //显示警告的Pop
                    isBuyAdressNotSure = true;
                } else {
                    tvBuyAdress.setText(lastBuyAdress);
                    tvBuyAdress.setEnabled(true);
                    ibBuyAdress.setEnabled(true);
                    isBuyAdressNotSure = false;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch acts only on RESULT_OK, so a cancelled picker leaves the fields as they
        // were.
        CommonUtils.logi("Activity 回来了", "Activity 回来了");
        //回调意味着数据回来了
        switch (requestCode) {
            // Contact pick for the first phone field; setPhone also fills the name label next to
            // it.
            case GlobalConstant.SELECTOR_CONTACT: //联系人
                if (resultCode == RESULT_OK) {
                    setPhone(etPhoneNumber, tvName, intent);
                }
                break;
            // For types 2 and 3 the start-address picker uses this same request code, so it fills
            // the same buy* fields and only the label written differs by type.
            case GlobalConstant.RETURN_BUY_ADRESS:  //购买地址
                if (resultCode == RESULT_OK) {
                    String str = intent.getStringExtra("semantic_adress");
                    // The picker returns semantic_adress as "<semantic part>,<address>", and it is
                    // split at the last comma: "A,B,C" gives buySemanticAdress "A,B" and
                    // buyAddress "C". submitOrder joins the two back with a comma. The extra must
                    // contain a comma, because lastIndexOf returns -1 otherwise and substring(0,
                    // -1) throws.
                    buySemanticAdress = str.substring(0, str.lastIndexOf(","));
                    buyAddress = str.substring(str.lastIndexOf(",") + 1);
                    // A missing coordinate extra gives 0.0, which onClick reads as no previous
                    // pick.
                    buyAdressLatitude = intent.getDoubleExtra("adress_latitude", 0.0);
                    buyAdressLongitude = intent.getDoubleExtra("adress_longitude", 0.0);
                    buyDetialAdress = intent.getStringExtra("adress_detial");
                    if (type == 1) {
                        tvBuyAdress.setText(buySemanticAdress);
                    } else {
                        tvStartAddress.setText(buySemanticAdress);
                    }
                    lastBuyAdress = buySemanticAdress;

                }
                break;
            case GlobalConstant.RETURN_RECEIVE_ADRESS:  //收货地址
                if (resultCode == RESULT_OK) {
                    String str = intent.getStringExtra("semantic_adress");
                    // Same comma split as the buy branch: the part before the last comma becomes
                    // the label, and the rest becomes receiveAddress.
                    receiveSemanticAdress = str.substring(0, str.lastIndexOf(","));
                    receiveAddress = str.substring(str.lastIndexOf(",") + 1);
                    receiveAdressLatitude = intent.getDoubleExtra("adress_latitude", 0.0);
                    receiveAdressLongitude = intent.getDoubleExtra("adress_longitude", 0.0);
                    receiveDetialAdress = intent.getStringExtra("adress_detial");
                    // Setting the label fires afterTextChanged, which starts the price request
                    // once both addresses are present.
                    tvReceiveAdress.setText(receiveSemanticAdress);
                }
                break;
            case GlobalConstant.SELECTOR_CONTACT2: //联系人2
                if (resultCode == RESULT_OK) {
                    setPhone(etPhoneNumber2, tvName2, intent);
                }
                break;

        }
    }

    //设置联系人的电话
    private void setPhone(EditText etPhoneNumber, TextView tvName, Intent intent) {
        // Reads the picked contact's row. An empty cursor is treated as missing contacts
        // permission and brings up a dialog that leads to the app's settings page.
        Uri contactData = intent.getData();
        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            // Spaces are stripped, so "123 456" becomes "123456"; a contact without a number
            // leaves the field empty.
            String num = getContactPhone(cursor).replaceAll(" ", "");
            etPhoneNumber.setText("" + num);
            tvName.setText("(" + name + ")");
        } else {
            //未开启通讯录权限申请
            new AlertDialog.Builder(this).setMessage("金牌跑腿需要开启读取联系人权限，请在权限管理中打开此权限！")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens this app's details page in system settings, where the
                            // permission can be granted.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
        // The cursor is closed on both paths.
        cursor.close();
    }

    /**
     * 得到用户的电话号码
     *
     * @param cursor
     * @return
     */
    private String getContactPhone(Cursor cursor) {
        // Returns "" when HAS_PHONE_NUMBER is 0. Otherwise it queries the phone table by contact
        // id and walks every row, each one overwriting result, so a contact with several numbers
        // gives the number in the last row.
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int hasPhoneNumber = cursor.getInt(phoneColumn);
        String result = "";
        if (hasPhoneNumber > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                    null, null);
            if (phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    result = phone.getString(index);
                }
            }
            if (!phone.isClosed()) {
                phone.close();
            }
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; each address label shares a case with its button, so either one
        // opens the same picker.
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.ibNeedKnow:
                switch (type) {
                    case 1:
                        // Each type opens its own bundled HTML page from the app assets; an
                        // unknown type opens nothing.
                        UserNeedKnowActivity.actionStart(this, "file:///android_asset/buy.html");
                        break;
                    case 2:
                        UserNeedKnowActivity.actionStart(this, "file:///android_asset/diver.html");
                        break;
                    case 3:
                        UserNeedKnowActivity.actionStart(this, "file:///android_asset/take.html");
                        break;
                }
                break;
            case R.id.tvBuyAdress:  //地址
            case R.id.ibBuyAdress:
            case R.id.tvStartAddress: //发货地址
            case R.id.ibStartAdress:
                intent = new Intent(this, ChoseAdressActivity.class);
                // which_adress tells the picker which address is being chosen: the type-specific
                // start label for the start-address views, otherwise the buy label.
                if (v.getId() == R.id.tvStartAddress || v.getId() == R.id.ibStartAdress) {
                    intent.putExtra("which_adress", tvStartAdressName.getText().toString());
                } else {
                    intent.putExtra("which_adress", "购买地址");
                }

                // Hands back the earlier pick, including its label and detail, so the picker can
                // open on it.
                if (buyAdressLatitude != 0.0 && buyAdressLongitude != 0.0) {
                    intent.putExtra("detial", buyDetialAdress);
                    intent.putExtra("latitude", buyAdressLatitude);
                    intent.putExtra("longitude", buyAdressLongitude);
                    intent.putExtra(GlobalConstant.SEMANTIC_ADRESS_, buySemanticAdress);
                    CommonUtils.logi("购买地址：", "购买地址：最低跑腿费用信息**" + buySemanticAdress);
                }

                startActivityForResult(intent, GlobalConstant.RETURN_BUY_ADRESS);
                break;
            case R.id.tvReceiveAdress:  //收货地址
            case R.id.ibReceiceAdress:
                // Same as the start picker, but for the receive point with its own request code
                // and fields.
                intent = new Intent(this, ChoseAdressActivity.class);
                intent.putExtra("which_adress", "收货地址");
                if (receiveAdressLatitude != 0.0 && receiveAdressLongitude != 0.0) {
                    intent.putExtra("detial", receiveDetialAdress);
                    intent.putExtra("latitude", receiveAdressLatitude);
                    intent.putExtra("longitude", receiveAdressLongitude);
                    intent.putExtra(GlobalConstant.SEMANTIC_ADRESS_, receiveSemanticAdress);
                    CommonUtils.logi("购买地址：", "购买地址：最低跑腿费用信息**" + receiveSemanticAdress);
                }
                startActivityForResult(intent, GlobalConstant.RETURN_RECEIVE_ADRESS);
                break;
            case R.id.ivToCantact: //通讯录
                int readContactsPPstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                //先判断有没有权限 ，没有就在这里进行权限的申请
                if (readContactsPPstatus != PackageManager.PERMISSION_GRANTED) {
                    // Permission request codes are separate from activity request codes. Code 1 is
                    // answered in onRequestPermissionsResult by opening the contact picker with
                    // request code 0.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    // Permission is already granted, so the system contact list opens directly.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    startActivityForResult(intent, GlobalConstant.SELECTOR_CONTACT);
                }
                break;
            case R.id.ivToCantact2: //通讯录
                int readContantsPPStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                CommonUtils.logi("打开联系人权限：", readContantsPPStatus + "");
                //先判断有没有权限 ，没有就在这里进行权限的申请
                if (readContantsPPStatus != PackageManager.PERMISSION_GRANTED) {
                    // Permission request code 2 is answered by opening the picker with request code
                    // 7, which fills the second phone field.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    startActivityForResult(intent, GlobalConstant.SELECTOR_CONTACT2);
                }
                break;
            case R.id.tvBuyTime: //选择购买时间
            case R.id.ibBuyTime:
                showSelectTimePop();
                break;
            case R.id.tvTotalPrice: //跑腿费用详情
                showPriceCalculatePop();
                break;
            case R.id.btToPay: //立即下单
                // isOrdering blocks a second submit while one is in flight; submitOrder sets it,
                // and every failure path clears it.
                if (!isOrdering) {
                    submitOrder();
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results arrive in the order the permissions were requested, so index 0 is
        // READ_CONTACTS. A denial or an empty result, as from an interrupted request, shows a
        // toast.
        switch (requestCode) {
            case 1:
                CommonUtils.logi("权限检查结果：", grantResults.toString() + "");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    startActivityForResult(intent, GlobalConstant.SELECTOR_CONTACT);
                } else {
                    Toast.makeText(this, "获取联系人权限失败，请手动开启！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                CommonUtils.logi("权限检查结果：", grantResults.toString() + "");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    startActivityForResult(intent, GlobalConstant.SELECTOR_CONTACT2);
                } else {
                    Toast.makeText(this, "获取联系人权限失败，请手动开启！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the fare-rule text from price. For example, a starting fare of 10, a 3 km start
     * distance and 2 per km give a line saying the start price is 10 yuan per 3 km and each km
     * beyond 3 adds 2 yuan.
     */
    private void showPriceCalculatePop() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_show_price_calculator, null);
        final TextView tvCalculator = (TextView) contentView.findViewById(R.id.tvCalculator);
        if (price != null) {
            tvCalculator.setText("起步价为" + price.getStarting_fare() + "元/" + price.getStarting_fare_kilometres() + "" +
                    "公里，超过" + price.getStarting_fare_kilometres() + "公里后每公里加收" + price.getPrice() + "元");
        } else {
            tvCalculator.setText("当前网络不佳，获取信息失败，请检查网络！");
        }

        RelativeLayout rlPriceCalculate = (RelativeLayout) contentView.findViewById(R.id.rlPriceCalculate);
        // Any touch on the full-screen background dismisses the popup and consumes the event.
        rlPriceCalculate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                priceCalculatePop.dismiss();
                return true;
            }
        });
        // The window is made once; later calls only swap in the freshly inflated content.
        if (priceCalculatePop == null) {
            priceCalculatePop = new PopupWindow(contentView, mWidth, mHeight);
        }
        priceCalculatePop.setContentView(contentView);
        priceCalculatePop.setFocusable(true);
        priceCalculatePop.setBackgroundDrawable(new ColorDrawable());
        priceCalculatePop.setOutsideTouchable(true);
        priceCalculatePop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_buy, null), Gravity.BOTTOM, 0, 0);
    }

    private void submitOrder() {
        // Sends nothing unless validateFail returns false. The request reuses the price, coupon
        // and distance fields stored by the last successful price response, so the order carries
        // whatever that calculation returned.
        if (!validateFail()) {
            isOrdering = true;
            String url = UrlFactory.getAddOrderUrl();
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        isOrdering = true;
                        CommonUtils.logi("", "下单：：" + s);
                        JSONObject obj = new JSONObject(s);
                        int code = obj.getInt("code");
                        // On code 0 the returned order is stored on the application object and
                        // this screen closes. isOrdering stays true, so no second submit is
                        // possible before the screen finishes.
                        if (code == 0) {
                            JSONObject data = obj.getJSONObject("data");
                            Order order = gson.fromJson(data.toString(), Order.class);
                            CommonUtils.logi("Order", order.toString());
                            //将获得到的Order保存到全局变量中
                            MyApplication.getApp().setCurrentOrder(order);
                            // Passes the undiscounted and payable amounts from the last price
                            // response.
                            intent = new Intent(BuyActivity.this, ConfirmPaymentActivity.class);
                            intent.putExtra("price", totalPrice);
                            intent.putExtra("actual_pay", actualPay);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other code re-enables submitting and shows the server's message.
                            isOrdering = false;
                            Toast.makeText(BuyActivity.this, "订单生成失败:" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        isOrdering = false;
                        Toast.makeText(BuyActivity.this, "订单生成失败，请检查网络！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isOrdering = false;

                    CommonUtils.logi(TAG, "订单生成失败：" + volleyError.getMessage());
                    Toast.makeText(BuyActivity.this, "订单生成失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley builds this map when the request is sent, so it reads the fields and
                    // views at that moment, not when submitOrder was called.
                    Map<String, String> paras = new HashMap<>();
                    // Volley builds this map when it sends the request, so the view texts and
                    // fields are read at that moment.
                    paras.put("token", MyApplication.getApp().getToken());
                    paras.put("customer_id", MyApplication.getApp().getCurrentUser().getId() + "");
                    paras.put("cus_tel", MyApplication.getApp().getCurrentUser().getTelphone());
                    paras.put("type", type + "");
                    paras.put("content", etBuyContent.getText().toString());
                    paras.put("original_price", totalPrice + "");
                    paras.put("actual_price", actualPay + "");

                    // Coordinates go as "lat,lng", for example "30.5,114.3". The address fields
                    // rejoin label and tail with a comma, matching the split in onActivityResult.
                    paras.put("origin_coordinate", buyAdressLatitude + "," + buyAdressLongitude);
                    paras.put("origin_address", buySemanticAdress + "," + buyAddress);
                    paras.put("origin_address_detail", buyDetialAdress);
                    paras.put("endpoint_coordinate", receiveAdressLatitude + "," + receiveAdressLongitude);
                    paras.put("endpoint_address", receiveSemanticAdress + "," + receiveAddress);
                    paras.put("endpoint_address_detail", receiveDetialAdress);

                    CommonUtils.logi("传过去的时间毫秒值：", "传过去的时间毫秒值" + "传过去的时间毫秒值" + milliBuyTime);
                    paras.put("first_distance", firstDistence); //起点与用户当前点之间的距离
                    paras.put("last_distance", secondDistence); //终点与用户当前点的距离
                    // Seconds since the epoch. With the immediate option this is the moment OK was
                    // pressed in the time popup, or the screen's start if no time was ever
                    // confirmed.
                    paras.put("purchasing_date", (milliBuyTime / 1000) + "");

                    paras.put("contact_number", etPhoneNumber.getText().toString()); //联系人电话
                    if (etPhoneNumber2.getText().toString() == null) {
                        paras.put("endpoint_telphone", "");
                    } else {
                        paras.put("endpoint_telphone", etPhoneNumber2.getText().toString());   //收货人电话
                    }
                    paras.put("origin_at_will", cbBuyAdress.isChecked() ? "1" : "0");  //是否指定地址

                    //使用的优惠券ID
                    paras.put("coupons_id", couponsId + "");
                    //物品分类
                    CommonUtils.logi("订单分类", "订单分类" + "订单分类" + "订单分类" + currentCategoryName);
                    // Name of the selected category; it is null if the category list never loaded.
                    paras.put("category_type", currentCategoryName);
                    return paras;


                }
            };
            MyApplication.getApp().getRequestQueue().add(request);
        }

    }

    /**
     * 输入框填写信息正确性的检查
     *
     * @return 验证不通过会返回true，验证通过返回false
     */
    private boolean validateFail() {
        if (type == 1) {

            if (isBuyAdressNotSure) {
                Toast.makeText(this, "购买地址未指定!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(tvBuyAdress.getText().toString())) {
                Toast.makeText(this, "请选择购买地址!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etBuyContent.getText().toString())) {
                Toast.makeText(this, "请输入购买要求!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etPhoneNumber.getText().toString())) {
                Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (type == 2) {
            if ("".equals(tvStartAddress.getText().toString())) {
                Toast.makeText(this, "请选择发货地址!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etPhoneNumber.getText().toString())) {
                Toast.makeText(this, "请输入发货电话!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etPhoneNumber2.getText().toString())) {
                Toast.makeText(this, "请输入收货电话!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(tvBuyTime.getText().toString())) {
                Toast.makeText(this, "请选择发货时间!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etBuyContent.getText().toString())) {
                Toast.makeText(this, "请输入备注信息!", Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (type == 3) {
            if ("".equals(tvStartAddress.getText().toString())) {
                Toast.makeText(this, "请选择取货地址!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etPhoneNumber.getText().toString())) {
                Toast.makeText(this, "请输入取货电话!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etPhoneNumber2.getText().toString())) {
                Toast.makeText(this, "请输入收货电话!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(tvBuyTime.getText().toString())) {
                Toast.makeText(this, "请选择取货时间!", Toast.LENGTH_SHORT).show();
                return true;
            }

            if ("".equals(etBuyContent.getText().toString())) {
                Toast.makeText(this, "请输入备注信息!", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        // An empty receive address falls through to the final return true after its toast; only a
        // filled receive address with isFail clear returns false.
        if ("".equals(tvReceiveAdress.getText().toString())) {
            Toast.makeText(this, "请选择收货地址!", Toast.LENGTH_SHORT).show();
        } else {
            if (isFail) {
                Toast.makeText(this, "跑腿费计算失败，请重试！", Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        }


        return true;

    }

    /**
     * Builds a fresh three-wheel picker (day, hour, minute) on each call. Today's hours start with
     * the immediate option followed by the remaining whole hours, while tomorrow lists 0 to 23.
     * Minutes are 0 or 30, or a single blank while the immediate option is selected. OK and cancel
     * are disabled while any wheel moves, so OK reads settled values.
     */
    private void showSelectTimePop() {
        // One-blank list shown in the minute wheel while no clock time is chosen.
        final String[] blankMinutes = new String[]{" "};
        View contentView = getLayoutInflater().inflate(R.layout.pop_select_buy_time, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);

        TextView tvWhichTime = (TextView) contentView.findViewById(R.id.tvWhichTime);
        tvWhichTime.setText(timePopName);

        RelativeLayout rlPopseletteTime = (RelativeLayout) contentView.findViewById(R.id.rlPopSelecteTime);
        final LinearLayout llTime = (LinearLayout) contentView.findViewById(R.id.llTime);
        final NumberPickerView date = (NumberPickerView) contentView.findViewById(R.id.date);
        final NumberPickerView hour = (NumberPickerView) contentView.findViewById(R.id.hour);
        final NumberPickerView minute = (NumberPickerView) contentView.findViewById(R.id.minute);

        final Button btCancle = (Button) contentView.findViewById(R.id.btCancle);
        final Button btOK = (Button) contentView.findViewById(R.id.btOK);

        String[] dates = new String[]{"今天", "明天"};
        final String[] minutes = new String[]{"0分", "30分"};
        //当日日期
        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);  //当日小时数

        // Example: at 21:xx currentHour is 21, giving three entries: the immediate option, "22点"
        // and "23点". Index 0 is the immediate option in every case, so the current hour itself is
        // never offered as a clock time.
        final String[] todayHours = new String[24 - currentHour];
        final String[] tomorrowHours = new String[24];
        for (int i = 0; i < todayHours.length; i++) {
            if (i == 0) {
                todayHours[i] = "立即前往";
            } else {
                todayHours[i] = (currentHour + i) + "点";
            }

        }
        for (int i = 0; i < tomorrowHours.length; i++) {
            tomorrowHours[i] = (i) + "点";
        }

        // Start state: today, the immediate option, and a blank minute.
        initNumberPicker(date, dates);
        initNumberPicker(hour, todayHours);
        initNumberPicker(minute, blankMinutes);
        // Reset on each open so the first settle of the day wheel rebuilds the hour list, even
        // when the wheel still shows today.
        lastDate = "";

        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(LayoutInflater.from(this).inflate(R.layout.activity_buy, null), Gravity.BOTTOM, 0, 0);

        // Consumes touches on the picker panel so they do not reach the background click listener
        // that dismisses the popup.
        llTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rlPopseletteTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择完时间点击确定后的事件
                String hourStr = hour.getContentByCurrValue();
                // Turns the wheel labels into a clock time, zero-padding one-digit values. For
                // example, "明天", "9点" and "30分" give the label "明天  09:30", and the next day's
                // date plus "09:30" is parsed.
                if (!"立即前往".equals(hourStr)) {
                    String hours = hourStr.substring(0, hourStr.lastIndexOf("点"));
                    if (hours.length() > 1) {
                        hourStr = hours;
                    } else {
                        hourStr = "0" + hours;
                    }
                    String minuteStr = minute.getContentByCurrValue();
                    String minutes = minuteStr.substring(0, minuteStr.lastIndexOf("分"));
                    if (minutes.length() > 1) {
                        minuteStr = minutes;
                    } else {
                        minuteStr = "0" + minutes;
                    }
                    String dateStr = date.getContentByCurrValue();
                    seletteTime = dateStr + "  " + hourStr + ":" + minuteStr;

                    Date date1;
                    if ("今天".equals(dateStr)) {
                        date1 = new Date();
                    } else {
                        // Tomorrow is now plus 24 hours in milliseconds; the int product
                        // 86,400,000 fits in an int.
                        date1 = new Date(new Date().getTime() + (1000 * 24 * 60 * 60));
                    }
                    //时间格式模板
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd ");
                    //时间格式的字符串
                    String sdfDate = sdf1.format(date1);

                    // The date part already ends with a space, so concatenation gives text shaped
                    // like this pattern. If parsing fails, milliBuyTime keeps its previous value
                    // while the label still changes.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        CommonUtils.logi("拼接的时间格式", "拼接的时间格式" + "拼接的时间格式" + sdfDate + (hourStr + ":" + minuteStr));
                        Date date2 = sdf2.parse(sdfDate + (hourStr + ":" + minuteStr));
                        milliBuyTime = date2.getTime();
                        CommonUtils.logi("毫秒值", "毫秒值" + "毫秒值" + milliBuyTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The immediate option takes the moment OK is pressed as the purchase time.
                    seletteTime = "立即前往";
                    milliBuyTime = System.currentTimeMillis();
                }
                popupWindow.dismiss();
                tvBuyTime.setText(seletteTime);
            }
        });

        // 滚动状态：0 静止，1 触摸滚动，2 惯性滑动；滚动时禁用按钮
        minute.setOnScrollListener(new NumberPickerView.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPickerView view, int scrollState) {
                switch (scrollState) {
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_FLING:
                        // Posted rather than applied directly, so the change runs after this
                        // callback returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(false);
                                btOK.setEnabled(false);
                            }
                        });
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_IDLE:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(true);
                                btOK.setEnabled(true);
                            }
                        });
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(false);
                                btOK.setEnabled(false);
                            }
                        });
                        break;
                }
            }
        });

        // Day wheel: besides the button handling, settling on a different day swaps the hour and
        // minute lists.
        date.setOnScrollListener(new NumberPickerView.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPickerView view, int scrollState) {
                switch (scrollState) {
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_FLING:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(false);
                                btOK.setEnabled(false);
                            }
                        });
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_IDLE:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(true);
                                btOK.setEnabled(true);
                            }
                        });
                        // Compares against the day the lists were last built for, so a settle on
                        // the same day keeps the chosen hour. Today brings back the immediate
                        // option and blank minutes and scrolls the hour wheel to index 0; tomorrow
                        // shows hours 0 to 23 with the 0/30 minutes.
                        if (!lastDate.equals(date.getContentByCurrValue())) {
                            if ("今天".equals(date.getContentByCurrValue())) {
                                changeNumberPickerValues(hour, todayHours);
                                changeNumberPickerValues(minute, blankMinutes);
                                // Posted so the scroll runs after the wheel has taken its new
                                // list.
                                hour.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hour.smoothScrollToValue(0);
                                    }
                                });

                            } else {
                                changeNumberPickerValues(hour, tomorrowHours);
                                changeNumberPickerValues(minute, minutes);


                            }
                            lastDate = date.getContentByCurrValue();
                        }
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(false);
                                btOK.setEnabled(false);
                            }
                        });
                        break;
                }
            }
        });

        // Hour wheel: settling on a clock hour shows the 0/30 minutes, and settling on the
        // immediate option puts back the blank entry.
        hour.setOnScrollListener(new NumberPickerView.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPickerView view, int scrollState) {
                switch (scrollState) {
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_FLING:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(false);
                                btOK.setEnabled(false);
                            }
                        });
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_IDLE:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(true);
                                btOK.setEnabled(true);
                            }
                        });
                        if (!"立即前往".equals(hour.getContentByCurrValue())) {
                            changeNumberPickerValues(minute, minutes);
                        } else {
                            changeNumberPickerValues(minute, blankMinutes);

                        }
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(false);
                                btOK.setEnabled(false);
                            }
                        });
                        break;
                }
            }
        });


    }


    /**
     * The index range 0 to length-1 maps each index to one label, and value 0 selects the first
     * label.
     */
    private void initNumberPicker(NumberPickerView numberPicker, String[] displayString) {
        numberPicker.setDisplayedValues(displayString);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(displayString.length - 1);
        numberPicker.setValue(0);
        numberPicker.setNormalTextColor(Color.parseColor("#aaaaaa"));
    }

    /**
     * Replaces a wheel's labels on the same picker object; used when the day or hour choice
     * changes.
     */
    private void changeNumberPickerValues(NumberPickerView numberPicker, String[] displayString) {
        numberPicker.refreshByNewDisplayedValues(displayString);
    }


    //检查所有地址，都填写时，获取到价格，价格获取完毕
    //显示价格，当所有地址都填写后，才显示价格，并显示进入计费页面

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only afterTextChanged does work; the other two watcher hooks are empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs for edits on any of the three address labels and reads both labels of the current type,
     * not just the edited one. Equal labels mark the price as failed, and an empty label returns
     * silently. Otherwise the loading overlay goes up and a price request posts both coordinates.
     */
    @Override
    public void afterTextChanged(Editable s) {
        CommonUtils.logi("textView 内容改变后的参数内容：", "Editable：" + s);
        if (type == 1) {
            // For type 1, two empty labels also count as equal, which sets isFail without a toast;
            // a non-empty match shows the same-address toast.
            if (tvBuyAdress.getText().toString() != null && tvBuyAdress.getText().toString().equals(tvReceiveAdress.getText().toString())) {
                isFail = true;
                if (!"".equals(tvBuyAdress.getText().toString())) {
                    Toast.makeText(this, "价格计算失败，购买地址和收货地址不能相同！", Toast.LENGTH_SHORT).show();

                }
                return;
            } else {
                if ("".equals(tvBuyAdress.getText().toString()) || "".equals(tvReceiveAdress.getText().toString())) {
                    return;
                }
            }
        } else if (type == 2) {
            if (tvStartAddress.getText().toString() != null && tvStartAddress.getText().toString().equals(tvReceiveAdress.getText().toString())) {
                isFail = true;
                Toast.makeText(this, "价格计算失败，发货地址和收货地址不能相同！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if ("".equals(tvStartAddress.getText().toString()) || "".equals(tvReceiveAdress.getText().toString())) {
                    return;
                }
            }
        } else if (type == 3) {
            if (tvStartAddress.getText().toString() != null && tvStartAddress.getText().toString().equals(tvReceiveAdress.getText().toString())) {
                isFail = true;
                Toast.makeText(this, "价格计算失败，取货地址和收货地址不能相同！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if ("".equals(tvStartAddress.getText().toString()) || "".equals(tvReceiveAdress.getText().toString())) {
                    return;
                }
            }
        }

        // Each qualifying edit sends its own request, so several can be in flight at once; the
        // last successful response to arrive sets the stored price fields.
        String url = UrlFactory.getCalculateCosts();
        showLoadingPop();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestCount++;
                CommonUtils.logi("价格计算接口调用次数：", "价格计算接口调用次数：" + requestCount);
                CommonUtils.logi("计算价格的回执：", "计算价格的回执：" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        // Both prices pass through CommonUtils.get2PointNumber before being stored
                        // and shown; the coupon id and both distances are kept as the returned
                        // strings for submitOrder.
                        totalPrice = CommonUtils.get2PointNumber(data.getDouble("original_price"));
                        actualPay = CommonUtils.get2PointNumber(data.getDouble("actual_price"));
                        couponsId = data.getString("coupons_id");  //优惠券的ID

                        firstDistence = data.getString("first_distance");  //取货点与用户当前点之间的距离
                        secondDistence = data.getString("last_distance");  //终点与用户当前点之间的距离

                        // Replaces the minimum-fare text with the calculated price and hides iv.
                        tvTotalPrice.setText("￥：" + totalPrice + "元");
                        iv.setVisibility(View.GONE);
                        isFail = false;
                        dismissLoadingPop();
                    } else {
                        Toast.makeText(BuyActivity.this, "价格计算失败，请检查网络！r", Toast.LENGTH_SHORT).show();
                        dismissLoadingPop();
                        isFail = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BuyActivity.this, "价格计算失败,请检查网络!j", Toast.LENGTH_SHORT).show();
                    dismissLoadingPop();
                    isFail = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestCount++;
                CommonUtils.logi("价格计算接口调用次数：", "价格计算接口调用次数：" + requestCount);
                CommonUtils.logi("距离计算错误信息", "距离计算错误信息：" + volleyError.getMessage());
                Toast.makeText(BuyActivity.this, "价格计算失败，请检查网络！v", Toast.LENGTH_SHORT).show();
                dismissLoadingPop();
                isFail = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the type, the user and the two coordinates go to the price service; the
                // address labels themselves are not sent.
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("type", type + "");
                params.put("customer_id", MyApplication.getApp().getCurrentUser().getId() + "");
                params.put("origin_coordinate", buyAdressLatitude + "," + buyAdressLongitude);
                CommonUtils.logi("起点坐标：", "起点坐标：起点坐标：起点坐标：" + buyAdressLatitude + "," + buyAdressLongitude);
                CommonUtils.logi("终点坐标：", "终点坐标：终点坐标：终点坐标：" + receiveAdressLatitude + "," + receiveAdressLongitude);
                params.put("endpoint_coordinate", receiveAdressLatitude + "," + receiveAdressLongitude);
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    private void dismissLoadingPop() {
        popup.dismiss();

    }

    /**
     * Focusable so the overlay takes input while a price request runs.
     */
    private void showLoadingPop() {
        popup.setFocusable(true);
        popup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_buy, null), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Warning popup for an unspecified buy address. Its link closes it and opens the contact-us
     * screen, and touching the background dismisses it.
     */
    private void showCheckedPopup() {

        View ContentView = getLayoutInflater().inflate(R.layout.pop_checked_not_sure, null);
        RelativeLayout rlPopNotsure = (RelativeLayout) ContentView.findViewById(R.id.rlPopNotsure);
        TextView tvToContractUs = (TextView) ContentView.findViewById(R.id.toContractUs);

        tvToContractUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSure.dismiss();
                startActivity(new Intent(BuyActivity.this, ContactUsActivity.class));
            }
        });
        rlPopNotsure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupSure.dismiss();
                return true;
            }
        });
        // Created on the first call only, with that call's content view.
        if (popupSure == null) {
            popupSure = new PopupWindow(ContentView, mWidth, mHeight);
        }
        popupSure.setFocusable(true);
        popupSure.setBackgroundDrawable(new ColorDrawable());
        popupSure.setOutsideTouchable(true);
        popupSure.showAtLocation(getLayoutInflater().inflate(R.layout.activity_buy, null), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 获取物品分类列表信息
     *
     * @param orderType
     */
    private void getCategoryList(final int orderType) {
        String url = UrlFactory.getCategory();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonUtils.logi("获取物品分类列表:", "获取物品分类列表的回执：" + s);
                try {
                    // Built in a local list first, so the field is replaced only after the whole
                    // array has parsed.
                    List<CategoryType> categories = new ArrayList<>();
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        // Only id and name are read from each entry; the id is stored as a string.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            CategoryType categoryType = new CategoryType();
                            categoryType.setId(data.getInt("id") + "");
                            categoryType.setName(data.getString("name"));
                            categories.add(categoryType);
                        }
                        BuyActivity.this.categories.clear();
                        BuyActivity.this.categories = categories;

                        //默认第一个被选中
                        BuyActivity.this.categories.get(0).setChecked(true);
                        currentCategoryName = BuyActivity.this.categories.get(0).getName();
                        setGVCategoryAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BuyActivity.this.getApplicationContext(), "获取物品分类列表失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(BuyActivity.this.getApplicationContext(), "获取物品分类列表失败，请检查网络！", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                if (orderType == 1) {
                    params.put("type", "1");
                } else {
                    params.put("type", "2");
                }
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * 给活动模块的Gridview网格添加适配器
     */
    private void setGVCategoryAdapter() {
        // The adapter is made once, from the list held at that time; later calls notify it and
        // bind it to the grid again.
        if (categoryTypeAdapter == null) {
            categoryTypeAdapter = new CategoryTypeAdapter(getApplicationContext(), categories);
        } else {
            categoryTypeAdapter.notifyDataSetChanged();
        }
        gvCategory.setAdapter(categoryTypeAdapter);
    }


}
