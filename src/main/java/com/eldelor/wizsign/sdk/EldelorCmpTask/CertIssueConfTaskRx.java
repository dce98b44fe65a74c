package com.eldelor.wizsign.sdk.EldelorCmpTask;

import rx.RxChain;

import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;

import java.util.concurrent.Callable;

import app.services.ProviderRegistry;

/**
 * Sends the CMP confirmation for the pending issuance on the shared EldeLorCMP.cmp session (which
 * closes that session).
 */
public class CertIssueConfTaskRx {
    private Callable<Boolean> IssueConfCall = new Callable<Boolean>(){
        @Override
        public Boolean call(){
            boolean Conf = false;
            try {
                EldeLorCMP.cmp.sendConf();
                // sendConf closes the session itself; any exception leaves false.
                Conf = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return Conf;
        }
    };


    public boolean RxIssueConf(){
        boolean Conf;

        try {
            Conf = RxChain.of(IssueConfCall)
                    .on(ProviderRegistry.INSTANCE)
                    .get();
        }catch (Exception e){
            // A failure of the chain itself is also reported as false, so callers see one outcome
            // for every error.
            Conf = false;
        }
        return Conf;
    }
}
