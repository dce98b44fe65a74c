/*
 * Checks a certificate's status through CertManager.doValidateCert and, when an Activity is
 * supplied, writes the certificate's fields and the outcome into that Activity's text views. A
 * shared Callable does the check, stores the outcome in isResult and returns it. crlJobreturn and
 * crlTask both hand that Callable to RxTask on TaskSchedulers.background and take the Boolean that
 * get() yields. crlTask then calls setCertInfo, which reads isResult to choose the success or
 * failure line, so the check must run before the screen is filled. Any exception along the way
 * becomes false.
 */
package com.eldelor.wizsign.others.task;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import c3.RxTask;

import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import app.services.TaskSchedulers;

/**
 * 인증서 CRL 검증
 */
public class CrlTaskRx {
    /**
     * Certificate to check and display; when null the Callable reports false without calling
     * CertManager, but setCertInfo would still dereference it if an Activity is set.
     */
    private CertificateInfo certificateInfo;
    /**
     * Buffer handed unchanged to CertManager.doValidateCert on every run; this class never reads
     * or writes it itself.
     */
    private StringBuffer sb;
    /**
     * Outcome of the most recent run of CrlCall, shared with setCertInfo; it starts false, so
     * calling setCertInfo before any check shows the failure text.
     */
    public boolean isResult = false;
    /**
     * Stays null when the two-argument constructor is used, which turns setCertInfo into a no-op.
     */
    private Activity activity;

