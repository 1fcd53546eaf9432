/*
 * AspectJ around closure for ChipManagerKey.clearContainer_aroundBody62. run ignores its own
 * argument and reads the five-slot state array passed to the constructor. It unboxes slots 1 and 3
 * and boxes the int result.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure63 extends AroundClosure {
    public ChipManagerKey$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(ChipManagerKey.clearContainer_aroundBody62((ChipManagerKey) state[0], Conversions.intValue(state[1]), (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
