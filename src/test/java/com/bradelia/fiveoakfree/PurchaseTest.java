/*
 * Robolectric tests of in-app purchases against the billing stub. A test fills the stub's static
 * catalogue and purchases, starts a Game, asks for prices or purchases through engineAsks, and
 * checks the engine log, the BillingClient log and Purchase objects. Item 0 is the remove-adverts
 * product. Items 1 to 3 are the 250, 500 and 1000 ticket packs, and a delivered pack n shows as
 * engine command 6 + n. The @After step empties the store, because its maps are static and would
 * otherwise carry over into the next test.
 */
package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
	{
	private static final int EGetIAPPrices = 2;
	private static final int EPurchaseIAPItem = 3;
	private static final String KRemoveAds = FiveOakFree.IAP_SKU_REMOVEADS;

	@After
	public void emptyStore()
		{
		BillingClient.clearStoreForTest();
		}

	private static boolean engineGot(String message)
		{
		return Game.engineLog().contains(message);
		}

	@Test
	public void buyingRemoveAdvertsRemovesThemNowAndAtTheNextStart()
		{
		BillingClient.addProductForTest(KRemoveAds, "1,99 EUR");
		Game game = new Game();
		// The price is already known when the Game exists because the product was added before the
		// launch.
		assertTrue(engineGot("price of item 0: 1,99 EUR"));
		// Added as not owned, so the stub's billing flow reports OK and marks the purchase owned.
		Purchase purchase = BillingClient.addPurchaseForTest(KRemoveAds, Purchase.PurchaseState.PURCHASED, false);
		game.engineAsks(EPurchaseIAPItem, 0);
		assertTrue(engineGot("command 1 after 3 frames"));
		assertTrue(engineGot("asks for dialog 7 (0)"));
		assertTrue(purchase.isAcknowledged());
		assertTrue(Game.log("removeBannerAds").contains("destroyAdmob"));
		// The second attempt finds the purchase owned. Only one acknowledgement is logged, so the
		// app does not acknowledge it twice.
		game.engineAsks(EPurchaseIAPItem, 0);
		assertEquals(1, Game.log("BillingClient").stream().filter(m -> m.startsWith("acknowledged")).count());

		new Game();
		// The next launch finds the purchase in the store and asks for dialog 4 with 1.
		assertTrue(engineGot("asks for dialog 4 (1)"));
		}

	@Test
	public void pricesGoToTheirItemNumbers()
		{
		Game game = new Game();
		assertFalse(String.join("\n", Game.engineLog()).contains("price of item"));
		BillingClient.addProductForTest(FiveOakFree.IAP_SKU_250_TICKETZ, "0,99 EUR");
		BillingClient.addProductForTest(FiveOakFree.IAP_SKU_500_TICKETZ, "1,49 EUR");
		BillingClient.addProductForTest(FiveOakFree.IAP_SKU_1000_TICKETZ, "2,49 EUR");
		// Only the three packs are in the catalogue, so prices reach items 1 to 3 and none goes to
		// item 0.
		game.engineAsks(EGetIAPPrices, 0);
		assertTrue(engineGot("price of item 1: 0,99 EUR"));
		assertTrue(engineGot("price of item 2: 1,49 EUR"));
		assertTrue(engineGot("price of item 3: 2,49 EUR"));
		assertFalse(String.join("\n", Game.engineLog()).contains("price of item 0"));
		}

	@Test
	public void ticketPacksAreDeliveredAndConsumedAndPendingOnesWait()
		{
		String[] packs = { FiveOakFree.IAP_SKU_250_TICKETZ, FiveOakFree.IAP_SKU_500_TICKETZ, FiveOakFree.IAP_SKU_1000_TICKETZ };
		for (String pack : packs)
			{
			BillingClient.addProductForTest(pack, "1 EUR");
			}
		Game game = new Game();
		game.engineAsks(EPurchaseIAPItem, 1);
		// With no purchase stored, the stub answers USER_CANCELED and nothing is delivered.
		assertFalse(String.join("\n", Game.engineLog()).contains("command 7"));
		for (int item=1;item<=3;item++)
			{
			BillingClient.addPurchaseForTest(packs[item - 1], Purchase.PurchaseState.PURCHASED, false);
			game.engineAsks(EPurchaseIAPItem, item);
			// For example, item 2 is the 500 pack, which gives command 8; the pack is also
			// consumed so it can be bought again.
			assertTrue(engineGot("command " + (6 + item) + " after 3 frames"));
			assertTrue(Game.log("BillingClient").contains("consumed " + packs[item - 1]));
			}

		BillingClient.addProductForTest(KRemoveAds, "2 EUR");
		BillingClient.addPurchaseForTest(KRemoveAds, Purchase.PurchaseState.PENDING, false);
		game.engineAsks(EPurchaseIAPItem, 0);
		// A PENDING purchase is not delivered.
		assertFalse(engineGot("command 1 after 3 frames"));
		}

	@Test
	public void itemsAlreadyOwnedAndOutstandingPurchases()
		{
		BillingClient.addPurchaseForTest(FiveOakFree.IAP_SKU_500_TICKETZ, Purchase.PurchaseState.PURCHASED, true);
		BillingClient.addPurchaseForTest(KRemoveAds, Purchase.PurchaseState.PURCHASED, true);
		Game game = new Game();
		// found outstanding at start: the pack is consumed, the remove-adverts item delivered
		List<String> billing = Game.log("BillingClient");
		assertTrue(billing.contains("consumed " + FiveOakFree.IAP_SKU_500_TICKETZ));
		assertFalse(engineGot("command 8 after 3 frames"));
		assertTrue(engineGot("command 1 after 3 frames"));

		BillingClient.addProductForTest(FiveOakFree.IAP_SKU_250_TICKETZ, "1 EUR");
		BillingClient.addPurchaseForTest(FiveOakFree.IAP_SKU_250_TICKETZ, Purchase.PurchaseState.PURCHASED, true);
		BillingClient.addProductForTest(KRemoveAds, "2 EUR");
		// The pack is already owned (ITEM_ALREADY_OWNED): it is consumed but not delivered as
		// command 7.
		game.engineAsks(EPurchaseIAPItem, 1);
		assertTrue(Game.log("BillingClient").contains("consumed " + FiveOakFree.IAP_SKU_250_TICKETZ));
		assertFalse(engineGot("command 7 after 3 frames"));
		game.engineAsks(EPurchaseIAPItem, 0);
		// Remove-adverts stays in the store because it is acknowledged, not consumed. Buying it
		// while owned delivers command 1 a second time, two in all with the one at launch.
		assertEquals(2, Game.engineLog().stream().filter(m -> m.equals("command 1 after 3 frames")).count());
		}
	}
