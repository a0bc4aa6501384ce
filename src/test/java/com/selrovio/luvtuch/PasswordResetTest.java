/*
 * Drives a password reset through the real screens. A member registered through Run goes from
 * sign-in to the reset-mail screen, and the reset code is read back out of the server log. A wrong
 * code is rejected, and the right code with a new password returns to the sign-in screen. That
 * same sign-in activity then signs in with the new password, and a direct login with the
 * registration password must fail.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Forgot password: a reset code by mail, then the code and a new password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordResetTest
{
	@Test
	public void resetCodeSetsANewPassword() throws Exception
	{
		// The nanoTime remainder keeps the username unique across runs against the same server;
		// the email is built from it the same way Run.register builds it, so the reset mail goes
		// to this member.
		String name = "reset" + System.nanoTime() % 100000000;
		String email = name + "@mail.example";
		Run.register(name);

		ActivitySignInWithEmail signIn = Robolectric.buildActivity(ActivitySignInWithEmail.class).setup().get();
		signIn.findViewById(R.id.ivForgotPassword).performClick();
		ActivityOTPSendMail sendMail = Run.started(ActivityOTPSendMail.class);
		AccountTest.type(sendMail, R.id.txtEmail, email);
		sendMail.findViewById(R.id.btnSubmit).performClick();
		// Submitting sends the mail off the main thread; Run.until idles the main looper until the
		// mail screen finishes, failing after 30 seconds.
		Run.until("code screen", sendMail::isFinishing);
		assertEquals("A reset code has been sent to your email", ShadowToast.getTextOfLatestToast());
		ActivityOTPConfirm confirm = Run.started(ActivityOTPConfirm.class);

		// The code is taken from the server's log line for this address; Pattern.quote keeps the
		// dots and the at sign of the email literal in the pattern.
		Matcher mail = Pattern.compile("MAIL to " + Pattern.quote(email) + ": reset code (\\d+)").matcher(Run.serverLog());
		assertTrue(mail.find());
		String code = mail.group(1);

		// Picks a code that differs from the mailed one, whatever digits the server chose.
		String wrong = code.equals("000000") ? "111111" : "000000";
		AccountTest.type(confirm, R.id.txtResetCode, wrong);
		AccountTest.type(confirm, R.id.txtPassword, "newpass1");
		confirm.findViewById(R.id.btnSubmit).performClick();
		// The rejection comes as a message dialog, which Run.message also dismisses, and the
		// screen stays open; the password typed stays in its field for the second submit.
		assertEquals("Invalid reset code", Run.message());
		assertFalse(confirm.isFinishing());

		AccountTest.type(confirm, R.id.txtResetCode, code);
		confirm.findViewById(R.id.btnSubmit).performClick();
		Run.until("back to sign-in", confirm::isFinishing);
		assertEquals("Your password has been reset", ShadowToast.getTextOfLatestToast());
		// Sign-in stayed below the reset screens.
		assertFalse(signIn.isFinishing());

		AccountTest.type(signIn, R.id.signIn_txtUsername, name);
		AccountTest.type(signIn, R.id.signIn_txtPassword, "newpass1");
		signIn.findViewById(R.id.signIn_btnSignIn).performClick();
		Run.until("signed in", signIn::isFinishing);
		Run.started(ActivityDashboard.class);
		// Run.register gives every member the password secret12, so a false status shows the reset
		// replaced it on the server.
		JSONObject old = Run.api("http://app.example/client/", "login", new JSONObject().put("username", name)
				.put("password", "secret12").put("device_token", ""));
		assertFalse(old.getBoolean("status"));
	}
}
