package com.pridalor.music.player.offline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pridalor.music.player.offline.bean.Music;

import java.util.List;

/**
 * The player service's interface, carried over Binder. Each method is one transaction, numbered
 * in the order the methods are declared here, from setPlayList 1 to unregisterListener 22.
 * BridgeClient documents which player action each method runs.
 */
public interface Bridge extends IInterface {

    String DESCRIPTOR = "com.pridalor.music.player.offline.Bridge";

    void setPlayList(List<Music> musics) throws RemoteException;

    List<Music> getPlayList() throws RemoteException;

    void seekTo(int index) throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void skipToNext() throws RemoteException;

    void removeAt(int index) throws RemoteException;

    void skipToPrevious() throws RemoteException;

    Music getCurrentMusic() throws RemoteException;

    String getCurrentPath() throws RemoteException;

    void playPath(String path) throws RemoteException;

    void playMusic(Music music) throws RemoteException;

    void clearPlayList() throws RemoteException;

    void removeMusic(Music music) throws RemoteException;

    void addMusic(Music music) throws RemoteException;

    void appendMusicList(List<Music> musics) throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    List<String> getPathList() throws RemoteException;

    void seekToMillis(long millis) throws RemoteException;

    void playPathAt(String path, int data) throws RemoteException;

    void registerListener(IMusicPlayListener listener) throws RemoteException;

    void unregisterListener(IMusicPlayListener listener) throws RemoteException;

    abstract class Stub extends Binder implements Bridge {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * null for a null binder, the Stub itself within its own process, else a Proxy.
         */
        public static Bridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof Bridge ? (Bridge) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A Music travels as a 1/0 presence flag followed by the parcelled Music.
         */
        static void writeMusic(Parcel parcel, Music music) {
            if (music != null) {
                parcel.writeInt(1);
                music.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static Music readMusic(Parcel parcel) {
            return parcel.readInt() != 0 ? Music.CREATOR.createFromParcel(parcel) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 22) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: setPlayList(data.createTypedArrayList(Music.CREATOR)); break;
                case 2: {
                    List<Music> list = getPlayList();
                    reply.writeNoException();
                    reply.writeTypedList(list);
                    return true;
                }
                case 3: seekTo(data.readInt()); break;
                case 4: pause(); break;
                case 5: stop(); break;
                case 6: skipToNext(); break;
                case 7: removeAt(data.readInt()); break;
                case 8: skipToPrevious(); break;
                case 9: {
                    Music music = getCurrentMusic();
                    reply.writeNoException();
                    writeMusic(reply, music);
                    return true;
                }
                case 10: {
                    String path = getCurrentPath();
                    reply.writeNoException();
                    reply.writeString(path);
                    return true;
                }
                case 11: playPath(data.readString()); break;
                case 12: playMusic(readMusic(data)); break;
                case 13: clearPlayList(); break;
                case 14: removeMusic(readMusic(data)); break;
                case 15: addMusic(readMusic(data)); break;
                case 16: appendMusicList(data.createTypedArrayList(Music.CREATOR)); break;
                case 17: {
                    int index = getCurrentIndex();
                    reply.writeNoException();
                    reply.writeInt(index);
                    return true;
                }
                case 18: {
                    List<String> paths = getPathList();
                    reply.writeNoException();
                    reply.writeStringList(paths);
                    return true;
                }
                case 19: seekToMillis(data.readLong()); break;
                case 20: {
                    String path = data.readString();
                    playPathAt(path, data.readInt());
                    break;
                }
                case 21: registerListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder())); break;
                default: unregisterListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder())); break;
            }
            reply.writeNoException();
            return true;
        }

        /**
         * Client side, used when the binder lives in another process.
         */
        private static class Proxy implements Bridge {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and waits for the reply; the caller reads and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private void send(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            @Override
            public void setPlayList(List<Music> musics) throws RemoteException {
                Parcel data = begin();
                data.writeTypedList(musics);
                send(1, data);
            }

            @Override
            public List<Music> getPlayList() throws RemoteException {
                Parcel reply = call(2, begin());
                try {
                    return reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void seekTo(int index) throws RemoteException {
                Parcel data = begin();
                data.writeInt(index);
                send(3, data);
            }

            @Override
            public void pause() throws RemoteException {
                send(4, begin());
            }

            @Override
            public void stop() throws RemoteException {
                send(5, begin());
            }

            @Override
            public void skipToNext() throws RemoteException {
                send(6, begin());
            }

            @Override
            public void removeAt(int index) throws RemoteException {
                Parcel data = begin();
                data.writeInt(index);
                send(7, data);
            }

            @Override
            public void skipToPrevious() throws RemoteException {
                send(8, begin());
            }

            @Override
            public Music getCurrentMusic() throws RemoteException {
                Parcel reply = call(9, begin());
                try {
                    return readMusic(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCurrentPath() throws RemoteException {
                Parcel reply = call(10, begin());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void playPath(String path) throws RemoteException {
                Parcel data = begin();
                data.writeString(path);
                send(11, data);
            }

            @Override
            public void playMusic(Music music) throws RemoteException {
                Parcel data = begin();
                writeMusic(data, music);
                send(12, data);
            }

            @Override
            public void clearPlayList() throws RemoteException {
                send(13, begin());
            }

            @Override
            public void removeMusic(Music music) throws RemoteException {
                Parcel data = begin();
                writeMusic(data, music);
                send(14, data);
            }

            @Override
            public void addMusic(Music music) throws RemoteException {
                Parcel data = begin();
                writeMusic(data, music);
                send(15, data);
            }

            @Override
            public void appendMusicList(List<Music> musics) throws RemoteException {
                Parcel data = begin();
                data.writeTypedList(musics);
                send(16, data);
            }

            @Override
            public int getCurrentIndex() throws RemoteException {
                Parcel reply = call(17, begin());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<String> getPathList() throws RemoteException {
                Parcel reply = call(18, begin());
                try {
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void seekToMillis(long millis) throws RemoteException {
                Parcel data = begin();
                data.writeLong(millis);
                send(19, data);
            }

            @Override
            public void playPathAt(String path, int value) throws RemoteException {
                Parcel data = begin();
                data.writeString(path);
                data.writeInt(value);
                send(20, data);
            }

            @Override
            public void registerListener(IMusicPlayListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                send(21, data);
            }

            @Override
            public void unregisterListener(IMusicPlayListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                send(22, data);
            }
        }
    }
}
