package com.ralvalor.cryptodev.driver.koal;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure for verifyPIN. state[0] is the target, then the PIN string and the int,
 * then the join point.
 */
public class KoalKey$AjcClosure3 extends AroundClosure {
    public KoalKey$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(KoalKey.verifyPIN_aroundBody2((KoalKey) state[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
