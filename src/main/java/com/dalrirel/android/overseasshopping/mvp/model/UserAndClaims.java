/*
 * Pairs a User with the claims, held as a Token.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class UserAndClaims {
    private Token jwt_claims;
    private User user;

    public Token getJwt_claims() {
        return jwt_claims;
    }

    public User getUser() {
        return user;
    }
}
