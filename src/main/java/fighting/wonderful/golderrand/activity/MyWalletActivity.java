/*
 * Shows the current user's balance behind a yen sign and opens SupplyAccountActivity for top-ups.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.utils.CommonUtils;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.btSupply).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The balance is redrawn in onResume rather than onCreate, so returning from a top-up
        // shows the money the stored user holds by then.
        super.onResume();
        tvBalance.setText("\u00A5" + CommonUtils.get2PointNumber(MyApplication.getApp().getCurrentUser().getMoney()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btSupply:
                startActivity(new Intent(this, SupplyAccountActivity.class));
                break;
        }
    }
}
