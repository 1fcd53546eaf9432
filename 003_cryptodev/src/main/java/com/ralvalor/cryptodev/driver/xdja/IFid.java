/*
 * Maps a container index to the two-byte file ID (FID) of a certificate or key stored in an XDJA
 * container. Six constant implementations each read one cell of XDJA_FID_ARRAY and return a new
 * array whose first byte is 0 and whose second byte is that cell.
 */
package com.ralvalor.cryptodev.driver.xdja;

public interface IFid 
{
    /**
     * Indexed as [container][0 for exchange, 1 for sign][0 for certificate, 1 for public key, 2
     * for private key]. The ten rows give valid container IDs 0 to 9, and any other ID makes
     * getFid throw ArrayIndexOutOfBoundsException.
     */
    byte[][][] 	XDJA_FID_ARRAY = {
        { {41,42,43}, {44,45,46} },
        { {48,49,50}, {51,52,53} },
        { {55,56,57}, {58,59,60} },
        { {62,63,64}, {65,66,67} },
        { {69,70,71}, {72,73,74} },
        { {76,77,78}, {79,80,81} },
        { {83,84,85}, {86,87,88} },
        { {90,91,92}, {93,94,95} },
        { {97,98,99}, {100,101,102} },
        { {104,105,106}, {107,108,109} }
    };
    
    /** 签名证书 */
    IFid SignCertFid = new IFid() {
		@Override
		public byte[] getFid(int containerID) {
		    // A fresh array is built on each call, so a caller can modify the result without
		    // touching the table.
		    byte[] fid = new byte[2];
		    fid[0] = 0;
		    fid[1] = XDJA_FID_ARRAY[containerID][1][0];
		    return fid;
		}
	};
	
	/** 签名证书的公钥 */
    IFid SignPubkeyFid = new IFid() {
		@Override
		public byte[] getFid(int containerID) {
		    byte[] fid = new byte[2];
		    fid[0] = 0;
		    fid[1] = XDJA_FID_ARRAY[containerID][1][1];
		    return fid;
		}
	};
    /** 签名证书的私钥 */
    IFid SignPrikeyFid = new IFid() {
		@Override
		public byte[] getFid(int containerID) {
		    byte[] fid = new byte[2];
		    fid[0] = 0;
		    fid[1] = XDJA_FID_ARRAY[containerID][1][2];
		    return fid;
		}
	};
	
	/** 加密证书 */
    IFid ExchangeCertFid = new IFid() {
		@Override
		public byte[] getFid(int containerID) {
		    byte[] fid = new byte[2];
		    fid[0] = 0;
		    fid[1] = XDJA_FID_ARRAY[containerID][0][0];
		    return fid;
		}
	};
    
	/** 加密证书的公钥 */
    IFid ExchangePubkeyFid = new IFid() {
		@Override
		public byte[] getFid(int containerID) {
		    byte[] fid = new byte[2];
		    fid[0] = 0;
		    fid[1] = XDJA_FID_ARRAY[containerID][0][1];
		    return fid;
		}
	};
	/** 加密证书的私钥 */
    IFid ExchPrikeyFid = new IFid() {
		@Override
		public byte[] getFid(int containerID) {
		    byte[] fid = new byte[2];
		    fid[0] = 0;
		    fid[1] = XDJA_FID_ARRAY[containerID][0][2];
		    return fid;
		}
	};
    
    /**
     * 获取FID
     * @param containerID 容器ID
     * @return 返回FID
     */
    byte[] getFid(int containerID);
}
