package org.cocos2dx.webview.bean;

import java.util.List;

/**
 * A call from a page's injected script: the object, the function and its arguments.
 */
public class TemplateParam {

	private String obj;

	private String func;

	private List<Object> args;

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public List<Object> getArgs() {
		return args;
	}

	public void setArgs(List<Object> args) {
		this.args = args;
	}
}
