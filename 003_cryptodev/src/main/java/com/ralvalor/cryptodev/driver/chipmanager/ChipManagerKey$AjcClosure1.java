/*
 * Lets AspectJ around advice resume getDevInfo_aroundBody0 by keeping its arguments in the closure
 * state and returning the int result boxed.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.SafeKey.XDJA_DEVINFO;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure1 extends AroundClosure {
    public ChipManagerKey$AjcClosure1(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state holds the target, the XDJA_DEVINFO and the JoinPoint, in that order.
        return Conversions.intObject(ChipManagerKey.getDevInfo_aroundBody0((ChipManagerKey) state[0], (XDJA_DEVINFO) state[1], (JoinPoint) state[2]));
    }
}
