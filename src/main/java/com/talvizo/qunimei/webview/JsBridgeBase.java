/*
 * An empty abstract type giving the bridge objects one common base; it holds no state.
 */
package com.talvizo.qunimei.webview;

/**
 * Base of the objects that pages reach through addJavascriptInterface.
 */
public abstract class JsBridgeBase {

	public JsBridgeBase() {
	}

}
