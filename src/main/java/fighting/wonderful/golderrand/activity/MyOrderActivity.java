/*
 * Builds a tab bar of radio buttons at run time, one per entry in TITLES, and pairs each tab index
 * with the fragment at the same index from newFragment. Fragments are first looked up by the tag
 * "order" plus index, so after recreation the restored ones are reused instead of being added
 * twice. Switching tabs hides the fragment at current and shows the chosen one, so each fragment
 * keeps its state.
 */
package fighting.wonderful.golderrand.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.fragment.CanceledFragment;
import fighting.wonderful.golderrand.fragment.CompletedFragment;
import fighting.wonderful.golderrand.fragment.OnGoingFragment;
import fighting.wonderful.golderrand.fragment.PendingPaymentFragment;
import fighting.wonderful.golderrand.fragment.ReturnMoneyFragment;
import fighting.wonderful.golderrand.fragment.WaitCheckFragment;
import fighting.wonderful.golderrand.fragment.WaitConfirmFragment;

/**
 * One tab per order fragment. All fragments are added once and shown or hidden, so each
 * creates its view only once; the views cached in MyApplication are dropped first so a
 * second instance of this screen never reuses a view still attached to the first.
 */
public class MyOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String[] TITLES = {"待付款", "进行中", "待确认", "已完成", "已取消", "退款审核", "已退款"};
    /**
     * Same length as TITLES; index i here, tab child i and tag "order"+i always refer to the same
     * order state.
     */
    private Fragment[] fragments = new Fragment[TITLES.length];
    private RadioGroup rgTab;
    /**
     * Index of the fragment now shown; onCheckedChanged hides it before showing the new one.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MyApplication app = MyApplication.getApp();
        app.setWaitPayOrderView(null);
        app.setOnGoingOrderView(null);
        app.setWaitConfirmView(null);
        app.setCompleteOrderView(null);
        app.setCancleOrderView(null);
        app.setWaitCheckView(null);
        app.setReturnMoneyView(null);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        rgTab = (RadioGroup) findViewById(R.id.rgTab);
        for (int i = 0; i < TITLES.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(TITLES[i]);
            // Without the radio circle the tabs are plain text, and only the color set in
            // onCheckedChanged marks the selected one.
            rb.setButtonDrawable(null);
            rb.setPadding(30, 24, 30, 24);
            rgTab.addView(rb);
            fragments[i] = fm.findFragmentByTag("order" + i);
            if (fragments[i] == null) {
                fragments[i] = newFragment(i);
                ft.add(R.id.flOrder, fragments[i], "order" + i);
            }
            ft.hide(fragments[i]);
        }
        // Showing index 0 matches the start value of current and the first tab checked below.
        ft.show(fragments[0]).commit();
        // The listener is set before the first tab is checked, so that check runs onCheckedChanged
        // and paints the colors. With index and current both 0, the transaction hides and shows
        // the same fragment.
        rgTab.setOnCheckedChangeListener(this);
        ((RadioButton) rgTab.getChildAt(0)).setChecked(true);
    }

    /**
     * Indexes 0 to 5 each have their own case; 6 and any larger value fall to the default.
     */
    private Fragment newFragment(int i) {
        switch (i) {
            case 0: return new PendingPaymentFragment();
            case 1: return new OnGoingFragment();
            case 2: return new WaitConfirmFragment();
            case 3: return new CompletedFragment();
            case 4: return new CanceledFragment();
            case 5: return new WaitCheckFragment();
            default: return new ReturnMoneyFragment();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is turned back into a child position, which is the index into fragments.
        // For example, checking the third tab gives 2 and shows WaitConfirmFragment.
        int index = group.indexOfChild(group.findViewById(checkedId));
        for (int i = 0; i < group.getChildCount(); i++) {
            ((RadioButton) group.getChildAt(i)).setTextColor(i == index ? Color.parseColor("#C01F17") : Color.parseColor("#333333"));
        }
        getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[index]).commit();
        current = index;
    }
}
