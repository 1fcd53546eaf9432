/*
 * Continues a createContainer_aroundBody60 call for around advice, using the six values saved in
 * state.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure61 extends AroundClosure {
    public ChipManagerKey$AjcClosure61(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Ints and Strings alternate after the target, with an int at 1, a String at 2, an int at
        // 3 and a String at 4, then the JoinPoint.
        return Conversions.intObject(ChipManagerKey.createContainer_aroundBody60((ChipManagerKey) state[0], Conversions.intValue(state[1]), (String) state[2], Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]));
    }
}
