/*
 * Abstract handle to a remote service connection, created through Builder, which returns a
 * ConnectorImpl. Callers register a ConnectionCallback, get the RemoteService and disconnect when
 * done.
 */
package com.android.remote;

import android.content.Context;
import android.os.RemoteException;

public abstract class Connector {
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public abstract void disconnect();

    public abstract RemoteService getService() throws RemoteException;

    public abstract void register(ConnectionCallback callback);

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public Connector build() {
            // A null Context is accepted by builder() and is rejected only here, at build time.
            if (this.context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new ConnectorImpl(this.context);
        }
    }
}
