/*
 * Wraps each method marked with @KeyInvokeTrace, times the call, and, when CryptoDevManager
 * enables detailed logging, writes the annotation's description, the return value and the elapsed
 * milliseconds at error level.
 */
package com.ralvalor.cryptodev.aspect;

import android.util.Log;

import com.ralvalor.cryptodev.CryptoDevManager;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.reflect.Method;

/**
 * 监控调卡接口的执行结果及耗时
 */
@Aspect
public class AdviceKeyInvoke {
    private static final String THIS_FILE = "AdviceKeyInvoke";
    /**
     * 定义PointCut拦截器。拦截所有被@KeyInvokeTrace标注的方法。
     */
    @Pointcut("execution(@com.ralvalor.cryptodev.aspect.KeyInvokeTrace * *(..))")
    public void keyInvokePointCut() {
        Log.d(THIS_FILE,"--调卡接口-----------监控");
    }

    /**
     * 记录调卡接口的方法执行耗时。
     * 获取方法签名，通过类名和方法名匹配并获取方法签名来得到具体的方法对象，再获取注解
     * @return 被执行方法返回值
     * @throws Throwable 被执行方法抛出的异常
     */
    @Around("keyInvokePointCut()")
    public Object dealPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        long begintime = System.currentTimeMillis();
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        //从方法签名获取方法对应的注解对象。
        Method method = methodSignature.getMethod();
        // Not null here, since the pointcut only matches methods carrying this runtime-retained
        // annotation.
        KeyInvokeTrace keyInvokeTrace = method.getAnnotation(KeyInvokeTrace.class);
        String desc = keyInvokeTrace.desc();

        // An exception from the target propagates unchanged and skips the log line. The start time
        // was taken before the reflection lookup, so that cost is counted too; for example, a
        // begin of 1000 and an end of 1035 logs 35毫秒.
        Object retObj = joinPoint.proceed(); // 继续执行原有的方法

        long endtime = System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();
        sb.append(desc).append("执行结果: ").append(retObj).append("耗时：")
                .append(endtime - begintime).append("毫秒");
        if (CryptoDevManager.getInstance().logDetail())
            Log.e(THIS_FILE ,sb.toString());

        return retObj;
    }
}
