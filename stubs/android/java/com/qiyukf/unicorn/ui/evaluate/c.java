// Stand-in for the Qiyu SDK view decorator and the evaluation callback type c.a.
package com.qiyukf.unicorn.ui.evaluate;

import android.view.View;

public abstract class c {

    public abstract void a(View view);

    public interface a {
        void a();
    }
}
