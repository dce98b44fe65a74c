/*
 * Checks a certificate on a worker thread and, if an Activity was given, shows the outcome
 * together with the certificate's fields in that Activity's views. AsyncTask drives the order:
 * onPreExecute shows a progress dialog on the UI thread, doInBackground stores the certificate and
 * computes isResult, and onPostExecute reads both to fill the screen and then dismisses the
 * dialog. Labels and view ids are looked up by resource name at run time through getIdentifier.
 * Without an Activity no dialog is made and only the Boolean result is produced. The static
 * statusDialog is shared by all instances and tracks the newest dialog.
 */
package com.eldelor.wizsign.others.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;

import java.text.SimpleDateFormat;

/**
 * Takes CertificateInfo arguments and yields a Boolean; of the arguments only the first is used.
 */
public class CrlTaskWizSign2 extends AsyncTask<CertificateInfo, Boolean, Boolean> {
    /**
     * Static reference to the dialog of the most recently started task; each task dismisses its
     * own dialog. It is only created when an Activity was supplied.
     */
    public static ProgressDialog statusDialog = null;
    /**
     * Set only in onPreExecute, and only when activity is non-null, which is the same condition
     * under which onPostExecute dismisses it.
     */
    private ProgressDialog dialog = null;
    private Activity activity = null;
    /**
     * Passed unchanged to CertManager.doValidateCert; this class never reads it itself.
     */
    private StringBuffer sb = null;
    private CertificateInfo certificateInfo = null;
    /**
     * Written on the worker thread by doInBackground and read on the UI thread by onPostExecute to
     * pick the status message; it also becomes the task's return value.
     */
    public boolean isResult = false;
    /**
     * When false, validation is skipped entirely and the result is always false.
     */
    public boolean flag = false;

    /**
     * Supplying an Activity turns on the dialog in onPreExecute and the view updates in
     * onPostExecute.
     */
    public CrlTaskWizSign2(StringBuffer sb, Activity activity, boolean flag) {
        this.activity = activity;
        this.sb = sb;
        this.flag = flag;
    }

    /**
     * With no Activity, onPreExecute and onPostExecute do nothing beyond their super calls, so the
     * task only computes the result.
     */
    public CrlTaskWizSign2(StringBuffer sb, boolean flag) {
        this.sb = sb;
        this.flag = flag;
    }

