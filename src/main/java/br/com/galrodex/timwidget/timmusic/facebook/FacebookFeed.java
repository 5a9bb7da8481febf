/*
 * Request parameters for a feed query: a limit of three posts and a comma-separated field list.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

public interface FacebookFeed {

	int NUMBER_OF_POSTS = 3;
	String LIMIT_KEY = "limit";
	
	String MESSAGE_FIELD = "message";
	String PICTURE_FIELD = "picture";
	String CREATED_TIME_FIELD = "created_time";

	String FIELDS_KEY = "fields";
	String FIELDS = MESSAGE_FIELD + ", " + PICTURE_FIELD + ", " + CREATED_TIME_FIELD;
	
}
