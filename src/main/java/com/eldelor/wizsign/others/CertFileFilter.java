/*
 * Accepts a file name by plain substring match, not by extension, and the match is case-sensitive.
 * A flag containing "cert" lets through names containing "cer" or "der", and a flag containing
 * "key" lets through names containing "key". A flag containing both widens the filter to all
 * three.
 */
package com.eldelor.wizsign.others;

import java.io.File;
import java.io.FilenameFilter;

public class CertFileFilter implements FilenameFilter {

    private String flag;

    public CertFileFilter(String flag) {
        this.flag = flag;
    }

    @Override
    public boolean accept(File dir, String name) {

        boolean returnValue = false;

        if (flag.indexOf("cert") != -1) {
            if (name.indexOf("cer") != -1) {
                returnValue = true;
            }

            if (name.indexOf("der") != -1) {
                returnValue = true;
            }
        }

        if (flag.indexOf("key") != -1) {
            if (name.indexOf("key") != -1) {
                returnValue = true;
            }
        }

        return returnValue;
    }

}
