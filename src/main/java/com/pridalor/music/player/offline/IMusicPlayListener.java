/*
 * Defines a Binder callback that carries playback events across a process boundary: progress,
 * status, the current track, the audio session id and typed messages. Stub is the receiving side.
 * Its onTransact checks the interface token, unpacks the arguments from the Parcel and calls the
 * abstract callback methods that a subclass implements. Proxy is the sending side: asInterface
 * wraps a remote IBinder in it, and each call packs the token and the arguments, runs a blocking
 * transact with the matching code and rethrows any exception the receiver reported. Both sides
 * must write and read every argument in the same order.
 */
package com.pridalor.music.player.offline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pridalor.music.player.offline.bean.Music;

/**
 * Callback interface carried over Binder. Each method is one transaction, and its code must match
 * in Stub.onTransact and Proxy. The codes are onProgressChanged 1, onStatusChanged 2,
 * onMusicChanged 3, onAudioSessionIdChanged 4 and onMessage 5.
 */
public interface IMusicPlayListener extends IInterface {

    void onMessage(String type, int result) throws RemoteException;

    /**
     * music may be null. It travels as an int flag, 1 for present and 0 for absent, followed, when
     * present, by the Music's own parcel data.
     */
    void onMusicChanged(Music music) throws RemoteException;

    void onAudioSessionIdChanged(int sessionId) throws RemoteException;

    void onProgressChanged(int progress, int duration) throws RemoteException;

    void onStatusChanged(String status) throws RemoteException;

    abstract class Stub extends Binder implements IMusicPlayListener {

        /**
         * Registers this object as the local implementation for the descriptor, so that
         * queryLocalInterface in asInterface finds it when caller and receiver share a process.
         */
        public Stub() {
            this.attachInterface(this, "com.pridalor.music.player.offline.IMusicPlayListener");
        }

        /**
         * Returns null for a null binder. When the binder lives in this process it returns the
         * object itself, so calls run directly with no parceling. Otherwise it returns a Proxy
         * that forwards every call across Binder.
         */
        public static IMusicPlayListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.pridalor.music.player.offline.IMusicPlayListener");
                return iin instanceof IMusicPlayListener ? (IMusicPlayListener) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case first checks that the caller wrote the same descriptor, then reads the
            // arguments in exactly the order the matching Proxy method wrote them; for onMessage
            // that is the string, then the int. Returning true marks the code as handled.
            switch (code) {

                case 5: {
                    data.enforceInterface("com.pridalor.music.player.offline.IMusicPlayListener");
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.pridalor.music.player.offline.IMusicPlayListener");
                    int _arg0 = data.readInt();
                    this.onAudioSessionIdChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.pridalor.music.player.offline.IMusicPlayListener");
                    Music _arg0;
                    // Reads the presence flag that Proxy.onMusicChanged writes. Any nonzero value
                    // means a Music follows, and it is rebuilt through its CREATOR.
                    if (0 != data.readInt()) {
                        _arg0 = Music.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.onMusicChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.pridalor.music.player.offline.IMusicPlayListener");
                    String _arg0 = data.readString();
                    this.onStatusChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 1: {
                    data.enforceInterface("com.pridalor.music.player.offline.IMusicPlayListener");
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onProgressChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                // This is IBinder.INTERFACE_TRANSACTION, where the framework asks for the
                // descriptor; it is answered here without any interface check.
                case 1598968902: {
                    reply.writeString("com.pridalor.music.player.offline.IMusicPlayListener");
                    return true;
                }

                // Unknown codes fall through to Binder's default handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMusicPlayListener {

            /**
             * The remote binder that every call is sent through; asBinder hands it back so the
             * proxy can be passed on or compared.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onMessage(String type, int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.pridalor.music.player.offline.IMusicPlayListener");
                    _data.writeString(type);
                    _data.writeInt(result);
                    // Flag 0 makes this a two-way call that blocks until the receiver has run
                    // onMessage and written its reply; readException then rethrows any exception
                    // the receiver recorded. The finally block recycles both parcels even when
                    // transact throws.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMusicChanged(Music music) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.pridalor.music.player.offline.IMusicPlayListener");
                    if (music != null) {
                        _data.writeInt(1);
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAudioSessionIdChanged(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.pridalor.music.player.offline.IMusicPlayListener");
                    _data.writeInt(sessionId);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgressChanged(int progress, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.pridalor.music.player.offline.IMusicPlayListener");
                    _data.writeInt(progress);
                    _data.writeInt(duration);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStatusChanged(String status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.pridalor.music.player.offline.IMusicPlayListener");
                    _data.writeString(status);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
