/*
 * Turns a service reply into the outcome of a Task. A null status completes the task with the
 * result, while a non-null status fails it. The exception is chosen by which credential fields the
 * owning operation holds at reply time, checked in a fixed order.
 */
package auth.api;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import c2.TaskCompletionSource;

import f1.Preconditions;

public final class TaskCompletionCallback <ResultT, CallbackT> implements ResultCallback<ResultT> {

    private final BaseAuthOperation<ResultT, CallbackT> operation;
    private final TaskCompletionSource<ResultT> completionSource;

    public TaskCompletionCallback(BaseAuthOperation<ResultT, CallbackT> operation, TaskCompletionSource<ResultT> completionSource) {
        this.operation = operation;
        this.completionSource = completionSource;
    }

    @Override
    public final void onResult(ResultT result, Status status) {
        // 检查 TaskCompletionSource 非空: 若为空则告知开发者 TaskCompletionSource 不能为空
        Preconditions.checkNotNull(completionSource, "completion source cannot be null");

        // A non-null status counts as failure even if a result is also passed; that result is then
        // dropped.
        if (status != null) {
            // 若状态不为空, 则表示返回错误或返回信息不完整
            // 若操作的凭证不为空
            if (operation.credential != null) {
                // operation.credential takes precedence over authCredential and over the plain
                // status, and the status is not passed to this factory. The current user is
                // included only for the two reauthenticate operation names; for
                // "linkEmailAuthCredential", for example, null is passed.
                completionSource.setException(ExceptionFactory.fromFirebaseAuth(
                        FirebaseAuth.getInstance(operation.firebaseApp),
                        operation.credential,
                        !"reauthenticateWithCredential".equals(operation.getOperationName()) && !"reauthenticateWithCredentialWithData".equals(operation.getOperationName()) ? null : operation.currentUser
                ));
                return;
            }

            // 若操作的认证凭证不为空
            g2.AuthCredential authCredential = operation.authCredential;
            if (authCredential != null) {
                // Reached only when operation.credential is null; pendingUser and pendingToken are
                // passed along with the exception.
                completionSource.setException(ExceptionFactory.fromStatusWithCredential(
                        status,
                        authCredential,
                        operation.pendingUser,
                        operation.pendingToken
                ));
                return;
            }

            // 生成异常
            completionSource.setException(ExceptionFactory.fromStatus(status));
        } else {
            // 若只返回了值, 则直接设置该结果值
            completionSource.setResult(result);
        }
    }
}
