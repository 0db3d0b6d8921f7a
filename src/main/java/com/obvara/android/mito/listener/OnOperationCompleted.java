package com.obvara.android.mito.listener;

/**
 * Reports only success or failure, with no result or error detail.
 */
public interface OnOperationCompleted {
	/**
	 * 
	 * @param isSuccess if the operation completed successfully
	 */
	public abstract void onOperationCompleted(boolean isSuccess);
}
