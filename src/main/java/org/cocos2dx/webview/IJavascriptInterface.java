/*
 * Implemented by objects exposed to page scripts; jsObjectName names the window property holding
 * their annotated methods.
 */
package org.cocos2dx.webview;

public interface IJavascriptInterface {
	
	/**
	 * 
	 * @return 通过这个接口值回调js
	 */
	public String jsObjectName();
}
