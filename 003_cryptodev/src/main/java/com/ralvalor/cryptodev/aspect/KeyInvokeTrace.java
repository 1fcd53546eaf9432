package com.ralvalor.cryptodev.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注调卡接口，切面记录方法的执行结果及耗时
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyInvokeTrace {
   //方法描述信息
   public String desc();

}
