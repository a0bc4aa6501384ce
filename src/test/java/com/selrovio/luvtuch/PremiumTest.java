/*
 * Checks that Subscribe on the welcome screen hands over to the purchase screen, and that a
 * refused purchase changes nothing. The app's Session and the server's login answer must both
 * still hold subscription id 1.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.selrovio.config.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The welcome screen's Subscribe: a purchase through the billing service, which takes no payment here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest
{
	@Test
	public void unpaidPurchaseLeavesTheSubscriptionAsItWas() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String name = "premium" + System.nanoTime() % 100000000;
		Run.register(name, "first_name", "Bea");
		Run.signIn(name, "secret12");

		// As the dashboard opens it after registration
		ActivityWelcomeScreen welcome = Robolectric.buildActivity(ActivityWelcomeScreen.class,
				new Intent(app, ActivityWelcomeScreen.class).putExtra("name", "Bea")).setup().get();
		welcome.findViewById(R.id.welcome_btnSubscribe).performClick();
		// The welcome screen finishes itself as it starts the purchase screen, which Run.started
		// then checks by class and creates.
		assertTrue(welcome.isFinishing());
		ActivityPurchasePremiumSubscription purchase = Run.started(ActivityPurchasePremiumSubscription.class);

		// The purchase button stays disabled until billing is set up, so the click waits for it to
		// turn on.
		Run.until("billing set up", () -> purchase.findViewById(R.id.purchase_btnSubscribe).isEnabled());
		purchase.findViewById(R.id.purchase_btnSubscribe).performClick();
		// The message carries the store's response code and text; the purchase screen stays open
		// after it is dismissed.
		assertEquals("The store refused the purchase (response: 3:billing unavailable)", Run.message());
		assertFalse(purchase.isFinishing());

		// Both the local Session copy and the server's record are checked, so a change in either
		// place would fail the test.
		assertEquals(1, Session.getDetails(app).getSubscription_id());
		// The login sends this device's GCM id as its token and reads the account from the
		// answer's details.
		JSONObject account = Run.api("http://app.example/client/", "login", new JSONObject().put("username", name)
				.put("password", "secret12").put("device_token", Session.getGcmDeviceID(app))).getJSONObject("details");
		assertEquals(1, account.getInt("subscription_id"));
	}
}
