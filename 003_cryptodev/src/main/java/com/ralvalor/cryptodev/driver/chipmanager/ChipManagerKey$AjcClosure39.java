/*
 * Lets around advice proceed into readSM2Pubkey_aroundBody38, returning the int result as an
 * Integer.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.SM2Pubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure39 extends AroundClosure {
    public ChipManagerKey$AjcClosure39(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The SM2Pubkey at index 2 is passed by reference, so any change the method makes to it is
        // visible through the caller's object.
        return Conversions.intObject(ChipManagerKey.readSM2Pubkey_aroundBody38((ChipManagerKey) state[0], (byte[]) state[1], (SM2Pubkey) state[2], (JoinPoint) state[3]));
    }
}
