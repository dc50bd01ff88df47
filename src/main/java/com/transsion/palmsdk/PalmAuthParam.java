/*
 * Holds an app's sign-in settings as a Parcelable, so they can cross processes in intents and
 * binder calls. The settings are the appid, the result activity, the server mode, whether to skip
 * the account app, the main process name, the TUDC preferences name and the package. Setters
 * return this for chaining, and setupApp fills packageName from the Context. The Parcel
 * constructor and writeToParcel must keep one field order, and copy relies on that order to clone
 * the object through a Parcel.
 */
package com.transsion.palmsdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What an app tells the SDK about itself. It travels to the account services as auth_param.
 */
public class PalmAuthParam implements Parcelable {
    public String appid;
    public String intentActivity;
    /**
     * Online unless setServerMode changes it.
     */
    public int serverMode = PalmConstants.SERVER_ONLINE;
    public boolean ignorePalmApp;
    public String appProcess;
    public String tudcSpName;
    public String packageName;

    public PalmAuthParam() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * on both sides together, or every later field is read from the wrong place.
     */
    protected PalmAuthParam(Parcel in) {
        appid = in.readString();
        intentActivity = in.readString();
        serverMode = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        ignorePalmApp = in.readInt() != 0;
        appProcess = in.readString();
        tudcSpName = in.readString();
        packageName = in.readString();
    }

    public static final Creator<PalmAuthParam> CREATOR = new Creator<PalmAuthParam>() {
        @Override
        public PalmAuthParam createFromParcel(Parcel in) {
            return new PalmAuthParam(in);
        }

        @Override
        public PalmAuthParam[] newArray(int size) {
            return new PalmAuthParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(intentActivity);
        dest.writeInt(serverMode);
        dest.writeInt(ignorePalmApp ? 1 : 0);
        dest.writeString(appProcess);
        dest.writeString(tudcSpName);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Records the calling app's package, so that the account services can tell who asks.
     */
    public void setupApp(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Makes an independent copy by writing to a Parcel, rewinding to position 0 and reading back.
     * Without setDataPosition(0), reading would start after the written data. The Parcel is
     * recycled even if reading throws.
     */
    public PalmAuthParam copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new PalmAuthParam(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public PalmAuthParam setAppid(String appid) {
        this.appid = appid;
        return this;
    }

    /**
     * An activity of the app that receives sign-in results as extras, for PalmID.parseIntent.
     */
    public PalmAuthParam setIntentActivity(String intentActivity) {
        this.intentActivity = intentActivity;
        return this;
    }

    public PalmAuthParam setServerMode(int serverMode) {
        this.serverMode = serverMode;
        return this;
    }

    public PalmAuthParam setIgnorePalmApp(boolean ignorePalmApp) {
        this.ignorePalmApp = ignorePalmApp;
        return this;
    }

    /**
     * The app's main process name; empty makes every process the main one.
     */
    public PalmAuthParam setAppProcess(String appProcess) {
        this.appProcess = appProcess;
        return this;
    }

    /**
     * The SharedPreferences where an older sign-in module left its TUDC token.
     */
    public PalmAuthParam setTudcSpName(String tudcSpName) {
        this.tudcSpName = tudcSpName;
        return this;
    }

    public String getAppid() {
        return appid;
    }

    public String getIntentActivity() {
        return intentActivity;
    }

    public int getServerMode() {
        return serverMode;
    }

    /**
     * Returns the flag set through setIgnorePalmApp.
     */
    public boolean ignorePalmApp() {
        return ignorePalmApp;
    }

    public String getAppProcess() {
        return appProcess;
    }

    /**
     * True only for a non-empty name; null and empty both mean there is no TUDC preferences file
     * to read.
     */
    public boolean hasTudc() {
        return !TextUtils.isEmpty(tudcSpName);
    }

    public String getTudcSpName() {
        return tudcSpName;
    }
}
