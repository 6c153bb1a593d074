// Stand-in for the lidroid view-injection SDK's @ViewInject: the id of the view ViewUtils.inject puts into the field.
package com.lidroid.xview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
