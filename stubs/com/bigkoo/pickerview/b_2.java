// Stand-in for Android-PickerView's options picker (com.bigkoo.pickerview), under the names the project calls: b_2 the picker, b_2.a_2 its builder, b_2.b its listener; a dialog lists the choices and hands back the one tapped.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final Context context;
    private final b listener;
    private List<?> items = new ArrayList<Object>();

    /** Told the picked positions (one column here, so options2 and options3 are 0) and the list view. */
    public interface b {
        void a(int options1, int options2, int options3, View v);
    }

    public static class a_2 {
        private final Context context;
        private final b listener;

        public a_2(Context context, b listener) {
            this.context = context;
            this.listener = listener;
        }

        public b_2 a() {
            return new b_2(context, listener);
        }
    }

    private b_2(Context context, b listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Sets the choices; each shows as its toString(). */
    public void a(List<?> items) {
        this.items = items;
    }

    /** Shows the choices. */
    public void f() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.a(which, 0, 0, ((AlertDialog) dialog).getListView());
            }
        }).show();
    }
}
