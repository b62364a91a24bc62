/*
 * Declares a javax.inject scope annotation with no members, kept at runtime.
 */
package com.megvii.alibaba.door.di.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {

}
