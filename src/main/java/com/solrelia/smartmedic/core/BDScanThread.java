/*
 * Scans files for malware one at a time on a background thread. Callers enqueue a path with its
 * BDOfflineAVScanner, display name, id and either a Handler or an OnScanListener. Four parallel
 * lists form a FIFO queue whose head scanNext reads and removeHead drops. run polls every 100 ms
 * while running is true and scans the head when the queue is not empty. Each result becomes a text
 * label that goes to the listener, if one is set, and to the log.
 */
package com.solrelia.smartmedic.core;

import helpers.StringBuilderHelper;

import android.os.Handler;
import android.util.Log;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.solrelia.smartmedic.OnScanListener;

import asn1.StringDecoder;

import java.util.ArrayList;

import decoding.DerParser;

public final class BDScanThread extends Thread {
    public Handler handler;
    /**
     * Clearing this ends the loop in run at its next check; a scan already in progress finishes
     * first.
     */
    public boolean running = true;
    /**
     * Counts every file taken by scanNext, including those whose scan threw.
     */
    public int scannedCount = 0;
    public OnScanListener scanListener;

    /**
     * The four lists are parallel: index i in each describes the same queued file, so they must
     * always grow and shrink together, as enqueue and removeHead do.
     */
    public ArrayList paths = new ArrayList();
    public ArrayList scanners = new ArrayList();
    public ArrayList displayNames = new ArrayList();
    public ArrayList ids = new ArrayList();

    public synchronized int pendingCount() {
        return paths.size();
    }

    public synchronized void removeHead() {
        paths.remove(0);
        scanners.remove(0);
        displayNames.remove(0);
        ids.remove(0);
    }

    /**
     * The callback is held in a single field, so the most recent enqueue's Handler or listener
     * applies to every queued file, not only the one just added.
     */
    public synchronized void enqueue(String str, BDOfflineAVScanner bDOfflineAVScanner, String str2, int i, Handler handler) {
        paths.add(str);
        scanners.add(bDOfflineAVScanner);
        displayNames.add(str2);
        ids.add(i);
        this.handler = handler;
    }

    public synchronized void enqueue(String str, BDOfflineAVScanner bDOfflineAVScanner, String str2, int i, OnScanListener onScanListener) {
        paths.add(str);
        scanners.add(bDOfflineAVScanner);
        displayNames.add(str2);
        ids.add(i);

        scanListener = onScanListener;
    }

    /**
     * Returns false without scanning when the queue is empty; otherwise it scans the head, reports
     * it, and only then removes it, so the entry stays at the head while the listener runs.
     */
    public boolean scanNext() {
        if (paths.isEmpty() || scanners.isEmpty())
            return false;
        String str = (String) paths.get(0);

        BDOfflineAVScanner avScanner = (BDOfflineAVScanner) scanners.get(0);

        String displayName = (String) displayNames.get(0);
        Integer id = (Integer) ids.get(0);
        scannedCount++;
        int scanFile = 0;
        try {
            // The return code picks the label below: 2 and 3 get a threat description, 1 shares
            // its label with a thrown BDOfflineAVException, and any other code gets the default
            // label.
            scanFile = avScanner.scanFile(str, 0);
        } catch (BDOfflineAVException e) {
            e.printStackTrace();
            // A scanner exception is mapped to result code 1 so the file is still reported and
            // dequeued instead of blocking the queue head.
            scanFile = 1;
        }
        String resString;
        if (scanFile == 2 || scanFile == 3) {
            if (scanFile == 2) {
                resString = DerParser.decodeText("");
            } else {
                resString = StringDecoder.decodeString("");
            }

            // Types 2 to 5 each append their own suffix and any other type appends the default
            // one; the threat name is appended after the suffix in every case.
            switch (avScanner.getThreatType()) {
                case 2:
                    resString = StringBuilderHelper.newBuilder(0, resString).
                            append(DerParser.decodeText("")).
                            toString();
                    break;
                case 3:
                    resString = StringBuilderHelper.newBuilder(0, resString).
                            append(DerParser.decodeText("")).
                            toString();
                    break;
                case 4:
                    resString = StringBuilderHelper.newBuilder(0, resString).
                            append(StringDecoder.decodeString("")).
                            toString();
                    break;
                case 5:
                    resString = StringBuilderHelper.newBuilder(0, resString).
                            append(StringDecoder.decodeString("")).
                            toString();
                    break;
                default:
                    resString = StringBuilderHelper.newBuilder(0, resString).
                            append(DerParser.decodeText("")).
                            toString();
                    break;
            }

            resString = StringBuilderHelper.newBuilder(0, resString)
                    .append(avScanner.getThreatName())
                    .toString();

        } else if (scanFile == 1) {
            resString = StringDecoder.decodeString("");

        } else {
            resString = DerParser.decodeText("");
        }

        // Joins the display name, a separator and the label; this text is used only for the log
        // line at the end.
        String strResult = StringBuilderHelper.newBuilder(0, displayName).
                append(StringDecoder.decodeString("")).
                append(resString).
                toString();
        if (scanListener != null) {
            // A label equal to the decoded comparison text is reported as an empty string; any
            // other label goes out with a decoded prefix.
            if (!resString.equalsIgnoreCase(DerParser.decodeText(""))) {
                scanListener.onScanResult(str,
                        new StringBuilder().insert(0, StringDecoder.decodeString("")).append(resString).toString());
            } else {
                scanListener.onScanResult(str, "");
            }
        }

        removeHead();

        Log.d(DerParser.decodeText(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(strResult).toString());
        return true;
    }

    @Override
    public void run() {
        // Sleeping before each check means at most one file is scanned per pass. An interrupt is
        // only printed, so it does not stop the loop; only clearing running does.
        while (this.running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (pendingCount() > 0) {
                scanNext();
            }
        }
    }
}
