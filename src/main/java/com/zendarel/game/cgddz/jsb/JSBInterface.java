/*
 * Runtime-retained method marker; JsBridge.registerJSBInterface finds annotated public methods by
 * reflection and does not read value.
 */
package com.zendarel.game.cgddz.jsb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记JS端要调用的Java方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSBInterface {
    public String value() default "";
}
