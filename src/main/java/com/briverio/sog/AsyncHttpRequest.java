/*
 * Fills the device id into a URL, appends a version parameter and an MD5 hash of the URL so far,
 * then fetches it with a blocking HTTP GET. The id given at construction decides what happens with
 * the response: -1 discards it, -9854 finishes the activity, and any other id passes the body and
 * id to native code through RequestEnded.
 */
package com.briverio.sog;

import com.briverio.sog.natives.Utils;
import com.briverio.sogfree.SOGActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpRequest implements Runnable {

	private String url;
	private int id;
	
	public AsyncHttpRequest(String url, int id)
	{
		this.url = url;
		this.id = id;
	}
	
	public void run()
	{
	    try
	    {
	    	if (Thread.interrupted()) {
	    		throw new InterruptedException();
	    	}
	    	String val = "";
			HttpClient httpclient = new DefaultHttpClient();
			
			// Every "DEVUUID" becomes the device id; "&version=1.1" is added before hashing, so
			// the hash covers the version but not itself.
			String fixed_url = url.replaceAll("DEVUUID", "" + Utils.Android_ID);
			fixed_url += "&version=1.1";
			byte[] bytesOfMessage = fixed_url.getBytes();
			// If MD5 is unavailable the exception is ignored and the request goes out without
			// security_hash.
			try {
				  MessageDigest algorithm = MessageDigest.getInstance("MD5");
				  algorithm.reset();
				  algorithm.update(bytesOfMessage);
				  byte messageDigest[] = algorithm.digest();
				  
				  StringBuffer hexString = new StringBuffer();
			      // Each digest byte is masked to 0..255 and written as two lowercase hex digits,
			      // so MD5's 16 bytes give 32 characters; e.g. byte -1 becomes "ff".
			      for (int i=0;i<messageDigest.length;i++)
			        hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
				  
				  fixed_url += "&security_hash=" + hexString;
			} catch (NoSuchAlgorithmException nsae) {
			}
			
			HttpGet httpget = new HttpGet(fixed_url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
	    
			try {
				// On any failure val stays "", so RequestEnded then receives an empty string.
				val = httpclient.execute(httpget, responseHandler);
			} catch(Exception e) {
				e.printStackTrace(); 
			}
				
			// A new client is built on every run, so its connections are shut down here.
			httpclient.getConnectionManager().shutdown();
			if (id != -1)
			{
				if (id == -9854)
					SOGActivity.instance.finish();
				else
					RequestEnded(val, id);
			}
	    } 
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	public static native void RequestEnded(String text, int requestid);
}
