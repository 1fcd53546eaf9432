/*
 * Closure that lets around advice continue into generateSM2Pair_aroundBody32, taking the target,
 * arguments and JoinPoint from the state array.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.devapi.SM2Prikey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure33 extends AroundClosure {
    public ChipManagerKey$AjcClosure33(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The SM2Pubkey and SM2Prikey objects at indices 3 and 4 are passed as the same references
        // held in state.
        return Conversions.intObject(ChipManagerKey.generateSM2Pair_aroundBody32((ChipManagerKey) state[0], (byte[]) state[1], (byte[]) state[2], (SM2Pubkey) state[3], (SM2Prikey) state[4], (JoinPoint) state[5]));
    }
}
