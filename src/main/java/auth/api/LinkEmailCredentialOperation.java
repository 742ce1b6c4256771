/*
 * Links an email credential to the current user. buildTask turns the credential into an email
 * request using the current user and installs a TaskCompletionCallback. It sends the payload
 * through linkEmailCredentialRequest when reauthenticating, and the request object through
 * sendEmailRequest otherwise. doExecute builds a UserSession from the returned metadata with
 * AuthApiClient.createUserSession, updates the held session and sets a UserResult.
 */
package auth.api;

import c1.Feature;

import f1.Preconditions;

import g2.EmailAuthCredential;

import j2.RequestCallbacks;
import j2.UserResult;
import j2.UserSession;

import v1.FeatureList;
import v1.SendEmailRequest;

final class LinkEmailCredentialOperation extends BaseAuthOperation<Object, RequestCallbacks> {

    private final EmailAuthCredential emailCredential;

    public LinkEmailCredentialOperation(EmailAuthCredential credential) {
        super(2);
        // A null credential throws here with the given message, so emailCredential is never null
        // afterwards.
        emailCredential = Preconditions.checkNotNull(credential, "credential cannot be null");
    }

    @Override
    public final String getOperationName() {
        return "linkEmailAuthCredential";
    }

    @Override
    public final com.google.android.gms.common.api.internal.f_2<AuthClientProvider, Object> buildTask() {
        // 若不是重认证, 并且没有关联认证, 则生成仅有 AUTH 服务的客户端请求
        return com.google.android.gms.common.api.internal.f_2.a()
                .c(false)
                .d(reauthenticating || linking ? null : new Feature[] {
                        FeatureList.AUTH,
                })
                .b((client, completionSource) -> {
                    // 初始化回调
                    this.callback = new TaskCompletionCallback<>(this, completionSource);

                    // Built inside the task body, so currentUser is read when the task runs, not
                    // when the operation is constructed.
                    SendEmailRequest emailRequest = new SendEmailRequest(this.emailCredential.toEmailRequest(this.currentUser));

                    // 若为重认证
                    if (this.reauthenticating) {
                        client.getClient().linkEmailCredentialRequest(
                                emailRequest.toPayload(),
                                this.stub
                        );
                    } else {
                        client.getClient().sendEmailRequest(
                                emailRequest,
                                this.stub
                        );
                    }
                })
                .a();
    }

    @Override
    public final void doExecute() {
        UserSession userSession = AuthApiClient.createUserSession(firebaseApp, metadata);
        // 更新用户会话
        sessionUpdater.update(userHolder, userSession);
        // Runs after sessionUpdater.update, so the held session is already updated when the result
        // is set.
        setResult(new UserResult(userSession));
    }
}
