/*
 * Validates one certificate in the background and then, when built with an Activity, fills a
 * screen of label and value TextViews with that certificate's fields. onPreExecute shows a
 * progress dialog, and doInBackground passes the CertificateInfo and the caller's StringBuffer to
 * CertManager.doValidateCert, keeping the outcome in isResult. onPostExecute then writes the
 * status and every field before dismissing the dialog. Views and label strings are found by
 * resource name at run time through getIdentifier. Without an Activity, only isResult and the
 * returned Boolean report the outcome.
 */
package com.eldelor.wizsign.others.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;

import java.text.SimpleDateFormat;

public class CrlTask extends AsyncTask<CertificateInfo, Boolean, Boolean> {
    /**
     * Holds the outcome of validation. It stays false until doInBackground finishes, and it is
     * also false when validation throws, so false does not tell a failed check from an error. It
     * is public so callers can read it after the task completes.
     */
    public boolean isResult = false;
    /**
     * This buffer comes from the caller and is handed to CertManager.doValidateCert as-is. This
     * class never reads or clears it, so the same buffer can be inspected by the caller
     * afterwards.
     */
    private StringBuffer sb;
    /**
     * This is null when the task is built with the one-argument constructor, which makes both
     * onPreExecute and onPostExecute do nothing.
     */
    private Activity activity;
    /**
     * Static, so it holds the dialog of the most recently started task. Each task's onPostExecute
     * dismisses its own dialog.
     */
    public static ProgressDialog statusDialog;
    /**
     * This is a per-task reference, so this task dismisses the dialog it created even after a
     * later task has replaced the static statusDialog.
     */
    private ProgressDialog ownDialog;
    /**
     * It is set in doInBackground and read in onPostExecute. AsyncTask runs the two in that order
     * and makes the background write visible on the main thread.
     */
    private CertificateInfo certificateInfo;

    /**
     * Use this constructor when no screen needs updating. The outcome is then read from the task's
     * result or from isResult.
     */
    public CrlTask(StringBuffer sb) {
        this.sb = sb;
    }

    public CrlTask(StringBuffer sb, Activity activity) {
        this.activity = activity;
        this.sb = sb;
    }

    @Override
    public Boolean doInBackground(CertificateInfo... params) {
        // Only the first argument is used and any others are ignored. This index sits outside the
        // try block, so executing with no arguments throws instead of yielding false.
        certificateInfo = params[0];

        try {
            // Any exception from validation is treated as a failed check rather than ending the
            // task.
            isResult = CertManager.doValidateCert(certificateInfo, this.sb);
        } catch (Exception e) {
            isResult = false;
        }
        return isResult;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread, so the view updates below are allowed here.
        // Nothing is touched when no Activity was given.
        if (activity != null) {

            // Each block below repeats one pattern. A label string is looked up by name and given
            // a trailing newline, then shown in a label view. The matching value view gets the
            // field text. Both views get white text. getIdentifier returns 0 when no resource has
            // the given name.
            Resources res = activity.getResources();
            // A new formatter is created on each call. Because it is used only here, on the main
            // thread, SimpleDateFormat's lack of thread safety does not matter.
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");

            String certState = res.getString(res.getIdentifier("cert_state", "string", activity.getPackageName())) + "\n";
            int certStateId = res.getIdentifier("str_cert_state", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certStateId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certStateId)).setText(certState);

            int textCertStateId = res.getIdentifier("text_cert_state", "id", activity.getPackageName());
            // isResult decides between the success and failure message. It always matches the
            // result parameter, because doInBackground returns isResult. Both messages start with
            // two spaces and end with a newline, like the value texts below.
            String textCertState = isResult ? "  인증서 상태 검증 성공\n" : "  인증서 상태 검증 실패\n";
            ((TextView) activity.findViewById(textCertStateId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertStateId)).setText(textCertState);

            String certVersion = res.getString(res.getIdentifier("version", "string", activity.getPackageName())) + "\n";
            int certVersionId = res.getIdentifier("str_cert_version", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certVersionId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certVersionId)).setText(certVersion);
            int textCertVersionId = res.getIdentifier("text_cert_version", "id", activity.getPackageName());
            // Values are indented by two spaces and end with a newline. Java string concatenation
            // turns a null field into the text "null" instead of throwing, so missing fields still
            // display.
            String textCertVersion = "  " + certificateInfo.version + "\n";
            ((TextView) activity.findViewById(textCertVersionId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertVersionId)).setText(textCertVersion);