    @Override
    public Boolean doInBackground(CertificateInfo... infos) {
        // Read before the try block, so calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException out of the task. With an Activity, onPostExecute
        // dereferences this value, so it must not be null in that case.
        certificateInfo = infos[0];
        LogM.d("[CrlTaskWizSign2]", "doInBackground() flag : " + flag);
        try {
            if (flag) {
                // The validation result comes straight from CertManager.doValidateCert and is
                // passed the caller's StringBuffer.
                isResult = CertManager.doValidateCert(certificateInfo, sb);
                LogM.d("[CrlTaskWizSign2]", "doInBackground() isResult : " + isResult);
            } else
                isResult = false;
        } catch (Exception e) {
            // Any exception during validation is reported as a failed check rather than
            // propagated.
            isResult = false;
        }
        return isResult;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (activity != null) {
            // If a name passed to getIdentifier does not exist it returns 0, so getString throws
            // Resources.NotFoundException and findViewById yields null, making the setTextColor
            // call fail.
            Resources resources = activity.getResources();
            // Formats the validity dates as a four-digit year, two-digit month and two-digit day
            // separated by hyphens.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String text_state = null;
            String text_version = null;
            String text_serialNum = null;
            String text_signALgo = null;
            String text_issuer = null;
            String text_notBefore = null;
            String text_notAfter = null;
            String text_subject = null;
            String text_pubKeyAlgo = null;
            String text_publicKey = null;
            String text_signature = null;
            String text_policy = null;
            String text_authorityKeyId = null;
            String text_subjectKeyId = null;
            String text_keyUsage = null;
            String text_distributionPoint = null;

            // Every field below follows the same pattern: a label string resource with a trailing
            // newline goes into the view "str_cert_<field>", the value goes into
            // "text_cert_<field>", and both are coloured white (#FFFFFF).
            text_state = resources.getString(resources.getIdentifier("cert_state", "string", activity.getPackageName())) + "\n";
            int id = resources.getIdentifier("str_cert_state", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_state);
            id = resources.getIdentifier("text_cert_state", "id", activity.getPackageName());
            final String checkRevocation;
            // If flag was false, isResult is false, so the failure text is shown even though no
            // check ran; the two fixed Korean strings differ only in their success or failure
            // word.
            if (isResult)
                checkRevocation = "  인증서 상태 검증 성공" + "\n";
            else
                checkRevocation = "  인증서 상태 검증 실패" + "\n";

            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(checkRevocation);
            text_version = resources.getString(resources.getIdentifier("version", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_version", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_version);
            id = resources.getIdentifier("text_cert_version", "id", activity.getPackageName());
            // Values are built by string concatenation, so a null field is displayed as the text
            // "null", prefixed with two spaces.
            final String version = "  " + certificateInfo.version + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(version);
            text_serialNum = resources.getString(resources.getIdentifier("serialNum", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_serial_no", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_serialNum);
            id = resources.getIdentifier("text_cert_serial_no", "id", activity.getPackageName());
            final String serialNum = "  " + certificateInfo.serialNum + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(serialNum);
            text_signALgo = resources.getString(resources.getIdentifier("signAlgo", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_sign_algorithm", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_signALgo);
            id = resources.getIdentifier("text_cert_sign_algorithm", "id", activity.getPackageName());
            final String signALgo = "  " + certificateInfo.signAlgo + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(signALgo);
            text_issuer = resources.getString(resources.getIdentifier("issuerName", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_issuer", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_issuer);
            id = resources.getIdentifier("text_cert_issuer", "id", activity.getPackageName());
            // Unlike the other values, the issuer name is not followed by a newline.
            final String issuerName = "  " + certificateInfo.issuerName;
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(issuerName);
            text_notBefore = resources.getString(resources.getIdentifier("NotBefore", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_notBefore", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_notBefore);
            id = resources.getIdentifier("text_cert_notBefore", "id", activity.getPackageName());
            // Both validity dates go through the same SimpleDateFormat created above.
            final String notBefore = "  " + dateFormat.format(certificateInfo.notBefore) + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(notBefore);
            text_notAfter = resources.getString(resources.getIdentifier("NotAfter", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_notAfter", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_notAfter);
            id = resources.getIdentifier("text_cert_notAfter", "id", activity.getPackageName());
            final String notAfter = "  " + dateFormat.format(certificateInfo.notAfter) + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(notAfter);
            text_subject = resources.getString(resources.getIdentifier("subjectCN", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_subject", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_subject);
            id = resources.getIdentifier("text_cert_subject", "id", activity.getPackageName());
            final String subjectDN = "  " + certificateInfo.subjectDN + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(subjectDN);
            text_pubKeyAlgo = resources.getString(resources.getIdentifier("pubKeyAlgo", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_pubKeyAlgo", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_pubKeyAlgo);
            id = resources.getIdentifier("text_cert_pubKeyAlgo", "id", activity.getPackageName());
            final String pubKeyAlgo = "  " + certificateInfo.pubKeyAlgo + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(pubKeyAlgo);
            text_publicKey = resources.getString(resources.getIdentifier("publicKey", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_publicKey", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_publicKey);
            id = resources.getIdentifier("text_cert_publicKey", "id", activity.getPackageName());
            final String pubkey = "  " + certificateInfo.pubkey + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(pubkey);
            text_signature = resources.getString(resources.getIdentifier("signature", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_signature", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_signature);
            id = resources.getIdentifier("text_cert_signature", "id", activity.getPackageName());
            final String signature = "  " + certificateInfo.signature + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(signature);
            text_policy = resources.getString(resources.getIdentifier("policy", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_policy", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_policy);
            id = resources.getIdentifier("text_cert_policy", "id", activity.getPackageName());
            final String policy = "  " + certificateInfo.policy + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(policy);
            text_authorityKeyId = resources.getString(resources.getIdentifier("authorityKeyId", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_authorityKeyId", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_authorityKeyId);
            id = resources.getIdentifier("text_cert_authorityKeyId", "id", activity.getPackageName());
            final String authorityKeyId = "  " + certificateInfo.AuthorityKeyId + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(authorityKeyId);
            text_subjectKeyId = resources.getString(resources.getIdentifier("subjectKeyId", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_subjectKeyId", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_subjectKeyId);
            id = resources.getIdentifier("text_cert_subjectKeyId", "id", activity.getPackageName());
            final String subjectKeyId = "  " + certificateInfo.SubjectKeyId + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(subjectKeyId);
            text_keyUsage = resources.getString(resources.getIdentifier("KeyUsage", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_KeyUsage", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_keyUsage);
            id = resources.getIdentifier("text_cert_KeyUsage", "id", activity.getPackageName());
            final String keyUsage = "  " + certificateInfo.KeyUsage + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(keyUsage);
            text_distributionPoint = resources.getString(resources.getIdentifier("distributionPoint", "string", activity.getPackageName())) + "\n";
            id = resources.getIdentifier("str_cert_distributionPoint", "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(text_distributionPoint);
            id = resources.getIdentifier("text_cert_distributionPoint", "id", activity.getPackageName());
            final String dp = "  " + certificateInfo.dp + "\n";
            ((TextView) activity.findViewById(id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(id)).setText(dp);
            // The dialog is dismissed only after every view has been filled; if any lookup above
            // throws, this line is not reached and the dialog stays on screen.
            dialog.dismiss();
            // Cleared only if the static still refers to this task's dialog, so a dialog started
            // by a newer task is not forgotten.
            if (statusDialog == dialog)
                statusDialog = null;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            // Created on the UI thread before doInBackground starts; each new task overwrites
            // statusDialog with its own dialog.
            dialog = new ProgressDialog(activity);
            statusDialog = dialog;
            dialog.setMessage("waiting....");
            dialog.show();
        }
    }


}
