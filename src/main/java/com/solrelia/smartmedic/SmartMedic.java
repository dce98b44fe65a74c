/*
 * Prepares the native library and its companion files in the app's private files directory, checks
 * them, and loads the library through SmartMedicJni. init is the main entry. Unless
 * Constants.IS_PRELOAD sends it to verifyAndLoad, it copies files (setupAndLoad in resource mode,
 * prepareLibraryFiles otherwise), runs CheckIntegrity.verify when integrityCheckEnabled, and loads
 * the library. On failure it retries once with forced copying, then once more after updateResource
 * and setupFiles re-extract the bundled archive. Version checks compare integers read from files
 * against values from the updater's getUpdateDir and getUpdateVersion, and the static fields plus
 * one shared ReentrantLock carry state between calls.
 */
package com.solrelia.smartmedic;

import static asn1.RsaKeyParser.decodeText;
import static der.DerParser.decodeValue;

import text.StringBuilderHelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedic {

	/**
	 * Chooses between setupAndLoad and prepareLibraryFiles in init, and is passed to every
	 * CheckIntegrity.verify call.
	 */
	public static boolean useResourceMode = true;

	/**
	 * Prefix put in front of the name in copyResource when opening the class-path resource.
	 */
	public static String resourceBasePath = "";

	/**
	 * Prefix put in front of build_dir in updateResource, both for the bundled version read and
	 * for the class-path stream that is copied.
	 */
	public static String resourceDirPath = "";

	public static boolean enabled;

	public static boolean verified;

	/**
	 * Appended directly to the files-directory path, with no separator added, in copyResource and
	 * updateResource.
	 */
	public static String subDir = "";

	/**
	 * When false, init and verifyAndLoad treat the files as verified without calling
	 * CheckIntegrity. verifyIntegrity ignores this field and uses its own argument.
	 */
	public static boolean integrityCheckEnabled = true;

	/**
	 * Held while init or verifyAndLoad runs. Each release checks isHeldByCurrentThread first, so a
	 * throw path that has already unlocked and then passes through the catch does not unlock a
	 * second time.
	 */
	public static ReentrantLock lock = new ReentrantLock();

	public static String libraryName = "";

	// updates need a verified licence file (SmartMedicUpdaterImpl.checkAndUpdate)
	public static boolean licenseCheckEnabled = true;

	// pattern files are fetched under the licensed package name
	public static boolean licenseLibraryEnabled = true;

	public static SmartMedicScanner createScanner(Context context) {
		// A new scanner is built on every call.
		return new SmartMedicScannerImpl(context);
	}

	public static SmartMedicUpdater createUpdater(Context context) {
		// A new updater is built on every call. The methods below call this each time they need
		// getUpdateDir or getUpdateVersion rather than keeping one instance.
		return new SmartMedicUpdaterImpl(context);
	}

	private static void setupFilesWithForce(Context context, boolean isForced) {
		// Only setupAndLoad calls this, and only for debuggable apps. It copies paired files from
		// Util.getBaseDir into the files directory, then the ABI-specific library whose
		// destination name contains getUpdateDir. Existing copies are deleted first when isForced
		// is set or the base-dir version is newer.
		VLog.log("", decodeValue(""));

		// abiStr is a suffix used only when Build.CPU_ABI contains a marker string; otherwise it
		// is empty. It selects which ABI-specific source file is copied.
		String abiStr = android.os.Build.CPU_ABI.contains(decodeText("")) ? decodeValue("") : "";

		// Source names (under the base dir) and destination names (under the files directory) pair
		// up by index. Both arrays must keep the same length and order, because the loop takes len
		// from this one.
		String libFilesStrings[] = {
				decodeText(""), decodeValue(""),
				decodeText(""), decodeValue(""),
				decodeText(""), new StringBuilder().insert(0, decodeValue("")).append(abiStr).append(decodeText("")).toString(),
				decodeValue("")
		};

		String destPathList[] = {
				decodeText(""), decodeValue(""),
				decodeText(""), decodeValue(""),
				decodeText(""), new StringBuilder().insert(0, decodeValue("")).append(abiStr).append(decodeText("")).toString(),
				decodeValue("")
		};
		
		int len = libFilesStrings.length;
		
		boolean checkVersionNeeded = isForced;
		String assetsPath;
		File file;
	    File assetsFile;
		
		assetsPath = context.getFilesDir().getAbsolutePath() + "";
		file = new File(StringBuilderHelper.insertAt(0, assetsPath).append(destPathList[0]).toString());
		assetsFile = new File(Util.getBaseDir(context) + decodeText(""));
		// The version comparison runs only when the first destination file and a marker file in
		// the base dir both exist. Otherwise checkVersionNeeded stays equal to isForced, and only
		// missing files are copied.
		if (file.exists() && assetsFile.exists()) {
			VLog.log("", decodeValue(""));

			String internalLibVersion = createUpdater(context).getUpdateDir();
			if (internalLibVersion != null) {
				String tempVersion = internalLibVersion.replaceAll(decodeText(""),
						"");
				try {
					String assetsLibVersion = Util.readFileVersion(context,
							Util.getBaseDir(context) + decodeValue(""), decodeText("")).replaceAll(decodeValue(""), "");

					VLog.log("", decodeText("") + assetsLibVersion + decodeValue("")
							+ tempVersion);
					// Example: a base-dir version of 12 against an update dir of 11 sets
					// checkVersionNeeded so every file is recopied, while 11 against 11 leaves
					// existing copies alone.
					if (Integer.parseInt(assetsLibVersion) <= Integer
							.parseInt(tempVersion)) {
						VLog.log("", decodeValue(""));
					} else {
						VLog.log("", decodeText(""));
						checkVersionNeeded = true;
					}
				} catch (RuntimeException e) {
					repairFiles(context);
				}
			} else {
				// With no update dir there is nothing to compare against, so every copy is
				// refreshed.
				checkVersionNeeded = true;
			}
		}
		
		File dataFolder = new File(context.getFilesDir().getAbsolutePath());
		if (!dataFolder.exists()) {
			dataFolder.mkdirs();
		}
		
		boolean notExistFiles = false;

		File assetsFile0;
		File dataFile;

		// For each pair, the destination is deleted when a recopy is needed and copied when the
		// source exists. When neither file exists, notExistFiles is marked so the archive is
		// re-extracted below.
		for (int i = 0; i < len; i++) {
			assetsFile0 = new File(Util.getBaseDir(context) + libFilesStrings[i]);
			dataFile = new File(StringBuilderHelper.insertAt(0, assetsPath).append(destPathList[i]).toString());
			if (checkVersionNeeded) {
				dataFile.delete();
			}
			if (!dataFile.exists() && assetsFile0.exists()) {
				VLog.log("", decodeText("") + (i + 1));
				Util.copyFile(assetsFile0, dataFile);
			} else if (!dataFile.exists() && !assetsFile0.exists()) {
				VLog.log("", decodeValue("") + (i + 1) + decodeText(""));
				notExistFiles = true;
			}
		}
		// The destination name embeds getUpdateDir, which is the same name setupAndLoad later
		// loads. A new update dir therefore produces a new file rather than reusing the old one.
		assetsFile0 = new File(
				Util.getBaseDir(context) + decodeValue("")
				+ abiStr + decodeText(""));
		dataFile = new File(StringBuilderHelper.insertAt(0, assetsPath).append(decodeValue(""))
				.append(createUpdater(context).getUpdateDir()).append(decodeText("")).toString());

		VLog.log("", StringBuilderHelper.insertAt(0, assetsPath).append(decodeValue(""))
				.append(createUpdater(context).getUpdateDir()).append(decodeText("")).append(dataFile.exists()).toString());

		if (checkVersionNeeded) {
			dataFile.delete();
		}
		if (!dataFile.exists() && assetsFile0.exists()) {
			Util.copyFile(assetsFile0, dataFile);
		}else if (!dataFile.exists() && !assetsFile0.exists()) {
			VLog.log("", decodeValue(""));
			notExistFiles = true;
		}

		// Files that neither the files directory nor the base dir holds are restored by fetching
		// the bundled archive with updateResource and unpacking it with setupFiles.
		if (notExistFiles) {
			updateResource(context, decodeText(""));
			setupFiles(context);
		}
		VLog.log("", decodeValue(""));
	}
	
	public static boolean isDebuggable(Context context) {
		// Reads FLAG_DEBUGGABLE from this app's own PackageInfo. If the package lookup throws, it
		// reports true, so callers take the debuggable branch.
		VLog.log("", decodeValue(""));
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				VLog.log("", decodeValue(""));
			    return true;
			}else {
				VLog.log("", decodeText(""));
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	public static boolean isEmulatorAbi(Context context) {
		boolean isEmulaterAbi = false;
		// The test depends on the build type. Non-debuggable apps look for a marker in the
		// lower-cased CPU_ABI, while debuggable apps check whether a marker file exists under the
		// base dir.
		if (!isDebuggable(context)) {
			isEmulaterAbi = android.os.Build.CPU_ABI.toLowerCase().contains(decodeValue(""));
		} else {
			isEmulaterAbi = new File(Util.getBaseDir(context) + decodeText("")).exists();
		}
		return isEmulaterAbi;
	}
	
	/**
	 * Initializes SmartMedic: prepares, verifies and loads the native library.
	 * @param context
	 * @throws Exception
	 */
	public static void init(Context context) throws Exception {
		// verifyAndLoad takes the lock itself, so this returns before locking here.
		if (Constants.IS_PRELOAD) {
			verifyAndLoad(context);
			return;
		}

		try {
			lock.lock();
			if(Constants.debug) {
				Log.d("", decodeText("") + useResourceMode + decodeValue(""));
			}
			// First attempt: copy files without forcing deletion of existing copies.
			if (useResourceMode) {
				setupAndLoad(context, false);	
			} else {
				prepareLibraryFiles(context, false);
			}

			// Starts as true, so with the integrity check off only SmartMedicJni.loaded decides
			// whether the retry runs.
			boolean isVerified = true;
			if (integrityCheckEnabled) {
				if(Constants.debug) {
					Log.d("", decodeText(""));
				}
				isVerified = CheckIntegrity.verify(context, createUpdater(context).getUpdateDir(), useResourceMode);
				if(Constants.debug) {
					Log.d("", decodeValue(""));
				}
			}

			if(isVerified) {
				VLog.log("", decodeText(""));

				// The library is loaded only if the file exists. A missing file leaves
				// SmartMedicJni.loaded false, which triggers the retry below.
				File file = new File(context.getFilesDir().getAbsolutePath() + decodeValue("") + createUpdater(context).getUpdateDir() + decodeText(""));

				if (file.exists()) {
					SmartMedicJni.load(file.getAbsolutePath());
				}

			}

			// Second attempt: the same steps with forced deletion and recopying of the files.
			if(!isVerified || !SmartMedicJni.loaded) {
				VLog.log("", decodeValue(""));
				VLog.log("", decodeText(""));

				if (useResourceMode) {
					setupAndLoad(context, true);
				} else {
					prepareLibraryFiles(context, true);
				}

				if (integrityCheckEnabled) {
					isVerified = CheckIntegrity.verify(context, createUpdater(context).getUpdateDir(), useResourceMode);
				}

				if(isVerified) {
					VLog.log("", decodeValue(""));

					File file = new File(context.getFilesDir().getAbsolutePath() + decodeText("") + createUpdater(context).getUpdateDir() + decodeValue(""));

					if (file.exists()) {
						SmartMedicJni.load(file.getAbsolutePath());
					}

				}

				// Third attempt: re-extract the bundled archive, then verify once more.
				if(!isVerified || !SmartMedicJni.loaded) {
					// fallback to reload new resource
					VLog.log("", decodeText(""));
					VLog.log("", decodeValue(""));
					updateResource(context, decodeText(""));
					setupFiles(context);
					// With the integrity check on, a fresh verify decides; with it off, the result
					// from the second attempt is reused. On failure, one load is still tried
					// before the lock is released and the exception thrown.
					if (integrityCheckEnabled
							? !CheckIntegrity.verify(context, createUpdater(context).getUpdateDir(), useResourceMode)
							: !isVerified) {
						// error
						File file = new File(context.getFilesDir().getAbsolutePath() + decodeValue("") + createUpdater(context).getUpdateDir() + decodeText(""));

						if (file.exists()) {
							SmartMedicJni.load(file.getAbsolutePath());
						}
						if(lock.isHeldByCurrentThread()) {
							lock.unlock();
						}
						throw new Exception(decodeValue(""));
					}

					File file = new File(context.getFilesDir().getAbsolutePath() + decodeValue("") + createUpdater(context).getUpdateDir() + decodeText(""));

					if (file.exists()) {
						SmartMedicJni.load(file.getAbsolutePath());
					}
				}
			}

			
			if(Constants.debug) {
				Log.d("", decodeText(""));
			}
		
		} catch(Exception e) {
			// The lock is released here and the same exception rethrown, so callers see the
			// original failure.
			if(lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
			e.printStackTrace();
			throw e;
		}
		
		Log.d("", decodeValue(""));
		// Normal exit path; the lock is released only if this thread still holds it.
		if(lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/**
	 * Rebuilds the internal resource files when they are outdated or missing.
	 * @param context
	 */
	private static void repairFiles(Context context) {
		// Rebuilds when needsUpdate reports newer versions, or when any expected file is missing
		// from the files directory. needsUpdate itself already refreshes the archive through
		// updateResource.
		VLog.log("", decodeText(""));

		boolean needRebuildInternalFiles = false;

		if (needsUpdate(context)) {
			VLog.log("", decodeValue(""));
			needRebuildInternalFiles = true;
		}

		String abiStr = android.os.Build.CPU_ABI.contains(decodeText("")) ? decodeValue("") : "";
		// This extra entry is the library name built from getUpdateDir. After the update dir
		// changes, the file counts as missing, which forces a rebuild.
		String updateDir = new StringBuilder().insert(0, decodeText("")).append(createUpdater(context).getUpdateDir()).append(decodeValue("")).toString();
		String[] libFilesStringList = {
				decodeText(""), decodeValue(""),
				decodeText(""), decodeValue(""),
				decodeText(""), new StringBuilder().insert(0, decodeValue("")).append(abiStr).append(decodeText("")).toString(),
				decodeValue(""),
				updateDir
		};

		int len = libFilesStringList.length;
		for (int i = 0; i < len; ++i) {
			// Paths here are joined with File.separator, whereas setupFilesWithForce appends names
			// directly to the files-directory path.
			File file = new File(StringBuilderHelper.concat(
					new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()),
					File.separator, libFilesStringList[i]));
			if (!file.exists()) {
				VLog.log("", StringBuilderHelper.insertAt(0, libFilesStringList[i]).append(decodeText("")).toString());
				needRebuildInternalFiles = true;
			}
		}
		VLog.log("", decodeValue("") + needRebuildInternalFiles);
		
		// Order matters: Util.cleanUp runs first, then updateResource puts the archive in place
		// and setupFiles unpacks it.
		if (needRebuildInternalFiles) {
			Util.cleanUp(context);
			updateResource(context, decodeText(""));
			setupFiles(context);
		}
	}

	/**
	 * Preload variant of init: refreshes and verifies the resources, then loads the native library.
	 * @param context
	 * @throws Exception
	 */
	public static void verifyAndLoad(Context context) throws Exception {
		// The lock is taken before the try, so the catch's isHeldByCurrentThread check always sees
		// it held when an exception is thrown inside.
		lock.lock();
		try {
			if(Constants.debug) {
				Log.d("", decodeValue("") + useResourceMode);
			}

			// Check to see if we need to update the resource
			if (needsUpdate(context)) {
				if(Constants.debug) {
					Log.d("", decodeText(""));
				}
				updateResource(context, decodeValue(""));
				setupFiles(context);
			}


			boolean verifiedResource = true;

			// Integrity Check
			if (integrityCheckEnabled) {
				if(Constants.debug) {
					Log.d("", decodeText(""));
				}
				boolean verifiedResourceSuccess = CheckIntegrity.verify(context, createUpdater(context).getUpdateDir(), useResourceMode);
				verifiedResource = verifiedResourceSuccess;
				if(Constants.debug) {
					Log.d("", decodeValue(""));
				}
			}

			// Unlike init, this path inserts File.separator between the files directory and the
			// library name.
			File resourceFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + decodeText("") + createUpdater(context).getUpdateDir() + decodeValue(""));
			if (verifiedResource && resourceFile.exists()) {
				SmartMedicJni.load(resourceFile.getAbsolutePath());
			}

			// if the resource is not verified or not loaded,
			// rebuild the basic structure for the application
			if (!verifiedResource || !SmartMedicJni.loaded) {
				if(Constants.debug) {
					Log.d("", decodeText(""));
				}

				updateResource(context, decodeValue(""));
				setupFiles(context);

				boolean verifiedResourceSuccess = true;
				// Reload Integrity Check
				if (integrityCheckEnabled) {
					verifiedResourceSuccess = CheckIntegrity.verify(context, createUpdater(context).getUpdateDir(), useResourceMode);
				} else {
					// With the integrity check off, the earlier result (true) is kept, so a failed
					// load alone never throws here.
					verifiedResourceSuccess = verifiedResource;
				}
				if (!verifiedResourceSuccess) {
					if(lock.isHeldByCurrentThread()) {
						lock.unlock();
					}
					throw new Exception(decodeText(""));
				}
			}
			if(Constants.debug) {
				Log.d("", decodeValue(""));
			}
		} catch(Exception e) {
			if(lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
			e.printStackTrace();
			throw e;
		}

		// After the try, a second library is passed to SmartMedicJni.load, whatever happened to
		// the earlier loads. Its path is built only from decoded strings and abiStr, without the
		// files-directory prefix.
		String abiStr = Build.CPU_ABI.contains(decodeText("")) ? decodeValue("") : "";
		String libPath = new StringBuilder().insert(0, decodeText("")).append(abiStr).append(decodeValue("")).toString();
		SmartMedicJni.load(libPath);

		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	public static void copyResource(Context context, String name) throws IOException {
		// The destination combines subDir, name and getUpdateDir. An existing file is reused
		// without any version check; only a missing one is copied.
		String destDir = context.getFilesDir().getAbsolutePath() + subDir;
		File dest = new File(new StringBuilder().insert(0, destDir).append(name).append(decodeText("")).append(createUpdater(context).getUpdateDir()).append(decodeValue("")).toString());

		if (!dest.exists()) {
			InputStream is = null;
			
			FileOutputStream os = null;
			
			try {
				
				is = SmartMedicScannerImpl.class.getResourceAsStream(resourceBasePath + name);
				os = new FileOutputStream(dest);
				
				byte[] buffer = new byte[4096];
				int read;
	
				// If the resource is absent, getResourceAsStream returns null and the read throws;
				// the catch prints and rethrows it.
				while((read = is.read(buffer, 0, buffer.length)) > 0) {
					os.write(buffer, 0, read);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw e;
			} finally {
				try {
					if(is != null) {
						is.close();
					}
					if(os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		}
		if(Constants.debug) {			
			System.out.println(decodeText("") + dest.exists());
		}
		// Loads the destination even when it existed before this call.
		SmartMedicJni.load(dest.getAbsolutePath());
	}

	public static void setupAndLoad(Context context, boolean forced) {
		// Debuggable apps copy from the base dir and honour forced. Other apps go through
		// repairFiles, which does not use forced.
		if(isDebuggable(context)) {
			setupFilesWithForce(context, forced);
		} else {
			repairFiles(context);
		}

		// Same name as the ABI-specific destination written by setupFilesWithForce and setupFiles,
		// so whichever ran leaves the file this load expects.
		String libPath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(decodeText("")).append(createUpdater(context).getUpdateDir()).append(decodeValue("")).toString();
		File file = new File(libPath);
	
		if (file.exists()) {
			SmartMedicJni.load(file.getAbsolutePath());
		}
	}

	public static void copyStream(InputStream fis, OutputStream fos) throws IOException {
		// Transfer bytes from in to out
		byte[] buf = new byte[40 * 1024];
		int len;
		while ((len = fis.read(buf)) != -1) {
			fos.write(buf, 0, len);
		}
		fos.flush();
		fos.close();
		fis.close();
	}

	public static void moveFile(String oldPath, String newPath) {
		// The source is deleted only when copyFile returned true, so a failed copy keeps the
		// original.
		if (copyFile(oldPath, newPath))
			new File(oldPath).delete();
	}

	/**
	* copyFile - copies a file, replacing the target
	* @param oldPath Source of file
	* @param newPath Target of file
	* @return true when the whole file was copied
	*/
	public static boolean copyFile(String oldPath, String newPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
	
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
	
		try {
			// The target is deleted and then opened without append, so a successful copy replaces
			// the old content entirely. An IOException returns false and may leave a partial
			// target.
			newFile.delete();
			fis = new FileInputStream(oldFile);
			fos = new FileOutputStream(newFile, false);
			copyStream(fis, fos);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CompressionUtil.closeQuietly(fis);
			CompressionUtil.closeQuietly(fos);
		}
		return false;
	}

	public static boolean needsUpdate(Context context) {
		// Refreshes the bundled archive first, then compares two versions read from the files
		// directory with the updater's values. It returns false only when both marker files exist
		// and neither internal value is larger; a missing file or an unparsable number returns
		// true.
		updateResource(context, decodeValue(""));

		String internalLibDir = context.getFilesDir().getAbsolutePath() + "";
		File updateDirFile = new File(StringBuilderHelper.insertAt(0, internalLibDir).append(decodeText("")).toString());
		if (updateDirFile.exists()) {
			VLog.log("", decodeValue(""));
			updateDirFile = new File(StringBuilderHelper.insertAt(0, internalLibDir).append(decodeText("")).toString());
			if (updateDirFile.exists()) {

				String updateDir = createUpdater(context).getUpdateDir().replaceAll(decodeValue(""), "");
				String updateVersion = createUpdater(context).getUpdateVersion().replaceAll(decodeText(""), "");

				try {
					String internalJiagubaoVersion = Util.readFileVersion(context, internalLibDir + decodeValue(""), decodeText("")).replaceAll(decodeValue(""), "");
					String internalLibVersion = Util.readFileVersion(context, internalLibDir + decodeValue(""), decodeText("")).replaceAll(decodeText(""), "");
					VLog.log("", decodeValue("")+ internalJiagubaoVersion + decodeText("")+updateDir);
					VLog.log("", decodeValue("")+internalLibVersion + decodeText("")+updateVersion);
					// Example: internal 5 against update dir 4 returns true. With 4 against 4, and
					// 3 against an update version of 3, it returns false.
					if(Integer.parseInt(internalJiagubaoVersion) > Integer.parseInt(updateDir)) {
						return true;
					} else if(Integer.parseInt(internalLibVersion) > Integer.parseInt(updateVersion)) {
						return true;
					} else {
						return false;
					}
				} catch (RuntimeException e) {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public static boolean verifyIntegrity(Context context, boolean needToCheck) {
		// When needToCheck is false, it returns true without checking anything. Otherwise a failed
		// check triggers one re-extraction and one re-check, and that second result is returned.
		boolean verifiedResource = true;
		if (!needToCheck) {
			return verifiedResource;
		}
		verifiedResource = CheckIntegrity.verify(context, createUpdater(context).getUpdateDir(), useResourceMode);
		VLog.log(decodeValue(""), decodeText("") + verifiedResource);

		if (!verifiedResource) {
			VLog.log(decodeValue(""), decodeText(""));
			updateResource(context, decodeValue(""));
			setupFiles(context);
			verifiedResource = CheckIntegrity.verify(context, createUpdater(context).getUpdateDir(), useResourceMode);
			VLog.log(decodeText(""),
					new StringBuilder().insert(0, decodeValue("")).append(verifiedResource).toString());
		}
		return verifiedResource;
	}

	public static void migrateFiles(Context context) {
		// Unzips an old archive into a temporary subfolder, copies two entries from it into the
		// files directory, then clears and removes the subfolder. The old archive is deleted
		// whether or not these steps succeeded.
		String internalLibPath = context.getFilesDir().getAbsolutePath() + "";
		File libOld = new File(
				StringBuilderHelper.insertAt(0, internalLibPath).append(decodeText(""))
						.toString());
		
		VLog.log("", decodeValue("") + internalLibPath + decodeText("")); 
		VLog.log("", decodeValue("") + libOld.exists()); 

		String libDir = context.getFilesDir().getAbsolutePath() + File.separator + decodeText("");
		File libFolder = new File(libDir);
		if(!libFolder.exists()) {
			libFolder.mkdir();
		}
		
		FileInputStream fis = null;

		new CompressionUtil();
		try {
			// Opening the stream first makes a missing archive throw FileNotFoundException, which
			// skips the unzip and the copies.
			fis = new FileInputStream(libOld);
			CompressionUtil.unzip(libOld.getAbsolutePath(), libFolder.getAbsolutePath());
			
			copyFile(new StringBuilder().insert(0, libDir).append(File.separator).append(decodeValue("")).toString(), new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(decodeText("")).toString());
			
			copyFile(new StringBuilder().insert(0, libDir).append(File.separator).append(decodeValue("")).toString(), new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(decodeText("")).toString());
			

			// Only direct children are deleted. File.delete removes only an empty directory, so
			// the subfolder stays if it contains nested folders.
			File[] listFiles = libFolder.listFiles();
			for(File file: listFiles) {
				file.delete();
			}

			libFolder.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeQuietly(fis);
		}
		
		libOld.delete();
		
		VLog.log("", decodeValue("") + new File(StringBuilderHelper.insertAt(0, internalLibPath).append(decodeText("")).toString()).exists());
		VLog.log("", decodeValue("") + new File(StringBuilderHelper.insertAt(0, internalLibPath).append(decodeText("")).toString()).exists());

	}

	public static void updateResource(Context context, String build_dir){
		// Copies the class-path resource resourceDirPath + build_dir to the files directory +
		// subDir + build_dir. The copy is skipped only when the destination exists and neither of
		// the two bundled versions is larger than its local counterpart.
		VLog.log("", decodeValue("") + build_dir);
		
		String destDir = context.getFilesDir().getAbsolutePath() + subDir;
		File destDirFile = new File(destDir);
		if (!destDirFile.exists()) {
			destDirFile.mkdirs();
		}
		if(Constants.debug) {
			Log.d("", decodeText("") + context.getFilesDir().getAbsolutePath() + subDir + decodeValue("") + destDirFile.exists());
		}
		destDir = destDir + build_dir;
		File dest = new File(destDir);
		Log.d("", StringBuilderHelper.insertAt(0, build_dir).append(decodeText("")).append(dest.exists()).toString());
		Log.d("", decodeValue("") + resourceDirPath + build_dir);
		boolean versionTooOld = false;
		if (dest.exists()) {
			try{
				String versionInSmartPath = Util.readFileVersion(context, destDir, decodeText("")).replaceAll(decodeValue(""), "");
				String versionInSmartArch = Util.readFileVersion(context, destDir, decodeText("")).replaceAll(decodeValue(""), "");
				String versionInPackRpPath = Util.readRemoteVersion(context, resourceDirPath+build_dir, decodeText("")).replaceAll(decodeValue(""), "");
				String versionInPackRpArch = Util.readRemoteVersion(context, resourceDirPath+build_dir, decodeText("")).replaceAll(decodeValue(""), "");
				
				// Example: local versions 3 and 7 against bundled 4 and 7 set versionTooOld
				// through the first comparison. A parse or read failure in the try also sets it.
				versionTooOld = Integer.parseInt(versionInPackRpPath) > Integer.parseInt(versionInSmartPath) ? true : versionTooOld;
				versionTooOld = Integer.parseInt(versionInPackRpArch) > Integer.parseInt(versionInSmartArch) ? true : versionTooOld;
			} catch (RuntimeException e){
				versionTooOld = true;
			}
		}
		if(dest.exists() && !versionTooOld){
			return;
		}
		InputStream is = SmartMedicScannerImpl.class.getResourceAsStream(resourceDirPath + build_dir);
		// With no bundled resource, an existing destination is kept as it is, and a missing one
		// stays missing.
		if(is==null){
			Log.d("", decodeText(""));
		}else{
			FileOutputStream os = null;
			try{
				// Opening without append truncates an existing outdated copy before writing.
				os = new FileOutputStream(dest);
				byte[] buffer = new byte[4096];
				int read;
				while((read = is.read(buffer, 0, buffer.length)) > 0) {
					os.write(buffer, 0, read);
				}
				os.flush();
			}catch(Exception e){
				Log.d("", decodeText(""));
				e.printStackTrace();
			}finally{
				try {
					is.close();
					if(os != null) os.close();
					Log.d("", build_dir + decodeText("")+ dest.exists());
					Log.d("", build_dir + decodeValue("")+ dest.length());
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("", decodeText(""));
				}
			}	
		}
		VLog.log("", decodeValue("") + build_dir);
	}

	public static void prepareLibraryFiles(Context context, boolean isForced) {
		// Works like setupFilesWithForce, with three differences. The version check also needs the
		// base-dir marker file, a parse failure forces a full recopy instead of calling
		// repairFiles, and it loads the library itself at the end.
		String abiStr = android.os.Build.CPU_ABI.contains(decodeValue("")) ? decodeText("") : "";

		String libFilesStrings[] = {
				decodeValue(""), decodeText(""),
				decodeValue(""), decodeText(""),
				decodeValue(""), new StringBuilder().insert(0, decodeText("")).append(abiStr).append(decodeValue("")).toString(),
				decodeText("")
		};
		String destPathList[] = {
				decodeValue(""), decodeText(""),
				decodeValue(""), decodeText(""),
				decodeValue(""), new StringBuilder().insert(0, decodeText("")).append(abiStr).append(decodeValue("")).toString(),
				decodeText("")
		};

		int len = libFilesStrings.length;

		boolean checkVersionNeeded = false;
		String assetsPath = context.getFilesDir().getAbsolutePath() + "";
		File file = new File(StringBuilderHelper.insertAt(0, assetsPath).append(destPathList[0]).toString());
		if (file.exists()) {
			VLog.log("", decodeValue(""));

			String internalLibVersion = createUpdater(context).getUpdateDir();
			String tempVersion = internalLibVersion.replaceAll(decodeText(""), "");
			file = new File(Util.getBaseDir(context) + decodeValue(""));
			if (file.exists()) {
				try {
					String assetsLibVersion = Util.readFileVersion(context, Util.getBaseDir(context) + decodeText("") ,decodeValue("")).replaceAll(decodeText(""),"");
					VLog.log("", decodeValue("") + assetsLibVersion + decodeText("") + tempVersion);
					// Example: assets version 8 against update dir 7 deletes and recopies every
					// file, while 7 against 7 copies only missing ones.
					if (Integer.parseInt(assetsLibVersion) > Integer.parseInt(tempVersion)) {
						checkVersionNeeded = true;
					}
				} catch (RuntimeException e) {
					checkVersionNeeded = true;
				}
			}
		}


		File dataFolder = new File(context.getFilesDir().getAbsolutePath());
		if (!dataFolder.exists()) {
			dataFolder.mkdirs();
		}
		File assetsFile0;
		File targetFile;
		FileInputStream is;
		FileOutputStream os;
		
		boolean notExistFiles = false;
		
		for (int i = 0; i < len; i++) {
			is = null;
			os = null;
			assetsFile0 = new File(Util.getBaseDir(context) + libFilesStrings[i]);
			targetFile = new File(StringBuilderHelper.insertAt(0, assetsPath).append(destPathList[i]).toString());
			// isForced and a newer base-dir version have the same effect: the existing copy is
			// deleted before the existence check.
			if (checkVersionNeeded || isForced) {
				targetFile.delete();
				
			}
			if (!targetFile.exists() && assetsFile0.exists()) {
				try {
					is = new FileInputStream(assetsFile0);
					os = new FileOutputStream(targetFile, true);
					
					copyStream(is, os);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					CompressionUtil.closeQuietly(is);
					CompressionUtil.closeQuietly(os);
				}
			} else if (!targetFile.exists() && !assetsFile0.exists()) {
				notExistFiles = true;
			}
		}

		is = null;
		os = null;
		assetsFile0 = new File(Util.getBaseDir(context) + decodeValue("") + abiStr + decodeText(""));
		targetFile = new File(StringBuilderHelper.insertAt(0, assetsPath).append(decodeValue(""))
				.append(createUpdater(context).getUpdateDir()).append(decodeText("")).toString());

		if (checkVersionNeeded || isForced) {
			targetFile.delete();
		}
		if (!targetFile.exists() && assetsFile0.exists()) {
			try {
				is = new FileInputStream(assetsFile0);
				os = new FileOutputStream(targetFile, false);
				
				copyStream(is, os);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				CompressionUtil.closeQuietly(is);
				CompressionUtil.closeQuietly(os);
			}
		}else if (!targetFile.exists() && !assetsFile0.exists()) {
			notExistFiles = true;
		}
		
		
		// Missing files that the base dir cannot supply are restored from the bundled archive.
		if (notExistFiles) {
			updateResource(context, decodeValue(""));
			setupFiles(context);
		}
		// The load is skipped when another path already loaded the library in this process.
		if (!SmartMedicJni.loaded && targetFile.exists()) {
			SmartMedicJni.load(targetFile.getAbsolutePath());
		}
	}

	public static void setupFiles(Context context) {
		// Unzips the bundled archive directly into the files directory and deletes the archive. It
		// then replaces the library named from getUpdateDir with the extracted ABI-specific file,
		// and for emulators also refreshes one more file.
		VLog.log("", decodeValue(""));

		String internalLibDir = context.getFilesDir().getAbsolutePath() + "";
		String abiStr = android.os.Build.CPU_ABI.contains(decodeText("")) ? decodeValue("") : "";
		// On an emulator, abiStr is replaced, so both the source and the emulator copy below use
		// that suffix.
		if (isEmulatorAbi(context)) {
			abiStr = decodeText("");
		}

		File libOld = new File(
				StringBuilderHelper.insertAt(0, internalLibDir)
						.append(decodeValue(""))
						.toString());
		if (Constants.debug) {
			Log.d("", decodeText("") + internalLibDir + decodeValue(""));
		}
		if (Constants.debug) {
			Log.d("", decodeText("") + libOld.exists());
		}
		VLog.log("", decodeValue("") + libOld.exists());

		File libFolder = new File(context.getFilesDir().getAbsolutePath());
		new CompressionUtil();
		FileInputStream fis = null;
		try {
			// Opening the archive first turns a missing archive into a FileNotFoundException, an
			// IOException. That is printed, and the unzip is skipped.
			fis = new FileInputStream(libOld);
			CompressionUtil.unzip(libOld.getAbsolutePath(), libFolder.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeQuietly(fis);
		}
		// The archive is deleted even when unzipping failed, so the next extraction depends on
		// updateResource writing it again.
		libOld.delete();
		createUpdater(context).getUpdateDir();

		File assetsFile0 = new File(StringBuilderHelper.insertAt(0, internalLibDir).append(decodeText(""))
				.append(abiStr).append(decodeValue("")).toString());
		File targetFile = new File(StringBuilderHelper.insertAt(0, internalLibDir).append(decodeText(""))
				.append(createUpdater(context).getUpdateDir()).append(decodeValue("")).toString());
		// The target is always removed, so every call copies the library again from the freshly
		// extracted file.
		if (targetFile.exists()) {
			targetFile.delete();
		}
		if (!targetFile.exists() && assetsFile0.exists()) {
			FileInputStream is = null;
			FileOutputStream os = null;
			try {
				is = new FileInputStream(assetsFile0);
				os = new FileOutputStream(targetFile, false);

				copyStream(is, os);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				CompressionUtil.closeQuietly(is);
				CompressionUtil.closeQuietly(os);
			}
			if (Constants.debug) {
				Log.d("", decodeText("") + internalLibDir + decodeValue("") + abiStr + decodeText("") + assetsFile0.exists());
			}
		}

		File emulatorSourceFile = new File(StringBuilderHelper.insertAt(0, internalLibDir).append(decodeValue(""))
				.append(abiStr).append(decodeText("")).toString());
		// Runs only when CPU_ABI lacks the marker but isEmulatorAbi reports an emulator. A
		// fixed-name file is then replaced by a copy of the emulator-specific library.
		if (!Build.CPU_ABI.contains(decodeValue("")) && isEmulatorAbi(context)) {
			File emulatorTargetFile = new File(StringBuilderHelper.insertAt(0, internalLibDir).append(decodeText("")).toString());
			if (Constants.debug) {
				Log.d("", decodeValue("") + internalLibDir + decodeText("") + emulatorTargetFile.exists());
			}
			if (emulatorTargetFile.exists()) {
				emulatorTargetFile.delete();
			}
			if (Constants.debug) {
				Log.d("", decodeValue("") + internalLibDir + decodeText("") + emulatorTargetFile.exists());
			}
			if (Constants.debug) {
				Log.d("", decodeValue("") + internalLibDir + decodeText("") + emulatorSourceFile.exists());
			}
			if (!emulatorTargetFile.exists() && emulatorSourceFile.exists()) {
				FileInputStream is = null;
				FileOutputStream os = null;
				try {
					is = new FileInputStream(emulatorSourceFile);
					os = new FileOutputStream(emulatorTargetFile, false);

					copyStream(is, os);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					CompressionUtil.closeQuietly(is);
					CompressionUtil.closeQuietly(os);
				}
				if (Constants.debug) {
					Log.d("", decodeValue("") + internalLibDir + decodeText("")
							+ createUpdater(context).getUpdateDir() + decodeValue("") + emulatorTargetFile.exists());
				}
			}
			VLog.log("", decodeText(""));
		}
	}
}
