/*
 * Contract for a provider-specific creator: fetch the data of the creation page, create an
 * account, and fetch VPN configs, each throwing IOException on failure.
 */
package net.garrania.vpnfinder.domain.account;

import java.io.IOException;
import java.util.List;

public abstract class AccountCreator {
    abstract public PageData getCreatePageData(String url) throws IOException;
    abstract public CreatedAccount create(CreateAccountDto createAccountDto) throws IOException;
    abstract public List<Config> getVPNConfig(String url) throws IOException;
}
