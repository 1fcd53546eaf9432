/*
 * AspectJ around closure for ChipManagerKey.RSASignVerify_aroundBody64. run reads the nine-slot
 * state array captured at construction and unboxes the ints in slots 1, 4 and 6. It passes the
 * byte arrays and the XDJA_RSA_PUBKEY by reference and boxes the int result.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure65 extends AroundClosure {
    public ChipManagerKey$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(ChipManagerKey.RSASignVerify_aroundBody64((ChipManagerKey) state[0], Conversions.intValue(state[1]), (byte[]) state[2], (XDJA_RSA_PUBKEY) state[3], Conversions.intValue(state[4]), (byte[]) state[5], Conversions.intValue(state[6]), (byte[]) state[7], (JoinPoint) state[8]));
    }
}
