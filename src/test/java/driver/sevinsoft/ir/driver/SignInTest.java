package driver.sevinsoft.ir.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signInOpensTheMenu() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignedIn.signIn(login, server, "driver1", "1234");
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("OK", menu.getStringExtra("login"));
    }
}
