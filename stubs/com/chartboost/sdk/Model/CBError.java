// Stand-in for the real SDK, which is not served.
package com.chartboost.sdk.Model;

public class CBError {
	/**
	 * The SDK defines more constants.
	 */
	public enum CBImpressionError { NO_AD_FOUND }

	public enum CBClickError { INTERNAL }
}
