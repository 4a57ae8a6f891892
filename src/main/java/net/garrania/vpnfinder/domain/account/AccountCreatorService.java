/*
 * Picks a provider-specific AccountCreator by looking for substrings in a URL, forwards page,
 * creation and config requests to it, and saves each created account in the local repository. The
 * chosen creator is kept in a field between calls, so create needs an earlier getPageData or
 * getConfigs to have set it; called first, it throws NullPointerException.
 */
package net.garrania.vpnfinder.domain.account;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import net.garrania.vpnfinder.domain.account.providers.FastSshAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.GoodSshAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.JetSshAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.MyTunnelingAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.SshUdpAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.ServerVpnAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.VpnJantitAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.VpnUdpAccountCreator;

public class AccountCreatorService {

    private CreatedAccountRepository accountRepository;
    /**
     * Null until getPageData or getConfigs runs; every getPageData call replaces it.
     */
    private AccountCreator creator;

    public AccountCreatorService(Context context) {
        accountRepository = new CreatedAccountRepository(context);
    }

    public PageData getPageData(String url) throws IOException, NullPointerException {
        creator = defineCreator(url);

        if (creator == null) {
            // CreatorNotSupportedException extends NullPointerException, which is why the method
            // declares that type.
            throw new CreatorNotSupportedException();
        }

        return creator.getCreatePageData(url);
    }

    public CreatedAccount create(CreateAccountDto createAccountDto) throws IOException, NullPointerException {
        CreatedAccount createdAccount = creator.create(createAccountDto);

        if (createdAccount != null) {
            accountRepository.add(createdAccount);
        }

        return createdAccount;
    }

    public List<Config> getConfigs(String url) throws IOException, NullPointerException {

        // A creator chosen earlier is kept only while this url belongs to the same provider.
        AccountCreator urlCreator = defineCreator(url);
        // Example: after getPageData on a jetssh page, a later jetssh config URL keeps that
        // instance, while a fastssh URL switches to a new FastSshAccountCreator.
        if (creator == null || urlCreator == null || creator.getClass() != urlCreator.getClass()) {
            creator = urlCreator;
        }

        // An unrecognised URL leaves creator null here, so this call throws NullPointerException.
        return creator.getVPNConfig(url);
    }

    public List<CreatedAccount> findAllCreatedAccount() {
        return accountRepository.findAll();
    }

    public boolean deleteCreatedAccount(long id) {
        return accountRepository.delete(id);
    }

    /**
     * The first matching substring wins, so a URL containing both sshudp and vpnudp gets
     * SshUdpAccountCreator; each call makes a fresh instance.
     */
    private AccountCreator defineCreator(String url) {
        if (url.contains("sshudp")) {
            return new SshUdpAccountCreator();
        } else if (url.contains("jetssh")) {
            return new JetSshAccountCreator();
        } else if (url.contains("mytunneling")) {
            return new MyTunnelingAccountCreator();
        } else if (url.contains("vpnjantit")) {
            return new VpnJantitAccountCreator();
        } else if (url.contains("goodssh")) {
            return new GoodSshAccountCreator();
        } else if (url.contains("servervpn")) {
            return new ServerVpnAccountCreator();
        } else if (url.contains("fastssh")) {
            return new FastSshAccountCreator();
        } else if (url.contains("vpnudp")) {
            return new VpnUdpAccountCreator();
        } else {
            return null;
        }
    }
}
