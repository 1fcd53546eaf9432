/*
 * Replays SM2Sign_aroundBody16 for around advice, reading its nine arguments from the state array
 * set at construction.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure17 extends AroundClosure {
    public ChipManagerKey$AjcClosure17(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The Integers at indices 3 and 5 are unboxed to int, and the int result is boxed again
        // for the Object return.
        return Conversions.intObject(ChipManagerKey.SM2Sign_aroundBody16((ChipManagerKey) state[0], (byte[]) state[1], (byte[]) state[2], Conversions.intValue(state[3]), (byte[]) state[4], Conversions.intValue(state[5]), (byte[]) state[6], (int[]) state[7], (JoinPoint) state[8]));
    }
}
