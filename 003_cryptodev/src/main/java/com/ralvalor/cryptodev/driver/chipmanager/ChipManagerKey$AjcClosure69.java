/*
 * AspectJ around closure for ChipManagerKey.deleteFile_aroundBody68. run casts the captured state
 * to the key, a byte array and the JoinPoint, then boxes the returned int as an Object.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure69 extends AroundClosure {
    public ChipManagerKey$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(ChipManagerKey.deleteFile_aroundBody68((ChipManagerKey) state[0], (byte[]) state[1], (JoinPoint) state[2]));
    }
}
