package com.eldelor.wizsign.sdk.ksigncmpmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.eldelor.cmp.CMP;
import com.eldelor.wizsign.sdk.EldelorCmpTask.CertIssueConfTask2;
import com.eldelor.wizsign.sdk.EldelorCmpTask.CertIssueTask2;
import com.eldelor.wizsign.sdk.EldelorCmpTask.CertIssueTaskRx;
import com.eldelor.wizsign.sdk.EldelorCmpTask.CertReNewTask;
import com.eldelor.wizsign.sdk.EldelorCmpTask.CertReNewTaskRx;
import com.eldelor.wizsign.sdk.EldelorCmpTask.CertRevokeTask;
import com.eldelor.wizsign.sdk.EldelorCmpTask.CertRevokeTaskRx;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/*
    CMP 인증서 관리 클래스
 */
public class EldeLorCMP {
    /**
     * Shared by every operation and replaced at the start of each one, so overlapping calls
     * overwrite each other's instance.
     */
    public static CMP cmp;
    public static String pw = "";
    public static EldeLorManager eldelorFm;

    public static String IssueCert(String Cert_dir, String keypw, String ip, String port, Context mContext){
        boolean issue_result = false;
        JSONObject result = new JSONObject();
        String url = "tcp://"+ip+":"+port;
        AsyncTask<String, String, Boolean> issueTask = new CertIssueTask2(mContext);
        try {
            cmp = new CMP();
            // get() blocks the calling thread until the task finishes. Any exception here,
            // including from the CMP constructor, returns at once with the exception message in
            // "data".
            issue_result = issueTask.execute(Cert_dir,keypw,url).get();
        } catch (Exception e) {
            try {
                result.put("data","인증서 발급 에러 : "+e.getMessage());
                result.put("status",false);
                return result.toString();
            } catch (Exception e1) {
                // If building the error JSON fails, control falls through with issue_result still
                // false.
                e1.getStackTrace();
            }
        }
        try {
            // Success needs three stages in order: the issue task, then issueConfSet(true), then
            // saveCertificate2. Each failing stage yields its own message with status false, and
            // only all three passing yields status true.
            if(issue_result) {
                if(eldelorFm.issueConfSet(true)) {
                    if(eldelorFm.saveCertificate2()){
                        result.put("data","인증서 발급 완료, 인증서 저장 완료");
                        result.put("status",true);
                    }else {
                        result.put("data","인증서 발급은 완료, 인증서 저장 실패");
                        result.put("status",false);
                    }
                }else {
                    result.put("data","인증서 발급 CONF 실패");
                    result.put("status",false);
                }
            }else {
                result.put("data","인증서 발급 실패");
                result.put("status",false);
            }
        }catch (Exception e){
            // An exception from the confirm or save stage, including a null eldelorFm, is reported
            // as issued-but-storage-error.
            try {
                result.put("data","인증서 발급은 완료, 인증서 저장 에러 : "+e.getMessage());
                result.put("status",false);
                return result.toString();
            } catch (Exception e1) {
                e1.getStackTrace();
            }
        }

        String result_str = result.toString();
        return result_str;

    }

    public static String IssueCertRx(String Cert_dir, String keypw, String ip, String port, Context mContext){
        String url = "tcp://"+ip+":"+port;
        // A CMP constructor failure is ignored here, so the Rx task runs with cmp still holding
        // its previous value.
        try { cmp = new CMP(); } catch (Exception e) { }
        return new CertIssueTaskRx(mContext, Cert_dir, keypw, url).RxIssue();
    }

    public static String ReNewCert(String url, String port, String userInf, String passwd, String path, String authcode, Context mContext){
        boolean renew_result = false;
        JSONObject result = new JSONObject();
        String url_c = "tcp://"+url+":"+port;
        AsyncTask<String, String, Boolean> reNewTask = new CertReNewTask(mContext);

        try {
            cmp = new CMP();
            // Unlike IssueCert, a task or CMP failure is only printed. renew_result stays false
            // and the result reads as a plain renewal failure without the exception text.
            renew_result = reNewTask.execute(url_c,userInf,passwd,path,authcode).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(renew_result){
                // Renewal has no confirm stage; only saving decides between status true and false.
                if(!eldelorFm.saveCertificate2()){
                    result.put("data","인증서 갱신은 완료, 인증서 저장 실패");
                    result.put("status",false);
                }else{
                    result.put("data","인증서 갱신 완료, 인증서 저장 완료");
                    result.put("status",true);
                }
            }else {
                result.put("data","인증서 갱신 실패");
                result.put("status",false);
            }
        } catch (Exception e) {
            try {
                result.put("data","인증서 갱신 완료, 인증서 저장 에러 : "+e.getMessage());
                result.put("status",false);
                return result.toString();
            } catch (Exception e1) {
                e1.getStackTrace();
            }
        }
        String result_str = result.toString();
        return result_str;
    }

    public static String ReNewCertRx(String url, String port, String userInf, String passwd, String path,String authcode, Context mContext){
        String url_c = "tcp://"+url+":"+port;
        try { cmp = new CMP(); } catch (Exception e) { }
        return new CertReNewTaskRx(url_c, userInf, passwd, path, authcode, mContext).RxRenew();
    }

    public static String RevokeCert(String url, String port, String userInf, String passwd, String path,String authcode, Context mContext){
        boolean revoke_result = false;
        String url_c = "tcp://"+url+":"+port;
        JSONObject result = new JSONObject();
        AsyncTask<String, String, Boolean> revokeTask = new CertRevokeTask(mContext);

        try {
            cmp = new CMP();
            // As with renewal, a failure here is printed and left as false. Revocation has no save
            // stage, so status simply follows the task result.
            revoke_result = revokeTask.execute(url_c,userInf,passwd,path,authcode).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(revoke_result){
                result.put("data","인증서 폐지 완료");
                result.put("status",true);
            }else {
                result.put("data","인증서 폐지 실패");
                result.put("status",false);
            }

        } catch (Exception e) {
            try {
                result.put("data","인증서 폐지 에러 "+e.getMessage());
                result.put("status",false);
                return result.toString();
            } catch (Exception e1) {
                e1.getStackTrace();
            }

        }

        String result_str = result.toString();
        return  result_str;
    }
    public static String RevokeCertRx(String url, String port, String userInf, String passwd, String path,String authcode, Context mContext){
        String url_c = "tcp://"+url+":"+port;
        try { cmp = new CMP(); } catch (Exception e) { }
        return new CertRevokeTaskRx(url_c, userInf, passwd, path, authcode, mContext).RxRevoke();
    }

    public static String datatest() {
        return null;
    }

    /**
     * Runs the confirm task with no arguments and blocks for its answer. Interruption or a task
     * exception returns false.
     */
    public static boolean issueConf() {
        boolean result = false;
        AsyncTask<String, String, Boolean> issueTask = new CertIssueConfTask2();
        issueTask.execute();
        try {
            result = issueTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }
}
