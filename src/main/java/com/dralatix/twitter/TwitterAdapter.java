/*
 * Empty implementation of every TwitterHelper.OnTweetListener callback, so subclasses override
 * only the events they handle.
 */
package com.dralatix.twitter;

import twitter4j.TwitterException;

public class TwitterAdapter implements TwitterHelper.OnTweetListener{

	
	@Override
	public void onTweetFinished() {
		
	}

	@Override
	public void onTweetFailed(TwitterException error) {
		
	}

	@Override
	public void onReturnWithUserImageUrl(String url) {
		
	}

	@Override
	public void onLogout() {
				
	}
	
}
