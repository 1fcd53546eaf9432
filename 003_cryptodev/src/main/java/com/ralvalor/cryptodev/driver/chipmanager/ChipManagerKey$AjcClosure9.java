/*
 * AspectJ around closure for ChipManagerKey.writeFile_aroundBody8. It uses the same six-slot
 * layout as the readFile closure: key, byte array, two boxed ints, byte array, JoinPoint. The int
 * result is boxed.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure9 extends AroundClosure {
    public ChipManagerKey$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(ChipManagerKey.writeFile_aroundBody8((ChipManagerKey) state[0], (byte[]) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (byte[]) state[4], (JoinPoint) state[5]));
    }
}
