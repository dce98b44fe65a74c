/*
 * Extracts a zip archive into a directory and provides close helpers that accept null file
 * streams. unzip reads entries in order through one ZipInputStream and resolves each entry name
 * under the target directory. Before creating folders or writing bytes, it passes the result to
 * checkEntryPath, which checks that the canonical path stays inside that directory. Entries that
 * resolve outside it are skipped, and an IOException from opening or reading the archive is logged
 * and rethrown to the caller.
 */
package com.solrelia.smartmedic;

import asn1.RsaKeyParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CompressionUtil {
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the test. A
	 * path equal to the destination, or starting with the destination plus the separator, passes:
	 * with destination /data/x, /data/x/a.txt passes but /data/xy/a.txt fails because the
	 * separator is required.
	 */
	private static void checkEntryPath(File buff, String path) throws Exception {
		final String destDirCanon = new File(path).getCanonicalPath();
		final String entryCanon = buff.getCanonicalPath();
		if(!entryCanon.equals(destDirCanon) && !entryCanon.startsWith(destDirCanon + File.separator))
			throw new Exception(String.format(RsaKeyParser.decode(""), destDirCanon));
	}
	
	public static void closeQuietly(FileInputStream input) {
		try {
			if(input != null) input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void closeQuietly(FileOutputStream output) {
		try {
			if(output != null) output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void unzip(String zipFile, String extractPath) throws IOException {
		File targetDirectory = new File(extractPath);

		try {
			checkEntryPath(targetDirectory, extractPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!targetDirectory.exists()) {
			targetDirectory.mkdirs();
		}

		// One 1 KB buffer is reused for every entry in the archive.
		byte[] buff = new byte[1024];

		FileInputStream fis = null;
		ZipInputStream is = null;

		try {
			fis = new FileInputStream(zipFile);
			is = new ZipInputStream(fis);

			ZipEntry ze;

			while ((ze = is.getNextEntry()) != null) {
				String filename = ze.getName();
				// The entry name is appended unchanged, so a name like ../b.txt resolves outside
				// extractPath and is rejected by the check that follows.
				File file = new File(extractPath + File.separator + filename);

				try {
					checkEntryPath(file, extractPath);
				} catch (Exception e) {
					e.printStackTrace();
					// skip entries that would be written outside the target directory
					continue;
				}

				if(ze.isDirectory()) {
					file.mkdirs();
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				File fileParent = new File(file.getParent());
				try {
					checkEntryPath(fileParent, extractPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				fileParent.mkdirs();

				FileOutputStream fout = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry rather than the whole archive,
				// so this loop copies exactly one entry's bytes.
				while ((len = is.read(buff)) > 0) {
					fout.write(buff, 0, len);
				}
				fout.close();

				is.closeEntry();
			}

			is.closeEntry();
			is.close();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
