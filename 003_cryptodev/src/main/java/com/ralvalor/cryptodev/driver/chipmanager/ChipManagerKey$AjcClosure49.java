/*
 * Replays importCert_aroundBody48 for around advice, passing the CertBean stored in state and
 * boxing the int result.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.multichip.param.CertBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChipManagerKey$AjcClosure49 extends AroundClosure {
    public ChipManagerKey$AjcClosure49(Object[] ajc$args) {
        super(ajc$args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Three entries are required: the target at 0, the CertBean at 1 and the JoinPoint at 2.
        return Conversions.intObject(ChipManagerKey.importCert_aroundBody48((ChipManagerKey) state[0], (CertBean) state[1], (JoinPoint) state[2]));
    }
}
