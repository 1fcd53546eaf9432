/* Stand-in for XDJA's chip-manager client: the certificate-import bean that XdjaCommonInterface names. */
package com.ralvalor.multichip.param;

public class CertBean {
}
