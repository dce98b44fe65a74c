/*
 * Sends `param` as a form-encoded POST, with the given cookie header, to the URL that
 * `ServerSetting.url` builds from `connectURL`, and returns the response body as bytes. The HTTPS
 * and plain HTTP branches run the same steps; only the HTTPS one first calls
 * `Connection.setDefaultHttpsURLConnection`. A non-200 status or an empty body with no usable
 * length gives null. Any `Set-Cookie` values are added to the `cookies` field and handed to
 * `CookieManager`.
 */
package com.eldelor.wizsign.others.task;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.CookieManager;
import com.eldelor.wizsign.sdk.EldelorCmpTask.HttpsClient2;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public 	class 	E2E_Connection_Task extends AsyncTask<String, byte[], byte[]> {

	/**
	 * Each `Set-Cookie` value is appended here followed by a comma, and nothing in the shown code
	 * clears it, so values from earlier responses on the same instance stay in the string passed
	 * to `CookieManager`.
	 */
	private String cookies = "";
	public	String	connectURL = null;
	public	String	param = null;
	public	String	cookie = null;
	
	public E2E_Connection_Task(String connectURL, String param, String cookie) {
		this.connectURL = connectURL;
		this.param = param;
		this.cookie = cookie;
	}
	
	/**
	 * Fills `data` from index 0, reading until the array is full or `read` returns 0 or -1, and
	 * returns how many bytes were placed. For a 10-byte array fed 4 then 6 bytes it returns 10; if
	 * the stream ends after 4 bytes it returns 4.
	 */
	private int readData(DataInputStream in ,byte[] data) throws IOException {
		
		int read;
		int pos = 0;
		int len = data.length;
		
		try {
			while ((len>0) && ((read=in.read(data, pos, len))>0)) { 
				len -= read; pos += read; 
			}
		}
		catch(Exception e) {
			throw e;
		}
		
		return pos; 
		
	}
	
	/**
	 * Reads at most `len` bytes in chunks of up to 8192 and stops early at end of stream, so the
	 * result can be shorter than `len`. For example, `len` 20000 on a full stream reads 8192,
	 * 8192, then 3616 bytes.
	 */
	private byte[] readBody(DataInputStream in, int len) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int remaining = len;
		int read;
		while ((remaining > 0) && ((read = in.read(buf, 0, Math.min(buf.length, remaining))) > 0)) {
			bos.write(buf, 0, read);
			remaining -= read;
		}
		return bos.toByteArray();
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public byte[] doInBackground(String... params) {
		
		DataInputStream 	in = null;
		byte[] 				data = null;
		
		try {
			
			// A malformed URL throws `MalformedURLException`, an `IOException`, before `data` is
			// set, so the task returns null.
			URL url = new URL(app.config.ServerSetting.url(connectURL));
			if(HttpsClient2.isHttps(url)) {
				
				new Connection().setDefaultHttpsURLConnection();
				
				HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setConnectTimeout(30000);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Content-Length is the byte count of param in the default charset, as it is sent.
				con.setRequestProperty("Content-Length", ""+Integer.toString(param.getBytes().length ));
				// Redirects are not followed, so a 3xx reply fails the 200 check below and gives
				// null.
				con.setInstanceFollowRedirects(false);
				con.setRequestProperty("Cookie", cookie);
				
				con.connect();
				DataOutputStream oos = new DataOutputStream(con.getOutputStream());
				oos.write(param.getBytes());
				
				// Any status other than 200 returns null before the headers or the body are read.
				if(con.getResponseCode()!=200)
					return null;
				
				Map<String, List<String>> headers = con.getHeaderFields();
				if(headers.containsKey("Set-Cookie")){
					Iterator<String> itr = headers.get("Set-Cookie").iterator();
					while(itr.hasNext()){
						cookies += itr.next() + ",";
					}
					CookieManager.getInstance().setCookie(cookies);
				}
				
				// A missing or unparsable Content-Length gives 0, which reads to the end of the
				// stream.
				int len = con.getHeaderFieldInt("Content-Length", 0);
				in = new DataInputStream(con.getInputStream());
				if(len < 1){
					// The stream is read to its end; if nothing arrives, the task returns null.
					byte[] temp = readBody(in, Integer.MAX_VALUE);
					int cnt = 0;
					
					if((cnt=temp.length) < 1) {
						in.close();
						return null;
					}
					
					data = new byte[cnt];
					System.arraycopy(temp, 0, data, 0, cnt);
				}
				else{
					data = readBody(in, len);
					
					// The `EOFException` is caught below as an `IOException` after `data` was
					// already assigned, so the short body is still returned. For example, with a
					// Content-Length of 100 and only 60 bytes arriving, a 60-byte array comes
					// back.
					if(data.length < len)
						throw new EOFException();
				}
				
				in.close();
			}
			else {
				
				// Plain HTTP path: the same request, cookie and body handling as the HTTPS branch,
				// without the default HTTPS setup call.
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setConnectTimeout(30000);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setRequestProperty("Content-Length", ""+Integer.toString(param.getBytes().length ));
				con.setInstanceFollowRedirects(false);
				con.setRequestProperty("Cookie", cookie);
				
				con.connect();
				DataOutputStream oos = new DataOutputStream(con.getOutputStream());
				oos.write(param.getBytes());
				
				if(con.getResponseCode()!=200)
					return null;
				
				Map<String, List<String>> headers = con.getHeaderFields();
				if(headers.containsKey("Set-Cookie")){
					Iterator<String> itr = headers.get("Set-Cookie").iterator();
					while(itr.hasNext()){
						cookies += itr.next() + ",";
					}
					CookieManager.getInstance().setCookie(cookies);
				}
				
				int len = con.getHeaderFieldInt("Content-Length", 0);
				in = new DataInputStream(con.getInputStream());
				if(len < 1){
					byte[] temp = readBody(in, Integer.MAX_VALUE);
					int cnt = 0;
					
					if((cnt=temp.length) < 1) {
						in.close();
						return null;
					}
					
					data = new byte[cnt];
					System.arraycopy(temp, 0, data, 0, cnt);
				}
				else{
					data = readBody(in, len);
					
					if(data.length < len)
						throw new EOFException();
				}
				
				in.close();
				
			}
		}
		catch (IOException e) {
			// a read or close failure keeps the buffer allocated so far
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.getStackTrace();
			return null;
		}
		finally {
			// `in` may already be closed on the normal path; an error from this second close is
			// ignored.
			if(in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
				}
			}
		}
		return data;
	}
}
