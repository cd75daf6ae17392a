/*
 * Holds one token string; UserAndClaims carries it as jwt_claims.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class Token {
    private String token;

    public String getToken() {
        return token;
    }
}
