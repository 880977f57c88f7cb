// Stand-in for the Qiyu SDK message-row view holder base: a(...) inflates d() and calls e() then f(); g() rebinds.
package com.qiyukf.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiyukf.nim.uikit.session.Message;

public abstract class e {
    protected Context a_4;
    protected View b_3;
    protected TextView e_4;
    protected Message f;

    public View a(Context context, ViewGroup parent, Message message) {
        a_4 = context;
        f = message;
        b_3 = LayoutInflater.from(context).inflate(d(), parent, false);
        e();
        f();
        return b_3;
    }

    public void g() {
        f();
    }

    protected abstract int d();

    protected abstract void e();

    protected abstract void f();
}
