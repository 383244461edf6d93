/*
 * Declares one callback, releaseResources, for implementers to free what they hold.
 */
package com.belrorio.countertimerlite;

public interface ActivityDynamics {
	void releaseResources();
}
