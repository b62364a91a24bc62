/*
 * Defines a javax.inject qualifier kept at runtime, with one string value defaulting to
 * "Application", to tell apart injected values of one type.
 */
package com.megvii.alibaba.door.di.scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * 用于注解Context 的声明周期范围
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ContextLife {
    String value() default "Application";
}
