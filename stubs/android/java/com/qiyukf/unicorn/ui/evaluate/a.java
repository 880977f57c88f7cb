// Stand-in for the Qiyu SDK evaluation dialog: picking an answer evaluates the attachment, then calls back.
package com.qiyukf.unicorn.ui.evaluate;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a extends Dialog {
    private final com.qiyukf.unicorn.e.a.d.c attachment;
    private c.a callback;

    public a(Context context, com.qiyukf.unicorn.e.a.d.c attachment) {
        super(context);
        this.attachment = attachment;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = com.qiyukf.nim.uikit.common.b.e.c.a(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        TextView prompt = new TextView(context);
        prompt.setText("请对本次服务进行评价");
        root.addView(prompt);
        for (String choice : new String[]{"满意", "不满意"}) {
            root.addView(choiceButton(context, choice), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        setContentView(root);
    }

    private Button choiceButton(Context context, final String choice) {
        Button button = new Button(context);
        button.setText(choice);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is only kept in the attachment, while Qiyu's evaluation dialog
                // submits the evaluation to the Qiyu service.
                attachment.b(choice);
                if (callback != null) {
                    callback.a();
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public void a(c.a callback) {
        this.callback = callback;
    }
}
