/*
 * Carries one sign-in request, made of the app's PalmAuthParam, a full SDK flag and a binder
 * callback, as a Parcelable intent extra. The callback is written as a strong binder. The
 * receiving screen, even in another process, gets it back through
 * IPalmAuthCallback.Stub.asInterface and can answer the caller with it.
 */
package com.transsion.palmsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.transsion.palmsdk.PalmAuthParam;

import palm.auth.ipc.IPalmAuthCallback;

/**
 * One sign-in asked of the full SDK's sign-in screen, which answers through callback.
 */
public class PalmAuthRequest implements Parcelable {
    public final PalmAuthParam authParam;
    public final boolean isFullSdk;
    public final IPalmAuthCallback callback;

    public PalmAuthRequest(PalmAuthParam authParam, boolean isFullSdk, IPalmAuthCallback callback) {
        this.authParam = authParam;
        this.isFullSdk = isFullSdk;
        this.callback = callback;
    }

    protected PalmAuthRequest(Parcel in) {
        // Reads in the order writeToParcel writes: the param, then the flag as an int, then the
        // binder.
        authParam = in.readParcelable(PalmAuthParam.class.getClassLoader());
        isFullSdk = in.readInt() != 0;
        callback = IPalmAuthCallback.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<PalmAuthRequest> CREATOR = new Creator<PalmAuthRequest>() {
        @Override
        public PalmAuthRequest createFromParcel(Parcel in) {
            return new PalmAuthRequest(in);
        }

        @Override
        public PalmAuthRequest[] newArray(int size) {
            return new PalmAuthRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(authParam, flags);
        dest.writeInt(isFullSdk ? 1 : 0);
        // A null callback is written as a null binder, which asInterface reads back as null.
        dest.writeStrongBinder(callback == null ? null : callback.asBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
