// Stand-in for Android-PickerView 4.0.x (com.bigkoo.pickerview.view.OptionsPickerView), written from the app's callers.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/**
 * Two linked columns: the second lists options2Items.get(first column's index). Items are shown
 * with toString().
 */
public class OptionsPickerView<T> extends BasePickerView {

    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions.context);
        mPickerOptions = pickerOptions;
        initViews();
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.setVisibility(View.GONE);
        wheel2.setVisibility(View.GONE);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(newVal, wheel2.getValue());
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        if (options1Items == null || options1Items.isEmpty()) {
            wheel1.setVisibility(View.GONE);
            wheel2.setVisibility(View.GONE);
            return;
        }
        setWheelValues(wheel1, 0, texts(options1Items), 0);
        wheel1.setVisibility(View.VISIBLE);
        fillSecond(0, 0);
    }

    private void fillSecond(int option1, int option2) {
        List<T> items = mOptions2Items != null && option1 < mOptions2Items.size() ? mOptions2Items.get(option1) : null;
        if (items == null || items.isEmpty()) {
            wheel2.setVisibility(View.GONE);
            return;
        }
        setWheelValues(wheel2, 0, texts(items), option2);
        wheel2.setVisibility(View.VISIBLE);
    }

    /**
     * The library shows an item that implements IPickerViewData by its getPickerViewText(). This
     * stub uses toString() for every item.
     */
    private static String[] texts(List<?> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item == null ? "" : item.toString();
        }
        return texts;
    }

    /**
     * The library supports a third linked column, set through a three-list setPicker. This stub
     * has two columns, so it always reports option3 as 0 and passes a null view.
     */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            int option1 = wheel1.getVisibility() == View.VISIBLE ? wheel1.getValue() : 0;
            int option2 = wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0;
            mPickerOptions.optionsSelectListener.onOptionsSelect(option1, option2, 0, null);
        }
    }
}
