/*
 * Drives the created accounts screen of MainActivity over two stored accounts. Before each test
 * the repository gets one account built from a raw answer text and one with parsed fields. The
 * screen is reached through the home more button and its menu. Rows are deleted through each row's
 * delete button and a confirmation dialog. The tests check row order, the count in the toolbar
 * title, removal from the repository, and that a delete the repository refuses leaves the list
 * unchanged.
 */
package net.garrania.vpnfinder.presentation.account;

import static net.garrania.vpnfinder.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.domain.account.CreatedAccountRepository;
import net.garrania.vpnfinder.presentation.MainActivity;

/** J12: the created accounts screen, its delete, and the repository rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CreatedAccountsTest {

    private CreatedAccountRepository repository;
    private long rawId;
    private long parsedId;

    @Before
    public void storeTwoAccounts() {
        repository = new CreatedAccountRepository(RuntimeEnvironment.getApplication());
        // The ids returned by add let the tests check later which record survived.
        rawId = repository.add(new CreatedAccount("Account ready, see the mail"));
        parsedId = repository.add(new CreatedAccount(0, "alice", "secret", "sg1.jetssh.com",
                "2026-12-16", "2026-12-19", "JetSSH", "raw answer"));
    }

    private RecyclerView openCreatedAccounts(MainActivity activity) {
        activity.findViewById(R.id.homeMoreNav).performClick();
        Screen.clickMenu("Created account");
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.createdAccountRecycler);
        // Waits for both adapter items and both bound row views, because the delete helper clicks
        // a child view that must already exist.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2 && recycler.getChildCount() == 2);
        return recycler;
    }

    /**
     * Row 0 holds the account added last, as the ordering test shows, so this deletes the parsed
     * account.
     */
    private void deleteFirstRow(RecyclerView recycler) {
        recycler.getChildAt(0).findViewById(R.id.accountDeleteBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.dialogText().contains("You sure?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsNewestFirstAndDeletesARow() {
        MainActivity activity = Screen.startMain();
        RecyclerView recycler = openCreatedAccounts(activity);

        assertEquals("Created Account (2)", Screen.text(activity.findViewById(R.id.mainContainer), R.id.toolbarTitleTxt));
        String rows = Screen.texts(recycler);
        // The account added second is listed above the one added first.
        assertTrue(rows, rows.indexOf("Username: alice") < rows.indexOf("Account ready, see the mail"));
        assertTrue(rows.contains("Password: secret") && rows.contains("JetSSH") && rows.contains("2026-12-16"));

        deleteFirstRow(recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        waitFor(() -> Screen.text(activity.findViewById(R.id.mainContainer), R.id.toolbarTitleTxt).equals("Created Account (1)"));
        List<CreatedAccount> left = repository.findAll();
        assertEquals(1, left.size());
        // The raw-text account is the one left, which confirms that the first row was the parsed
        // account.
        assertEquals(rawId, left.get(0).getId());

        // Popping the back stack returns to home, whose provider spinner can be found again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(activity.findViewById(R.id.providerSpinner) != null);
    }

    @Test
    public void failedDeleteShowsErrorAndKeepsTheRow() {
        MainActivity activity = Screen.startMain();
        RecyclerView recycler = openCreatedAccounts(activity);
        // Deleting the parsed account directly first makes the screen's later delete of that row
        // fail. The second direct delete returns false for the id that is already gone.
        assertTrue(repository.delete(parsedId));
        assertFalse(repository.delete(parsedId));

        deleteFirstRow(recycler);
        waitFor(() -> "Error\nDelete error".equals(Screen.dialogText()));
        // After the error the adapter still holds both items.
        assertEquals(2, recycler.getAdapter().getItemCount());
    }
}
