/*
 * Holds the arguments of a pending RSAPrikeyCalc_aroundBody12 call so around advice can run it and
 * receive its int result as an Integer.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure13 extends AroundClosure {
    public ChipManagerKey$AjcClosure13(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[3] is unboxed with Conversions.intValue because a primitive can only sit in the
        // Object array as a wrapper.
        return Conversions.intObject(ChipManagerKey.RSAPrikeyCalc_aroundBody12((ChipManagerKey) state[0], (byte[]) state[1], (byte[]) state[2], Conversions.intValue(state[3]), (byte[]) state[4], (int[]) state[5], (JoinPoint) state[6]));
    }
}
