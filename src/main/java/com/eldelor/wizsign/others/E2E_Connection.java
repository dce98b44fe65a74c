/*
 * Sends a form-encoded POST to a server address and returns the raw response body as bytes, or
 * null when the status is not 200 or the body is empty. request picks a plain HTTP or an HTTPS
 * connection from the result of HttpsClient2.isHttps. Both branches then run the same steps: send
 * the caller's cookie, write param, check the status, store Set-Cookie values and read the body.
 * Received cookies are appended to the instance field cookies, and the whole accumulated string is
 * handed to CookieManager, so it grows across calls on one instance. readData fills a buffer chunk
 * by chunk when the body length is unknown.
 */
package com.eldelor.wizsign.others;

import com.eldelor.wizsign.sdk.EldelorCmpTask.HttpsClient2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class E2E_Connection 
{
	/**
	 * Collects every Set-Cookie value this instance receives, each followed by a comma; nothing
	 * here clears it.
	 */
	private String cookies = "";
	/**
	 * Reads until the buffer is full or the stream ends and returns the byte count. For example,
	 * with a 4096-byte buffer and 1000 then 3096 bytes arriving, it returns 4096; at end of stream
	 * it returns 0, which ends the caller's loop.
	 */
	private int readData(DataInputStream dis, byte[] buffer) throws IOException
	{
		try
		{
			int wr = buffer.length;
			int off = 0;
			while (wr > 0)
			{
				int len;
				try
				{
					len = dis.read(buffer, off, wr);
				}
				catch (Exception e)
				{
					throw e;
				}
				
				if (len < 1) break;
				wr -= len;
				off += len;
			}
			return off;
		}
		finally
		{
		}
	}
	public byte[] request(String connectURL, String param, String cookie) throws Exception
	{
		LogM.d("[Channel]", "[E2E_Connection] request() connectURL : " + connectURL);
		LogM.d("[Channel]", "[E2E_Connection] request() param : " + param);
		LogM.d("[Channel]", "[E2E_Connection] request() cookie : " + cookie);
		byte[] sspdBytes = null;
		try
		{
			// The address is built by passing connectURL through ServerSetting.url rather than
			// used as given.
			URL url = new URL(app.config.ServerSetting.url(connectURL));
			boolean https = HttpsClient2.isHttps(url);
			LogM.d("[Channel]", "[E2E_Connection] request() https : " + https);
			if (!https) {
				HttpURLConnection uc 	= null;

				uc = (HttpURLConnection)url.openConnection();
				uc.setRequestMethod("POST");//헤더를 POST로 서버로 보내겠다
				
				uc.setDoOutput(true);
				uc.setConnectTimeout(30000);
				uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				uc.setRequestProperty("Content-Length", "" + Integer.toString(param.getBytes().length));
				// Redirects are not followed, so a 3xx answer fails the HTTP_OK check and the
				// method returns null.
				uc.setInstanceFollowRedirects(false);
				
				uc.setRequestProperty("Cookie",  cookie);
				
				try {
				uc.connect();
				DataOutputStream outputStream = new DataOutputStream(uc.getOutputStream());
				outputStream.writeBytes(param);
				outputStream.close();

				LogM.d("[Channel]", "[E2E_Connection] request() uc.getResponseCode() : " + uc.getResponseCode());
				
				if (uc.getResponseCode() == HttpsURLConnection.HTTP_OK)
				{
					Map<String, List<String>> headerMap = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER); // header names ignore case (as on Android)
					// The status line arrives under a null key and is skipped, because a TreeMap
					// using this comparator cannot hold a null key.
					for (Map.Entry<String, List<String>> h : uc.getHeaderFields().entrySet()) if (h.getKey() != null) headerMap.put(h.getKey(), h.getValue());
					if(headerMap.containsKey("Set-Cookie")){
						List<String> list = headerMap.get("Set-Cookie");
						for(String str: list){
							cookies += str + ",";
						}
						CookieManager.getInstance().setCookie(cookies);
					}
					
					// A missing or zero Content-Length selects reading to end of stream in
					// 4096-byte chunks; otherwise exactly len bytes are expected.
					int len = uc.getHeaderFieldInt("Content-Length", 0);
					DataInputStream dis = new DataInputStream(uc.getInputStream());
					if (len < 1) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] tmpBytes = new byte [4096];
						int rd;
						while ((rd = readData(dis, tmpBytes)) > 0) bos.write(tmpBytes, 0, rd);
						// An empty body yields null rather than an empty array.
						if (bos.size() < 1) {
							dis.close();
							return null;
						}
						sspdBytes = bos.toByteArray();
					} else {
						sspdBytes = new byte [len];
						dis.readFully(sspdBytes, 0, len);
					}
					dis.close();
				}
				} finally {
					uc.disconnect();
				}
			} else {
				
				new Connection().setDefaultHttpsURLConnection();

				// Same request and response steps as the plain HTTP branch, on an
				// HttpsURLConnection.
				HttpsURLConnection uc 	= null;

				uc = (HttpsURLConnection)url.openConnection();
				uc.setRequestMethod("POST");//헤더를 POST로 서버로 보내겠다

				uc.setDoOutput(true);
				uc.setConnectTimeout(30000);
				uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				uc.setRequestProperty("Content-Length", "" + Integer.toString(param.getBytes().length));
				uc.setInstanceFollowRedirects(false);

				uc.setRequestProperty("Cookie",  cookie);

				try {
				uc.connect();
				DataOutputStream outputStream = new DataOutputStream(uc.getOutputStream());
				outputStream.writeBytes(param);
				outputStream.close();

				LogM.d("[Channel]", "[E2E_Connection] request() uc.getResponseCode() : " + uc.getResponseCode());

				if (uc.getResponseCode() == HttpsURLConnection.HTTP_OK)
				{
					Map<String, List<String>> headerMap = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER); // header names ignore case (as on Android)
					for (Map.Entry<String, List<String>> h : uc.getHeaderFields().entrySet()) if (h.getKey() != null) headerMap.put(h.getKey(), h.getValue());
					
					if(headerMap.containsKey("Set-Cookie")){
						List<String> list = headerMap.get("Set-Cookie");
						for(String str: list){
							cookies += str + ",";
						}
						CookieManager.getInstance().setCookie(cookies);
					}
					int len = uc.getHeaderFieldInt("Content-Length", 0);
					DataInputStream dis = new DataInputStream(uc.getInputStream());
					if (len < 1) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] tmpBytes = new byte [4096];
						int rd;
						while ((rd = readData(dis, tmpBytes)) > 0) bos.write(tmpBytes, 0, rd);
						if (bos.size() < 1) {
							dis.close();
							return null;
						}
						sspdBytes = bos.toByteArray();
					} else {
						sspdBytes = new byte [len];
						dis.readFully(sspdBytes, 0, len);
					}
					dis.close();
				}
				} finally {
					uc.disconnect();
				}
			}
		}
		catch(IOException e)
		{
			// An IOException is printed and not rethrown, so the method goes on to return
			// sspdBytes, which is null unless the body was already assigned.
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.getStackTrace();
			// Any other exception is rethrown with _ERR_REQUEST_E2ECONNECT appended to its
			// message.
			throw new Exception(e.getMessage() + ", _ERR_REQUEST_E2ECONNECT");
		} 
		LogM.d("[Channel]", "[E2E_Connection] request() sspdBytes : " + (sspdBytes != null ? new String(sspdBytes) : null));
		return sspdBytes;
	}
}
