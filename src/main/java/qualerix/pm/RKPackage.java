/*
 * Carries a package name and an activity name across binder calls as two strings.
 */
package qualerix.pm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The executor's top package: its name and the name of its top activity.
 */
public class RKPackage implements Parcelable {

    public String packageName;
    public String activityName;

    /**
     * Reads the fields in the order writeToParcel writes them, package first; changing either side
     * alone swaps the fields. A null field survives the trip, since writeString and readString
     * carry null.
     */
    public static final Creator<RKPackage> CREATOR = new Creator<RKPackage>() {
        @Override
        public RKPackage createFromParcel(Parcel in) {
            RKPackage pkg = new RKPackage();
            pkg.packageName = in.readString();
            pkg.activityName = in.readString();
            return pkg;
        }

        @Override
        public RKPackage[] newArray(int size) {
            return new RKPackage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(activityName);
    }
}
