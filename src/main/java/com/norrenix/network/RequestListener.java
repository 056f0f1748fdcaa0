package com.norrenix.network;

/**
 * Result callback of the {@link Api} calls, run on the main thread.
 */
public interface RequestListener<T> {

	void onRequestSuccess(T payload);

	/** {@code error} is null for some synchronous (tickle) calls. */
	void onRequestFailure(VolleyErrorPlus error);
}
