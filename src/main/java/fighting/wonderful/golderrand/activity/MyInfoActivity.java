/*
 * Lets the signed-in user view and edit a profile: avatar, nickname, gender and birthday, with the
 * phone number shown alongside. onCreate binds the views, routes clicks to onClick, fills the
 * fields from the application's current user and prepares a loading overlay. The gender and avatar
 * popups share the popupWindow field and send their button taps back through onClick, while the
 * date popup handles its own buttons. A new avatar comes from the camera or the album, passes
 * through the system crop into imagePath, and is shrunk before display. Saving posts the fields as
 * a multipart form, and a reply with code 0 replaces the stored user and the local avatar cache.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.GlobalConstant;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.User;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.ui.CircleImageView;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements View.OnClickListener itself so the main views and the buttons inside the gender and
 * avatar popups all dispatch through one switch on view ids.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivSave;
    private CircleImageView ivHeader;
    private EditText etNickName;
    private TextView tvGender;
    private TextView tvBirthday;
    private ImageButton ibBack;
    /**
     * Holds whichever of the gender or avatar popups was opened last; onClick and the popups'
     * backdrop listeners dismiss through it, so it is assigned before any of those buttons can be
     * tapped.
     */
    private PopupWindow popupWindow;
    /**
     * Target of camera and crop output, reset by getUri before each photo flow; the TO_CROP result
     * reads the cropped picture back from it.
     */
    private Uri imageUri;
    private File imagePath;
    private TextView tvTel;
    /**
     * Snapshot of the application's current user taken in inintViews; a successful save builds a
     * new User rather than changing this one.
     */
    private User user;
    /**
     * Full-screen overlay shown while the save request runs.
     */
    private PopupWindow popupLoad;
    private int mWidth;//获取屏幕的宽和高
    private int mHeight;
    /**
     * Cropped avatar kept in memory so a successful save can also write it to the cache file that
     * inintViews reads first.
     */
    Bitmap bm;
    View contentView;



    /**
     * Main-thread handler through which the date wheels' scroll listener posts button enable
     * changes.
     */
    private Handler handler = new Handler();
    /**
     * Date popup, created on the first showSelectBirthDay call and kept for later openings.
     */
    private PopupWindow popup;
    /**
     * Captured when the activity is created; its year, month and day choose where the date wheels
     * start.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Shared by the whole activity, not kept per wheel: only the first initNumberPicker call takes
     * the full setup branch.
     */
    private boolean isFirstDisPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        // Views are bound first because the listener setup and inintViews both use these fields.
        setViews();
        setViewListeners();
        inintViews();
        initLoadingPopup();
        // Stored for the gender and avatar popups, which open only after a click, so setting them
        // after the fields are filled is still in time.
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sized from the application's width and height, not from mWidth and mHeight, which are not
     * yet set at this point in onCreate.
     */
    private void initLoadingPopup() {
        contentView = getLayoutInflater().inflate(R.layout.pop_loading, null);
        popupLoad = new PopupWindow(contentView, MyApplication.getApp().getmWidth(),
                MyApplication.getApp().getmHeight());
    }

    private void inintViews() {
        user = MyApplication.getApp().getCurrentUser();
        // A cached avatar file, written after a successful save, takes priority over downloading
        // the user's avatar URL.
        File file = new File(Environment.getExternalStorageDirectory(), "GlodErrand/headerImage.jpg");
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            ivHeader.setImageBitmap(bm);
        } else {
            setHeader(user.getAvatar(), ivHeader);
        }
        etNickName.setText(user.getNickname());

        // Codes 0, 1 and 2 map to 保密, 男 and 女, the same labels saveMyInfo maps back; any other
        // code leaves the label from the layout.
        int gender = user.getGender();
        switch (gender) {
            case 0:
                tvGender.setText("保密");
                break;
            case 1:
                tvGender.setText("男");
                break;
            case 2:
                tvGender.setText("女");
                break;
        }
        CommonUtils.logi("取出来的生日：", "取出来的生日：" + user.getBirthdate());
        // The literal text "null" counts as missing too; either way today is shown in the
        // yyyy.MM.dd form that the date popup also produces.
        if (user.getBirthdate() != null && !"null".equals(user.getBirthdate())) {
            tvBirthday.setText(user.getBirthdate());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            tvBirthday.setText(sdf.format(new Date()));
        }
        tvTel.setText(user.getTelphone());
    }

    private void setViews() {

        ivSave = (ImageView) findViewById(R.id.ivSave);
        ivHeader = (CircleImageView) findViewById(R.id.ivHeader);
        etNickName = (EditText) findViewById(R.id.etNickName);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTel = (TextView) findViewById(R.id.tvTel);


    }

    private void setViewListeners() {
        ivSave.setOnClickListener(this);
        ivHeader.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        ibBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids such as btSecret, btMale or btTakePhoto arrive here because the gender and avatar
        // popups register this activity as their listener; each of those cases closes popupWindow
        // after acting.
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            // Only the avatar popup's btCancle reaches this case; the date popup's button with the
            // same id has its own listener.
            case R.id.btCancle:
                popupWindow.dismiss();
                break;
            case R.id.ivHeader:
                showSelectHeaderPopup();
                break;
            case R.id.ivSave:
                saveMyInfo();
                break;
            case R.id.tvGender:
                showSelectGenderPopup();
                break;
            case R.id.tvBirthday:
                showSelectBirthDay();
                break;
            case R.id.btCanclePopupGender:
                popupWindow.dismiss();
                break;
            case R.id.btSecret:
                tvGender.setText("保密");
                popupWindow.dismiss();
                break;
            case R.id.btFemal:
                tvGender.setText("女");
                popupWindow.dismiss();
                break;
            case R.id.btMale:
                tvGender.setText("男");
                popupWindow.dismiss();
                break;
            case R.id.btTakePhoto:
                takePhoto();
                popupWindow.dismiss();
                break;
            case R.id.btChoseFromAlbum:
                choseFromAlbum();
                popupWindow.dismiss();
                break;
        }
    }


    /**
     * Builds the year and month labels, opens a three-wheel date popup starting at the captured
     * calendar date, and writes the chosen date to tvBirthday when OK is pressed.
     */
    private void showSelectBirthDay() {
        // 201 years, 1900 to 2100: index i holds i + 1900 followed by 年, and the month labels 1月
        // to 12月 are filled in the same loop while i is below 12.
        String[] year = new String[201];
        String[] month = new String[12];

        for (int i = 0; i < year.length; i++) {
            if (i < month.length) {
                month[i] = (i + 1) + "月";
            }
            year[i] = i + 1900 + "年";
        }

        final View ContentView = getLayoutInflater().inflate(R.layout.pop_date_select, null);
        final NumberPickerView npYear = (NumberPickerView) ContentView.findViewById(R.id.npYear);
        final NumberPickerView npMonth = (NumberPickerView) ContentView.findViewById(R.id.npMonth);
        final NumberPickerView npDay = (NumberPickerView) ContentView.findViewById(R.id.npDay);
        final Button btCancle = (Button) ContentView.findViewById(R.id.btCancle);
        final Button btOK = (Button) ContentView.findViewById(R.id.btOK);
        RelativeLayout rlDate = (RelativeLayout) ContentView.findViewById(R.id.rlDate);
        LinearLayout ll = (LinearLayout) ContentView.findViewById(R.id.ll);
        if (popup == null) {
            popup = new PopupWindow(ContentView, MyApplication.getApp().getmWidth(), MyApplication.getApp().getmHeight());
        }

        // ll consumes every touch it receives by returning true, while any touch that reaches
        // rlDate closes the window.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rlDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popup.dismiss();
                return true;
            }
        });
        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels lose their suffix: the year keeps its first four characters, and month
                // and day text end before 月 and 日. Single digits get a leading zero, so month 3
                // and day 7 become 03 and 07.
                String year = npYear.getContentByCurrValue().substring(0, 4);
                String monthStr = npMonth.getContentByCurrValue().substring(0, npMonth.getContentByCurrValue().lastIndexOf("月"));
                String dayStr = npDay.getContentByCurrValue().substring(0, npDay.getContentByCurrValue().lastIndexOf("日"));
                String month;
                if (monthStr.length() > 1) {
                    month = monthStr;
                } else {
                    month = "0" + monthStr;
                }
                String day = dayStr.length() > 1 ? dayStr : "0" + dayStr;
                String date = year + "." + month + "." + day;
                tvBirthday.setText(date);
                popup.dismiss();
            }
        });
        // The year index is offset from 1900 and Calendar.MONTH is already zero-based; setDays
        // gets the 1-based month and a zero-based day position, so day 15 starts at index 14.
        int y = calendar.get(Calendar.YEAR) - 1900;
        initNumberPicker(npYear, year, y);
        int m = calendar.get(Calendar.MONTH);
        initNumberPicker(npMonth, month, m);

        setDays(npDay, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // Disables OK and Cancel while any wheel is scrolling or flinging, so neither can be
        // pressed while a value is still changing, and re-enables both once it stops.
        class InnerListener implements NumberPickerView.OnScrollListener {
            @Override
            public void onScrollStateChange(NumberPickerView picker, int scrollState) {
                switch (scrollState) { // 当滚动停止时
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_IDLE:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(true);
                                btOK.setEnabled(true);
                            }
                        });

                        // When the year or month wheel settles, the day list is rebuilt for that
                        // month with the current day position, which setDays clamps; a settling
                        // day wheel needs no rebuild.
                        switch (picker.getId()) {
                            case R.id.npYear:
                            case R.id.npMonth: {
                                int year = npYear.getValue() + 1900;
                                int month = npMonth.getValue() + 1;
                                setDays(npDay, year, month, npDay.getValue());
                            }
                            break;
                        }
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 当触摸滚动开始时
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btCancle.setEnabled(false);
                                btOK.setEnabled(false);
                            }
                        });
                        break;
                    case NumberPickerView.OnScrollListener.SCROLL_STATE_FLING: // 当滑翔滚动开始时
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
        }

        // One listener per wheel; the class keeps no state of its own, so the three instances
        // behave alike.
        npYear.setOnScrollListener(new InnerListener());
        npMonth.setOnScrollListener(new InnerListener());
        npDay.setOnScrollListener(new InnerListener());
        // Focusable with a background drawable so the popup takes input and can react to touches;
        // it is placed at the bottom of a freshly inflated activity layout.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_my_info, null),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fills npDay with 28 to 31 day labels for the given 1-based month and keeps nowPosition
     * inside the new range.
     */
    private void setDays(NumberPickerView npDay, int year, int month, int nowPosition) {
        boolean isLeapYear = false;
        // Gregorian rule: 2000 is leap because it divides by 400, 1900 is not because it divides
        // by 100 but not 400, and 1996 is.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)//闰年
            isLeapYear = true;
        CommonUtils.logi("看看：", "年" + year + "月" + month + "日" + nowPosition + "isLeapYear" + isLeapYear);
        // A month outside 1 to 12 matches no case and leaves the day wheel untouched.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {
                String[] day = new String[31];
                for (int i = 0; i < day.length; i++) {
                    day[i] = (i + 1) + "日";
                }
                initNumberPicker(npDay, day, nowPosition);
            }
            break;
            case 2: {
                String[] day;
                if (isLeapYear) {//是闰年
                    day = new String[29];

                } else {
                    day = new String[28];
                }
                for (int i = 0; i < day.length; i++) {
                    day[i] = (i + 1) + "日";
                }
                // February moves any position past its end to its last day: a position of 30 with
                // 28 days becomes 27, the 28th.
                initNumberPicker(npDay, day, nowPosition >= day.length ? day.length - 1 : nowPosition);
            }
            break;
            case 4:
            case 6:
            case 9:
            case 11: {
                String[] day = new String[30];
                for (int i = 0; i < day.length; i++) {
                    day[i] = (i + 1) + "日";
                }
                // In a 30-day month only position 30, the 31st, can overflow, so it alone is moved
                // to 29, the 30th.
                initNumberPicker(npDay, day, nowPosition == 30 ? 29 : nowPosition);
            }

            break;
        }
    }

    /**
     * The first call sets the labels, minimum, maximum and position; later calls swap in new
     * labels with refreshByNewDisplayedValues, then set the maximum and position for them.
     */
    private void initNumberPicker(NumberPickerView numberpicker, String[] data, int nowPosition) {
        if (isFirstDisPlay) {
            numberpicker.setDisplayedValues(data);//显示的数据
            numberpicker.setMinValue(0);//最小值
            numberpicker.setMaxValue(data.length - 1);//最大值
            numberpicker.setValue(nowPosition);//默认显示位置
            isFirstDisPlay = false;
        } else {
            numberpicker.refreshByNewDisplayedValues(data);
            numberpicker.setMaxValue(data.length - 1);//最大值
            numberpicker.setValue(nowPosition);//默认显示位置
        }
    }


    /**
     * Builds a new full-screen gender popup on each call and stores it in popupWindow; its buttons
     * go to onClick and a touch on its backdrop closes it.
     */
    private void showSelectGenderPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.pop_select_gender, null);
        Button btCanclePopupGender = (Button) popupView.findViewById(R.id.btCanclePopupGender);
        Button btSecret = (Button) popupView.findViewById(R.id.btSecret);
        Button btFemale = (Button) popupView.findViewById(R.id.btFemal);
        Button btMale = (Button) popupView.findViewById(R.id.btMale);
        RelativeLayout rlPopSelecteGender = (RelativeLayout) popupView.findViewById(R.id.rlPopSelecteGender);

        rlPopSelecteGender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        btCanclePopupGender.setOnClickListener(this);
        btSecret.setOnClickListener(this);
        btFemale.setOnClickListener(this);
        btMale.setOnClickListener(this);

        popupWindow = new PopupWindow(popupView, mWidth, mHeight);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Outside touches plus the background drawable let taps beyond the content close the
        // window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_my_info, null), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Prepares an empty imageUri before launching the picker; the picked image's URI comes back in
     * the result data, and imageUri then receives the crop output.
     */
    private void choseFromAlbum() {
        getUri();
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, GlobalConstant.CHOSE_FROM_ALBUM);

    }

    /**
     * The camera writes its full-size photo into imageUri, the file getUri has just recreated
     * empty.
     */
    private void takePhoto() {
        getUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);       //get完整的原图
        startActivityForResult(intent, GlobalConstant.TAKE_PHOTO);
    }

    /**
     * The file is deleted and recreated empty each time, so imageUri always points at a fresh
     * target for the camera or crop output. imagePath stays null until a photo flow starts, and
     * saveMyInfo uploads an avatar only when the camera or a crop has written a picture into it.
     */
    private void getUri() {
        try {
            imagePath = new File(Environment.getExternalStorageDirectory(), "GlodErrand/headerImage1.jpg");
            if (!imagePath.getParentFile().exists()) {
                imagePath.getParentFile().mkdirs();
            }
            if (imagePath.exists()) {
                imagePath.delete();
            }
            imagePath.createNewFile();
            imageUri = Uri.fromFile(imagePath);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any result that is not RESULT_OK ends the flow with nothing changed on screen, and other
     * request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Both the camera and the album chain into the crop, which writes into imageUri.
            case GlobalConstant.TAKE_PHOTO://拍照截图
                if (resultCode == RESULT_OK) {
                    //相机返回的数据      data.getData()==null,所以用imageUri
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, GlobalConstant.TO_CROP);
                }

                break;
            case GlobalConstant.CHOSE_FROM_ALBUM://相册截图
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // Album results carry the picked image's own URI, so the crop reads from there
                    // while writing into imageUri.
                    intent.setDataAndType(data.getData(), "image/*");//返回的是原图
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, GlobalConstant.TO_CROP);
                }
                break;
            case GlobalConstant.TO_CROP://图像裁剪获取图像
                if (resultCode == RESULT_OK) {
                    try {
                        // The cropped image is read back from imageUri, halved while both sides stay
                        // at least 100 px, and written over imagePath. That file is what gets
                        // uploaded, and bm is kept for the local cache after a successful save.
                        Bitmap bitmap = CommonUtils.loadBitmap(getContentResolver()
                                .openInputStream(imageUri), 100, 100);
                        bm = bitmap;
                        CommonUtils.save(bitmap, imagePath);

                        ivHeader.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Same structure as the gender popup, with photo and album buttons that start the capture flow
     * through onClick.
     */
    private void showSelectHeaderPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.pop_select_header, null);
        Button btCancle = (Button) popupView.findViewById(R.id.btCancle);
        Button btChoseFromAlbum = (Button) popupView.findViewById(R.id.btChoseFromAlbum);
        Button btTakePhoto = (Button) popupView.findViewById(R.id.btTakePhoto);
        RelativeLayout rlPopSelecteHeader = (RelativeLayout) popupView.findViewById(R.id.rlPopSelecteHeader);

        rlPopSelecteHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        btCancle.setOnClickListener(this);
        btChoseFromAlbum.setOnClickListener(this);
        btTakePhoto.setOnClickListener(this);

        popupWindow = new PopupWindow(popupView, mWidth, mHeight);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_my_info, null), Gravity.BOTTOM, 0, 0);

    }


    /**
     * Sends the edited profile to the server and, on success, replaces the stored user, updates
     * the avatar cache and closes the screen.
     */
    private void saveMyInfo() {
        try {
            // Set before the request, so it stays set even when saving fails.
            MyApplication.getApp().setMyInfoChange(true);
            String genderLabel = tvGender.getText().toString();
            // Any label other than male or female, including the layout's 保密 left for an unknown
            // code, is sent as 0.
            int gender = 0;
            if ("男".equals(genderLabel)) {
                gender = 1;
            } else if ("女".equals(genderLabel)) {
                gender = 2;
            }
            String url = UrlFactory.getSaveMyInfoUrl();
            // The overlay is shown before posting; every callback closes it, and onFinished closes
            // it again after onSuccess, onError or onCancelled.
            showLoadingPop();
            RequestParams params = new RequestParams(url);
            params.setMultipart(true);
            params.addBodyParameter("token", MyApplication.getApp().getToken());
            // The id comes from the application's current user at call time, not from the user
            // field.
            params.addBodyParameter("id", MyApplication.getApp().getCurrentUser().getId() + "");
            params.addBodyParameter("nickname", etNickName.getText().toString());
            params.addBodyParameter("gender", gender + "");

            CommonUtils.logi("生日", "生日：" + tvBirthday.getText().toString());
            // The birthday goes out as the yyyy.MM.dd text on screen, whether picked or defaulted
            // to today.
            params.addBodyParameter("birthdate", tvBirthday.getText().toString());
            // The avatar part is added only when a photo flow has produced a non-empty file.
            if (imagePath != null && imagePath.length() > 0) {
                params.setMultipart(true);
                params.addBodyParameter("avatar", imagePath);
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        dismissLoadingPop();
                        CommonUtils.logi("保存的回执：", "保存的回执：保存的回执：" + s);
                        JSONObject obj = new JSONObject(s);
                        // Only code 0 counts as success; any other code closes the overlay and
                        // keeps the screen open with no message.
                        if (obj.getInt("code") == 0) {
                            JSONObject data = obj.getJSONObject("data");
                            // Every field read here must exist in the reply's data object; a
                            // missing one throws JSONException and the failure toast is shown
                            // instead.
                            User user = new User(data.getInt("id"), data.getString("telphone"), data.getString("password"),
                                    data.getInt("regdate"), data.getInt("status"), null,
                                    data.getInt("money"), data.getString("avatar"), data.getString("nickname"),
                                    data.getInt("gender"), data.getString("birthdate"));
                            MyApplication.getApp().setCurrentUser(user);
                            MyApplication.getApp().saveCurrentUser();
                            Toast.makeText(MyInfoActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                            // finish only asks for the screen to close, so the cache write below
                            // still runs and puts the cropped bitmap where inintViews looks first.
                            finish();
                            if (bm != null) {
                                File file = new File(Environment.getExternalStorageDirectory(), "GlodErrand/headerImage.jpg");
                                CommonUtils.save(bm, file);
                            }
                        }
                    } catch (JSONException e) {

                        Toast.makeText(MyInfoActivity.this, "保存失败,请联系客服!", Toast.LENGTH_SHORT).show();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    dismissLoadingPop();
                    Toast.makeText(MyInfoActivity.this, "保存失败,请检查网络！", Toast.LENGTH_SHORT).show();
                    CommonUtils.logi("保存出错:", "保存出错:保存出错:保存出错:"+throwable.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    dismissLoadingPop();
                }

                @Override
                public void onFinished() {
                    dismissLoadingPop();
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Loads the avatar through Volley, decoded to at most 100 by 100 in RGB_565, and shows
     * default_header on any error.
     */
    private void setHeader(String url, final ImageView image) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                CommonUtils.logi("设置头像：", "设置头像：设置头像：");
                image.setImageBitmap(bitmap);
            }
        }, 100, 100, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                image.setImageResource(R.drawable.default_header);
            }
        });
        // Queued on the application's shared request queue; Volley delivers both listeners on the
        // main thread, so they may touch the view directly.
        MyApplication.getApp().getRequestQueue().add(imageRequest);
    }

    /**
     * Focusable so the full-screen overlay takes input while the save runs.
     */
    private void showLoadingPop() {

        popupLoad.setFocusable(true);
        View root = getLayoutInflater().inflate(R.layout.activity_my_info, null);
        popupLoad.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Called from every save callback, so a single request may reach it more than once.
     */
    private void dismissLoadingPop() {
        popupLoad.dismiss();
    }

}
