/*
 * Links a federated credential, any credential that is neither email nor phone, to the current
 * user. The constructor converts the credential once into a CredentialWrapper. buildTask installs
 * a TaskCompletionCallback and sends the wrapper with the current user's id by one of two service
 * calls, chosen by the reauthenticating flag. doExecute builds a UserSession from the returned
 * metadata, updates the held session and sets a UserResult.
 */
package auth.api;

import c1.Feature;

import f1.Preconditions;

import g2.AuthCredential;

import j2.CredentialMapper;
import j2.RequestCallbacks;
import j2.UserResult;
import j2.UserSession;

import v1.CredentialWrapper;
import v1.FeatureList;
import v1.LinkFederatedRequest;

final class LinkFederatedCredentialOperation extends BaseAuthOperation<Object, RequestCallbacks> {

    // 关联联邦认证 Credential
    private final CredentialWrapper credential;

    /**
     * Converts with CredentialMapper.toRequest, passing null as its second argument; both request
     * paths then reuse the same wrapper.
     */
    public LinkFederatedCredentialOperation(AuthCredential credential) {
        super(2);

        // 检查联邦 Credential 有效性
        Preconditions.checkNotNull(credential, "credential cannot be null");
        // 将 Credential 转换为 Credential 请求对象
        this.credential = CredentialMapper.toRequest(credential, null);
    }

    @Override
    public final String getOperationName() {
        return "linkFederatedCredential";
    }

    /**
     * When reauthenticating, signInWithCredentialRequest receives the user id and wrapper as
     * separate arguments; otherwise both are packed into a LinkFederatedRequest.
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
                    // 初始化 LinkFederatedCredential 回调
                    this.callback = new TaskCompletionCallback<>(this, completionSource);

                    // 若为重认证
                    if (this.reauthenticating) {
                        // 尝试通过凭证登录
                        client.getClient().signInWithCredentialRequest(
                                currentUser.getUserId(),
                                credential,
                                this.stub
                        );
                    } else {
                        // 关联联邦认证
                        client.getClient().linkFederatedRequest(
                                new LinkFederatedRequest(
                                        currentUser.getUserId(),
                                        credential
                                ),
                                this.stub
                        );
                    }
                })
                .a();
    }

    @Override
    public final void doExecute() {
        // Completes the same way as the email and phone link operations: session from metadata,
        // held session updated, UserResult set.
        UserSession userSession = AuthApiClient.createUserSession(firebaseApp, metadata);
        sessionUpdater.update(userHolder, userSession);
        setResult(new UserResult(userSession));
    }
}
