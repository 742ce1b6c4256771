/*
 * Exposes the entry points for sign-in, linking, reauthentication and token refresh. Each public
 * method builds one operation object and binds the app, an optional user and the callbacks through
 * its fluent setters. It then hands the operation to execute, or to executeDirect for token
 * refresh, and wraps the returned task with attachCallback, so an ApiException re-runs the
 * operation through TokenRefreshContinuation. The constructor submits the module loader once and
 * keeps its future in clientFuture. The link and sign-in operations call createUserSession to turn
 * returned user metadata into a UserSession.
 */
package auth.api;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import c2.Task;
import c2.Tasks;

import d2.FirebaseApp;

import f1.Preconditions;

import g2.AuthCredential;
import g2.AuthUser;
import g2.EmailAuthCredential;
import g2.PhoneAuthCredential;
import g2.TokenResult;

import j2.MetadataMapper;
import j2.RequestCallbacks;
import j2.RequestListener;
import j2.SessionTokens;
import j2.UserInfo;
import j2.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import v1.ExecutorPolicy;
import v1.TaskExecutors;
import v1.UserMetadata;
import v1.ProviderInfo;

/**
 * Bound to ApiOptions as the options type of AuthApiBase. The constructor is package-private, so
 * only code in this package creates instances.
 */
public final class AuthApiClient extends AuthApiBase<ApiOptions> {

    private final Context context;
    private final ApiOptions options;
    /**
     * Assigned once in the constructor; later createClientFuture calls return this same future
     * instead of starting another load.
     */
    private final Future<ModuleResult<ApiOptions>> clientFuture;

    /**
     * The assignment order matters: context and options must be set before createClientFuture
     * runs, because it passes both fields to the DynamiteAuthLoader it submits.
     */
    AuthApiClient(Context context, ApiOptions options) {
        // 记录上下文
        this.context = context;
        // 记录 API 配置
        this.options = options;
        // 创建客户端
        this.clientFuture = createClientFuture();
    }

    /**
     * Chains TokenRefreshContinuation onto the task. If the task fails with an ApiException, the
     * same operation is re-run through executeDirect using its withRetry variant; any other
     * outcome passes through as the original task.
     */
    private final <ResultT> Task<ResultT> attachCallback(Task<ResultT> task, AuthOperation<AuthClientProvider, ResultT> operation) {
        return task.continueWith(new TokenRefreshContinuation(this, operation));
    }

    /**
     * Builds the UserInfo list first: the entry made from the metadata itself under the "firebase"
     * label, then one entry per provider in list order. Tokens, both timestamps and the mapped raw
     * metadata are then copied onto the session. With two providers the list holds three entries;
     * a null or empty provider list leaves only the first.
     */
    static UserSession createUserSession(FirebaseApp firebaseApp, UserMetadata user) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(user);

        // 生成默认用户信息列表
        List<UserInfo> userInfoList = new ArrayList<>();
        // Added before the provider loop, so index 0 is the metadata-derived entry whatever
        // providers exist.
        userInfoList.add(new UserInfo(user, "firebase"));

        // 添加提供商用户信息
        List<ProviderInfo> providerInfoList = user.getProviderInfoList();
        if (providerInfoList != null && !providerInfoList.isEmpty()) {
            for (int i = 0; i < providerInfoList.size(); ++i) {
                userInfoList.add(new UserInfo(providerInfoList.get(i)));
            }
        }

