/*
 * Starts through actionStart, which stores the page address under the "url" extra; onCreate loads
 * that same extra into the WebView.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import fighting.wonderful.golderrand.R;

/**
 * Shows the rules page (an asset html) of an order type.
 */
public class UserNeedKnowActivity extends BaseActivity {

    /**
     * Callers should start this screen through here, because onCreate reads nothing but the "url"
     * extra.
     */
    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, UserNeedKnowActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_need_know);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView wvNeedKnow = (WebView) findViewById(R.id.wvNeedKnow);
        wvNeedKnow.loadUrl(getIntent().getStringExtra("url"));
    }
}
