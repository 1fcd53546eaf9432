/*
 * Stores the arguments of SM2Encrypt_aroundBody30 so around advice can later run that static
 * method and get its int back as an Integer.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.SM2Pubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure31 extends AroundClosure {
    public ChipManagerKey$AjcClosure31(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The eight entries are the target, a byte array, the SM2Pubkey, a byte array, a boxed int
        // at 4, a byte array, an int array and the JoinPoint.
        return Conversions.intObject(ChipManagerKey.SM2Encrypt_aroundBody30((ChipManagerKey) state[0], (byte[]) state[1], (SM2Pubkey) state[2], (byte[]) state[3], Conversions.intValue(state[4]), (byte[]) state[5], (int[]) state[6], (JoinPoint) state[7]));
    }
}
