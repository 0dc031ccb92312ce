/*
 * Sends HTTP GET and POST requests through the Apache HttpClient and turns the response bodies
 * into JSONObjects. Each public method calls a private executor, passes the response to
 * responseToString, which undoes gzip and joins the lines, and parses the result. Failures become
 * the small error objects CONNECTION_ERROR_JSON or UNEXPECTED_ERROR_JSON, or null in the overload
 * taking a ready HttpPost. No client or connection state is kept between calls; every request
 * builds its own client.
 */
package tv.planet.rest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import tv.planet.utils.Log;
import tv.planet.utils.PlanetTvConstants;

public class HttpManager {
	public static final String REQUEST_HEADER_CONTENT_TYPE = "application/json;charset=UTF-8";
	public static final String REQUEST_HEADER_ACCEPT_JSON = "application/json";
	public static final String REQUEST_HEADER_ACCEPT_PDF = "application/pdf";
	
	public static final String REQUEST_HEADER_ACCEPT_XML = "application/xml";
	public static final String REQUEST_HEADER_ACCEPT_X_FORM_URLENCODED = "application/x-www-form-urlencoded";
	
	public static final String REQUEST_HEADER_ACCEPT_CHARSET = "utf-8";

	/**
	 * Error bodies shaped like server replies: opr_code -1 marks unknown-host or socket failures
	 * on POST, and opr_code 1 marks any other failure.
	 */
	public static final String CONNECTION_ERROR_JSON = "{\"opr_code\":-1}";
	public static final String UNEXPECTED_ERROR_JSON = "{\"opr_code\":1}";

	@SuppressWarnings("unused") 
	private HttpResponse execHttpGet(String URIString, String accept) throws UnknownHostException, SocketException, Exception{

		// Stays null when a failure other than Error, UnknownHostException or SocketException is
		// caught and logged, so callers receive a null response rather than an exception.
		HttpResponse response = null;
		
		try {
			SSLSocketFactory sSLSocketFactory = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sSLSocketFactory, 443));

			// A new thread-safe connection manager and client are built per call, registering http
			// on port 80 and https on 443.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schReg);

			HttpClient client = new DefaultHttpClient(ccm, params);

			HttpGet request = new HttpGet();
			// Spaces are escaped as %20 because new URI rejects a raw space. Other illegal
			// characters still make it throw, which ends in the logged branch below.
			request.setURI(new URI(URIString.replace(" ", "%20")));

			request.addHeader("Accept", accept);
			// Advertising gzip is why responseToString checks Content-Encoding before reading.
			request.addHeader("Accept-Encoding", "gzip");
			request.addHeader("Accept-charset", REQUEST_HEADER_ACCEPT_CHARSET);

