package com.ralvalor.cryptodev.driver.koal;

import com.ralvalor.SafeKey.XDJA_DEVINFO;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure for getDevInfo. state[0] is the target, state[1] is the info struct and
 * state[2] is the join point.
 */
public class KoalKey$AjcClosure1 extends AroundClosure {
    public KoalKey$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(KoalKey.getDevInfo_aroundBody0((KoalKey) state[0], (XDJA_DEVINFO) state[1], (JoinPoint) state[2]));
    }
}