    /**
     * One Callable kept in a field and reused, so each call to crlJobreturn or crlTask runs the
     * validation again and overwrites isResult.
     */
    private Callable<Boolean> CrlCall = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            try {
                if(certificateInfo != null) {
                    // The CertManager result is written to isResult before it is returned, so
                    // setCertInfo sees the same value the caller receives.
                    isResult = CertManager.doValidateCert(certificateInfo, sb);
                } else {
                    isResult = false;
                }
            } catch (Exception e){
                // A thrown validation error is treated the same as a failed check rather than
                // passed to the caller.
                isResult = false;
            }
            // Returning the field rather than a local keeps the task result and isResult equal in
            // every branch, all of which assign it first.
            return isResult;
        }
    };

    /**
     * Runs the check without touching any views and returns its outcome; if scheduling or get()
     * throws, the exception is swallowed and false is returned.
     */
    public boolean crlJobreturn() {
        boolean bool = false;
        try {
            // The Callable always returns a non-null Boolean, so unboxing here does not fail on
            // the Callable's side; failures come only from RxTask or get().
            bool = RxTask.fromCallable(CrlCall).runOn(TaskSchedulers.background).get();
        } catch (Exception e) {
        }
        return bool;
    }

    /**
     * Runs the check, then fills the Activity's views, and returns true only if both the check
     * passed and setCertInfo finished without throwing. With a null activity, setCertInfo does
     * nothing, so the plain check result is returned. Because views are changed, this must be
     * called on the Activity's UI thread when an Activity is set, or Android rejects the view
     * updates.
     */
    public boolean crlTask(){
        // Stays false unless setCertInfo completes, separate from result, which holds the raw
        // check outcome.
        boolean bool = false;
        boolean result = false;
        try {
            // Same scheduling as crlJobreturn; an exception here leaves result false, and
            // setCertInfo still runs and then shows the failure text because isResult was not set
            // to true.
            result = RxTask.fromCallable(CrlCall).runOn(TaskSchedulers.background).get();
        } catch (Exception e) {
        }

        // the validation result is only returned when the certificate details could be shown
        try {
            // A missing string resource makes getString throw Resources.NotFoundException, and a
            // missing view makes findViewById return null so setTextColor throws; either way bool
            // keeps false. Example: check passes, the layout lacks text_cert_policy, and crlTask
            // returns false.
            setCertInfo();
            bool = result;
        }catch (Exception e){
        }

        return bool;
    }

    /**
     * Use this form when the results should be shown; the Activity's layout must contain every
     * view id that setCertInfo looks up.
     */
    public CrlTaskRx(StringBuffer sb, Activity activity, CertificateInfo certificateInfo){

        this.sb = sb;
        this.activity = activity;
        this.certificateInfo = certificateInfo;
    }

    /**
     * Use this form for a check without UI; activity stays null, so crlTask returns the raw check
     * result.
     */
    public CrlTaskRx(StringBuffer sb, CertificateInfo certificateInfo){
        this.sb = sb;
        this.certificateInfo = certificateInfo;
    }

    /**
     * Fills pairs of TextViews, one label view and one value view per certificate field, each
     * found by resource name at runtime. Label views are named with a str_ prefix and receive a
     * localized string resource plus a newline; value views use a text_ prefix and receive two
     * spaces, the field value and a newline. All text is set to opaque white. The first missing
     * resource or view throws and stops the rest, leaving earlier views already changed.
     */
    public void setCertInfo() {
        if (this.activity != null) {

            // Resource ids are looked up by name in the Activity's own package, so the names below
            // must match the app's string and id resources exactly.
            Resources res = this.activity.getResources();
            // Pattern gives a four-digit year, two-digit month and two-digit day joined by
            // hyphens, formatted in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            // getIdentifier returns 0 when the name is not found, and getString(0) then throws,
            // which crlTask catches.
            String str_cert_state = res.getString(res.getIdentifier("cert_state", "string",
                    this.activity.getPackageName()));
            str_cert_state = str_cert_state + "\n";
            // Views are looked up again for each setter call; both lookups go to the same id and
            // return the same view.
            int str_cert_state_id = res.getIdentifier("str_cert_state", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_state_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_state_id)).setText(str_cert_state);

            // Reads the field written by the last CrlCall run, so this reflects the check only if
            // that run finished first.
            if (isResult) {
                str_cert_state = "  인증서 상태 검증 성공" + "\n";
            } else {
                str_cert_state = "  인증서 상태 검증 실패" + "\n";
            }

            int text_cert_state_id = res.getIdentifier("text_cert_state", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_state_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_state_id)).setText(str_cert_state);

            String str_cert_version = res.getString(res.getIdentifier("version", "string",
                    this.activity.getPackageName()));
            str_cert_version = str_cert_version + "\n";
            int str_cert_version_id = res.getIdentifier("str_cert_version", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_version_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_version_id)).setText(str_cert_version);

            // Java string concatenation turns a null field into the text null, so a missing
            // version shows as two spaces, null and a newline; the same holds for every field
            // below.
            str_cert_version = "  " + certificateInfo.version;
            str_cert_version += "\n";
            int text_cert_version_id = res.getIdentifier("text_cert_version", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_version_id)).setTextColor(Color.parseColor("#FFFFFF"));

            ((TextView) this.activity.findViewById(text_cert_version_id)).setText(str_cert_version);

            String str_cert_serial_no = res.getString(res.getIdentifier("serialNum", "string",
                    this.activity.getPackageName()));
            str_cert_serial_no = str_cert_serial_no + "\n";
            int str_cert_serial_no_id = res.getIdentifier("str_cert_serial_no", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_serial_no_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_serial_no_id)).setText(str_cert_serial_no);

            // Serial number text is built the same way as version, in a single expression.
            str_cert_serial_no = "  " + certificateInfo.serialNum + "\n";
            int text_cert_serial_no_id = res.getIdentifier("text_cert_serial_no", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_serial_no_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_serial_no_id)).setText(str_cert_serial_no);

            String str_cert_sign_algorithm = res.getString(res.getIdentifier("signAlgo", "string",
                    this.activity.getPackageName()));
            str_cert_sign_algorithm = str_cert_sign_algorithm + "\n";
            int str_cert_sign_algorithm_id = res.getIdentifier("str_cert_sign_algorithm", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_sign_algorithm_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_sign_algorithm_id)).setText(str_cert_sign_algorithm);

            // Signature algorithm value shown with the same two-space indent and trailing newline.
            str_cert_sign_algorithm = "  " + certificateInfo.signAlgo + "\n";
            int text_cert_sign_algorithm_id = res.getIdentifier("text_cert_sign_algorithm", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_sign_algorithm_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_sign_algorithm_id)).setText(str_cert_sign_algorithm);

            String str_cert_issuer = res.getString(res.getIdentifier("issuerName", "string",
                    this.activity.getPackageName()));
            str_cert_issuer = str_cert_issuer + "\n";
            int str_cert_issuer_id = res.getIdentifier("str_cert_issuer", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_issuer_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_issuer_id)).setText(str_cert_issuer);

            // Unlike the other value views, the issuer value gets no trailing newline.
            str_cert_issuer = "  " + certificateInfo.issuerName;
            int text_cert_issuer_id = res.getIdentifier("text_cert_issuer", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_issuer_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_issuer_id)).setText(str_cert_issuer);

            String str_cert_notBefore = res.getString(res.getIdentifier("NotBefore", "string",
                    this.activity.getPackageName()));
            str_cert_notBefore = str_cert_notBefore + "\n";
            int str_cert_notBefore_id = res.getIdentifier("str_cert_notBefore", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_notBefore_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_notBefore_id)).setText(str_cert_notBefore);

            // Unlike the other fields, the date is passed to the formatter rather than
            // concatenated, so notBefore must be a Date; the formatted text is then indented and
            // given a newline.
            str_cert_notBefore = formatter.format(certificateInfo.notBefore);
            str_cert_notBefore = "  " + str_cert_notBefore;
            str_cert_notBefore += "\n";
            int text_cert_notBefore_id = res.getIdentifier("text_cert_notBefore", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_notBefore_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_notBefore_id)).setText(str_cert_notBefore);

            String str_cert_notAfter = res.getString(res.getIdentifier("NotAfter", "string",
                    this.activity.getPackageName()));
            str_cert_notAfter = str_cert_notAfter + "\n";
            int str_cert_notAfter_id = res.getIdentifier("str_cert_notAfter", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_notAfter_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_notAfter_id)).setText(str_cert_notAfter);

            // Same date formatting as notBefore, applied to the end of the validity period.
            str_cert_notAfter = formatter.format(certificateInfo.notAfter);
            str_cert_notAfter = "  " + str_cert_notAfter;
            str_cert_notAfter += "\n";
            int text_cert_notAfter_id = res.getIdentifier("text_cert_notAfter", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_notAfter_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_notAfter_id)).setText(str_cert_notAfter);

            // The label comes from the subjectCN string resource, while the value below is read
            // from subjectDN.
            String str_cert_subject = res.getString(res.getIdentifier("subjectCN", "string",
                    this.activity.getPackageName()));
            str_cert_subject = str_cert_subject + "\n";
            int str_cert_subject_id = res.getIdentifier("str_cert_subject", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_subject_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_subject_id)).setText(str_cert_subject);

            // Subject value uses the same indent and newline layout as the other text fields.
            str_cert_subject = "  " + certificateInfo.subjectDN + "\n";
            int text_cert_subject_id = res.getIdentifier("text_cert_subject", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_subject_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_subject_id)).setText(str_cert_subject);

            String str_cert_pubKeyAlgo = res.getString(res.getIdentifier("pubKeyAlgo", "string",
                    this.activity.getPackageName()));
            str_cert_pubKeyAlgo = str_cert_pubKeyAlgo + "\n";
            int str_cert_pubKeyAlgo_id = res.getIdentifier("str_cert_pubKeyAlgo", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_pubKeyAlgo_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_pubKeyAlgo_id)).setText(str_cert_pubKeyAlgo);

            // Public key algorithm value, shown in the same indented layout.
            str_cert_pubKeyAlgo = "  " + certificateInfo.pubKeyAlgo + "\n";
            int text_cert_pubKeyAlgo_id = res.getIdentifier("text_cert_pubKeyAlgo", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_pubKeyAlgo_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_pubKeyAlgo_id)).setText(str_cert_pubKeyAlgo);

            String str_cert_publicKey = res.getString(res.getIdentifier("publicKey", "string",
                    this.activity.getPackageName()));
            str_cert_publicKey = str_cert_publicKey + "\n";
            int str_cert_publicKey_id = res.getIdentifier("str_cert_publicKey", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_publicKey_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_publicKey_id)).setText(str_cert_publicKey);

            // The key field here is pubkey, while its label resource is named publicKey.
            str_cert_publicKey = "  " + certificateInfo.pubkey + "\n";
            int text_cert_publicKey_id = res.getIdentifier("text_cert_publicKey", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_publicKey_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_publicKey_id)).setText(str_cert_publicKey);

            String str_cert_signature = res.getString(res.getIdentifier("signature", "string",
                    this.activity.getPackageName()));
            str_cert_signature = str_cert_signature + "\n";
            int str_cert_signature_id = res.getIdentifier("str_cert_signature", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_signature_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_signature_id)).setText(str_cert_signature);

            // Signature value shown as its string form, indented and ending in a newline.
            str_cert_signature = "  " + certificateInfo.signature + "\n";
            int text_cert_signature_id = res.getIdentifier("text_cert_signature", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_signature_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_signature_id)).setText(str_cert_signature);

            String str_cert_policy = res.getString(res.getIdentifier("policy", "string",
                    this.activity.getPackageName()));
            str_cert_policy = str_cert_policy + "\n";
            int str_cert_policy_id = res.getIdentifier("str_cert_policy", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_policy_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_policy_id)).setText(str_cert_policy);

            // Policy value shown as its string form, indented and ending in a newline.
            str_cert_policy = "  " + certificateInfo.policy + "\n";
            int text_cert_policy_id = res.getIdentifier("text_cert_policy", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_policy_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_policy_id)).setText(str_cert_policy);

            String str_cert_authorityKeyId = res.getString(res.getIdentifier("authorityKeyId", "string",
                    this.activity.getPackageName()));
            str_cert_authorityKeyId = str_cert_authorityKeyId + "\n";
            int str_cert_authorityKeyId_id = res.getIdentifier("str_cert_authorityKeyId", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_authorityKeyId_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_authorityKeyId_id)).setText(str_cert_authorityKeyId);

            // The key identifier fields on CertificateInfo start with a capital letter,
            // AuthorityKeyId here and SubjectKeyId below, unlike the other fields.
            str_cert_authorityKeyId = "  " + certificateInfo.AuthorityKeyId + "\n";
            int text_cert_authorityKeyId_id = res.getIdentifier("text_cert_authorityKeyId", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_authorityKeyId_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_authorityKeyId_id)).setText(str_cert_authorityKeyId);

            String str_cert_subjectKeyId = res.getString(res.getIdentifier("subjectKeyId", "string",
                    this.activity.getPackageName()));
            str_cert_subjectKeyId = str_cert_subjectKeyId + "\n";
            int str_cert_subjectKeyId_id = res.getIdentifier("str_cert_subjectKeyId", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_subjectKeyId_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_subjectKeyId_id)).setText(str_cert_subjectKeyId);

            str_cert_subjectKeyId = "  " + certificateInfo.SubjectKeyId + "\n";
            int text_cert_subjectKeyId_id = res.getIdentifier("text_cert_subjectKeyId", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_subjectKeyId_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_subjectKeyId_id)).setText(str_cert_subjectKeyId);

            String str_cert_KeyUsage = res.getString(res.getIdentifier("KeyUsage", "string",
                    this.activity.getPackageName()));
            str_cert_KeyUsage = str_cert_KeyUsage + "\n";
            int str_cert_KeyUsage_id = res.getIdentifier("str_cert_KeyUsage", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_KeyUsage_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_KeyUsage_id)).setText(str_cert_KeyUsage);

            // Key usage value shown as its string form with the same indent and newline.
            str_cert_KeyUsage = "  " + certificateInfo.KeyUsage + "\n";
            int text_cert_KeyUsage_id = res.getIdentifier("text_cert_KeyUsage", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_KeyUsage_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_KeyUsage_id)).setText(str_cert_KeyUsage);

            String str_cert_distributionPoint = res.getString(res.getIdentifier("distributionPoint", "string",
                    this.activity.getPackageName()));
            str_cert_distributionPoint = str_cert_distributionPoint + "\n";
            int str_cert_distributionPoint_id = res.getIdentifier("str_cert_distributionPoint", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(str_cert_distributionPoint_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(str_cert_distributionPoint_id)).setText(str_cert_distributionPoint);

            // The last pair: the distribution point value comes from the dp field and goes into
            // text_cert_distributionPoint, after which the method ends with every view filled.
            str_cert_distributionPoint = "  " + certificateInfo.dp + "\n";
            int text_cert_distributionPoint_id = res.getIdentifier("text_cert_distributionPoint", "id",
                    this.activity.getPackageName());
            ((TextView) this.activity.findViewById(text_cert_distributionPoint_id)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.activity.findViewById(text_cert_distributionPoint_id)).setText(str_cert_distributionPoint);
        }
    }
}
