/*
 * Registers each subclass instance with ActivityControl from onCreate until onDestroy, which is
 * what lets ActivityControl.finishAll reach it.
 */
package fighting.wonderful.golderrand.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityControl.remove(this);
    }
}
