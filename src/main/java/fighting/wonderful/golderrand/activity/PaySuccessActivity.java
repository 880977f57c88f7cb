/*
 * A confirmation screen where both the back button and the back-home button simply finish the
 * activity.
 */
package fighting.wonderful.golderrand.activity;

import android.os.Bundle;
import android.view.View;

import fighting.wonderful.golderrand.R;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.btBackHome).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered views share this handler, so no id check is needed.
        finish();
    }
}
