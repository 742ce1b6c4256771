/*
 * Refreshes an access token from a stored refresh token. The constructor wraps the token in a
 * RefreshTokenRequest. buildTask installs a TaskCompletionCallback and sends either the request's
 * payload or the request object, depending on the reauthenticating flag. doExecute then gives the
 * user holder the token if it has none, updates the session and sets the token result.
 */
package auth.api;

import android.text.TextUtils;

import c1.Feature;

import f1.Preconditions;

import g2.TokenResult;

import j2.AuthTokens;
import j2.RequestCallbacks;

import v1.FeatureList;
import v1.RefreshTokenRequest;

final class GetAccessTokenOperation extends BaseAuthOperation<TokenResult, RequestCallbacks> {

    private final RefreshTokenRequest refreshRequest;

    /**
     * A null or empty refresh token throws with the given message before the request object is
     * created.
     */
    public GetAccessTokenOperation(String refreshToken) {
        super(1);
        // 检查 refreshToken 是否无效
        Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
        this.refreshRequest = new RefreshTokenRequest(refreshToken);
    }

    @Override
    public final String getOperationName() {
        return "getAccessToken";
    }

    /**
     * The callback is assigned first, so it is in place before either request goes out.
     */
    @Override
    public final com.google.android.gms.common.api.internal.f_2<AuthClientProvider, TokenResult> buildTask() {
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

                    // 若为重认证, 则生成刷新令牌请求
                    if (this.reauthenticating) {
                        client.getClient().refreshTokenRequest(
                                refreshRequest.toPayload(),
                                this.stub
                        );
                    } else {
                        // 否则请求 firebase auth server 获得 token
                        client.getClient().getAccessTokenRequest(
                                refreshRequest,
                                this.stub
                        );
                    }
                })
                .a();
    }

    @Override
    public final void doExecute() {
        // 若用户 Token 为空, 则设置为刷新令牌
        if (TextUtils.isEmpty(userHolder.getToken())) {
            // Only an empty token is replaced; a token already on the holder is kept.
            userHolder.setToken(refreshRequest.toPayload());
        }

        // 更新登录会话
        sessionUpdater.update(userHolder, currentUser);
        // 返回获得授权后的 Token 响应
        setResult(AuthTokens.of(userHolder.getTokenResponse()));
    }
}
