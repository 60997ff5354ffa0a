// Stand-in for Play services' Status, under the names the app calls.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Result, Parcelable {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INTERNAL_ERROR = 8;
    public static final int CANCELED = 16;

    public static final Status RESULT_SUCCESS = new Status(SUCCESS);
    public static final Status RESULT_INTERNAL_ERROR = new Status(INTERNAL_ERROR);

    /**
     * Only the code is kept and parcelled, unlike Play services' Status, which also carries a
     * message and a resolution intent.
     */
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
