/*
 * Turns a base URL and a parameter map into a GET URL with URL-encoded key=value pairs. The map
 * overload encodes the pairs and joins them with &. addParamListToUrl then attaches them with ? or
 * & and passes the result to addClientParams.
 */
package tv.planet.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rest client url builder.
 * 
 */
public class RestClientUrlBuilder {

    public static final String REST_CLIENT_VERSION = "android_1.0.0";
    public static final String REST_CLIENT_PARAM_TIMESTAMP = "ts";
    public static final String REST_CLIENT_PARAM_CLIENT_VERSION = "client_version";
    
    /**
     * Get url for rest client.
     * @param urlBase Url base
     * @param params Url params
     * @return Url formatted as rest client
     */
    public String getUrl(String urlBase, String params) {
    	return addParamListToUrl(urlBase, params);
    }
            
    /**
     * Get url for rest client.
     * @param urlBase Url base
     * @param params Url params
     * @return Url formatted as rest client
     */
    public String getUrl(String urlBase, HashMap<String,String> params) {
    	return getUrl(urlBase, paramsToString(params));
    }
    
    private boolean containsParams(String url) {
    	// A ? after the first character counts as an existing query string, so new pairs are
    	// joined with & instead.
    	return url.indexOf("?") > 0;
    	
    }
    
    private String addParamListToUrl(String urlBase, String params) {
    	String result = urlBase;
    	String urlParamSeparator = "?";
    	// With no parameters the base URL is returned as is, and addClientParams is not applied.
    	if (params != null && !"".equals(params)) {

    		if (containsParams(urlBase)) {
    			urlParamSeparator = "&";
    		}

    		result = urlBase + urlParamSeparator + params;

    		result = addClientParams(result);
    	}

        return result;
    }
    
    /**
     * Order follows HashMap iteration and is unspecified, and & goes only between pairs. For
     * example, {a=1, b=2} may give a=1&b=2 or b=2&a=1.
     */
    private String paramsToString(HashMap<String, String> params) {
    	String paramString = "";
    	if (params != null && !params.isEmpty()) {
        	Iterator<String> iter = params.keySet().iterator();
        	while (iter.hasNext()) {
        		String key = iter.next();
        		paramString += encodeParam(key)+"="+encodeParam(params.get(key));
        		if (iter.hasNext()) {
        			paramString += "&";
        		}
        	}
        }
    	return paramString;
    }
    
    /**
     * Uses form encoding in UTF-8, so a space becomes +; a null input returns null.
     */
    private String encodeParam(String value) {
    	if (value == null) {
    		return null;
    	}
    	try {
    		return URLEncoder.encode(value, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		return value;
    	}
    }
    
    /**
     * Appends the version pair only if client_version already occurs past the first character, and
     * the Unix-seconds timestamp only if ts= does; otherwise the URL comes back unchanged.
     */
    private String addClientParams(String url) {
    	String result = "";
    	
    	if (url.indexOf(REST_CLIENT_PARAM_CLIENT_VERSION) > 0) {
    		result += REST_CLIENT_PARAM_CLIENT_VERSION + "=" + REST_CLIENT_VERSION;
    	}
    	if (url.indexOf(REST_CLIENT_PARAM_TIMESTAMP + "=") > 0) {
    		result += REST_CLIENT_PARAM_TIMESTAMP + "=" + (System.currentTimeMillis()/1000);
    	}
    	
    	result = url+result;
    	return result;
    }
}
