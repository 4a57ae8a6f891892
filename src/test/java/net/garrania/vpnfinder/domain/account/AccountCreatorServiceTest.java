/*
 * Checks how AccountCreatorService picks a provider-specific creator from a link, and what it
 * refuses. creatorFor calls getPageData, ignores anything it throws, and reads the private creator
 * field by reflection, because the choice is stored there before any page is read. The other test
 * expects CreatorNotSupportedException for a link no creator claims. It also expects a
 * NullPointerException when create runs on a fresh service that has no page data.
 */
package net.garrania.vpnfinder.domain.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.domain.account.providers.GoodSshAccountCreator;
import net.garrania.vpnfinder.domain.account.providers.SshUdpAccountCreator;

/** The creator is chosen by the first name the link contains; create needs page data first. */
@RunWith(RobolectricTestRunner.class)
public class AccountCreatorServiceTest {

    @BeforeClass
    public static void useStandIn() {
        Screen.useStandIn();
    }

    /**
     * Builds a new service on each call, so a creator chosen for an earlier link cannot carry
     * over.
     */
    private static Class<?> creatorFor(String url) throws Exception {
        AccountCreatorService service = new AccountCreatorService(RuntimeEnvironment.getApplication());
        try {
            service.getPageData(url);
        } catch (Exception pageMissing) {
            // the stand-in has no such page; the choice is made before the page is read
        }
        Field creator = AccountCreatorService.class.getDeclaredField("creator");
        creator.setAccessible(true);
        return creator.get(service).getClass();
    }

    @Test
    public void firstMatchInCheckOrderWins() throws Exception {
        // Each link contains two provider names. The expected class shows which name the service's
        // checks meet first.
        assertEquals(SshUdpAccountCreator.class, creatorFor("https://vpnudp.com/sshudp-mirror"));
        assertEquals(GoodSshAccountCreator.class, creatorFor("https://www.fastssh.com/goodssh"));
    }

    @Test
    public void unsupportedLinkAndCreateWithoutPageDataFail() throws Exception {
        AccountCreatorService service = new AccountCreatorService(RuntimeEnvironment.getApplication());
        try {
            service.getPageData("http://www.othervpn.example/create");
            fail();
        } catch (CreatorNotSupportedException expected) {
        }
        try {
            // A new service is used here, so no page data has been loaded when create is called.
            new AccountCreatorService(RuntimeEnvironment.getApplication()).create(new CreateAccountDto("a", "b"));
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
