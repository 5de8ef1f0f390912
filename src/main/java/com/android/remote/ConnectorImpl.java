/*
 * Adapts the install referrer client to the Connector shape. register opens the connection and
 * passes both listener events on to a ConnectionCallback. getService wraps the details read over
 * that connection, and disconnect ends it.
 */
package com.android.remote;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Connector on Play's install referrer client.
 */
class ConnectorImpl extends Connector {

    private final InstallReferrerClient client;

    ConnectorImpl(Context context) {
        client = InstallReferrerClient.newBuilder(context).build();
    }

    @Override
    public void disconnect() {
        client.endConnection();
    }

    @Override
    public RemoteService getService() throws RemoteException {
        return new RemoteService(client.getInstallReferrer());
    }

    @Override
    public void register(final ConnectionCallback callback) {
        // Results arrive later through this listener, not on return. getService reads over this
        // same connection, so it belongs after onSetupFinished has reported success.
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                callback.onSetupFinished(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                callback.onServiceDisconnected();
            }
        });
    }
}
