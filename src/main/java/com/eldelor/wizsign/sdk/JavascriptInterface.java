/*
 * Bridge object that a WebView's JavaScript calls to open, check and close a SecChannelWeb
 * session, and to encrypt or decrypt text through it. Each bridge method runs the session call
 * synchronously. It then posts a Runnable to the Handler created with this object, so wv.loadUrl
 * runs a named JavaScript callback on that Handler's thread. Errors are kept in errMsg, and the
 * encrypt and decrypt methods post nothing when the result is null or an exception occurs.
 */
package com.eldelor.wizsign.sdk;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.eldelor.wizsign.others.WizsignException;

import eldelor.jce.util.Base64;

public class JavascriptInterface
{
    public SecChannelWeb scw = new SecChannelWeb();
	public String errMsg = null;
	public WebView wv = null;
	public String encData = null;
	public String decData = null;
    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so construction
     * must happen on a thread that has a Looper.
     */
    public Handler handler = new Handler();
    
    public JavascriptInterface(SecChannelWeb scw, WebView wv)
    {
    	this.scw = scw;    
    	this.wv = wv;
    }
    
    // 자바스크립트 문자열 리터럴 안에 넣을 값의 특수문자를 이스케이프
    private static String escapeJs(String value)
    {
    	if(value == null)
    		return null;
    	// Backslashes are doubled first so that the backslashes added for quotes and line breaks
    	// are not doubled again; for example, a'b becomes a\'b.
    	return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    @android.webkit.JavascriptInterface
    public void isOpenSession_android()
    {
		boolean isOpen = false;
		try
		{
			isOpen = scw.isOpenSession();
		}
		catch(Exception e)
		{
			// 확인 실패 시 false로 응답
		}
		finally
		{
			if(isOpen)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						wv.loadUrl("javascript:isOpenSession_callback(true)");
					}
				});
			}
			else
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						wv.loadUrl("javascript:isOpenSession_callback(false)");
					}
				});
			}
		}
	}
    
	@android.webkit.JavascriptInterface
	public void openSession_android(Context activity, String host, boolean sslFlag, String port)
	{
		boolean isOpen = false;
		try
		{
			// Only WizsignException is caught; any other exception still posts the false callback
			// from finally before it propagates to the caller.
			isOpen = scw.openSession(activity, host, host, sslFlag, port);
		}
		catch(WizsignException e)
		{
			errMsg = e.getMessage();
		}
		finally
		{
			if(isOpen)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						wv.loadUrl("javascript:openSession_callback(true)");
					}
				});
			}
			else
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						wv.loadUrl("javascript:openSession_callback(false)");
					}
				});
			}
		}
	}
	
	@android.webkit.JavascriptInterface
	public void closeSession_android()
	{
		boolean closed = false;
		try
		{
			scw.closeSession();
			closed = true;
		}
		catch(Exception e)
		{
			// closeSession()은 검사 예외를 선언하지 않으므로 WizsignException만 처리하고 나머지는 다시 던짐
			if(!(e instanceof WizsignException))
				throw e;
			errMsg = e.getMessage();
		}
		finally
		{
			if(closed)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						wv.loadUrl("javascript:closeSession_callback(true)");
					}
				});
			}
			else
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						wv.loadUrl("javascript:closeSession_callback(false)");
					}
				});
			}
		}
	}

	@android.webkit.JavascriptInterface
	public void doEncrypt_android(String text)
	{
		try
		{
			encData = scw.doEncrypt(text);
			if(encData == null)
				return;
		}
		catch(WizsignException e)
		{
			encData = null;
			errMsg = e.getMessage();
		}
		finally
		{
			// Copies the field into a final local so the Runnable posts this call's value. After
			// an exception or a null result it is null, and no callback is sent.
			final String encData = this.encData;
			if(encData != null)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						// The ciphertext is Base64-encoded with encode2 before being placed
						// between the quotes; doDecrypt_android reverses this step before calling
						// doDecrypt.
						wv.loadUrl("javascript:doEncrypt_callback(\'" + Base64.encode2(encData.getBytes()) + "\')");									
					}
				});
			}
		}
	}
	
	@android.webkit.JavascriptInterface
	public void doDecrypt_android(String encData)
	{
		try
		{			
			// Undoes the Base64 wrapping that doEncrypt_android applies before the ciphertext goes
			// to the session.
			String base64DecData = new String(Base64.decode(encData));
			decData = scw.doDecrypt(base64DecData);		
			if(decData == null)
				return;			
		}
		catch(WizsignException e)
		{
			decData = null;
			errMsg = e.getMessage();
		}
		finally
		{
			final String decData = this.decData;
			if(decData != null)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						wv.loadUrl("javascript:doDecrypt_callback(\'" + escapeJs(decData) + "\')");
					}
				});
			}
		}
	}
	
	@android.webkit.JavascriptInterface
	public void doDecryptField_android(String fieldName, String encData)
	{
		try
		{
			String base64DecData = new String(Base64.decode(encData));
			final String decData = scw.doDecrypt(base64DecData);
			
			// If doDecrypt returns null, escapeJs passes the null on and concatenation writes the
			// text null as the second argument.
			final String tmpRunScript = "javascript:updateFieldList(\'" + escapeJs(fieldName) + "\',\'" + escapeJs(decData) + "\')";
			
			handler.post(new Runnable()
			{
				public void run()
				{
					wv.loadUrl(tmpRunScript);
				}				
			});
		}
		catch(Exception e)
		{
			// Any failure, including a Base64 decode error, only records errMsg, and
			// updateFieldList is not called.
			errMsg = e.getMessage();
		}
	}
	
	
}
