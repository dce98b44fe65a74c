/*
 * Serves the isolated service's IPC interface. isMagiskPresent reads a file whose path is
 * formatted from this process's pid, and counts each (line, name) pair where the line contains one
 * of the service's suspicious names. It reports detection only when that count exceeds one. The
 * service supplies both the names and the log tag, so the stub keeps no state beyond that
 * reference.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.LiteralStrings;
import com.solrelia.smartmedic.VLog;
import com.shared.text.codec.StringCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * IPC stub implementation for Magisk detection.
 */
final class MagiskDetectionStub extends IMvcIsolService.Stub {
    public final MvcIsolService service;

    public MagiskDetectionStub(MvcIsolService service) {
        this.service = service;
    }

    // counts lines of a per-process file that contain any of the service's suspicious names
    @Override
    public boolean isMagiskPresent() {
        // The pid of the process hosting this stub, not that of the IPC caller.
        int pid = android.os.Process.myPid();
        BufferedReader inputStream = null;
        FileInputStream fileInputStream = null;
        int count;

        String filePath = String.format(StringCodec.decode(""), Integer.valueOf(pid));

        File inputFile = new File(filePath);

        try {
            fileInputStream = new FileInputStream(inputFile);
            inputStream = new BufferedReader(new InputStreamReader(fileInputStream));
            int matchCount = 0;
            while (true) {
                String line = inputStream.readLine();
                if (line == null) {
                    break;
                }

                // A line that contains several names counts once per name, so a single line can
                // push the total past one.
                for (String suspiciousPath : MvcIsolService.getSuspiciousNames(service)) {
                    if (line.contains(suspiciousPath)) {
                        matchCount++;
                        VLog.log(MvcIsolService.getLogTag(), new StringBuilder().insert(0, LiteralStrings.decode("")).append(suspiciousPath).toString());
                    }
                }
            }

            inputStream.close();
            fileInputStream.close();
            VLog.log(MvcIsolService.getLogTag(), new StringBuilder().insert(0, StringCodec.decode("")).append(matchCount).toString());
            if (matchCount > 1) {
                VLog.log(MvcIsolService.getLogTag(), LiteralStrings.decode(""));
            }
            // count is assigned only on the success path; the catch returns early, so count is
            // always set before it is read below.
            count = matchCount;
        } catch (IOException e) {
            // reading failed — report not present
            VLog.log(MvcIsolService.getLogTag(), LiteralStrings.decode(""));
            e.printStackTrace();
            // A read failure is reported as not present instead of throwing back across the IPC
            // boundary.
            return false;
        }

        // return true only if more than 1 suspicious entry found
        boolean detected = count > 1;

        VLog.log(MvcIsolService.getLogTag(), new StringBuilder().insert(0, StringCodec.decode("")).append(detected).toString());

        return detected;
    }
}
