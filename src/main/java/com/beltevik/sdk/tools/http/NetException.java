/*
 * Exception passed to request handlers on failure, whose message comes from its cause when one is
 * set.
 */
package com.beltevik.sdk.tools.http;

import com.beltevik.sdk.support.SdkTextProvider;

public class NetException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetException() {
		super();
	}

	public NetException(String detailMessage) {
		super(detailMessage);
	}

	public NetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NetException(Throwable throwable) {
		super(throwable);
	}

	@Override
	public String getMessage() {
		// When a cause exists, its message is returned even if it is null, and without a cause the
		// SDK's service-failed text is used, so getMessage never returns a detail message passed
		// to the String constructors.
		Throwable cause = getCause();
		if(cause != null){
			return cause.getMessage();
		}else{
			return SdkTextProvider.getServiceFailedText();
		}
	}		
}
