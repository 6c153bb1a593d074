// Stand-in for the andbase SDK's AbWheelUtil: joins three wheels into a date picker shown in dialog 1.
package com.ab.view.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbStrUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AbWheelUtil {

    /**
     * Years startYear..startYear+endYearOffset, months 1-12, the days of the chosen month; the wheels start on the
     * default date when initStart. OK writes "yyyy-MM-dd" into mText; OK and cancel both close dialog 1.
     */
    public static void initWheelDatePicker(final Activity activity, final TextView mText,
            final AbWheelView mWheelViewY, final AbWheelView mWheelViewM, final AbWheelView mWheelViewD,
            Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
            final int startYear, int endYearOffset, boolean initStart) {
        mWheelViewY.setItems(numbers(startYear, startYear + endYearOffset, "年"));
        mWheelViewM.setItems(numbers(1, 12, "月"));
        final AbWheelView.OnChangedListener fitDays = new AbWheelView.OnChangedListener() {
            @Override
            public void onChanged(AbWheelView wheel) {
                int days = new GregorianCalendar(startYear + mWheelViewY.getCurrentItem(),
                        mWheelViewM.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                mWheelViewD.setItems(numbers(1, days, "日"));
            }
        };
        mWheelViewY.setOnChangedListener(fitDays);
        mWheelViewM.setOnChangedListener(fitDays);
        if (initStart) {
            mWheelViewY.setCurrentItem(defaultYear - startYear);
            mWheelViewM.setCurrentItem(defaultMonth - 1);
        }
        fitDays.onChanged(mWheelViewY);
        if (initStart) {
            mWheelViewD.setCurrentItem(defaultDay - 1);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(activity);
                mText.setText(AbStrUtil.dateTimeFormat((startYear + mWheelViewY.getCurrentItem()) + "-"
                        + (mWheelViewM.getCurrentItem() + 1) + "-" + (mWheelViewD.getCurrentItem() + 1)));
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(activity);
            }
        });
    }

    /** Closes dialog 1 (dismissDialog first, as Robolectric's removeDialog leaves it open). */
    @SuppressWarnings("deprecation")
    private static void closeDialog(Activity activity) {
        try {
            activity.dismissDialog(1);
        } catch (IllegalArgumentException e) {
            // not shown
        }
        activity.removeDialog(1);
    }

    private static List<String> numbers(int from, int to, String unit) {
        List<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            list.add(i + unit);
        }
        return list;
    }
}
