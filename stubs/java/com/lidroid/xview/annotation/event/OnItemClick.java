// Stand-in for the lidroid view-injection SDK's @OnItemClick: ids of AdapterViews whose item clicks call the method (AdapterView<?>, View, int, long).
package com.lidroid.xview.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
