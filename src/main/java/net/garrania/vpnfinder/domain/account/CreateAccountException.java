/*
 * Checked IOException subtype carrying a message, so handlers that catch IOException also receive
 * it.
 */
package net.garrania.vpnfinder.domain.account;

import java.io.IOException;

public class CreateAccountException extends IOException {
    public CreateAccountException(String message) {
        super(message);
    }
}
