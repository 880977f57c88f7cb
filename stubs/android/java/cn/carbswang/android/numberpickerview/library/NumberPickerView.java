// Stand-in for NumberPickerView: a small android.widget.NumberPicker subclass with the members the app calls.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.Scroller;
import java.lang.reflect.Field;

/**
 * Built on the framework NumberPicker, whereas the library's widget is its own View subclass.
 */
public class NumberPickerView extends NumberPicker {
    private OnScrollListener scrollListener;
    private boolean idlePending;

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
            // NumberPicker says idle as the finger lifts, before its snap scroll moves the value;
            // this widget says idle once the wheel has come to rest (see computeScroll).
            idlePending = state == OnScrollListener.SCROLL_STATE_IDLE && !atRest();
            if (!idlePending) {
                report(state);
            }
        });
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (idlePending && atRest()) {
            idlePending = false;
            report(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void report(int state) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChange(this, state);
        }
    }

    /** Whether NumberPicker's fling and snap scrollers have both finished. */
    private boolean atRest() {
        try {
            for (String name : new String[] {"mFlingScroller", "mAdjustScroller"}) {
                Field field = NumberPicker.class.getDeclaredField(name);
                field.setAccessible(true);
                if (!((Scroller) field.get(this)).isFinished()) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * Jumps straight to the value and reports idle at once, instead of animating the scroll as the
     * library does.
     */
    public void smoothScrollToValue(int value) {
        setValue(value);
        report(OnScrollListener.SCROLL_STATE_IDLE);
    }
}
