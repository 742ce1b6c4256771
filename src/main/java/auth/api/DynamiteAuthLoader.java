/*
 * Loads the auth client modules in the background and reports which ones are present. call()
 * probes module versions only while a cached value in ModuleVersionCache is still -1, and stores
 * the results in its static fields. It then builds a local handle, a remote handle or both, each
 * from a cloned copy of the options. These are returned in a ModuleResult together with a
 * PrefsHelper holding the cached numbers.
 */
package auth.api;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import c1.ApiAvailability;

import d1.ModuleHandle;

import d2.ClientFactoryImpl;

import java.util.Collections;
import java.util.concurrent.Callable;

final class DynamiteAuthLoader implements Callable {

    private final Context appContext;
    private final ApiOptions clientOptions;

    public DynamiteAuthLoader(ApiOptions clientOptions, Context appContext) {
        this.clientOptions = clientOptions;
        this.appContext = appContext;
    }

    /**
     * Clones the options before setting loadLocal, so the shared clientOptions keeps its original
     * flag and each handle gets its own copy.
     */
    private final ModuleHandle<ApiOptions> createModule(boolean fromLocal, Context context) {
        // 初始化 API 配置副本
        ApiOptions clientOptions = (ApiOptions) this.clientOptions.clone();
        // 设置模块加载策略
        clientOptions.loadLocal = fromLocal;
        // 创建 Auth API 请求对象
        return new DynamiteClientLoader<>(
                context,
                AuthApi.API,
                clientOptions,
                new ClientFactoryImpl()
        );
    }

    @Override
    public final Object call() {
        // Both cached values start at -1, so the first call probes; once both are stored, later
        // calls go straight to building handles.
        if (ModuleVersionCache.moduleLoadStatus == -1 || ModuleVersionCache.localModuleVersion == -1) {
            int loadStatus;
            // 判断本地是否存在 firebase auth module
            int localModuleVersion = DynamiteModule.a(appContext, "com.google.firebase.auth");

            // A local version of 0 sets status to 1 without further checks, so only a remote
            // handle is built later. Otherwise the availability check runs, and DynamiteModule.b
            // is queried only for results 0 or 2. Any other result leaves status 0, so only the
            // local handle is created.
            if (localModuleVersion == 0) {
                loadStatus = 1;
            } else {
                // 检查 google play services 是否可用
                int playServicesVersion = ApiAvailability.getInstance().checkApiAvailability(
                        appContext,
                        12451000
                );

                int gmsFirebaseAuthVersion = 0;
                if (playServicesVersion == 0 || playServicesVersion == 2) {
                    gmsFirebaseAuthVersion = DynamiteModule.b(
                            appContext,
                            "com.google.android.gms.firebase_auth"
                    );
                }

                loadStatus = gmsFirebaseAuthVersion;
            }

            ModuleVersionCache.moduleLoadStatus = loadStatus;
            ModuleVersionCache.localModuleVersion = localModuleVersion;
        }

        // Auth 模块
        ModuleHandle localModule = ModuleVersionCache.localModuleVersion != 0 ? createModule(true, this.appContext) : null;
        // Example: local version 5 with status 0 gives a local handle and a null remote; local
        // version 0 with status 1 gives the reverse.
        ModuleHandle remoteModule = ModuleVersionCache.moduleLoadStatus != 0 ? createModule(false, this.appContext) : null;

        // 生成动态模块辅助对象
        PrefsHelper prefsHelper = new PrefsHelper(ModuleVersionCache.moduleLoadStatus, ModuleVersionCache.localModuleVersion, Collections.emptyMap());
        return new ModuleResult<>(remoteModule, localModule, prefsHelper);
    }
}
