package org.cocos2dx.lib.v1_6;

public final class R {

	public static final class string {
		public static final int app_name = 2131230829;
	}
}
