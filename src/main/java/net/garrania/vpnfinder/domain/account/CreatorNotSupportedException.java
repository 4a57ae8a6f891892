/*
 * Unchecked NullPointerException subtype, so code that catches NullPointerException also catches a
 * failure for an unsupported provider.
 */
package net.garrania.vpnfinder.domain.account;

public class CreatorNotSupportedException extends NullPointerException {
    public CreatorNotSupportedException() {
    }

    public CreatorNotSupportedException(String s) {
        super(s);
    }
}
