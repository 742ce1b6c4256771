/*
 * Signs in with a phone credential and no bound user. The constructor wraps the credential and
 * affectedAccountId in a PhoneSignInRequest. buildTask installs a TaskCompletionCallback and sends
 * the request either as a payload or as the object, depending on the reauthenticating flag.
 * doExecute builds a UserSession from the returned metadata, updates the held session and sets a
 * UserResult.
 */
package auth.api;

import c1.Feature;

import f1.Preconditions;

import j2.RequestCallbacks;
import j2.UserResult;
import j2.UserSession;

import v1.FeatureList;
import v1.PhoneSignInRequest;

final class PhoneSignInOperation extends BaseAuthOperation<Object, RequestCallbacks> {

    private final PhoneSignInRequest requestHelper;

    /**
     * Only the credential is null-checked; affectedAccountId goes into the request as given.
     */
    public PhoneSignInOperation(g2.PhoneAuthCredential credential, String affectedAccountId) {
        super(2);

        // 检查 phone auth credential 有效性
        Preconditions.checkNotNull(credential);
        this.requestHelper = new PhoneSignInRequest(credential, affectedAccountId);
    }

    @Override
    public final String getOperationName() {
        return "signInWithPhoneNumber";
    }

    /**
     * When reauthenticating, signInWithPhoneRequest receives the request's payload; otherwise
     * signInPhoneRequest receives the whole request object.
     */
    @Override
    public final com.google.android.gms.common.api.internal.f_2<AuthClientProvider, Object> buildTask() {
        // 若不是重认证, 并且没有关联认证, 则只请求 AUTH 特性
        return com.google.android.gms.common.api.internal.f_2.a()
                .c(false)
                .d(reauthenticating || linking ? null : new Feature[] {
                        FeatureList.AUTH,
                })
                .b((client, completionSource) -> {
                    // 初始化回调
                    this.callback = new TaskCompletionCallback<>(
                            this,
                            completionSource
                    );

                    // 若为重认证
                    if (this.reauthenticating) {
                        // 请求登录 Phone 账号
                        client.getClient().signInWithPhoneRequest(
                                this.requestHelper.toPayload(),
                                this.stub
                        );
                    } else {
                        // 请求登录 Phone 账号
                        client.getClient().signInPhoneRequest(
                                this.requestHelper,
                                this.stub
                        );
                    }
                })
                .a();
    }

    @Override
    public final void doExecute() {
        UserSession userSession = AuthApiClient.createUserSession(firebaseApp, metadata);
        sessionUpdater.update(userHolder, userSession);
        setResult(new UserResult(userSession));
    }
}
