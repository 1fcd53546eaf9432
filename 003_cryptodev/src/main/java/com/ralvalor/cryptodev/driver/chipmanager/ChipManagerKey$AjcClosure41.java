/*
 * Closure that replays readRSAPubKey_aroundBody40 with the target, byte array, RSAPubkey and
 * JoinPoint kept in state.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.RSAPubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure41 extends AroundClosure {
    public ChipManagerKey$AjcClosure41(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The int returned by the static method is wrapped by Conversions.intObject because run
        // must return an Object.
        return Conversions.intObject(ChipManagerKey.readRSAPubKey_aroundBody40((ChipManagerKey) state[0], (byte[]) state[1], (RSAPubkey) state[2], (JoinPoint) state[3]));
    }
}
