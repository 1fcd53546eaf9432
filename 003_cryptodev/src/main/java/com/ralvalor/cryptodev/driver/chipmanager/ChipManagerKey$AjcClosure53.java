/*
 * Resumes genSignSM2KeyPair_aroundBody52 for around advice from the argument array kept at
 * construction, boxing its int result.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure53 extends AroundClosure {
    public ChipManagerKey$AjcClosure53(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only one call argument, the Integer at index 1, sits between the target and the
        // JoinPoint.
        return Conversions.intObject(ChipManagerKey.genSignSM2KeyPair_aroundBody52((ChipManagerKey) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]));
    }
}
