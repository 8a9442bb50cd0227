package com.dralatix.webservice;

import com.dralatix.webservice.module.WebServiceModule;

/**
 * Sends the request a module builds for a type and hands the answer back to that module.
 */
public interface WebService {

	/**
	 * Sends off the calling thread. When cacheIfFails is set and the request cannot be delivered,
	 * it is queued and sent again later by WebServiceCacheService.
	 */
	void requestAsynchronously(int type, WebServiceModule module, boolean cacheIfFails);
}
