/*
 * Runs as AspectJ around-advice on every method annotated with @DevicePreCheck, holding the
 * calling thread until CryptoDevManager reports that device scanning has ended and only then
 * running the method itself. The wait is a polling loop on the shared manager singleton, so the
 * caller blocks on its own thread.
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
 * 设备检测前将线程等待完成后在进行业务调用
 */
@Aspect
public class AdviceDevicePreCheck {
    private static final String THIS_FILE = "AdviceDevicePreCheck";

    /**
     * 定义PointCut拦截器。拦截所有被@DevicePreCheck标注的方法。
     */
    @Pointcut("execution(@com.ralvalor.cryptodev.aspect.DevicePreCheck * *(..))")
    public void devPreCheckPointCut() {
        Log.d(THIS_FILE, "等待设备检测完成----");
    }

    /**
     * 等待设备检测操作完成的方法。
     * 获取方法签名，通过类名和方法名匹配并获取方法签名来得到具体的方法对象，再获取注解
     * @return 被执行方法返回值
     * @throws Throwable 被执行方法抛出的异常
     */
    @Around("devPreCheckPointCut()")
    public Object dealPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        long begintime = System.currentTimeMillis();
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        //从方法签名获取方法对应的注解对象。
        Method method = methodSignature.getMethod();
        DevicePreCheck devicePreCheck = method.getAnnotation(DevicePreCheck.class);

        // Polls every 15 ms, so a scan lasting 100 ms costs about seven sleeps. If the thread is
        // interrupted, the interrupt flag is restored and waiting stops, so the method still runs
        // even though scanning may not be done.
        boolean isScanning = CryptoDevManager.getInstance().isScanning();
        while (isScanning) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }

            isScanning = CryptoDevManager.getInstance().isScanning();
        }
        Log.d(THIS_FILE, "Device check over.");

        Object retObj = joinPoint.proceed(); // 继续执行原有的方法

        return retObj;
    }

}
