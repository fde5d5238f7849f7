/*
 * Holds the single "jwt" string of a token response; the LoganSquare mapper fills and reads it
 * through the setter and getter.
 */
package com.bravimex.jwt.token.core;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Feature: token
 *
 * Json object to token
 */
@JsonObject(serializeNullCollectionElements = true, serializeNullObjects = true)
public class Token {
    /**
     * The mapper creates each instance with this no-argument constructor.
     */
    public Token() {
    }

    @JsonField(name = "jwt")
    private String jwt;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
