/* Stand-in for XDJA's security-card library: a struct type the chip-manager client names. */
package com.ralvalor.SafeKey;

public class XDJA_DIR {
}
