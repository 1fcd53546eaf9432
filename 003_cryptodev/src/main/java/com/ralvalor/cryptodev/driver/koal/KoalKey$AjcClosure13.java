package com.ralvalor.cryptodev.driver.koal;

import com.ralvalor.cryptodev.devapi.SM2Pubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure for SM2Encrypt. state[0] is the target, state[1..6] are the arguments in
 * call order, and state[7] is the join point.
 */
public class KoalKey$AjcClosure13 extends AroundClosure {
    public KoalKey$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(KoalKey.SM2Encrypt_aroundBody12((KoalKey) state[0], (byte[]) state[1], (SM2Pubkey) state[2], (byte[]) state[3], Conversions.intValue(state[4]), (byte[]) state[5], (int[]) state[6], (JoinPoint) state[7]));
    }
}
