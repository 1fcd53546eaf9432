package com.ralvalor.cryptodev.driver.koal;

import com.ralvalor.cryptodev.devapi.RSAPubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure for RSAPubkeyCalc. state[0] is the target, state[1..6] are the arguments
 * in call order, and state[7] is the join point.
 */
public class KoalKey$AjcClosure9 extends AroundClosure {
    public KoalKey$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(KoalKey.RSAPubkeyCalc_aroundBody8((KoalKey) state[0], (byte[]) state[1], (RSAPubkey) state[2], (byte[]) state[3], Conversions.intValue(state[4]), (byte[]) state[5], (int[]) state[6], (JoinPoint) state[7]));
    }
}
