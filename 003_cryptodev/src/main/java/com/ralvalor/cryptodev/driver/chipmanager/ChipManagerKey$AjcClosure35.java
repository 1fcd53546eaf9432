/*
 * Resumes writeSM2Pubkey_aroundBody34 for around advice and boxes its int result.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.SM2Pubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure35 extends AroundClosure {
    public ChipManagerKey$AjcClosure35(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Four entries are read: the target, a byte array, the SM2Pubkey and the JoinPoint, and
        // none of them needs unboxing.
        return Conversions.intObject(ChipManagerKey.writeSM2Pubkey_aroundBody34((ChipManagerKey) state[0], (byte[]) state[1], (SM2Pubkey) state[2], (JoinPoint) state[3]));
    }
}
