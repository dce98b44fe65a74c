/*
 * Posts a JSON string to a server on an AsyncTask worker thread and returns the response body as a
 * string. doInBackground passes its first two arguments to ServerSend. ServerSend opens a plain or
 * HTTPS connection, writes the body, and reads the reply only when the status is 200. Any failure
 * along the way yields null instead of an exception.
 */
package com.eldelor.wizsign.sdk;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.sdk.EldelorCmpTask.HttpsClient2;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class EldelorCryptoSend extends AsyncTask<String, String, String> {
	   @Override
	   public String doInBackground(String... params) {
	       // params[0] is the URL key and params[1] the JSON body; calling execute with fewer than
	       // two strings throws ArrayIndexOutOfBoundsException on the worker thread.
	       return ServerSend(params[0], params[1]);
	   }

	   @Override
	   public void onPostExecute(String result) {
	       super.onPostExecute(result);
	   }

	   /**
	    * Returns the response lines joined together on HTTP 200, or null for any other status, an
	    * explicit empty body or any exception. The two branches set up the connection the same
	    * way; they differ only in the cast and in the setDefaultHttpsURLConnection call made
	    * before an HTTPS connection is opened.
	    */
	   private String ServerSend(String strUrl, String strPutRoot){  //HttpReqeust 설정
			int nContentLengthIndex;
			String strReturn = null;   
			try {
				
				// The request goes to whatever ServerSetting.url returns for strUrl; a malformed
				// result throws and ends in a null return.
				URL rootPutURL = new URL(app.config.ServerSetting.url(strUrl));
				
	            HttpURLConnection rootPutConnection;
	            
	            if (HttpsClient2.isHttps(rootPutURL)) {
					new Connection().setDefaultHttpsURLConnection();
					
					rootPutConnection = (HttpsURLConnection)rootPutURL.openConnection();
					rootPutConnection.setRequestMethod("POST");
					rootPutConnection.setDoOutput(true);
					rootPutConnection.setConnectTimeout(30*1000);
					rootPutConnection.setRequestProperty("Content-Type", "application/json");
					// Redirects are not followed, so a 3xx reply fails the 200 check and the
					// method returns null.
					rootPutConnection.setInstanceFollowRedirects(false); 
					rootPutConnection.connect(); 
					
					DataOutputStream putData = new DataOutputStream(rootPutConnection.getOutputStream());
		            putData.write(strPutRoot.getBytes("UTF-8"));
		            
		            if(rootPutConnection.getResponseCode()==200){
		            	// getHeaderFieldInt yields -1 when the header is absent, and the body is
		            	// still read in that case; only a Content-Length of exactly 0 skips
		            	// reading and leaves null.
		            	nContentLengthIndex = rootPutConnection.getHeaderFieldInt("Content-Length", -1);

		            	DataInputStream bis = new DataInputStream(rootPutConnection.getInputStream());
		            	
		                if(nContentLengthIndex != 0){
		                    BufferedReader bin = new BufferedReader(new InputStreamReader(bis,"UTF-8"));
		                    StringBuffer sb = new StringBuffer();
		                    String line = null;
				 		    // readLine strips line terminators, so a multi-line reply comes back
				 		    // joined with no separators.
				 		    while((line = bin.readLine()) != null){
				 		    	sb.append(line);
				 		    }
				 		    strReturn = sb.toString();
		                }
		            }
				} else {
		            rootPutConnection = (HttpURLConnection) rootPutURL.openConnection();
		            
		            rootPutConnection.setRequestMethod("POST");
		            rootPutConnection.setDoOutput(true);
		            rootPutConnection.setConnectTimeout(30*1000);
		            rootPutConnection.setRequestProperty("Content-Type", "application/json");
		            rootPutConnection.setInstanceFollowRedirects(false); 
		            rootPutConnection.connect();

		            DataOutputStream putData = new DataOutputStream(rootPutConnection.getOutputStream());
		            putData.write(strPutRoot.getBytes("UTF-8"));

		            if(rootPutConnection.getResponseCode()==200){
		            	nContentLengthIndex = rootPutConnection.getHeaderFieldInt("Content-Length", -1);

		            	DataInputStream bis = new DataInputStream(rootPutConnection.getInputStream());
		            	
		                if(nContentLengthIndex != 0){
		                    BufferedReader bin = new BufferedReader(new InputStreamReader(bis,"UTF-8"));
		                    StringBuffer sb = new StringBuffer();
		                    String line = null;
				 		    while((line = bin.readLine()) != null){
				 		    	sb.append(line);
				 		    }
				 		    strReturn = sb.toString();
		                }
		            }
				}
				
			} catch (Exception e) {
			}

			return strReturn;
		}
	}
