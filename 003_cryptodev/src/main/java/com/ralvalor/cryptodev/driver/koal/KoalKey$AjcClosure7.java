package com.ralvalor.cryptodev.driver.koal;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure for RSAPrikeyCalc. state[0] is the target, state[1..5] are the arguments
 * in call order, and state[6] is the join point.
 */
public class KoalKey$AjcClosure7 extends AroundClosure {
    public KoalKey$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(KoalKey.RSAPrikeyCalc_aroundBody6((KoalKey) state[0], (byte[]) state[1], (byte[]) state[2], Conversions.intValue(state[3]), (byte[]) state[4], (int[]) state[5], (JoinPoint) state[6]));
    }
}
