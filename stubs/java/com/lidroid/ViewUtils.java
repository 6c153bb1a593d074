// Stand-in for the lidroid view-injection SDK's ViewUtils: fills @ViewInject fields and wires @OnItemClick methods by reflection.
package com.lidroid;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    /** Call after setContentView; walks the activity's own classes up to the framework's. */
    public static void inject(final Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi != null) {
                    try {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(vi.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnItemClick oic = method.getAnnotation(OnItemClick.class);
                if (oic == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : oic.value()) {
                    ((AdapterView<?>) activity.findViewById(id)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                            try {
                                method.invoke(activity, parent, view, position, rowId);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                            }
                        }
                    });
                }
            }
        }
    }
}
