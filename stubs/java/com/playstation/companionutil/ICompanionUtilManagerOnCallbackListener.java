/*
 * Stand-in for the companion library's bind callback (see CompanionUtilManager).
 */
package com.playstation.companionutil;

public interface ICompanionUtilManagerOnCallbackListener {

	void resultCallback(Object result);
}
