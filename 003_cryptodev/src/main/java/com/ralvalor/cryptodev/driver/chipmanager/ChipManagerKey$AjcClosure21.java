/*
 * Runs SM2SignVerify_aroundBody20 from saved arguments so around advice can proceed to it and get
 * its int result back as an Object.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.SM2Pubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure21 extends AroundClosure {
    public ChipManagerKey$AjcClosure21(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target at index 0 and the JoinPoint at index 7 bracket the six call arguments, with
        // the SM2Pubkey at index 3.
        return Conversions.intObject(ChipManagerKey.SM2SignVerify_aroundBody20((ChipManagerKey) state[0], (byte[]) state[1], Conversions.intValue(state[2]), (SM2Pubkey) state[3], (byte[]) state[4], Conversions.intValue(state[5]), (byte[]) state[6], (JoinPoint) state[7]));
    }
}
