/*
 * Receives binder transactions from the auth service and turns each transaction code into one call
 * on the FirebaseAuthCallbacks methods. Concrete subclasses implement those methods. Arguments are
 * read from the incoming parcel in the order the sender wrote them, one read per value.
 */
package auth.api;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import g2.PhoneAuthCredential;

import v1.BinderStub;
import v1.MultiFactorResult;
import v1.ParcelHelper;
import v1.ProviderData;
import v1.ProviderUserInfo;
import v1.TokenRefreshData;
import v1.UserMetadata;
import v1.UserRecord;

public abstract class FirebaseAuthCallbackStub extends BinderStub implements FirebaseAuthCallbacks {

    public FirebaseAuthCallbackStub() {
        super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }

    /**
     * Returns true once the callback for a code from 1 to 15 has run. Any other code returns false
     * without reading the parcel. The reply parcel and flags are not used.
     */
    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        switch (code) {
            case 1:
                this.onUserUpdate(ParcelHelper.readParcelable(parcel, UserRecord.CREATOR));
                break;
            case 2:
                // Reads the user record before the metadata; swapping the reads would misparse the
                // parcel.
                this.onUserAndMetadata(ParcelHelper.readParcelable(parcel, UserRecord.CREATOR), ParcelHelper.readParcelable(parcel, UserMetadata.CREATOR));
                break;
            case 3:
                this.onTokenRefresh(ParcelHelper.readParcelable(parcel, TokenRefreshData.CREATOR));
                break;
            case 4:
                this.onUserInfo(ParcelHelper.readParcelable(parcel, ProviderUserInfo.CREATOR));
                break;
            case 5:
                this.onFailure(ParcelHelper.readParcelable(parcel, Status.CREATOR));
                break;
            case 6:
                this.onVerificationStarted();
                break;
            case 7:
                this.onSuccess();
                break;
            case 8:
                // Codes 8, 9 and 11 carry a plain string rather than a parcelable.
                this.onCodeSent(parcel.readString());
                break;
            case 9:
                this.onVerificationFailed(parcel.readString());
                break;
            case 10:
                this.onPhoneCredential(ParcelHelper.readParcelable(parcel, PhoneAuthCredential.CREATOR));
                break;
            case 11:
                this.onTokenReceived(parcel.readString());
                break;
            case 12:
                // Reads the status before the phone credential, matching the argument order of
                // onPhoneFailure.
                this.onPhoneFailure(ParcelHelper.readParcelable(parcel, Status.CREATOR), ParcelHelper.readParcelable(parcel, PhoneAuthCredential.CREATOR));
                break;
            case 13:
                this.onCancelled();
                break;
            case 14:
                this.onProviderData(ParcelHelper.readParcelable(parcel, ProviderData.CREATOR));
                break;
            case 15:
                this.onMultiFactorResult(ParcelHelper.readParcelable(parcel, MultiFactorResult.CREATOR));
                break;
            default:
                return false;
        }

        return true;
    }
}
