package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Representation of a loadable TargetCollectionResource with the passed {@link #getURL() url}.
 * 
 * Can be used to cancel the loading of a workload.
 */
@Keep
public interface TargetCollectionResource {

	/**
	 * Cancel the loading process.
	 * An object tracker or image tracker that has been initialised with a target collection which
	 * has been canceled will not load.
	 */
	@Keep
    void cancel();
	
    /**
     * Returns the URL for which this target collection resource has been created.
     * 
     * @return the URL of the target collection resource
     */
	@Keep
    String getURL();

    /**
     * Returns if the underlying resource is loading or not.
     * 
     * @return true if the resource is loading, false otherwise.
     */
	@Keep
    boolean isLoading();

}
