/*
 * Holds the immutable option values given when the sign-in API is set up: flags, an account name,
 * a hosted domain, a server client id and two optional Long durations. Equality and hashing cover
 * all nine values, and the object fields go through ObjectUtils. The constructor is private and
 * called only in the static initializer, so DEFAULT_OPTIONS is the only instance. The nested
 * Builder has no members.
 */
package app.signin.api;

import api.ClientApi;
import common.ObjectUtils;

public final class SignInOptions implements ClientApi.Options.Optional, ClientApi.Options {
    public static final SignInOptions DEFAULT_OPTIONS;

    private final boolean requestProfile;
    private final boolean requestEmail;
    private final String accountName;
    private final boolean forceCodeForRefresh;
    private final boolean allowOffline;
    private final String hostedDomain;
    private final String serverClientId;
    /**
     * These are boxed so null can stand for an unset value.
     */
    private final Long tokenExpiry;
    private final Long sessionTimeout;

    static {
        new Builder();
        // SignInClientBuilder uses this whenever the framework supplies no options.
        DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null);
    }

    public final Long getTokenExpiry() {
        return tokenExpiry;
    }

    public final String getServerClientId() {
        return serverClientId;
    }

    public final String getHostedDomain() {
        return hostedDomain;
    }

    public final Long getSessionTimeout() {
        return sessionTimeout;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final boolean getForceCodeForRefresh() {
        return forceCodeForRefresh;
    }

    public final boolean getRequestEmail() {
        return requestEmail;
    }

    public final boolean getRequestProfile() {
        return requestProfile;
    }

    public final boolean getAllowOffline() {
        return allowOffline;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance returns true at once; null or any other type fails the instanceof test
        // and returns false.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SignInOptions)) {
            return false;
        } else {
            SignInOptions options = (SignInOptions) obj;
            // The four booleans are compared with ==, and the five reference fields are compared
            // through ObjectUtils.equal.
            return requestProfile == options.requestProfile && requestEmail == options.requestEmail && ObjectUtils.equal(accountName, options.accountName) && forceCodeForRefresh == options.forceCodeForRefresh && allowOffline == options.allowOffline && ObjectUtils.equal(serverClientId, options.serverClientId) && ObjectUtils.equal(hostedDomain, options.hostedDomain) && ObjectUtils.equal(tokenExpiry, options.tokenExpiry) && ObjectUtils.equal(sessionTimeout, options.sessionTimeout);
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two methods
        // consistent.
        return ObjectUtils.hash(requestProfile, requestEmail, accountName, forceCodeForRefresh, allowOffline, serverClientId, hostedDomain, tokenExpiry, sessionTimeout);
    }

    // The arguments are ignored; every instance holds the default values.
    private SignInOptions(boolean requestProfile, boolean requestEmail, String accountName, boolean forceCodeForRefresh, String serverClientId, String hostedDomain, boolean allowOffline, Long tokenExpiry, Long sessionTimeout) {
        // The parameter order differs from the field order: serverClientId comes before
        // hostedDomain, and allowOffline is the seventh argument.
        this.requestProfile = false;
        this.requestEmail = false;
        this.accountName = null;
        this.forceCodeForRefresh = false;
        this.allowOffline = false;
        this.serverClientId = null;
        this.hostedDomain = null;
        this.tokenExpiry = null;
        this.sessionTimeout = null;
    }

    /**
     * With no members, this class can neither set nor build options.
     */
    public static final class Builder {
    }
}
