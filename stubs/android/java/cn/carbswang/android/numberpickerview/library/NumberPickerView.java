// Stand-in for NumberPickerView: a small android.widget.NumberPicker subclass with the members the app calls.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {
    private OnScrollListener scrollListener;

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
        int SCROLL_STATE_TOUCH_SCROLL = NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        int SCROLL_STATE_FLING = NumberPicker.OnScrollListener.SCROLL_STATE_FLING;

        void onScrollStateChange(NumberPickerView view, int scrollState);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        super.setOnScrollListener((view, state) -> {
            if (scrollListener != null) {
                scrollListener.onScrollStateChange(this, state);
            }
        });
    }

    public void refreshByNewDisplayedValues(String[] values) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    public String getContentByCurrValue() {
        String[] values = getDisplayedValues();
        return values == null ? String.valueOf(getValue()) : values[getValue() - getMinValue()];
    }

    public void setNormalTextColor(int color) {
        setTextColor(color);
    }

    public void smoothScrollToValue(int value) {
        setValue(value);
        if (scrollListener != null) {
            scrollListener.onScrollStateChange(this, OnScrollListener.SCROLL_STATE_IDLE);
        }
    }
}
