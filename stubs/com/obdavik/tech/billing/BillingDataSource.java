/*
 * Stand-in for the in-app billing library. No store is reachable here, so nothing is ever bought:
 * every purchase flow fails and no product counts as purchased.
 */
package com.obdavik.tech.billing;

import android.app.Activity;
import android.app.Application;

import com.obdavik.tech.general.utils.ActionResult;

import java.util.HashSet;
import java.util.Set;

public class BillingDataSource {

	private static BillingDataSource s_instance = null;
	/**
	 * The products bought. No store fills it, so it stays empty.
	 */
	private final Set<String> m_purchases = new HashSet<String>();

	public static BillingDataSource getInstance(Application application, String[] inAppSkus,
			String[] subscriptionSkus, String[] autoConsumeSkus) {
		if (s_instance == null)
			s_instance = new BillingDataSource();
		return s_instance;
	}

	public boolean isPurchased(String sku) {
		return m_purchases.contains(sku);
	}

	public void launchBillingFlow(Activity activity, ActionResult result, String sku) {
		result.onFail("No store is available");
	}

	public void consumeInappPurchase(String sku) {
	}
}
