/*
 * Resumes verifyPIN_aroundBody4 for around advice, using the String and int held in the state
 * array.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure5 extends AroundClosure {
    public ChipManagerKey$AjcClosure5(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[2] must be a boxed int, and the String at index 1 is passed as is.
        return Conversions.intObject(ChipManagerKey.verifyPIN_aroundBody4((ChipManagerKey) state[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
