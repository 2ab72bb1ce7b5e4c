// The start command: launches the app in its host (Robolectric) as a user would and prints each
// screen that shows. -Daccount=NAME puts a Google account on the device for the sign-in.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String account = System.getProperty("account");
        if (account != null) shadowOf(AccountManager.get(host.app)).addAccount(new Account(account, "com.google"));
        host.print = true;
        host.launch();
    }
}
