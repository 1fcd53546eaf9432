/*
 * Resumes generateRandom_aroundBody22 for around advice, using the argument array kept in state.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure23 extends AroundClosure {
    public ChipManagerKey$AjcClosure23(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[1] is the Integer that is unboxed to the int argument, and state[2] is the byte
        // array passed alongside it.
        return Conversions.intObject(ChipManagerKey.generateRandom_aroundBody22((ChipManagerKey) state[0], Conversions.intValue(state[1]), (byte[]) state[2], (JoinPoint) state[3]));
    }
}
