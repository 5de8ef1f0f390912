/*
 * Defines the music player's remote interface together with its Binder plumbing. Stub is the
 * service-side base: its onTransact unpacks each incoming Parcel and calls the matching abstract
 * method. Proxy is the client side: it packs the arguments, transacts, and unpacks the reply. Both
 * sides must agree on each call's code and on the order of values in the Parcel, so a method's
 * number and its write and read order must change on both sides together. Callers get a Bridge
 * from Stub.asInterface.
 */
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
 * Each method is named for the player action it runs.
 */
public interface Bridge extends IInterface {

    /**
     * Proxy.begin writes this string as the token at the front of every request, and
     * enforceInterface in onTransact checks it, so both processes must carry the same string. It
     * is also the answer to INTERFACE_TRANSACTION.
     */
    String DESCRIPTOR = "com.pridalor.music.player.offline.Bridge";

    void setPlayList(List<Music> musics) throws RemoteException;

    List<Music> getPlayList() throws RemoteException;

    void playIndex(int index) throws RemoteException;

    void playPrevious() throws RemoteException;

    void playNext() throws RemoteException;

    void togglePlayPause() throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void stop() throws RemoteException;

    Music getCurrentMusic() throws RemoteException;

    String getPlayState() throws RemoteException;

    void setPlayMode(String mode) throws RemoteException;

    void removeMusic(Music music) throws RemoteException;

    void clearPlayList() throws RemoteException;

    void insertMusicNext(Music music) throws RemoteException;

    void appendMusic(Music music) throws RemoteException;

    void appendMusicList(List<Music> musics) throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    List<String> getUpcomingCovers() throws RemoteException;

    void setFadeDuration(long millis) throws RemoteException;

    void sendKey(String key, int value) throws RemoteException;

    void registerListener(IMusicPlayListener listener) throws RemoteException;

    void unregisterListener(IMusicPlayListener listener) throws RemoteException;

