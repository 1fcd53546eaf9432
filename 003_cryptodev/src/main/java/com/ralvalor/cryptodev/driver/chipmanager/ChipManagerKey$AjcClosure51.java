/*
 * Lets around advice proceed into SM3_aroundBody50, forwarding its saved arguments and JoinPoint.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure51 extends AroundClosure {
    public ChipManagerKey$AjcClosure51(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The five entries are the target, a byte array, a boxed int at 2, a byte array and the
        // JoinPoint, and the int result comes back as an Integer.
        return Conversions.intObject(ChipManagerKey.SM3_aroundBody50((ChipManagerKey) state[0], (byte[]) state[1], Conversions.intValue(state[2]), (byte[]) state[3], (JoinPoint) state[4]));
    }
}
