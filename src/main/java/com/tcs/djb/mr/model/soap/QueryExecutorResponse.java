/*
 * Holds the outcome of a query call as an ErrorDetails and a WsResponse, both package-private and
 * set through setters. The class is not KvmSerializable.
 */
package com.tcs.djb.mr.model.soap;

import com.tcs.djb.mr.model.ErrorDetails;

public class QueryExecutorResponse {
	
	ErrorDetails errorDetails;
	
	WsResponse wsResponse;

	public ErrorDetails getErrorDetails() {
		return errorDetails;
	}

	public WsResponse getWsResponse() {
		return wsResponse;
	}

	public void setErrorDetails(ErrorDetails errorDetails) {
		this.errorDetails = errorDetails;
	}

	public void setWsResponse(WsResponse wsResponse) {
		this.wsResponse = wsResponse;
	}

	/**
	 * Prints wsResponse under the label resultSet.
	 */
	public String toString() {
		return "QueryExecutorResponse [errorDetails=" + errorDetails +
				", resultSet=" + wsResponse + "]";
	}

}
