// Stand-in for Android-PickerView's date picker (com.bigkoo.pickerview), TimePickerView with its Builder, OnTimeSelectListener and Type; the platform date dialog within the set range.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Builder config;

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date = Calendar.getInstance();
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The platform dialog always picks year, month and day. */
        public Builder setType(Type type) {
            return this;
        }

        /** The platform dialog labels its own columns. */
        public Builder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
            return this;
        }

        /** The platform dialog keeps its theme's divider colour. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        /** The date shown first. */
        public Builder setDate(Calendar date) {
            this.date = (Calendar) date.clone();
            return this;
        }

        /** The earliest and latest dates offered. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private TimePickerView(Builder config) {
        this.config = config;
    }

    /** Shows the dialog at the last picked date; the picked date goes to the listener. */
    public void show() {
        final Calendar date = config.date;
        DatePickerDialog dialog = new DatePickerDialog(config.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                date.set(year, month, dayOfMonth);
                config.listener.onTimeSelect(date.getTime(), view);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (config.startDate != null) {
            dialog.getDatePicker().setMinDate(config.startDate.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(config.endDate.getTimeInMillis());
        }
        dialog.show();
    }
}
