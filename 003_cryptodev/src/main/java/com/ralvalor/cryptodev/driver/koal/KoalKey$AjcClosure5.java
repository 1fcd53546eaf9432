package com.ralvalor.cryptodev.driver.koal;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure for readCert. state[0] is the target, state[1..3] are the arguments, and
 * state[4] is the join point.
 */
public class KoalKey$AjcClosure5 extends AroundClosure {
    public KoalKey$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(KoalKey.readCert_aroundBody4((KoalKey) state[0], (byte[]) state[1], (byte[]) state[2], (int[]) state[3], (JoinPoint) state[4]));
    }
}
