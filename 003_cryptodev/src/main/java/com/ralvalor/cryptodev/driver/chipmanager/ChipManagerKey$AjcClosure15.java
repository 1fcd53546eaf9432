/*
 * Closure around RSAPubkeyCalc_aroundBody14: the constructor stores eight values and run passes
 * them to that static method in the same order.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.RSAPubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure15 extends AroundClosure {
    public ChipManagerKey$AjcClosure15(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices 0 to 7 must be filled: the target, byte arrays, the RSAPubkey, an Integer at 4,
        // the int array, and the JoinPoint last.
        return Conversions.intObject(ChipManagerKey.RSAPubkeyCalc_aroundBody14((ChipManagerKey) state[0], (byte[]) state[1], (RSAPubkey) state[2], (byte[]) state[3], Conversions.intValue(state[4]), (byte[]) state[5], (int[]) state[6], (JoinPoint) state[7]));
    }
}
