// Stand-in for the Qiyu SDK chat screen: title bar with the action menu, one evaluation row.
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.nim.uikit.session.Message;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.c_2;
import com.qiyukf.unicorn.ui.a.a;
import com.qiyukf.unicorn.ui.a.b;

import java.util.Arrays;

/**
 * Opens no chat session and exchanges no messages with any service, unlike Qiyu's
 * ServiceMessageActivity, which hosts a live conversation with customer service.
 */
public class ServiceMessageActivity extends Activity implements a.a_2 {
    public static final String EXTRA_TITLE = "title";

    private final b evaluateItem = new b(b.a.a, "评价", null, 0, 0, true);
    private final b closeItem = new b(b.a.a, "关闭会话", null, 0, 0, true);
    private final b clearItem = new b(b.a.a, "清空消息", null, 0, 0, true);
    private final com.qiyukf.unicorn.e.a.d.c attachment = new com.qiyukf.unicorn.e.a.d.c();
    private LinearLayout messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ysf_activity_service_message);

        UICustomization ui = c_2.d().uiCustomization;
        boolean light = ui != null && ui.titleBarStyle == 1;
        findViewById(R.id.ysf_title_bar).setBackgroundColor(light ? 0xff337fe5 : 0xfff5f5f5);
        TextView title = (TextView) findViewById(R.id.ysf_title_bar_title);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextColor(light ? 0xffffffff : 0xff222222);

        a menu = new a(ui);
        menu.a((ViewGroup) findViewById(R.id.ysf_title_bar_actions));
        menu.a(this);
        menu.a(Arrays.asList(evaluateItem, closeItem, clearItem));

        messageList = (LinearLayout) findViewById(R.id.ysf_message_list);
        final com.qiyukf.unicorn.ui.b.c row = new com.qiyukf.unicorn.ui.b.c();
        messageList.addView(row.a(this, messageList, new Message(attachment)));
        attachment.a(new Runnable() {
            @Override
            public void run() {
                row.g();
            }
        });
    }

    @Override
    public void a(b item) {
        if (item == closeItem) {
            finish();
        } else if (item == clearItem) {
            messageList.removeAllViews();
        } else if (attachment.b()) {
            Toast.makeText(this, "您已评价过本次服务", Toast.LENGTH_SHORT).show();
        } else {
            new com.qiyukf.unicorn.ui.evaluate.a(this, attachment).show();
        }
    }
}
