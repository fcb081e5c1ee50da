/*
 * Exposes an object's annotated methods to page scripts in a WebView. It builds a template from
 * the object and registers that template with the chrome client that answers script prompts. It
 * then injects the generated script by loading it as a javascript: URL. The web view client is
 * also handed the script.
 */
package org.cocos2dx.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.webview.bean.JavascriptInterfaceTemplate;

public class JavascriptCallManager {

	public static void addWebJavascript(WebView webview,
			IJavascriptInterface javascript,
			MiguJavascriptWebChromeClient chromeClient,
			MiguJavascriptWebViewClient webviewClient) {
		
		// A missing object or empty name stops here, before any client is installed on the web
		// view.
		if (javascript == null
				|| TextUtils.isEmpty(javascript.jsObjectName())) {
			return;
		}
		
		// Default clients are created when none are passed, so the prompt bridge works without
		// caller-supplied clients.
		if (chromeClient == null) {
			chromeClient = new MiguJavascriptWebChromeClient();
		}
		if (webviewClient == null) {
			webviewClient = new MiguJavascriptWebViewClient();
		}
		
		String jsString = getJsString(javascript,chromeClient);
		
		// An empty script means no annotated methods were found, so the web view is left
		// untouched.
		if (TextUtils.isEmpty(jsString)) {
			return;
		}
		
		webviewClient.addJavascript(jsString);
		webview.setWebChromeClient(chromeClient);
		webview.setWebViewClient(webviewClient);
		webview.loadUrl(jsString);
	}

	private static String getJsString(IJavascriptInterface javascript,MiguJavascriptWebChromeClient chromeClient) {
		String jsTemplateString = null;
		// getDeclaredMethods covers only the class's own methods, so inherited annotated methods
		// are not exposed.
		Method[] methods = javascript.getClass().getDeclaredMethods();
		if (methods == null || methods.length == 0) {
			return null;
		}
		JavascriptInterfaceTemplate template = new JavascriptInterfaceTemplate();
		template.setJsObjectName(javascript.jsObjectName());
		template.setJavascript(javascript);
		
		List<Method> miguMethods = new ArrayList<Method>();
		for (Method method : methods) {
			MiguJavascriptMethod miguJavascriptMethod = method.getAnnotation(MiguJavascriptMethod.class);
			if (miguJavascriptMethod != null) {
				miguMethods.add(method);
			}
		}
		template.setMethods(miguMethods);
		jsTemplateString = template.getJsTemplateString();
		
		if (TextUtils.isEmpty(jsTemplateString)) {
			return null;
		}
		// Registration happens only after a non-empty script, so the chrome client never holds a
		// template with no methods.
		chromeClient.addJavascriptInterface(template);
		return jsTemplateString;
	}

}