			response = client.execute(request);

		}
		catch (Throwable e) {
			if (e instanceof java.lang.Error) {
				throw (java.lang.Error) e;
			}
			else if (e instanceof java.net.UnknownHostException) {
				throw (java.net.UnknownHostException) e;
			}
			else if (e instanceof java.net.SocketException) {
				throw (java.net.SocketException) e;
			}
			else {
				Log.e("HttpManager", "Unexpected error in execHttpGet: " + e.toString(), e);
			}
		}
		
		return response;
	}

	@SuppressWarnings("unused")
	private HttpResponse execHttpPost(String URIString, String accept, String data) throws UnknownHostException, SocketException, Exception {
		HttpResponse response;
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);

			HttpClient client = new DefaultHttpClient();
			// Sets a 10000 ms (ten second) connection timeout on this client's own parameters.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
	
			HttpPost request = new HttpPost();
			request.setURI(new URI(URIString));

			request.addHeader("Accept", accept);
			request.addHeader("Accept-Encoding", "gzip");
			request.addHeader("Accept-charset", REQUEST_HEADER_ACCEPT_CHARSET);
			// Content-Type is set to the same media type as Accept, so posting through the JSON
			// overloads declares application/json.
			request.addHeader("Content-Type", accept);

			StringEntity entity = new StringEntity(data, REQUEST_HEADER_ACCEPT_CHARSET);
			entity.setContentType(accept + ";" + REQUEST_HEADER_ACCEPT_CHARSET);

			entity.setContentEncoding(new BasicHeader("Content-Type", accept + ";" + REQUEST_HEADER_ACCEPT_CHARSET));
			//The body is sent as raw UTF-8 bytes rather than through the entity above.
			request.setEntity(new ByteArrayEntity(data.getBytes("UTF8")));

			response = client.execute(request);
		}
		catch (Throwable e) {
			// Only the two network exceptions and Errors are rethrown. Anything else leaves the
			// response null, which execHttpPostJson turns into UNEXPECTED_ERROR_JSON.
			response = null;
			if (e instanceof java.net.UnknownHostException) {
				throw (java.net.UnknownHostException) e;
			}
			else if (e instanceof java.net.SocketException) {
				throw (java.net.SocketException) e;
			}
			else if (e instanceof java.lang.Error) {
				throw (java.lang.Error) e;
			}
		}
		return response;
	}

	public JSONObject execHttpGetJson(String URLString) throws Exception {
		JSONObject result;
		try {
			// Every Exception, including UnknownHostException and SocketException rethrown by
			// execHttpGet, lands in the catch below as UNEXPECTED_ERROR_JSON. A null response
			// gives an empty string from responseToString, which JSONObject rejects, with the same
			// result. Only Errors propagate.
			HttpResponse response = this.execHttpGet(URLString, HttpManager.REQUEST_HEADER_ACCEPT_JSON);

			String stringResponse = this.responseToString(response);
			
			Log.d("HttpManager", "Response from server: " + stringResponse);
			result = new JSONObject(stringResponse);
			
		}
		catch (Exception e) {
			result = new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			Log.e("HttpManager", "execHttpGetJson error: " + e);
		}
		return result;
	}

	private String responseToString(HttpResponse response) {

		try {
			HttpEntity httpEntity = response.getEntity();
			InputStream inputStream = httpEntity.getContent();

			// Decompresses only when the server reports gzip, matching the Accept-Encoding sent
			// with each request.
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				inputStream = new GZIPInputStream(inputStream);
			}

			// The reader uses the platform default charset. Each line, including the last, is
			// followed by the separator read from the system property named by
			// PlanetTvConstants.LINE_SEPARATOR.
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader in = new BufferedReader(inputStreamReader); 

			StringBuffer sb = new StringBuffer();  	
			String line;  

			String NL = System.getProperty(PlanetTvConstants.LINE_SEPARATOR);
			while ((line = in.readLine()) != null) {  
				sb.append(line + NL);  
			}
			in.close();  

			Log.d("HttpManager", "Server response: " + sb.toString());
			return sb.toString();

		}
		catch (Exception e) {
			Log.e("HttpManager", "Error occured while converting response to string: " + e.toString(), e);
			// Returns an empty string on any failure, including a null response, which callers
			// then fail to parse as JSON.
			return "";
		}
	}

	/**
	 * Runs a request built by the caller on a fresh default client. Any Throwable, Errors
	 * included, is logged and gives null instead of an error object.
	 */
	public JSONObject execHttpPostJson(HttpPost postRequest) throws Exception {
		JSONObject result = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(postRequest);
			String stringResponse = this.responseToString(response);
			result = new JSONObject(stringResponse);
		}
		catch (Throwable e) {
			Log.e("HttpManager", "Post method failed: " + e.toString());
		}
		return result;
	}

	public JSONObject execHttpPostJson(String url, String json, String accept) throws Exception {
		JSONObject result;
		try {
			// UnknownHostException and SocketException rethrown by execHttpPost become
			// CONNECTION_ERROR_JSON. A null response, an empty body or malformed JSON becomes
			// UNEXPECTED_ERROR_JSON.
			HttpResponse response = execHttpPost(url, accept, json);

			String stringResponse = this.responseToString(response);
			Log.d("HttpManager", "REST post response: " + stringResponse);
			result = new JSONObject(stringResponse);
		}
		catch (java.net.UnknownHostException e) {
			result = new JSONObject(HttpManager.CONNECTION_ERROR_JSON);
			Log.e("HttpManager", "Error during REST post", e);
		}
		catch (java.net.SocketException e) {
			result = new JSONObject(HttpManager.CONNECTION_ERROR_JSON);
			Log.e("HttpManager", "Error during REST post", e);
		}
		catch (Exception e) {
			result = new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			Log.e("HttpManager", "Error during REST post", e);
		}

		return result;
	}
	
	public JSONObject execHttpPostJson(String URIString, String json) throws Exception {
		// Posts with application/json as both Accept and Content-Type.
		return execHttpPostJson(URIString, json, REQUEST_HEADER_ACCEPT_JSON);
	}

}
