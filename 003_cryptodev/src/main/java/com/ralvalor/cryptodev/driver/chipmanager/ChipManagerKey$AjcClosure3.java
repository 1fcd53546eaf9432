/*
 * Replays getPINTryCount_aroundBody2 for around advice, converting its int result to an Integer
 * for the Object return.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure3 extends AroundClosure {
    public ChipManagerKey$AjcClosure3(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state holds just the target, one boxed int and the JoinPoint.
        return Conversions.intObject(ChipManagerKey.getPINTryCount_aroundBody2((ChipManagerKey) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]));
    }
}
