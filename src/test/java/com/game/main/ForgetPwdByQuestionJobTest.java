/*
 * Resets a password through a security question. The account is created with a question and an
 * answer, the question option is chosen on the forgotten-password page by its shown text, and the
 * account name is entered. The test then checks that the stored question is shown, answers it,
 * sets the new password, and uses the shared check that only the new password logs in.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Forgotten password by security question: the account, its question answered, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdByQuestionJobTest {

    @Test
    public void resetByQuestion() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("account erin oldpass1 question=First pet? answer=rex");
            host.consentAndInit();
            host.exec("doLogin cb");
            host.exec("tap ds_login_account_forget_tv");
            // taptext matches visible text, so the label is taken from the login module's string
            // resource rather than written out, and the tap follows whatever that resource says.
            host.exec("taptext " + host.activity.getString(com.obrelin.login.R.string.login_button_account_safe_question));
            host.exec("type ds_forget_question_account_et erin");
            host.exec("tap ds_forget_question_next_tv");
            // Seeing erin's own question here proves that the account name typed on the previous
            // page reached her record.
            assertEquals("First pet?", ((TextView) host.find("lyForgetAnswer_questionTv")).getText().toString());
            host.exec("type lyForgetAnswer_answerEt rex");
            host.exec("tap lyForgetAnswer_nextTv");
            host.exec("type et_forget_password_input_password newpass2");
            host.exec("type et_forget_password_input_password_check newpass2");
            host.exec("tap tv_forget_password_confirm");
            Jobs.oldRefusedNewAccepted(host, "erin", "oldpass1", "newpass2");
        }
    }
}
