/*
 * Process-wide Application that starts the SDKs once and then holds session state for the rest of
 * the app, reached through the static getApp(). onCreate stores the instance, reads the screen
 * size, initialises Unicorn, the Baidu map SDK, xUtils, JPush and a Volley queue, and then
 * restores the token, the user and the first-use flag from storage. The token and the last login
 * time live in the "token" preferences, the user in a serialized file in the cache directory, and
 * the first-use flag in the "isFirstUse" preferences. The remaining fields (order, order lists,
 * views, location) live in memory only and are lost when the process ends.
 */
package fighting.wonderful.golderrand.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;

import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.entity.Other;
import fighting.wonderful.golderrand.entity.PersonLocation;
import fighting.wonderful.golderrand.entity.User;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.IOUtil;
import org.xutils.x;

public class MyApplication extends Application {

    public static boolean IsCheck = false;
    /**
     * Assigned in onCreate, so getApp() returns null for any code that runs before the Application
     * is created.
     */
    public static MyApplication app;
    private RequestQueue requestQueue;
    private User currentUser;
    private Order currentOrder;
    private Other currentOther;
    private boolean isReleased = false;
    /**
     * Not initialised, so getAllOrders() returns null until setAllOrders is called.
     */
    private List<Order> allOrders;
    /**
     * setAllOrders clears whichever list object these fields hold at that moment, so a list handed
     * to one of their setters is emptied by the next setAllOrders call.
     */
    private List<Order> waitPayOrders = new ArrayList<>();
    private List<Order> onGoningOrders = new ArrayList<>();
    private List<Order> completedOrders = new ArrayList<>();
    private List<Order> cancledOrders = new ArrayList<>();
    private String token;
    private int mWidth;
    private int mHeight;

    private View WaitConfirmView;
    private View waitPayOrderView;
    private View onGoingOrderView;
    private View completeOrderView;
    private View cancleOrderView;
    private View waitCheckView;
    private View returnMoneyView;

    private LatLng myCurrentLocation;

    /**
     * Starts true, so the first check after a process start reports a change even before any edit.
     */
    private boolean isMyInfoChange = true;
    private List<PersonLocation> pls = new ArrayList<>();

    /**
     * Overwritten in onCreate by getIsFirstUse, so this initial value only matters before that
     * call.
     */
    private boolean isFirstUse = true;

    /**
     * Static, and written both by saveToken (the current clock) and by getSaveToken (the stored
     * value, only when a token is present).
     */
    private static long lastLoginTime;

