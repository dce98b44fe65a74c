/*
 * Stand-in for a Google Play services client-library type under its shrunk name (Play services are not available here): an API call run on a
 * connected client; k() sends it, b() turns a failure status into the result.
 */
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import api.Api;
import api.ApiClient;
import results.ResultHolder;

public abstract class a_2<R extends api.Result, A extends Api.AnyClient> extends BasePendingResult<R> implements ResultHolder<R> {
    protected final Api<?> api;
    protected final ApiClient client;

    protected a_2(Api<?> api, ApiClient client) {
        this.api = api;
        this.client = client;
    }

    public abstract R b(Status status);

    public abstract void k(A client) throws RemoteException;

    /** Runs the call on the client; a remote failure ends it with an error status. */
    public final void run(A anyClient) {
        try {
            k(anyClient);
        } catch (RemoteException e) {
            e(b(new Status(1, 8, e.getMessage(), null)));
        }
    }

    @Override
    public void setResult(R result) {
        e(result);
    }
}
