/*
 * Game's calls into Android go through this interface; GameActivity implements it, loading and
 * saving Game's static progress and starting purchases.
 */
package com.braravan.words4pics.ph;

/**
 * What Game asks of the Android side: preferences, billing, dialogs and links.
 */
public interface ActionResolver {
	public void loadPreferences();

	public void savePreferences();

	public void disposeBilling();

	public void showAlertBox(String title, String message, String button);

	public void openUri(String uri);

	public void queryBilling();
}