    /**
     * Kept in memory only, so it resets to "1.0" on every process start.
     */
    private String version = "1.0";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the getApp() calls below, which would otherwise see null.
        app = this;
        // Read once at startup, so getmWidth and getmHeight do not follow later orientation or
        // size changes.
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;
        //七鱼初始化
        Unicorn.init(this, "YOUR_QIYU_APP_KEY", options(), new UnicornImageLoader() {
            @Override
            @Nullable
            public Bitmap loadImageSync(String uri, int width, int height) {
                return null;
            }

            @Override
            public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
            }
        });
        //百度SDK初始化
        SDKInitializer.initialize(this);
        //xUtils3初始化
        x.Ext.init(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //请求队列
        requestQueue = Volley.newRequestQueue(this);

        //读出缓存里面的 用户信息和登陆凭证
        MyApplication.getApp().getSaveToken();
        MyApplication.getApp().getSaveUser();

        //读取是 否是第一次登陆
        getIsFirstUse();
    }

    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.savePowerConfig = new SavePowerConfig();
        return options;
    }

    public static MyApplication getApp() {
        return app;
    }

    /**
     * Writes the current user with Java serialization to the cache-directory file, replacing its
     * old content, so User must be Serializable. A failure, including NotSerializableException, is
     * only printed. A null user is written as a null object, which getSaveUser turns into a new
     * User. The system may delete cache files when storage is low.
     */
    public void saveCurrentUser() {
        File file;
        ObjectOutputStream oos;
        FileOutputStream fos = null;
        try {
            file = new File(MyApplication.getApp().getCacheDir(), GlobalConstant.CURRENT_USER_FILE_NAME);
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(MyApplication.getApp().getCurrentUser());
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the file stream even when the ObjectOutputStream constructor or writeObject
            // throws before oos.close is reached.
            IOUtil.closeQuietly(fos);
        }
    }

    /**
     * Restores currentUser from the file written by saveCurrentUser. If the file is missing or
     * unreadable, the exception is printed and currentUser keeps its old value, which is null at
     * startup. If the file holds a null object, an empty User is used instead. So after onCreate,
     * currentUser is null only when reading failed.
     */
    public void getSaveUser() {
        File file;
        ObjectInputStream ois;
        FileInputStream fis = null;
        try {
            file = new File(MyApplication.getApp().getCacheDir(), GlobalConstant.CURRENT_USER_FILE_NAME);
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            currentUser = (User) ois.readObject();
            Log.e("从文件中读出来的User", "从文件中读出来的User：" + currentUser);
            if (currentUser == null) {
                currentUser = new User();
            }
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(fis);
        }
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored. The
     * token is stored even when it is null or empty.
     */
    public void saveToken(String token) {
        this.token = token;
        SharedPreferences pref = getSharedPreferences("token", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        lastLoginTime = System.currentTimeMillis();
        editor.putLong("lastLoginTime", lastLoginTime);
        editor.commit();
    }

    /**
     * Returns the stored value, not the field. The token field and lastLoginTime change only when
     * a token is stored, so a null read leaves a token set earlier with setToken untouched.
     */
    public String getSaveToken() {
        SharedPreferences preferences = getSharedPreferences("token", MODE_PRIVATE);
        String token = preferences.getString("token", null);
        long lastLoginTime = preferences.getLong("lastLoginTime", 0);
        if (token != null) {
            this.token = token;
            MyApplication.lastLoginTime = lastLoginTime;
        }
        return token;
    }

    /**
     * True when there is no current user or the stored token is null or "". No time check is made
     * on lastLoginTime. Each call reads the preferences twice through getSaveToken, which can
     * replace the in-memory token with the stored one. For example, after saveToken("") the
     * "".equals test makes this return true.
     */
    public boolean isExpired() {
        return (MyApplication.getApp().getCurrentUser() == null
                || "".equals(MyApplication.getApp().getSaveToken())
                || MyApplication.getApp().getSaveToken() == null)
                ? true : false;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public String getToken() {
        return token;
    }

    /**
     * Changes the in-memory token only; the stored copy is untouched, and a later getSaveToken or
     * isExpired call puts a stored non-null token back into this field.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(Order currentOrder) {
        this.currentOrder = currentOrder;
    }

    public Other getCurrentOther() {
        return currentOther;
    }

    public void setCurrentOther(Other currentOther) {
        this.currentOther = currentOther;
    }

    public List<Order> getWaitPayOrders() {
        return waitPayOrders;
    }

    public void setWaitPayOrders(List<Order> waitPayOrders) {
        this.waitPayOrders = waitPayOrders;
    }

    public List<Order> getOnGoningOrders() {
        return onGoningOrders;
    }

    public void setOnGoningOrders(List<Order> onGoningOrders) {
        this.onGoningOrders = onGoningOrders;
    }

    public List<Order> getCompletedOrders() {
        return completedOrders;
    }

    public void setCompletedOrders(List<Order> completedOrders) {
        this.completedOrders = completedOrders;
    }

    public List<Order> getCancledOrders() {
        return cancledOrders;
    }

    public void setCancledOrders(List<Order> cancledOrders) {
        this.cancledOrders = cancledOrders;
    }

    public List<Order> getAllOrders() {
        return allOrders;
    }

    /**
     * allOrders must not be null, because the loop would throw NullPointerException. Each status
     * must be a decimal integer string: parseInt throws NumberFormatException otherwise, leaving
     * the lists cleared and only partly refilled. Only statuses 3, 5 and 4 are sorted. For
     * statuses "3", "5", "1", the cancelled list and the wait-pay list get one order each, and the
     * "1" order stays only in allOrders.
     */
    public void setAllOrders(List<Order> allOrders) {
        this.allOrders = allOrders;
        //清理
        cancledOrders.clear();
        waitPayOrders.clear();
        completedOrders.clear();
        onGoningOrders.clear();

        //分类
        for (Order order : allOrders) {
            int status = Integer.parseInt(order.getStatus());
            if (3 == status) {
                cancledOrders.add(order);
            } else if (5 == status) {
                waitPayOrders.add(order);
            } else if (4 == status) {
                completedOrders.add(order);
            }
        }

        // Logs each list's size and contents after sorting, with Chinese labels for cancelled,
        // awaiting payment, completed and in progress.
        CommonUtils.logi("已取消已取消已取消已取消已取消：", "已取消:" + cancledOrders.size() + "订单：" + cancledOrders.toString());
        CommonUtils.logi("待付款待付款待付款待付款待付款：", "待付款:" + waitPayOrders.size() + "订单：" + waitPayOrders.toString());
        CommonUtils.logi("已完成已完成已完成已完成已完成：", "已完成:" + completedOrders.size() + "订单：" + completedOrders.toString());
        CommonUtils.logi("进行中进行中进行中进行中进行中：", "进行中:" + onGoningOrders.size() + "订单：" + onGoningOrders.toString());
    }

    public View getWaitConfirmView() {
        return WaitConfirmView;
    }

    public void setWaitConfirmView(View WaitConfirmView) {
        this.WaitConfirmView = WaitConfirmView;
    }

    public View getWaitPayOrderView() {
        return waitPayOrderView;
    }

    public void setWaitPayOrderView(View waitPayOrderView) {
        this.waitPayOrderView = waitPayOrderView;
    }

    public View getOnGoingOrderView() {
        return onGoingOrderView;
    }

    public void setOnGoingOrderView(View onGoningOrderView) {
        this.onGoingOrderView = onGoningOrderView;
    }


    public View getCompleteOrderView() {
        return completeOrderView;
    }

    public void setCompleteOrderView(View completeOrderView) {
        this.completeOrderView = completeOrderView;
    }

    public View getCancleOrderView() {
        return cancleOrderView;
    }

    public void setCancleOrderView(View cancleOrderView) {
        this.cancleOrderView = cancleOrderView;
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public LatLng getMyCurrentLocation() {
        return myCurrentLocation;
    }

    public void setMyCurrentLocation(LatLng myCurrentLocation) {
        this.myCurrentLocation = myCurrentLocation;
    }

    public boolean isMyInfoChange() {
        return isMyInfoChange;
    }

    public void setMyInfoChange(boolean myInfoChange) {
        isMyInfoChange = myInfoChange;
    }

    public List<PersonLocation> getPls() {
        return pls;
    }

    public void setPls(List<PersonLocation> pls) {
        this.pls = pls;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isFirstUse() {
        return isFirstUse;
    }

    public void setFirstUse(boolean firstUse) {
        isFirstUse = firstUse;
    }

    /**
     * Only stores false and leaves the isFirstUse field unchanged, so isFirstUse() keeps returning
     * its old value until setFirstUse(false) or the next getIsFirstUse call.
     */
    public void saveIsFirstUse() {
        SharedPreferences pref = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirstUse", false);
        editor.commit();
    }

    /**
     * Defaults to true when the key has never been written, so a fresh install counts as first use
     * until saveIsFirstUse has run.
     */
    public void getIsFirstUse() {
        SharedPreferences preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        isFirstUse = preferences.getBoolean("isFirstUse", true);
    }

    public void setWaitCheckView(View waitCheckView) {
        this.waitCheckView = waitCheckView;
    }

    public View getWaitCheckView() {
        return waitCheckView;
    }

    public void setReturnMoneyView(View returnMoneyView) {
        this.returnMoneyView = returnMoneyView;
    }

    public View getReturnMoneyView() {
        return returnMoneyView;
    }
}
