/*
 * Marker annotation with no members, kept at runtime so that reflection can see it on fields.
 */
package com.megvii.alibaba.door.data.remote;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ResponseParam {
}
