// Stand-in for Android-PickerView's date picker (com.bigkoo.pickerview), under the names the project calls: c_2 the picker, c_2.a_2 its builder, c_2.b its listener, c_2.c its type; the platform date dialog within the set range.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class c_2 {
    private final a_2 config;

    public enum c {
        YEAR_MONTH_DAY
    }

    public interface b {
        void a(Date date, View v);
    }

    public static class a_2 {
        private final Context context;
        private final b listener;
        private Calendar date = Calendar.getInstance();
        private Calendar startDate;
        private Calendar endDate;

        public a_2(Context context, b listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The platform dialog always picks year, month and day. */
        public a_2 a(c type) {
            return this;
        }

        /** The platform dialog labels its own columns. */
        public a_2 a(String year, String month, String day, String hours, String minutes, String seconds) {
            return this;
        }

        /** The platform dialog keeps its theme's text colour. */
        public a_2 j(int textColor) {
            return this;
        }

        /** The date shown first. */
        public a_2 a(Calendar date) {
            this.date = (Calendar) date.clone();
            return this;
        }

        /** The earliest and latest dates offered. */
        public a_2 a(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }

    private c_2(a_2 config) {
        this.config = config;
    }

    /** Shows the dialog at the last picked date; the picked date goes to the listener. */
    public void f() {
        final Calendar date = config.date;
        DatePickerDialog dialog = new DatePickerDialog(config.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                date.set(year, month, dayOfMonth);
                config.listener.a(date.getTime(), view);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (config.startDate != null) {
            dialog.getDatePicker().setMinDate(config.startDate.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(config.endDate.getTimeInMillis());
        }
        dialog.show();
    }
}
