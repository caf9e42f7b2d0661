/*
 * Walks through e-mail registration from the login page's register link. The agreement box is
 * ticked and a code is requested, and the last register code issued for that address is entered. A
 * password whose confirmation differs must raise the check-password toast. Once corrected, the new
 * address and password log in with a successful OnLogin.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import host.HostSession;

/** E-mail registration from the account page: code, then the password twice. */
@RunWith(RobolectricTestRunner.class)
public class EmailRegisterJobTest {

    @Test
    public void registerWithEmail() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String mail = "new.player@mail.example";
            host.consentAndInit();
            host.exec("doLogin cb");
            host.exec("tap ds_login_account_register_tv");
            host.exec("type et_register_email " + mail);
            host.exec("tap cb_sdk_register_email_agreement");
            host.exec("tap view_verify_code");
            host.exec("type et_register_email_code " + AccountRoutes.of(host.backend).lastCode("register", mail));
            host.exec("tap tv_register_email");

            host.exec("type et_register_email_password secret1");
            // Differs from the password above, so the mismatch toast can be asserted before
            // retrying.
            host.exec("type et_register_email_password_check secret2");
            host.exec("tap tv_register_email_password");
            assertEquals(host.activity.getString(com.obrelin.login.R.string.login_pwd_input_pwd_tip_check),
                HostSession.toastText().toString());

            // Only the confirmation field is retyped; the password field still holds secret1.
            host.exec("type et_register_email_password_check secret1");
            host.exec("tap tv_register_email_password");
            // Registered: back on the account page (the root flow), where the new account logs in.
            Jobs.enter(host, mail, "secret1");
            assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
        }
    }
}
