// Stand-in for the Vungle SDK (not here): told when an ad ended.
package com.vungle.publisher;

public interface EventListener {

	void onAdEnd(boolean wasSuccessfulView);
}
