package com.ralvalor.cryptodev.driver.koal;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure for SM2Sign. state[0] is the target, state[1..7] are the arguments in call
 * order, and state[8] is the join point.
 */
public class KoalKey$AjcClosure11 extends AroundClosure {
    public KoalKey$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(KoalKey.SM2Sign_aroundBody10((KoalKey) state[0], (byte[]) state[1], (byte[]) state[2], Conversions.intValue(state[3]), (byte[]) state[4], Conversions.intValue(state[5]), (byte[]) state[6], (int[]) state[7], (JoinPoint) state[8]));
    }
}
