/*
 * Wheel-based date and time picker whose earliest moment is the next five-minute mark after it is
 * built and whose latest day is December 31 of the following year. The constructor inflates the
 * layout, computes that minimum, stores its parts in the mMin fields, builds one adapter per wheel
 * and positions the wheels on the minimum. A single Calendar is shared with the day adapter, which
 * labels day-of-year indices in that calendar's year. The year wheel's listener moves that year,
 * and the other wheels' listener resets the selection when it falls before the minimum.
 * getCurrentCalendar reads all wheels back into one moment.
 */
package com.obvara.android.obvara.widgets.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.widgets.datetimepicker.adapters.AbstractWheelTextAdapter;
import com.obvara.android.obvara.widgets.datetimepicker.adapters.ArrayWheelAdapter;
import com.obvara.android.obvara.widgets.datetimepicker.adapters.NumericWheelAdapter;
import com.obvara.android.obvara.widgets.datetimepicker.wheel.OnWheelChangedListener;
import com.obvara.android.obvara.widgets.datetimepicker.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimePicker extends RelativeLayout{
    /**
     * Hour-wheel domains for setHoursDomain: HOURS_AMPM limits the hour adapter to 1 through 12,
     * and any other value to 0 through 23.
     */
    public static final int HOURS_AMPM = 12;
    public static final int HOURS_DEFAULT = 24;
    private int mHoursDomain = HOURS_DEFAULT;
    /**
     * Earliest allowed moment, fixed at construction; the date listener compares each selection
     * against it.
     */
    private Date mMinDate;
    private View mView;
    private int mMinHour;
    private int mMinAMPM;
    /**
     * Base year added to the year wheel's zero-based offset wherever a year is read or set.
     */
    private int mMinYear;
    private int mMaxYear;
    /**
     * Zero-based day-of-year index of the minimum, the same index the month-day wheel uses.
     */
    private int mMinDay;
    private int mMinMinute;
    private WheelView mMinutesWheelView;
    private WheelView mHoursWheelView;
    private WheelView mAmPmWheelView;
    private WheelView mYearsWheelView;
    private WheelView mMonthsDaysWheelView;
    private DayArrayAdapter mDaysAdapter;
    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mYearsAdapter;
    /**
     * False during construction, so the minimum hour and the starting hour position use 24-hour
     * values.
     */
    private boolean amPmEnabled = false;


    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's wheels directly to this view.
        mView = LayoutInflater.from(context).inflate(R.layout.date_picker_custom, this);
        mHoursWheelView = (WheelView) mView.findViewById(R.id.hours_date_picker);
        mMinutesWheelView = (WheelView) mView.findViewById(R.id.minutes_date_picker);
        mAmPmWheelView = (WheelView) mView.findViewById(R.id.ampm_date_picker);
        mMonthsDaysWheelView = (WheelView) mView.findViewById(R.id.months_days_date_picker);
        mYearsWheelView = (WheelView) mView.findViewById(R.id.years_date_picker);

        Calendar calendar = Calendar.getInstance();
        mMinDate = getNearestMinTime();
        calendar.setTime(mMinDate);
        // Day of year is 1-based while wheel indices start at 0, hence the minus one.
        int min_day = calendar.get(Calendar.DAY_OF_YEAR) - 1;
        int min_hour = (amPmEnabled) ? calendar.get(Calendar.HOUR) : calendar.get(Calendar.HOUR_OF_DAY);
        int min_year = calendar.get(Calendar.YEAR);
        // The allowed year range covers the minimum's year and the next one.
        int max_year = min_year + 1;
        int min_minute = calendar.get(Calendar.MINUTE);
        int min_AMPM = calendar.get(Calendar.AM_PM);

        mMinYear = min_year;
        mMaxYear = max_year;
        mMinDay = min_day;
        mMinHour = min_hour;
        mMinMinute = min_minute;
        mMinAMPM = min_AMPM;

        // Hours must be set up before AM/PM, because setAmPmAdapter may call setHoursDomain on the
        // hour adapter. Years and days must exist before setMaxDate below changes their limits.
        setHoursAdapter();
        setMinutesAdapter();
        setAmPmAdapter();
        setYearsAdapter();
        setMonthsAndDaysAdapter(calendar);

        mHoursWheelView.setCurrentItem((amPmEnabled) ? calendar.get(Calendar.HOUR) : calendar.get(Calendar.HOUR_OF_DAY));
        mMinutesWheelView.setCurrentItem(min_minute);
        mAmPmWheelView.setCurrentItem(min_AMPM);
        // Offset 0 on the year wheel is mMinYear.
        mYearsWheelView.setCurrentItem(0);
        mMonthsDaysWheelView.setCurrentItem(min_day);

        // This calendar is the same object handed to the day adapter, so it is moved here only to
        // compute the maximum and is reset right after.
        calendar.set(max_year,Calendar.DECEMBER,31);
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE, 55);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setMaxDate(calendar.getTimeInMillis());
        // Restores the shared calendar so day labels are computed from the minimum date's year.
        calendar.setTime(mMinDate);
    }

    /**
     * Rounds the current time up to the next multiple of five minutes and zeroes seconds and
     * milliseconds; a time already on a multiple moves a full five minutes. For example, 10:07:45
     * becomes 10:10:00 and 10:10:20 becomes 10:15:00.
     */
    private Date getNearestMinTime() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int minutes = calendar.get(Calendar.MINUTE);
        int minutesToAdd = 5 - (minutes % 5);
        currentTime += minutesToAdd * 60 * 1000;
        Date newDate = new Date(currentTime);
        calendar.setTime(newDate);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }

    /**
     * Only the year and the 1-based day of year are used; the time of day is ignored. For example,
     * December 31 of a common year gives a day limit of 365.
     */
    public void setMaxDate(long maxDate){
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(maxDate);
        setMaxYear(date.get(Calendar.YEAR));
        setMaxDay(date.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Forwards to the day adapter, which subtracts this value from the item count in the minimum
     * year.
     */
    public void setMinDay(int day){
        mDaysAdapter.setMinValue(day);
    }


    private void setMaxDay(int day){
        mDaysAdapter.setMaxValue(day);
    }

    private void setMinYear(int mMinYear){
        this.mMinYear = mMinYear;
        mYearsAdapter.setMinValue(mMinYear);
    }

    private void setMaxYear(int mMaxYear){
        this.mMaxYear = mMaxYear;
        mYearsAdapter.setMaxValue(mMaxYear);
    }


    /**
     * Builds the selected moment from the wheels, with seconds and milliseconds zeroed. The day
     * index is turned into a month and day using the selected year, and that month and day are then
     * placed in the selected year.
     */
    public Calendar getCurrentCalendar(){
        Calendar now = Calendar.getInstance();
        Calendar date = (Calendar)now.clone();
        int day;
        int hour;
        // Offset from mMinYear, not a calendar year.
        int yearOffset = mYearsWheelView.getCurrentItem();
        new GregorianCalendar().isLeapYear(yearOffset+mMinYear);
        // Wheel index 0 is day 1 of the year.
        day = mMonthsDaysWheelView.getCurrentItem() + 1;
        date.set(Calendar.YEAR, yearOffset+mMinYear);
        // Setting the day of year in the selected year lets the calendar split it into month and
        // day. In a leap year, index 59 gives February 29; in a common year it gives March 1.
        date.set(Calendar.DAY_OF_YEAR, day);
        int month = date.get(Calendar.MONTH);
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        // With AM/PM on, the hour is taken as index plus one, with index 11 standing for twelve:
        // twelve becomes 0 for AM and 12 for PM, and other hours add 12 for PM. For example, index
        // 2 gives hour 3 in AM and 15 in PM.
        if (amPmEnabled) {
            hour = mHoursWheelView.getCurrentItem();
            if(mAmPmWheelView.getCurrentItem()==0) {
                if (hour==11) {
                    hour = 0;
                } else {
                    hour = ++hour;
                }
            } else {
                if (hour==11) {
                    hour = 12;
                } else {
                    hour = ++hour + 12;
                }
            }
        } else {
            // Without AM/PM, the index is the hour of day directly, 0 through 23.
            hour = mHoursWheelView.getCurrentItem();
        }

        yearOffset = mYearsWheelView.getCurrentItem();
        // Month and day come from the conversion above, and the minute index is the minute itself.
        now.set(yearOffset+mMinYear, month, dayOfMonth, hour, mMinutesWheelView.getCurrentItem());
        now.set(Calendar.SECOND,0);
        now.set(Calendar.MILLISECOND,0);
        return now;
    }

    public Date getCurrentDate(){
        Calendar calendar = getCurrentCalendar();
        return calendar.getTime();
    }

    private void setMonthsAndDaysAdapter(Calendar startDate) {
        mDaysAdapter = new DayArrayAdapter(getContext(), startDate);
        mMonthsDaysWheelView.setViewAdapter(mDaysAdapter);
        mMonthsDaysWheelView.addChangingListener(onDateChangedListener);
    }

    /**
     * Shared by the hour, minute, AM/PM and month-day wheels. When the selection falls before
     * mMinDate, the wheels are set back using the stored minimum fields. A selection on or after
     * the minimum is left alone.
     */
    private OnWheelChangedListener onDateChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Date selectedDate = getCurrentDate();
            if(mMinDate.after(selectedDate)){
                mYearsWheelView.setCurrentItem(mMinYear,true);
                mAmPmWheelView.setCurrentItem(mMinAMPM,true);
                mMonthsDaysWheelView.setCurrentItem(mMinDay,true);
                mHoursWheelView.setCurrentItem((amPmEnabled) ? (mMinHour + 11) % 12 : mMinHour,true);
                mMinutesWheelView.setCurrentItem(mMinMinute,true);

            }
        }

    };


    /**
     * newValue is the year wheel's offset; setYearSelected turns it into a calendar year by adding
     * mMinYear.
     */
    private OnWheelChangedListener onYearChangingListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            mDaysAdapter.setYearSelected(newValue);
        }
    };


    private void setYearsAdapter() {
        // Items run from mMinYear to mMaxYear, so the wheel's index is the offset from mMinYear.
        mYearsAdapter = new NumericWheelAdapter(getContext(), mMinYear, mMaxYear);
        mYearsAdapter.setItemResource(R.layout.wheel_text_item);
        mYearsAdapter.setItemTextResource(R.id.text);
        mYearsWheelView.setViewAdapter(mYearsAdapter);
        mYearsWheelView.addChangingListener(onYearChangingListener);
    }


    private void setAmPmAdapter() {
        ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(getContext(),
                new String[]{getContext().getString(R.string.am_date_picker), getContext().getString(R.string.pm_date_picker)});
        hourAdapter.setItemResource(R.layout.wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);
        mAmPmWheelView.setViewAdapter(hourAdapter);
        mAmPmWheelView.addChangingListener(onDateChangedListener);
        // The AM/PM wheel is hidden in 24-hour mode; setAmPmEnabled can show it later.
        if(!amPmEnabled){
            mAmPmWheelView.setVisibility(View.GONE);
        } else {
            setHoursDomain(HOURS_AMPM);
        }

    }


    private void setHoursAdapter() {
        // Built for 0 to 23; setHoursDomain narrows it to 1 to 12 when AM/PM is on.
        mHourAdapter = new NumericWheelAdapter(getContext(), 0, 23, getContext().getString(R.string.format_hour_minute_adapter));
        mHourAdapter.setItemResource(R.layout.wheel_text_item);
        mHourAdapter.setItemTextResource(R.id.text);
        mHoursWheelView.setViewAdapter(mHourAdapter);
        mHoursWheelView.addChangingListener(onDateChangedListener);
        mHoursWheelView.setCyclic(true);
    }


    private void setMinutesAdapter() {
        // Covers every minute from 0 to 59, so the wheel index equals the minute.
        NumericWheelAdapter minutesAdapter = new NumericWheelAdapter( getContext(), 0,59, getContext().getString(R.string.format_hour_minute_adapter));
        minutesAdapter.setItemResource(R.layout.wheel_text_item);
        minutesAdapter.setItemTextResource(R.id.text);
        mMinutesWheelView.setViewAdapter(minutesAdapter);
        mMinutesWheelView.addChangingListener(onDateChangedListener);
        mMinutesWheelView.setCyclic(true);
    }


    private void setHoursDomain(int hoursDomain){
        mHoursDomain =  hoursDomain;
        if (mHoursDomain == HOURS_AMPM)
            mHourAdapter.setMinAndMax(1,12);
        else
            mHourAdapter.setMinAndMax(0,23);
    }

    /**
     * Setup the AM/PM format for date picker.
     */
    public void setAmPmEnabled(boolean enable) {
        // Call after construction, because the constructor always builds the picker in 24-hour
        // mode.
        this.amPmEnabled = enable;
        if (amPmEnabled) {
            mAmPmWheelView.setVisibility(View.VISIBLE);
            setHoursDomain(HOURS_AMPM);
        } else {
            mAmPmWheelView.setVisibility(View.GONE);
            setHoursDomain(HOURS_DEFAULT);
        }
    }

    /**
     * Labels each day-of-year index with its date in the shared calendar's year. The current
     * date is shown as "today".
     */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {

        private GregorianCalendar gregorian;
        /**
         * Baseline year length used by getItemsCount, which adds the leap day there.
         */
        private int daysCount = 365;
        /**
         * Days cut from the start of the minimum year, set through setMinDay.
         */
        private int minValue = 0;
        /**
         * 1-based day of year of the last allowed day in the maximum year, set through setMaxDate.
         */
        private int maxValue = 365;
        /**
         * Counts index shifts made when entering a leap year, so that leaving it undoes a shift
         * only if one was made.
         */
        private int mAuxLeapYear = 0;
        private int mAuxBle = 0;
        /**
         * The same Calendar object the picker created; its year decides which year the day labels
         * show.
         */
        Calendar calendar;
        /**
         * Holds a calendar year, not a wheel offset.
         */
        private int yearSelected;

        /**
         * Constructor.
         *
         * @param context the current context
         */
        protected DayArrayAdapter(Context context, Calendar startCalendar) {
            super(context, R.layout.time2_day, 0);
            this.calendar = startCalendar;
            gregorian = new GregorianCalendar();
            // Starts on the start calendar's year, which matches year-wheel offset 0 at
            // construction.
            yearSelected = startCalendar.get(Calendar.YEAR);
            setItemTextResource(R.id.time2_monthday);
        }



        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            // Roll distance from the calendar's current day to day index plus one. For example,
            // with the calendar on day 100, index 0 gives -99 and lands on day 1.
            int diffDay = - calendar.get(Calendar.DAY_OF_YEAR) + index + 1;
            Calendar newCalendar = (Calendar)calendar.clone();
            // roll changes the day of year without carrying into another year, so every label
            // stays in the calendar's year.
            newCalendar.roll(Calendar.DAY_OF_YEAR, diffDay);

            TextView tv = (TextView) view.findViewById(R.id.time2_monthday);
            Calendar today = Calendar.getInstance();
            // Requiring both year and day of year to match marks only the real current date as
            // today.
            if (newCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && newCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                tv.setText(getContext().getString(R.string.today_date_picker));
            }
            else {
                SimpleDateFormat f = new SimpleDateFormat(getContext().getString(R.string.day_month_date_format));
                tv.setText(f.format(newCalendar.getTime()));
            }

            // The text color is set on every bind, after the layout is applied, so it replaces any
            // color from the layout.
            tv.setTextColor(0xFF111111);
            return view;
        }

        /**
         * Starts at 365 days. In the minimum year, minValue is subtracted; in the maximum year,
         * 365 minus maxValue is subtracted; in a leap year other than the maximum year, one is
         * added. For example, a common
         * maximum year with maxValue 365 gives 365.
         */
        @Override
        public int getItemsCount() {
            int count = daysCount;
            if(yearSelected == mMinYear){
                count = count - minValue;
            }
            if(yearSelected == mMaxYear){
                count = count - (daysCount - maxValue);
            }
            boolean leapYear = gregorian.isLeapYear(yearSelected);
            if (leapYear && yearSelected != mMaxYear) {
                count = count + 1;
            }
            return count;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Blank because getItem writes each label itself.
            return "";
        }

        public void setMinValue(int minValue){
            this.minValue = minValue;
            // Notifying makes the wheel reread the item count.
            notifyDataChangedEvent();
        }

        public void setMaxValue(int maxValue){
            this.maxValue = maxValue;
            notifyDataChangedEvent();
        }

        /**
         * Takes the year wheel's offset. Moving into a leap year with an index past 59 shifts the
         * index up by one so the same month and day stay selected. Moving into a common year
         * shifts back only if mAuxLeapYear records an earlier shift. For example, index 60 is
         * March 2 in a common year and index 61 is March 2 in a leap year.
         */
        public void setYearSelected(int yearSelected){
            this.yearSelected = yearSelected + mMinYear;
            // Moves the shared calendar's year so getItem labels follow the selected year.
            calendar.set(Calendar.YEAR, this.yearSelected);
            boolean leapYear = gregorian.isLeapYear(this.yearSelected);
            if (leapYear) {
                if (mMonthsDaysWheelView.getCurrentItem() > 59){
                    mAuxLeapYear++;
                    mMonthsDaysWheelView.setCurrentItem(mMonthsDaysWheelView.getCurrentItem() + 1);
                }
            }
            else {
                if (mMonthsDaysWheelView.getCurrentItem() > 59 && mAuxLeapYear > 0){
                    mAuxLeapYear--;
                    mMonthsDaysWheelView.setCurrentItem(mMonthsDaysWheelView.getCurrentItem() - 1);
                }

            }
            notifyDataChangedEvent();
        }
    }

}