        // 生成默认用户会话
        UserSession userSession = new UserSession(firebaseApp, userInfoList);
        // 设置用户会话令牌
        userSession.setTokens(new SessionTokens(
                user.getPrimaryToken(),
                user.getSecondaryToken()
        ));
        // 设置用户创建时间与上一次登录时间
        userSession.setCreatedAt(user.getCreatedAt());
        userSession.setLastLogin(user.getLastLogin());
        // 设置用户元数据
        userSession.setMetadata(MetadataMapper.toMetadata(user.getRawMetadata()));
        return userSession;
    }

    /**
     * The constructor calls this while the final field is still unassigned, so that first call
     * reads null and submits a new DynamiteAuthLoader on the executor with the default policy. Any
     * later call returns the stored future.
     */
    @Override
    final Future<ModuleResult<ApiOptions>> createClientFuture() {
        // 若客户端不为空, 则返回
        if (clientFuture != null) {
            return clientFuture;
        }

        // 返回动态模块加载器异步任务对象
        return TaskExecutors.getInstance().withPolicy(ExecutorPolicy.DEFAULT).submit(new DynamiteAuthLoader(options, context));
    }

    /**
     * Generic credential sign-in binds no user, only the app and the request callbacks;
     * affectedAccountId travels inside the call.
     */
    public final Task<Object> signInWithCredential(FirebaseApp firebaseApp, AuthCredential credential, String affectedAccountId, RequestCallbacks callback) {
        SignInWithCredentialCall call = (SignInWithCredentialCall) new SignInWithCredentialCall(credential, affectedAccountId).withApp(firebaseApp).withCallback(callback);
        return attachCallback(execute(call), call);
    }

    public final Task<Object> signInWithEmailLink(FirebaseApp firebaseApp, EmailAuthCredential emailAuthCredential, RequestCallbacks callback) {
        SignInWithEmailLinkCall call = (SignInWithEmailLinkCall) new SignInWithEmailLinkCall(emailAuthCredential).withApp(firebaseApp).withCallback(callback);
        return attachCallback(execute(call), call);
    }

    /**
     * Rejects a provider the user already has, then picks a link operation by credential type.
     * Email credentials split on isEmailLink, phone credentials get their own operation, and any
     * other credential goes to the federated link. Example: if the user's provider ids include the
     * credential's provider, the method returns a failed task built from status 17015 and executes
     * nothing.
     */
    public final Task<Object> linkAuthCredential(FirebaseApp firebaseApp, AuthUser user, AuthCredential credential, RequestListener callback) {
        // 检查 Firebase App 是否有效
        Preconditions.checkNotNull(firebaseApp);
        // 检查 FirebaseCredential 是否有效
        Preconditions.checkNotNull(credential);
        // 检查 FirebaseUser 是否有效
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(callback);

        // 若提供商的 ID 已经被使用, 则激活提供商已被采用异常
        List<String> providerIds = user.getProviderIds();
        // A null provider-id list counts as no existing links, so the request moves on to the type
        // checks.
        if (providerIds != null && providerIds.contains(credential.getProvider())) {
            return Tasks.forException(ExceptionFactory.fromStatus(new Status(17015)));
        } else if (credential instanceof EmailAuthCredential) {
            // Every link operation built below receives the same listener as both its callback and
            // its listener.
            EmailAuthCredential emailAuthCredential = (EmailAuthCredential) credential;
            // 判断为 Email Link 类型
            if (emailAuthCredential.isEmailLink()) {
                LinkEmailCredentialOperation operation = (LinkEmailCredentialOperation)
                        new LinkEmailCredentialOperation(emailAuthCredential)
                                .withApp(firebaseApp)
                                .withUser(user)
                                .withCallback(callback)
                                .withListener(callback);

                return attachCallback(execute(operation), operation);
            }

            // 关联 Email Auth Credential
            LinkEmailAuthCall call = (LinkEmailAuthCall) new LinkEmailAuthCall(emailAuthCredential)
                    .withApp(firebaseApp)
                    .withUser(user).withCallback(callback).withListener(callback);

            return attachCallback(execute(call), call);
        } else if (credential instanceof PhoneAuthCredential) {
            // 关联 Phone Auth Credential
            LinkPhoneCredentialOperation operation = (LinkPhoneCredentialOperation)
                    new LinkPhoneCredentialOperation((PhoneAuthCredential) credential)
                            .withApp(firebaseApp)
                            .withUser(user).withCallback(callback).withListener(callback);

            return attachCallback(execute(operation), operation);
        } else {
            // 关联联邦认证 Credential
            Preconditions.checkNotNull(firebaseApp);
            Preconditions.checkNotNull(credential);
            Preconditions.checkNotNull(user);
            Preconditions.checkNotNull(callback);

            LinkFederatedCredentialOperation operation = (LinkFederatedCredentialOperation)
                    new LinkFederatedCredentialOperation(credential)
                        .withApp(firebaseApp)
                        .withUser(user)
                        .withCallback(callback)
                        .withListener(callback);

            return attachCallback(execute(operation), operation);
        }
    }

    /**
     * The only entry point here that submits through executeDirect rather than execute. An empty
     * or null refresh token makes the GetAccessTokenOperation constructor throw before anything is
     * submitted.
     */
    public final Task<TokenResult> refreshAccessToken(FirebaseApp firebaseApp, AuthUser user, String refreshToken, RequestListener callback) {
        GetAccessTokenOperation operation = (GetAccessTokenOperation) new GetAccessTokenOperation(refreshToken).withApp(firebaseApp).withUser(user).withCallback(callback).withListener(callback);
        return attachCallback(executeDirect(operation), operation);
    }

    /**
     * Phone sign-in binds no user; the credential and affectedAccountId go into the operation's
     * request.
     */
    public final Task<Object> signInWithPhone(FirebaseApp firebaseApp, PhoneAuthCredential credential, String affectedAccountId, RequestCallbacks callback) {
        PhoneSignInOperation operation = (PhoneSignInOperation) new PhoneSignInOperation(credential, affectedAccountId).withApp(firebaseApp).withCallback(callback);
        return attachCallback(execute(operation), operation);
    }

    /**
     * Binds the existing user, with the listener passed as both callback and listener.
     */
    public final Task<Object> reauthenticateUser(FirebaseApp firebaseApp, AuthUser user, AuthCredential credential, String affectedAccountId, RequestListener callback) {
        ReauthenticateWithCredentialCall call = (ReauthenticateWithCredentialCall)
                new ReauthenticateWithCredentialCall(credential, affectedAccountId)
                        .withApp(firebaseApp)
                        .withUser(user)
                        .withCallback(callback)
                        .withListener(callback);

        return attachCallback(execute(call), call);
    }

    /**
     * Builds a ReauthenticateWithEmailLinkCall for the given user from the email-link credential.
     */
    public final Task<Object> linkEmailCredential(FirebaseApp firebaseApp, AuthUser user, EmailAuthCredential emailAuthCredential, RequestListener callback) {
        ReauthenticateWithEmailLinkCall call = (ReauthenticateWithEmailLinkCall)
                new ReauthenticateWithEmailLinkCall(emailAuthCredential)
                        .withApp(firebaseApp)
                        .withUser(user)
                        .withCallback(callback)
                        .withListener(callback);

        return attachCallback(execute(call), call);
    }

    /**
     * Builds a ReauthenticateWithPhoneCall for the bound user; phoneNumber is passed to that call
     * alongside the credential.
     */
    public final Task<Object> linkPhoneCredential(FirebaseApp firebaseApp, AuthUser user, PhoneAuthCredential phoneCredential, String phoneNumber, RequestListener callback) {
        ReauthenticateWithPhoneCall call = (ReauthenticateWithPhoneCall)
                new ReauthenticateWithPhoneCall(phoneCredential, phoneNumber)
                        .withApp(firebaseApp)
                        .withUser(user)
                        .withCallback(callback)
                        .withListener(callback);

        return attachCallback(execute(call), call);
    }

    /**
     * Builds a ReauthenticateWithEmailPasswordCall for the given user from the email, password and
     * recaptcha token.
     */
    public final Task<Object> signInWithEmailPassword(FirebaseApp firebaseApp, AuthUser user, String email, String password, String recaptchaToken, RequestListener callback) {
        ReauthenticateWithEmailPasswordCall call = (ReauthenticateWithEmailPasswordCall)
                new ReauthenticateWithEmailPasswordCall(email, password, recaptchaToken)
                        .withApp(firebaseApp)
                        .withUser(user)
                        .withCallback(callback)
                        .withListener(callback);

        return attachCallback(execute(call), call);
    }

    /**
     * Password sign-in binds no user, unlike the user-bound variant above; the email, password and
     * recaptcha token go into SignInWithPasswordCall.
     */
    public final Task<Object> signInWithPassword(FirebaseApp firebaseApp, String email, String password, String recaptchaToken, RequestCallbacks callback) {
        SignInWithPasswordCall call = (SignInWithPasswordCall)
                new SignInWithPasswordCall(email, password, recaptchaToken)
                        .withApp(firebaseApp)
                        .withCallback(callback);

        return attachCallback(execute(call), call);
    }
}
