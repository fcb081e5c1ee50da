/*
 * Holds one script interface object, its exposed name and its annotated methods. It produces a
 * javascript: URL that defines a window property with one stub per method. Each stub forwards its
 * arguments through prompt as JSON. callMethod later invokes the matching Java method reflectively
 * on the object. Methods and the object must be set before either method is used.
 */
package org.cocos2dx.webview.bean;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.webview.IJavascriptInterface;

public class JavascriptInterfaceTemplate {

	private IJavascriptInterface javascript;
	
	private String jsObjectName;
	
	private List<Method> methods;
	
	public IJavascriptInterface getJavascript() {
		return javascript;
	}

	public void setJavascript(IJavascriptInterface javascript) {
		this.javascript = javascript;
	}

	public String getJsObjectName() {
		return jsObjectName;
	}

	public void setJsObjectName(String jsObjectName) {
		this.jsObjectName = jsObjectName;
	}

	public List<Method> getMethods() {
		return methods;
	}

	public void setMethods(List<Method> methods) {
		this.methods = methods;
	}

	public String getJsTemplateString(){
		// An empty list yields null, which the call manager treats as nothing to inject.
		if (methods.size() == 0) {
			return null;
		}
		
		String js = "";
		
		js += "javascript:(function (){";
		
		// The property name comes from the object itself, not from the jsObjectName field.
		js += "window."+javascript.jsObjectName()+" = {          ";
		
		for (Method method : methods) {
			String methodName = method.getName();
			Class<?>[] parameterTypes = method.getParameterTypes();
			
			js += "    "+methodName+":function(";
			
			// Worked example: two parameters build "arg0,arg1,", trimmed to "arg0,arg1". This list
			// is reused as the stub's parameters and as the args array.
			String p = "";
			for (int i = 0; i < parameterTypes.length; i++) {
				p+="arg"+i+",";
			}
			
			if (!TextUtils.isEmpty(p)) {
				p = p.substring(0,p.length()-1);
			}
			
			js+=p;
			
			js += ") {   ";
						
			// The stub returns prompt's answer, so the page receives the Java result as a string.
			js += "        return prompt('MiguApp:'+JSON.stringify({obj:'"+javascript.jsObjectName()+"',func:'"+methodName+"',args:["+p+"]})); ";
			js += "    },  ";
		}
		
		// Drops only the last padding space; the final comma stays, which JavaScript object
		// literals accept.
		js = js.substring(0,js.length()-1);
		
		js += "};";
		
		js += "})();";
		
		Log.i(JavascriptInterfaceTemplate.class.getSimpleName(), "注册内置调用脚本："+js);
		return js;
	}
	
	// Returns after the first method with a matching name and parameter count that does not throw
	public Object callMethod(String methodName,List<Object> params){
		Object value = null;
		for (Method m : methods) {
			if (!methodName.equals(m.getName())) {
				continue;
			}
			Class<?>[] parameterTypes = m.getParameterTypes();
			try {
				if ((parameterTypes == null || parameterTypes.length == 0)&&(params == null || params.size() == 0)) {
					value = m.invoke(javascript);
				}else{
					// A different parameter count moves on to the next same-named method. When
					// params is null but the method takes parameters, the invoke below gets no
					// arguments and throws, which is caught.
					if (parameterTypes != null && params != null && parameterTypes.length != params.size()) {
						continue;
					}
					
					if (params != null && params.size() != 0) {
						// Arguments are passed as parsed from JSON. A Java parameter type that
						// does not fit raises IllegalArgumentException, which is caught, and the
						// loop goes on.
						value = m.invoke(javascript,params.toArray());
					}else{
						value = m.invoke(javascript);
					}
				}
				return value;
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// Reached only when no method matched or every match threw, so the result is null.
		return value;
	}
	
}
