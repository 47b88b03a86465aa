// Stand-in for the real SDK, which is not served.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError { INTERNAL, NETWORK_FAILURE, NO_AD_FOUND, SESSION_NOT_STARTED }

	public enum CBClickError { URI_INVALID, URI_UNRECOGNIZED, INTERNAL }
}
