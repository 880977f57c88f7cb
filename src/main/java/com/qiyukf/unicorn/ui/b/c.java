package com.qiyukf.unicorn.ui.b;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.c_2;
import com.qiyukf.unicorn.ui.evaluate.a;

/**
 * Evaluation message row. It shows either a button that opens the evaluation dialog or, once
 * evaluated, the result text.
 */
public class c extends com.qiyukf.nim.uikit.session.viewholder.e {

    private LinearLayout evaluationLayout;
    private Button evaluationButton;

    boolean evaluationSubmitted = false;

    @Override
    protected final int d() {
        return R.layout.ysf_message_item_evaluation;
    }

    @Override
    protected final void e() {
        e_4 = (TextView) b_3.findViewById(R.id.message_item_notification_label);
        evaluationLayout = (LinearLayout) b_3.findViewById(R.id.message_item_evaluation);
        evaluationButton = (Button) b_3.findViewById(R.id.ysf_btn_message_item_evaluation);

        UICustomization uiCustomization = c_2.d().uiCustomization;
        if (uiCustomization != null) {
            // Only a positive size and a non-zero colour override the layout defaults.
            if (uiCustomization.tipsTextSize > 0) {
                e_4.setTextSize(uiCustomization.tipsTextSize);
            }
            if (uiCustomization.tipsTextColor != 0) {
                e_4.setTextColor(uiCustomization.tipsTextColor);
            }
        }
    }

    @Override
    protected final void f() {
        com.qiyukf.unicorn.e.a.d.c attachment = (com.qiyukf.unicorn.e.a.d.c) f.getAttachment();
        boolean evaluated = attachment.b();
        // The label and the button area are mutually exclusive, switched by attachment.b().
        e_4.setVisibility(evaluated ? View.VISIBLE : View.GONE);
        evaluationLayout.setVisibility(evaluated ? View.GONE : View.VISIBLE);

        if (!evaluated) {
            evaluationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The attachment is read again at click time instead of reusing the one
                    // captured when binding.
                    final a dialog = new a(a_4, (com.qiyukf.unicorn.e.a.d.c) f.getAttachment());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.a(new com.qiyukf.unicorn.ui.evaluate.c.a() {
                        @Override
                        public final void a() {
                            // evaluationSubmitted is set to true only here, when the dialog
                            // reports back through its callback.
                            evaluationSubmitted = true;
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            e_4.setText(attachment.a(a_4));
            // Needed so links inside the result text respond to taps.
            e_4.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
