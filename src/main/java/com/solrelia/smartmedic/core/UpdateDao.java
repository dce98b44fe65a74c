/*
 * Downloads an update archive from Constants.COM_UPDATE_URL through Util, extracts it next to the
 * downloaded file and loads the resulting map, returning null when nothing could be fetched.
 * tryUpdateFile keeps the current local file as a backup and puts it back if the download fails.
 * loadUpdateMap and clear read and reset a separately stored map under one decoded name.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.util.Log;

import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import asn1.CertificateParseException;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import der.DerParser;

public final class UpdateDao
{
	public Map downloadUpdate(Context context)
	{
		Map map = null;

		try {

		// When the URL contains the decoded marker, Util.isAllowed must also pass; otherwise the
		// method returns null without downloading.
		if (Constants.COM_UPDATE_URL.contains(CertificateParseException.decode("")))
		{
			if (!Util.isAllowed(DerParser.decode(""))) 
			{
				if (Constants.debug)
				{
					Log.d(CertificateParseException.decode(""), DerParser.decode(""));
				}

				return null;
			}
		}

		VLog.log(CertificateParseException.decode(""), DerParser.decode("") + Constants.COM_UPDATE_URL + Util.getUpdateName() + CertificateParseException.decode(""));

		String file1 = Util.getUpdateName() + DerParser.decode("");
		String zipFile = Util.getUpdateName() + CertificateParseException.decode("");
		// A null result skips extraction, and the method returns null.
		File f1 = Util.downloadFile(context, Constants.COM_UPDATE_URL, file1, zipFile);

		if (f1 != null) 
		{
			// f2 is the same path as the downloaded archive; its contents are extracted into the
			// same directory, and the archive is then deleted even if extraction failed.
			File f2 = new File(f1.getAbsolutePath());

			try	{
				CompressionUtil.unzip(f1.getAbsolutePath(), f2.getParentFile().getAbsolutePath());
			}
			catch (Exception e)	{
				e.printStackTrace();
			}

			f2.delete();

			// The map is read by update name, so it reflects whatever the extraction produced.
			map = Util.loadMap(context, Util.getUpdateName());
		}

		} catch(NullPointerException e) {
		} catch(IllegalStateException e1) { 
			e1.printStackTrace(); 
		}

		return map;
	}

	public boolean tryUpdateFile(Context context)
	{

		// Returns false at once while SmartMedic is disabled, without touching any files.
		if (!SmartMedic.enabled) {
			VLog.log(DerParser.decode(""), CertificateParseException.decode(""));
			return false;
		}

		VLog.log(DerParser.decode(""), CertificateParseException.decode("") + Constants.COM_UPDATE_URL + Util.getUpdateName() + DerParser.decode(""));

		try {

			String curPath = context.getFilesDir().getAbsolutePath() + "" + Util.getUpdateName() + CertificateParseException.decode("");

			String prePath = context.getFilesDir().getAbsolutePath() + "" + Util.getUpdateName() + DerParser.decode("");

			File curFile = new File(curPath);
			File preFile = new File(prePath);

			// keep the current file as a backup until the download succeeds
			if (preFile.exists()) {
				VLog.log(CertificateParseException.decode(""), DerParser.decode(""));

				preFile.delete();
			}

			// The current file is moved to the backup name, which also frees its path for the new
			// download.
			if (curFile.exists()) {
				VLog.log(CertificateParseException.decode(""), DerParser.decode(""));

				curFile.renameTo(preFile);
			}

			String file1 = Util.getUpdateName() + CertificateParseException.decode("");
			String zipFile = Util.getUpdateName() + DerParser.decode("");
			File updateFile = Util.downloadFile(context, Constants.COM_UPDATE_URL, file1, zipFile);

			// On success the backup is deleted and no longer kept.
			if ((updateFile != null) && (updateFile.exists())) {
				VLog.log(CertificateParseException.decode(""), DerParser.decode("") + Constants.COM_UPDATE_URL + Util.getUpdateName() + CertificateParseException.decode(""));
				if (preFile.exists()) {
					preFile.delete();
				}

				return true;
			}
			// download failed: restore the backup
			if (curFile.exists()) {
				// Any partial current file is removed before the backup is renamed back, because
				// renameTo may fail when the target exists.
				curFile.delete();
			}

			if (preFile.exists()) {
				preFile.renameTo(curFile);
			}
			VLog.log(DerParser.decode(""), CertificateParseException.decode("") + Constants.COM_UPDATE_URL + Util.getUpdateName() + DerParser.decode(""));
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public Map getLocalInfo(Context context) {
		return loadUpdateMap(context);
	}

	// empties the local information that loadUpdateMap reads (same hidden name)
	public void clear(Context context) {
		// Saves an empty HashMap under the name that loadUpdateMap reads, so later reads return an
		// empty map.
		Util.saveInfo(context, DerParser.decode(""), new java.util.HashMap());
	}

	/**
	 * When Util.loadMap returns null, the keySet call throws, and the caught NullPointerException
	 * makes this method return null.
	 */
	public Map loadUpdateMap(Context context) {
		Map map = null;

		try	{					
			map = Util.loadMap(context, DerParser.decode(""));

			for (Iterator localIterator = map.keySet().iterator(); localIterator.hasNext(); ) {
				String key = (String) localIterator.next();
				String value = (String) map.get(key);
			}
		}
		catch (NullPointerException e)	{			
			e.printStackTrace();
		}

		return map;
	}
}
