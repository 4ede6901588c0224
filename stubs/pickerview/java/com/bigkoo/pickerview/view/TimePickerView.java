// Stand-in for Android-PickerView 4.0.x (com.bigkoo.pickerview.view.TimePickerView), written from the app's callers.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Year, month, day, hour, minute and second columns, shown as setType asks; year/month/day keep
 * to setRangDate. Each value carries its label ("1990年").
 */
public class TimePickerView extends BasePickerView {

    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions.context);
        mPickerOptions = pickerOptions;
        initViews();
        NumberPicker.OnValueChangeListener dateChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == wheels[YEAR]) {
                    fillMonth(wheels[MONTH].getValue());
                }
                fillDay(wheels[DAY].getValue());
            }
        };
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel();
            boolean shown = mPickerOptions.type != null && i < mPickerOptions.type.length && mPickerOptions.type[i];
            wheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        wheels[YEAR].setOnValueChangedListener(dateChanged);
        wheels[MONTH].setOnValueChangedListener(dateChanged);
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        Calendar c = date == null ? Calendar.getInstance() : date;
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        if (start != null && c.before(start)) {
            c = start;
        } else if (end != null && c.after(end)) {
            c = end;
        }
        int startYear = start != null ? start.get(Calendar.YEAR) : 1900;
        int endYear = end != null ? end.get(Calendar.YEAR) : 2100;
        setWheelValues(wheels[YEAR], startYear, labelled(startYear, endYear, YEAR), c.get(Calendar.YEAR));
        fillMonth(c.get(Calendar.MONTH) + 1);
        fillDay(c.get(Calendar.DAY_OF_MONTH));
        setWheelValues(wheels[HOUR], 0, labelled(0, 23, HOUR), c.get(Calendar.HOUR_OF_DAY));
        setWheelValues(wheels[MINUTE], 0, labelled(0, 59, MINUTE), c.get(Calendar.MINUTE));
        setWheelValues(wheels[SECOND], 0, labelled(0, 59, SECOND), c.get(Calendar.SECOND));
    }

    private void fillMonth(int month) {
        int year = wheels[YEAR].getValue();
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        int min = start != null && year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int max = end != null && year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        setWheelValues(wheels[MONTH], min, labelled(min, max, MONTH), month);
    }

    private void fillDay(int day) {
        int year = wheels[YEAR].getValue();
        int month = wheels[MONTH].getValue();
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int min = 1;
        int max = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (start != null && year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1) {
            min = start.get(Calendar.DAY_OF_MONTH);
        }
        if (end != null && year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1) {
            max = end.get(Calendar.DAY_OF_MONTH);
        }
        setWheelValues(wheels[DAY], min, labelled(min, max, DAY), day);
    }

    private String[] labelled(int min, int max, int column) {
        String label = mPickerOptions.labels != null && column < mPickerOptions.labels.length
                && mPickerOptions.labels[column] != null ? mPickerOptions.labels[column] : "";
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (min + i) + label;
        }
        return values;
    }

    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(wheels[YEAR].getValue(), wheels[MONTH].getValue() - 1, wheels[DAY].getValue(),
                    wheels[HOUR].getValue(), wheels[MINUTE].getValue(), wheels[SECOND].getValue());
            // The view is always null here. The library passes the clicked view.
            mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), null);
        }
    }
}
