/*
 * Closure that runs genSignRSAKeyPair_aroundBody56 for around advice, with two int arguments taken
 * from state.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure57 extends AroundClosure {
    public ChipManagerKey$AjcClosure57(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both ints arrive boxed at indices 1 and 2 and are unboxed with Conversions.intValue.
        return Conversions.intObject(ChipManagerKey.genSignRSAKeyPair_aroundBody56((ChipManagerKey) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
