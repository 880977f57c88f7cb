/*
 * Contact screen. The two phone rows open the dialer with the number shown in their text views,
 * and the chat row opens an in-app customer-service session. Before that session starts, the
 * current user's id is compared with the id saved in the "chatId" preferences. When the ids
 * differ, the chat SDK's user info is cleared, the new id is saved and the chat opens after a
 * short delay. startChat then passes the user's profile to the SDK as a JSON array string.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.User;

import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlChat;
	private ImageButton ibBack;
	private RelativeLayout rlContact1;
	private RelativeLayout rlContact2;
	private TextView tvPhoneNumber1;
	private TextView tvPhoneNumber2;
	private Intent intent;
	private TextView tvChat;
	User user;
	/**
	 * Only used for the delayed chat start. It is cleared in onDestroy.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_contact_us );
		setViews();
		setViewListenenrs();
		user=MyApplication.getApp().getCurrentUser();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed startChat, so it cannot open a chat after the activity is gone.
		handler.removeCallbacksAndMessages( null );
	}


	private void setViews() {
		rlChat = (RelativeLayout) findViewById( R.id.rlChat );
		ibBack = (ImageButton) findViewById( R.id.ibBack );
		rlContact1 = (RelativeLayout) findViewById( R.id.rlContact1 );
		rlContact2 = (RelativeLayout) findViewById( R.id.rlContact2 );
		tvPhoneNumber1 = (TextView) findViewById( R.id.tvPhoneNumber1 );
		tvPhoneNumber2 = (TextView) findViewById( R.id.tvPhoneNumber2 );

	}

	/**
	 * 为控件设置监听
	 */
	private void setViewListenenrs() {
		rlChat.setOnClickListener( this );
		ibBack.setOnClickListener( this );
		rlContact1.setOnClickListener( this );
		rlContact2.setOnClickListener( this );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				finish();
				break;
			case R.id.rlContact1:
				intoDial( tvPhoneNumber1.getText().toString() );
				break;

			case R.id.rlContact2:
				intoDial( tvPhoneNumber2.getText().toString() );
				break;
			case R.id.rlChat:
				// Holds the id of the user who last opened a chat, or null before any chat has
				// been opened.
				String chatId = getSharedPreferences("chatId",MODE_PRIVATE).getString( "chatId",null );
				if (chatId!=null&&chatId.equals(user.getId()+"")){
					startChat();
				}else {
					// A different user, or none saved, so the previous identity is cleared in the
					// SDK before the new id is stored. The chat then opens 1500 ms later instead
					// of at once.
					Unicorn.setUserInfo(null);
					SharedPreferences pref = getSharedPreferences("chatId", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("chatId",user.getId()+"");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startChat();
						}
					}, 1500);
					editor.commit();
				}
				break;
		}
	}

	private void startChat() {
		String title = "金牌客服";
		YSFUserInfo userInfo = new YSFUserInfo();
		userInfo.userId = user.getId()+"";
		userInfo.authToken = "";
		String gender="";
		// Any gender value outside 0 to 2 leaves the label as an empty string.
		switch (user.getGender()){//0-保密，1-男 2-女
			case 0:
				gender="保密";
				break;
			case 1:
				gender="先生";
				break;
			case 2:
				gender="女士";
				break;
		}
		// Only the nickname passes through JSONObject.quote, so quotes in it are escaped. Phone,
		// avatar and gender are inserted between literal quotes as they are.
		userInfo.data="[{\"key\":\"real_name\", \"value\":"+JSONObject.quote( user.getNickname() )+"}, {\"key\":\"mobile_phone\", \"value\":\""+user.getTelphone()+"\"}, {\"key\":\"email\", \"hidden\":true}, {\"key\":\"avatar\", \"value\": \""+user.getAvatar()+"\"}, {\"index\":1, \"key\":\"gender\", \"label\":\"性别\", \"value\":\""+gender+"\"}]";
		Unicorn.setUserInfo(userInfo);
		ConsultSource source=new ConsultSource(null,null,null);
		Unicorn.openServiceActivity(this, title, source);
	}

	/**
	 * 进入手机拨号盘
	 *
	 * @param phoneNumber 电话号码
	 */
	private void intoDial(String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
		// place the call.
		intent = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + phoneNumber ) );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

}
