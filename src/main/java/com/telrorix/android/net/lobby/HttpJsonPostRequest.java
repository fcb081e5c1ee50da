/*
 * Builds a POST request whose body is the data object serialized to JSON with fastjson, and sets a
 * UTF-8 JSON content type on creation.
 */
package com.telrorix.android.net.lobby;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.telrorix.android.net.NetRequest;

public class HttpJsonPostRequest extends HttpCommonPostRequest {

	private Object data;

	public HttpJsonPostRequest(Activity hostActivity, NetRequest.CallBackAsync callback) {
		super(hostActivity, callback);
		getHeaders().put("Content-Type", "application/json; charset=utf-8");
	}

	@Override
	public String compileGet() {
		// With no data set, null is returned instead of any serialized JSON text.
		if(data!=null){
			return JSON.toJSONString(data);
		}else{
			return null;
		}
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	
}
