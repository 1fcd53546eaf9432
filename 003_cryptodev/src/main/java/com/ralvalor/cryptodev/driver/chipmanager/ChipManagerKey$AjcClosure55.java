/*
 * Replays genExchangeSM2KeyPair_aroundBody54 from the stored state when around advice proceeds.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure55 extends AroundClosure {
    public ChipManagerKey$AjcClosure55(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[1] is unboxed to the single int argument, and the result is boxed back with
        // Conversions.intObject.
        return Conversions.intObject(ChipManagerKey.genExchangeSM2KeyPair_aroundBody54((ChipManagerKey) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]));
    }
}
