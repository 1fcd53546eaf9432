/* Stand-in for XDJA's chip-manager client: one chip as getAll lists it. */
package com.ralvalor.multichip.param;

public class JniApiParam {
    public int chipType;
    public String other;
    public String cardId;
}
