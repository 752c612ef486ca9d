package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook SDK 3.x request response, for FacebookHelper: the answer of the Graph
 * API stand-in or an error.
 */
public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