            String certSerialNo = res.getString(res.getIdentifier("serialNum", "string", activity.getPackageName())) + "\n";
            int certSerialNoId = res.getIdentifier("str_cert_serial_no", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certSerialNoId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certSerialNoId)).setText(certSerialNo);
            int textCertSerialNoId = res.getIdentifier("text_cert_serial_no", "id", activity.getPackageName());
            // The serial number appears in whatever string form the field has, with no extra
            // formatting.
            String textCertSerialNo = "  " + certificateInfo.serialNum + "\n";
            ((TextView) activity.findViewById(textCertSerialNoId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertSerialNoId)).setText(textCertSerialNo);

            String certSignAlgorithm = res.getString(res.getIdentifier("signAlgo", "string", activity.getPackageName())) + "\n";
            int certSignAlgorithmId = res.getIdentifier("str_cert_sign_algorithm", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certSignAlgorithmId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certSignAlgorithmId)).setText(certSignAlgorithm);
            int textCertSignAlgorithmId = res.getIdentifier("text_cert_sign_algorithm", "id", activity.getPackageName());
            // The signature algorithm is shown as stored in the certificate info, for example an
            // algorithm name string, indented like the other values.
            String textCertSignAlgorithm = "  " + certificateInfo.signAlgo + "\n";
            ((TextView) activity.findViewById(textCertSignAlgorithmId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertSignAlgorithmId)).setText(textCertSignAlgorithm);

            String certIssuer = res.getString(res.getIdentifier("issuerName", "string", activity.getPackageName())) + "\n";
            int certIssuerId = res.getIdentifier("str_cert_issuer", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certIssuerId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certIssuerId)).setText(certIssuer);
            int textCertIssuerId = res.getIdentifier("text_cert_issuer", "id", activity.getPackageName());
            // The issuer value is the only field text built without a trailing newline.
            String textCertIssuer = "  " + certificateInfo.issuerName;
            ((TextView) activity.findViewById(textCertIssuerId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertIssuerId)).setText(textCertIssuer);

            String certNotBefore = res.getString(res.getIdentifier("NotBefore", "string", activity.getPackageName())) + "\n";
            int certNotBeforeid = res.getIdentifier("str_cert_notBefore", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certNotBeforeid)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certNotBeforeid)).setText(certNotBefore);
            int textCertNotBeforeId = res.getIdentifier("text_cert_notBefore", "id", activity.getPackageName());
            // Unlike the other fields, this one goes through transFormat rather than
            // concatenation, so only year, month and day appear and any time of day is dropped.
            String textCertNotBefore = "  " + transFormat.format(certificateInfo.notBefore) + "\n";
            ((TextView) activity.findViewById(textCertNotBeforeId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertNotBeforeId)).setText(textCertNotBefore);

            String certNotAfter = res.getString(res.getIdentifier("NotAfter", "string", activity.getPackageName())) + "\n";
            int certNotAfterid = res.getIdentifier("str_cert_notAfter", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certNotAfterid)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certNotAfterid)).setText(certNotAfter);
            int textCertNotAfterId = res.getIdentifier("text_cert_notAfter", "id", activity.getPackageName());
            // The end of validity is formatted the same way as notBefore, with the same formatter
            // instance.
            String textCertNotAfter = "  " + transFormat.format(certificateInfo.notAfter) + "\n";
            ((TextView) activity.findViewById(textCertNotAfterId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertNotAfterId)).setText(textCertNotAfter);

            // The label comes from the subjectCN string resource, while the value shown is the
            // subjectDN field.
            String certSubject = res.getString(res.getIdentifier("subjectCN", "string", activity.getPackageName())) + "\n";
            int certSubjectId = res.getIdentifier("str_cert_subject", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certSubjectId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certSubjectId)).setText(certSubject);
            int textCertSubjectId = res.getIdentifier("text_cert_subject", "id", activity.getPackageName());
            String textCertSubject = "  " + certificateInfo.subjectDN + "\n";
            ((TextView) activity.findViewById(textCertSubjectId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertSubjectId)).setText(textCertSubject);

            String certPubKeyAlgo = res.getString(res.getIdentifier("pubKeyAlgo", "string", activity.getPackageName())) + "\n";
            int certPubKeyAlgoId = res.getIdentifier("str_cert_pubKeyAlgo", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certPubKeyAlgoId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certPubKeyAlgoId)).setText(certPubKeyAlgo);
            int textCertPubKeyAlgoId = res.getIdentifier("text_cert_pubKeyAlgo", "id", activity.getPackageName());
            // The public-key algorithm label and value follow the same name-based lookup, so a
            // renamed layout id breaks this block as well.
            String textCertPubKeyAlgo = "  " + certificateInfo.pubKeyAlgo + "\n";
            ((TextView) activity.findViewById(textCertPubKeyAlgoId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertPubKeyAlgoId)).setText(textCertPubKeyAlgo);

            String certPublicKey = res.getString(res.getIdentifier("publicKey", "string", activity.getPackageName())) + "\n";
            int certPublicKeyId = res.getIdentifier("str_cert_publicKey", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certPublicKeyId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certPublicKeyId)).setText(certPublicKey);
            int textCertPublicKeyId = res.getIdentifier("text_cert_publicKey", "id", activity.getPackageName());
            // The public key is printed through string concatenation, so how it looks depends
            // entirely on that field's string form.
            String textCertPublicKey = "  " + certificateInfo.pubkey + "\n";
            ((TextView) activity.findViewById(textCertPublicKeyId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertPublicKeyId)).setText(textCertPublicKey);

            String certSignature = res.getString(res.getIdentifier("signature", "string", activity.getPackageName())) + "\n";
            int certSignatureId = res.getIdentifier("str_cert_signature", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certSignatureId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certSignatureId)).setText(certSignature);
            int textCertSignatureId = res.getIdentifier("text_cert_signature", "id", activity.getPackageName());
            // The signature is printed the same way as the public key, via its string form.
            String textCertSignature = "  " + certificateInfo.signature + "\n";
            ((TextView) activity.findViewById(textCertSignatureId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertSignatureId)).setText(textCertSignature);

            String certPolicy = res.getString(res.getIdentifier("policy", "string", activity.getPackageName())) + "\n";
            int certPolicyId = res.getIdentifier("str_cert_policy", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certPolicyId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certPolicyId)).setText(certPolicy);
            int textCertPolicyId = res.getIdentifier("text_cert_policy", "id", activity.getPackageName());
            // The policy value is shown as one string, however many policies the field represents.
            String textCertPolicy = "  " + certificateInfo.policy + "\n";
            ((TextView) activity.findViewById(textCertPolicyId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertPolicyId)).setText(textCertPolicy);

            String certAuthorityKeyId = res.getString(res.getIdentifier("authorityKeyId", "string", activity.getPackageName())) + "\n";
            int certAuthorityKeyIdId = res.getIdentifier("str_cert_authorityKeyId", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certAuthorityKeyIdId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certAuthorityKeyIdId)).setText(certAuthorityKeyId);
            int textCertAuthorityKeyIdId = res.getIdentifier("text_cert_authorityKeyId", "id", activity.getPackageName());
            // These field names use capital letters, unlike the lower-case resource names they are
            // paired with. Only the resource names must match the app's layout and string ids
            // exactly.
            String textCertAuthorityKeyId = "  " + certificateInfo.AuthorityKeyId + "\n";
            ((TextView) activity.findViewById(textCertAuthorityKeyIdId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertAuthorityKeyIdId)).setText(textCertAuthorityKeyId);

            String certSubjectKeyId = res.getString(res.getIdentifier("subjectKeyId", "string", activity.getPackageName())) + "\n";
            int certSubjectKeyIdId = res.getIdentifier("str_cert_subjectKeyId", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certSubjectKeyIdId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certSubjectKeyIdId)).setText(certSubjectKeyId);
            int textCertSubjectKeyIdId = res.getIdentifier("text_cert_subjectKeyId", "id", activity.getPackageName());
            // The subject key identifier follows the same pattern as the authority key identifier.
            String textCertSubjectKeyId = "  " + certificateInfo.SubjectKeyId + "\n";
            ((TextView) activity.findViewById(textCertSubjectKeyIdId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertSubjectKeyIdId)).setText(textCertSubjectKeyId);

            String certKeyUsage = res.getString(res.getIdentifier("KeyUsage", "string", activity.getPackageName())) + "\n";
            int certKeyUsageId = res.getIdentifier("str_cert_KeyUsage", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certKeyUsageId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certKeyUsageId)).setText(certKeyUsage);
            int textCertKeyUsageId = res.getIdentifier("text_cert_KeyUsage", "id", activity.getPackageName());
            // The key usage text is whatever the KeyUsage field holds, printed without decoding.
            String textCertKeyUsage = "  " + certificateInfo.KeyUsage + "\n";
            ((TextView) activity.findViewById(textCertKeyUsageId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertKeyUsageId)).setText(textCertKeyUsage);

            String certDistributionPoint = res.getString(res.getIdentifier("distributionPoint", "string", activity.getPackageName())) + "\n";
            int certDistributionPointId = res.getIdentifier("str_cert_distributionPoint", "id", activity.getPackageName());
            ((TextView) activity.findViewById(certDistributionPointId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(certDistributionPointId)).setText(certDistributionPoint);
            int textCertDistributionPointId = res.getIdentifier("text_cert_distributionPoint", "id", activity.getPackageName());
            // The value comes from the dp field, paired with resources named distributionPoint.
            String textCertDistributionPoint = "  " + certificateInfo.dp + "\n";
            ((TextView) activity.findViewById(textCertDistributionPointId)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) activity.findViewById(textCertDistributionPointId)).setText(textCertDistributionPoint);

            // Reached only if every lookup above succeeds; an exception earlier leaves the dialog
            // showing. It relies on onPreExecute having run with an Activity so that this task's
            // dialog is set.
            ownDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            // A fresh dialog is created for each task and stored both in ownDialog and in the
            // shared static field.
            ownDialog = new ProgressDialog(activity);
            statusDialog = ownDialog;
            // The dialog appears before doInBackground starts, because onPreExecute runs first on
            // the main thread. It stays up until onPostExecute reaches its final line.
            statusDialog.setMessage("waiting....");
            statusDialog.show();
        }
    }
}
