/*
 * Dispatches prompt messages from injected page scripts to registered templates. It matches a
 * template by object name and returns the called method's result as the prompt's answer. Templates
 * are added through addJavascriptInterface, which ignores a second template with an already
 * registered name. Any other prompt is cancelled but still reported as handled.
 */
package org.cocos2dx.webview;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.webview.bean.JavascriptInterfaceTemplate;
import org.cocos2dx.webview.bean.TemplateParam;

public class MiguJavascriptWebChromeClient extends WebChromeClient {

	private List<JavascriptInterfaceTemplate> javascriptInterfaces = new ArrayList<JavascriptInterfaceTemplate>();

	// Calls from the injected script arrive as prompt messages prefixed with "MiguApp:"
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		if (!TextUtils.isEmpty(message) && message.startsWith("MiguApp:")) {

			// The remainder is a JSON object with obj, func and args, as written by the stubs the
			// template generates.
			String jsParams = message.substring("MiguApp:".length());
			
			final TemplateParam jsParamBean = JSON.parseObject(jsParams,TemplateParam.class);
			
			boolean isExec = false;
			
			for (JavascriptInterfaceTemplate template : javascriptInterfaces) {
				
				// Only templates whose name equals obj are called; with names kept unique by
				// addJavascriptInterface, at most one matches.
				if (!template.getJsObjectName().equals(jsParamBean.getObj())) {
					continue;
				}
				
				if (TextUtils.isEmpty(jsParamBean.getFunc())) {
					continue;
				}
				
				List<Object> params = new ArrayList<Object>();
				if (jsParamBean.getArgs() != null && jsParamBean.getArgs().size() > 0) {
					for (Object o : jsParamBean.getArgs()) {
						params.add(o);
					}
					
					// String.valueOf turns a null result into the text "null", so a void method
					// answers the page with "null".
					String ret = String.valueOf(template.callMethod(jsParamBean.getFunc(), params));
					result.confirm(ret);
				}else{
					String ret = String.valueOf(template.callMethod(jsParamBean.getFunc(), null));
					result.confirm(ret);
				}
				isExec = true;
			}
			
			// With no matching template the prompt is cancelled, so prompt returns null in the
			// page.
			if (!isExec) {
				result.cancel();
			}
		}else{
			result.cancel();
		}
		// Returning true for every prompt stops the WebView from showing its own dialog, even for
		// prompts that are not bridge calls.
		return true;

	}

	public List<JavascriptInterfaceTemplate> getJavascriptInterfaces() {
		return javascriptInterfaces;
	}

	public void setJavascriptInterfaces(
			List<JavascriptInterfaceTemplate> javascriptInterfaces) {
		this.javascriptInterfaces = javascriptInterfaces;
	}

	public void addJavascriptInterface(JavascriptInterfaceTemplate javascriptInterface){
		
		// The first template registered under a name stays in use, and later ones with that name
		// are dropped.
		for (JavascriptInterfaceTemplate js : javascriptInterfaces) {
			if (js.getJsObjectName().equals(javascriptInterface.getJsObjectName())) {
				return;
			}
		}
		
		javascriptInterfaces.add(javascriptInterface);
	}
	
}
