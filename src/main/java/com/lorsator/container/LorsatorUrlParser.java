/*
 * Parses a tracking URL into an event name and a set of query parameters. isValid only checks that
 * the tracking scheme appears somewhere in the URL, ignoring case. parseEvent and parseParameters
 * each read the stored url on their own, so they can be called in either order. Failures are
 * logged through the release logger rather than thrown.
 */
package com.lorsator.container;

import com.dreamit.engine.util.LogLotto;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Class to manage the parsing for Lorsator URL Schemes
 * 
 */
public class LorsatorUrlParser {

    private static final String	PARAMETER_VALUE_SEPARATOR	    = "=";
    private static final String	QUERY_PARAMETER_SEPARATOR	    = "&";
    private static final String	QUERY_STRING_SEPARATOR	        = "?";
    private static final String LORSATOR_TRACKING_SCHEME       = "lottolandtracking:";

    private String        		url;
    private LogLotto			mLog;
    
    public LorsatorUrlParser(String url) {

        this.url = url;
        mLog = new LogLotto("release");
    }

    public static boolean isValid(String url) {
        return url.toLowerCase().contains(LORSATOR_TRACKING_SCHEME);
    }
    
    public LorsatorEvents parseEvent() {
        LorsatorEvents event;
        String eventName;
        int beginIndex = LORSATOR_TRACKING_SCHEME.length() + 2, endIndex;

        if (url.contains(QUERY_STRING_SEPARATOR))
            endIndex = url.indexOf(QUERY_STRING_SEPARATOR);
        else
            endIndex = url.length();

        // A URL shorter than 20 characters, or one with a "?" before index 20, makes substring
        // throw, and the caller receives null.
        try{
        	eventName = url.substring(beginIndex, endIndex).toLowerCase();
        	mLog.log("[LorsatorUrlParser] Event name = " + eventName);
        	event = new LorsatorEvents(eventName);
        }catch(IndexOutOfBoundsException e){
        	mLog.log("[LorsatorUrlParser] " + e.getMessage());
        	event = null;
        }
        
        return event;
    }
    
    public LorsatorEventsParameters parseParameters() {

    	LorsatorEventsParameters eventParameters = new LorsatorEventsParameters();
        StringTokenizer st, fields;
        String singleQuery, queryList;

        if (url.contains(QUERY_STRING_SEPARATOR)) {
            queryList = url.substring(url.indexOf(QUERY_STRING_SEPARATOR) + 1, url.length());

            fields = new StringTokenizer(queryList, QUERY_PARAMETER_SEPARATOR);
            if(fields.countTokens() > 0){
            	while (fields.hasMoreTokens()) {
                	singleQuery = fields.nextToken();
                    st = new StringTokenizer(singleQuery, PARAMETER_VALUE_SEPARATOR);
                    try{
                    	// Keys are lower-cased but values are not. "a=b=c" stores only "b",
                    	// because every "=" splits. A token with no value, such as "flag" or "a=",
                    	// throws on the second nextToken and is skipped.
                    	eventParameters.set(st.nextToken().toLowerCase(), st.nextToken());
                    }catch(NoSuchElementException ex){}  // Prevent NULL parameters
                }
                mLog.log("[LorsatorUrlParser] Parameters: " + eventParameters.toString());
            }
        } 
        else {
        	mLog.log("[LorsatorUrlParser] No Parameters");
        }
        return eventParameters;
    }
}