    /**
     * A service subclasses Stub, implements the abstract methods, and hands the object out as its
     * binder. Incoming remote calls reach those methods through onTransact.
     */
    abstract class Stub extends Binder implements Bridge {

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it. Callers in the same process then call it directly, with no
            // Parcel involved.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * null for a null binder, the Stub itself within its own process, else a Proxy.
         */
        public static Bridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub only for a binder created in this process. For a
            // remote binder it gives null, and the instanceof test then falls through to a new
            // Proxy.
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
            // readMusic reads the same layout, flag first and then the Music body, so a null Music
            // and a present one can share one call code.
            if (music != null) {
                parcel.writeInt(1);
                music.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static Music readMusic(Parcel parcel) {
            // A flag of 0 gives null without reading any further. Any other value parses a Music
            // from the current position.
            return parcel.readInt() != 0 ? Music.CREATOR.createFromParcel(parcel) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handled before the interface check because this system request carries no token. The
            // reply is the descriptor, so the other side can confirm which interface this binder
            // serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 22 belong to Binder itself or to no method here, so the base
            // class handles them. This bound is also why the switch's default can stand for code
            // 22.
            if (code < 1 || code > 22) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token that Proxy.begin wrote. A caller with a different token makes this
            // throw before any method runs.
            data.enforceInterface(DESCRIPTOR);
            // Codes that return a value (2, 9, 10, 17, 18) write the no-exception marker and their
            // result themselves, then return at once. Every other case breaks out to the shared
            // marker below. Arguments are read in exactly the order the matching Proxy method
            // wrote them.
            switch (code) {
                case 1: setPlayList(data.createTypedArrayList(Music.CREATOR)); break;
                case 2: {
                    List<Music> list = getPlayList();
                    reply.writeNoException();
                    reply.writeTypedList(list);
                    return true;
                }
                case 3: playIndex(data.readInt()); break;
                case 4: playPrevious(); break;
                case 5: playNext(); break;
                case 6: togglePlayPause(); break;
                case 7: seekTo(data.readInt()); break;
                case 8: stop(); break;
                case 9: {
                    Music music = getCurrentMusic();
                    reply.writeNoException();
                    writeMusic(reply, music);
                    return true;
                }
                case 10: {
                    String state = getPlayState();
                    reply.writeNoException();
                    reply.writeString(state);
                    return true;
                }
                case 11: setPlayMode(data.readString()); break;
                // Codes 12, 14 and 15 read a flagged Music, so a null sent by the proxy arrives
                // here as null.
                case 12: removeMusic(readMusic(data)); break;
                case 13: clearPlayList(); break;
                case 14: insertMusicNext(readMusic(data)); break;
                case 15: appendMusic(readMusic(data)); break;
                case 16: appendMusicList(data.createTypedArrayList(Music.CREATOR)); break;
                case 17: {
                    int sessionId = getAudioSessionId();
                    reply.writeNoException();
                    reply.writeInt(sessionId);
                    return true;
                }
                case 18: {
                    List<String> covers = getUpcomingCovers();
                    reply.writeNoException();
                    reply.writeStringList(covers);
                    return true;
                }
                case 19: setFadeDuration(data.readLong()); break;
                case 20: {
                    // The key is read before the int because Proxy.sendKey writes the string
                    // first.
                    String key = data.readString();
                    sendKey(key, data.readInt());
                    break;
                }
                // The listener arrives as a raw binder and is wrapped again by its own
                // Stub.asInterface. The service gets the local object if the listener lives in
                // this process, and a proxy otherwise.
                case 21: registerListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder())); break;
                // Only code 22 can reach here: the range test let through 1 to 22, and every other
                // number in that range has its own case.
                default: unregisterListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder())); break;
            }
            // Void calls still write the marker, because Proxy.call runs readException on every
            // reply.
            reply.writeNoException();
            return true;
        }

        /**
         * Client side, used when the binder lives in another process.
         */
        private static class Proxy implements Bridge {

            /**
             * The binder of the service in the other process. Every call goes through its
             * transact.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so passing the Bridge on
                // hands over the service itself.
                return remote;
            }

            private static Parcel begin() {
                Parcel data = Parcel.obtain();
                // Every request starts with the interface token so that enforceInterface on the
                // service side accepts it. Arguments are appended after it.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and waits for the reply; the caller reads and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On any failure the reply is recycled here before the exception moves on. So a
                // caller only ever recycles a reply it actually received.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact has returned and filled the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote in place of the no-exception
                    // marker. This is why onTransact writes that marker for every method.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request Parcel is finished with in every outcome, so it is recycled
                    // here. Callers must not touch it after call or send.
                    data.recycle();
                }
            }

            private void send(int code, Parcel data) throws RemoteException {
                // The reply of a void method carries only the marker, which call has already
                // checked, so it is released at once.
                call(code, data).recycle();
            }

            @Override
            public void setPlayList(List<Music> musics) throws RemoteException {
                Parcel data = begin();
                // Each Music is parcelled by its own writeToParcel. The service rebuilds the list
                // with createTypedArrayList and Music.CREATOR.
                data.writeTypedList(musics);
                send(1, data);
            }

            @Override
            public List<Music> getPlayList() throws RemoteException {
                // Getters send only the token. The result is read from the reply, and the reply is
                // recycled in finally even when parsing fails.
                Parcel reply = call(2, begin());
                try {
                    return reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void playIndex(int index) throws RemoteException {
                Parcel data = begin();
                data.writeInt(index);
                send(3, data);
            }

            @Override
            public void playPrevious() throws RemoteException {
                send(4, begin());
            }

            @Override
            public void playNext() throws RemoteException {
                send(5, begin());
            }

            @Override
            public void togglePlayPause() throws RemoteException {
                send(6, begin());
            }

            @Override
            public void seekTo(int position) throws RemoteException {
                Parcel data = begin();
                data.writeInt(position);
                send(7, data);
            }

            @Override
            public void stop() throws RemoteException {
                send(8, begin());
            }

            @Override
            public Music getCurrentMusic() throws RemoteException {
                Parcel reply = call(9, begin());
                try {
                    // Uses the same flag layout that writeMusic applied on the service side, so a
                    // null current track comes back as null.
                    return readMusic(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getPlayState() throws RemoteException {
                Parcel reply = call(10, begin());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setPlayMode(String mode) throws RemoteException {
                Parcel data = begin();
                data.writeString(mode);
                send(11, data);
            }

            @Override
            public void removeMusic(Music music) throws RemoteException {
                Parcel data = begin();
                writeMusic(data, music);
                send(12, data);
            }

            @Override
            public void clearPlayList() throws RemoteException {
                send(13, begin());
            }

            @Override
            public void insertMusicNext(Music music) throws RemoteException {
                Parcel data = begin();
                writeMusic(data, music);
                send(14, data);
            }

            @Override
            public void appendMusic(Music music) throws RemoteException {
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
            public int getAudioSessionId() throws RemoteException {
                Parcel reply = call(17, begin());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<String> getUpcomingCovers() throws RemoteException {
                Parcel reply = call(18, begin());
                try {
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setFadeDuration(long millis) throws RemoteException {
                Parcel data = begin();
                data.writeLong(millis);
                send(19, data);
            }

            @Override
            public void sendKey(String key, int value) throws RemoteException {
                Parcel data = begin();
                data.writeString(key);
                // The int goes after the key, matching the read order of code 20.
                data.writeInt(value);
                send(20, data);
            }

            @Override
            public void registerListener(IMusicPlayListener listener) throws RemoteException {
                Parcel data = begin();
                // Listeners travel as binders rather than parcelled data, so the service can call
                // back into this process through them. A null listener is sent as a null binder,
                // which the service's asInterface turns back into null.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                send(21, data);
            }

            @Override
            public void unregisterListener(IMusicPlayListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                // The listener is sent the same way as in registerListener, only under code 22.
                send(22, data);
            }
        }
    }
}
