/*
 * Resumes SM1Key_aroundBody42 for around advice from the saved argument array, returning its int
 * result boxed.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure43 extends AroundClosure {
    public ChipManagerKey$AjcClosure43(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // This closure uses the same layout as the SM4Key closure, with byte arrays at 1 and 2,
        // ints at 3 and 4, and byte arrays at 5 and 6.
        return Conversions.intObject(ChipManagerKey.SM1Key_aroundBody42((ChipManagerKey) state[0], (byte[]) state[1], (byte[]) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (byte[]) state[5], (byte[]) state[6], (JoinPoint) state[7]));
    }
}
