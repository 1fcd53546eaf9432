/*
 * Stand-in for Koal's certificate-service client: the result of a call. On failure, detail is
 * the JSON {"error_code":"0x...","message":...} that KoalKey reads.
 */
package koal.cert.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultBean implements Parcelable {
    private final int errorCode;
    private final String message;
    private final String detail;

    public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
        @Override
        public ResultBean createFromParcel(Parcel in) {
            return new ResultBean(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public ResultBean[] newArray(int size) {
            return new ResultBean[size];
        }
    };

    public ResultBean(int errorCode, String message, String detail) {
        this.errorCode = errorCode;
        this.message = message;
        this.detail = detail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(message);
        dest.writeString(detail);
    }
}
