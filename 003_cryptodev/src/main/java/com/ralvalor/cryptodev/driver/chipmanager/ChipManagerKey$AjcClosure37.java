/*
 * Runs writeSM2Prikey_aroundBody36 for AspectJ around advice, using the argument array saved at
 * construction.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.SM2Prikey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure37 extends AroundClosure {
    public ChipManagerKey$AjcClosure37(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // A state entry of the wrong type fails its cast with ClassCastException before the method
        // is entered.
        return Conversions.intObject(ChipManagerKey.writeSM2Prikey_aroundBody36((ChipManagerKey) state[0], (byte[]) state[1], (SM2Prikey) state[2], (JoinPoint) state[3]));
    }
}
