/*
 * Closure that continues a DES3Key_aroundBody46 call for around advice, rebuilding the arguments
 * from state.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure47 extends AroundClosure {
    public ChipManagerKey$AjcClosure47(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The layout matches the AESKey closure: target, byte array, int, byte array, two ints,
        // two byte arrays and JoinPoint, nine entries in all.
        return Conversions.intObject(ChipManagerKey.DES3Key_aroundBody46((ChipManagerKey) state[0], (byte[]) state[1], Conversions.intValue(state[2]), (byte[]) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (byte[]) state[6], (byte[]) state[7], (JoinPoint) state[8]));
    }
}
