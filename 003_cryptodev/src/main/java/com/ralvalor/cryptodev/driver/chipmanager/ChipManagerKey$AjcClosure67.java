/*
 * AspectJ around closure for ChipManagerKey.createFile_aroundBody66. run casts state slots 0 to 2
 * to the key, an XDJA_FILE and the JoinPoint, then boxes the returned int as an Object.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.SafeKey.XDJA_FILE;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure67 extends AroundClosure {
    public ChipManagerKey$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(ChipManagerKey.createFile_aroundBody66((ChipManagerKey) state[0], (XDJA_FILE) state[1], (JoinPoint) state[2]));
    }
}
