/*
 * Resumes readCert_aroundBody10 for AspectJ around advice, taking every argument from the stored
 * state array.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure11 extends AroundClosure {
    public ChipManagerKey$AjcClosure11(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The five entries are cast in order, and an entry of the wrong type throws
        // ClassCastException before the call.
        return Conversions.intObject(ChipManagerKey.readCert_aroundBody10((ChipManagerKey) state[0], (byte[]) state[1], (byte[]) state[2], (int[]) state[3], (JoinPoint) state[4]));
    }
}
