// Stand-in for xUtils 2 (com.lidroid.xutils): ViewUtils.inject sets each @ViewInject field to the view of that id.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Fields of the target's class and its superclasses; an id the view does not hold leaves the field as it is. */
    public static void inject(Object target, View view) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View found = inject == null ? null : view.findViewById(inject.value());
                if (found != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, found);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
