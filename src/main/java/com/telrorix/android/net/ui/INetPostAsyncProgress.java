/*
 * Callbacks to start and stop a progress display around an asynchronous network post.
 */
package com.telrorix.android.net.ui;

public interface INetPostAsyncProgress {
	
	public void startProgress();
	
	public void stopProgress();
}
