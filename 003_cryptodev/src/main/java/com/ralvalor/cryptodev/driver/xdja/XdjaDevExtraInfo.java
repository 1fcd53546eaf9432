/*
 * Holds an XDJA device type. setType turns raw code 0x10 into XDJA_VHSM and 0x20 into
 * XDJA_NET_VHSM, and leaves the field unchanged (initially 0) for any other code.
 */
package com.ralvalor.cryptodev.driver.xdja;

public class XdjaDevExtraInfo 
{
    public final int XDJA_VHSM  = 0x07;  // 虚拟HSM
    public final int XDJA_NET_VHSM  = 0x08;  // 网络虚拟HSM

    private int xdjaType;  /* 设备类型 */
    
    public int getType() {
    	return this.xdjaType;
    }
    
    public int setType(int type) {
    	if(type == 0x10) this.xdjaType = XDJA_VHSM;
    	if(type == 0x20) this.xdjaType = XDJA_NET_VHSM;
    	return this.xdjaType;
    }
        
}
