/*
 * Links a phone credential to the current user. buildTask installs a TaskCompletionCallback and
 * sends the user id and credential through one of two service calls, chosen by the
 * reauthenticating flag. doExecute turns the returned metadata into a UserSession with
 * AuthApiClient.createUserSession, updates the held session and sets a UserResult.
 */
package auth.api;

import c1.Feature;

import f1.Preconditions;

import g2.PhoneAuthCredential;

import j2.RequestCallbacks;
import j2.UserResult;
import j2.UserSession;

import v1.FeatureList;
import v1.LinkPhoneRequest;

final class LinkPhoneCredentialOperation extends BaseAuthOperation<Object, RequestCallbacks> {

    private final PhoneAuthCredential phoneCredential;

    /**
     * A null credential throws here with the given message, so phoneCredential is never null
     * afterwards.
     */
    public LinkPhoneCredentialOperation(PhoneAuthCredential credential) {
        super(2);
        this.phoneCredential = Preconditions.checkNotNull(credential, "credential cannot be null");
    }

    @Override
    public final String getOperationName() {
        return "linkPhoneAuthCredential";
    }

    @Override
    public final com.google.android.gms.common.api.internal.f_2<AuthClientProvider, Object> buildTask() {
        // 若不是重认证, 并且没有关联认证, 则生成仅有 AUTH 服务的客户端请求
        return com.google.android.gms.common.api.internal.f_2.a()
                .c(false)
                .d(this.reauthenticating || this.linking ? null : new Feature[] {
                        FeatureList.AUTH,
                })
                .b((authClientProvider, completionSource) -> {
                    // Assigned before either request is sent, so the callback is in place when the
                    // service replies.
                    this.callback = new TaskCompletionCallback<>(
                            this,
                            completionSource
                    );

                    // 若为重认证
                    if (this.reauthenticating) {
                        // 请求联系 phone 账号
                        authClientProvider.getClient().linkPhoneRequest(
                                this.currentUser.getUserId(),
                                this.phoneCredential,
                                this.stub
                        );
                    } else {
                        // 请求联系 phone 账号
                        authClientProvider.getClient().linkPhoneCredentialRequest(
                                new LinkPhoneRequest(
                                        this.currentUser.getUserId(),
                                        this.phoneCredential
                                ),
                                this.stub
                        );
                    }
        }).a();
    }

    /**
     * Runs only with firebaseApp and metadata set, because createUserSession rejects null for
     * both.
     */
    @Override
    public final void doExecute() {
        UserSession userSession = AuthApiClient.createUserSession(firebaseApp, metadata);
        sessionUpdater.update(userHolder, userSession);
        setResult(new UserResult(userSession));
    }
}
