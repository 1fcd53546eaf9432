/* Stand-in for Koal's certificate-service client: a byte buffer that a call fills. */
package koal.cert.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class ByteBuf implements Parcelable {
    private byte[] bytes = new byte[0];

    public byte[] getByte() {
        return bytes;
    }

    public void setByte(byte[] bytes) {
        this.bytes = bytes;
    }

    public void readFromParcel(Parcel in) {
        bytes = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
    }
}
