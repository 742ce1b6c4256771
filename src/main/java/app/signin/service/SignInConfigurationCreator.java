/*
 * Rebuilds a SignInConfiguration from a Parcel in the SafeParcel field format. Field 2 holds the
 * client id string, field 5 holds GoogleSignInOptions, and every other field is skipped.
 */
package app.signin.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        String clientId = null;
        GoogleSignInOptions options = null;
        // Fields may come in any order, because each header carries its own id. A field that never
        // appears leaves its value null, and a field that appears twice keeps its later value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 5) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    options = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                }
            } else {
                clientId = SafeParcelReader.createString(parcel, header);
            }
        }

        // Verifies that reading stopped exactly at the end offset before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInConfiguration(clientId, options);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInConfiguration[size];
    }
}
