/*
 * Holds the sessionId and uuid strings of a JSON response; the LoganSquare mapper creates it with
 * the no-argument constructor and fills and reads both fields through their setters and getters.
 */
package com.bravimex.jwt.token.core;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Feature: token
 *
 * Json object to UUID
 */
@JsonObject(serializeNullCollectionElements = true, serializeNullObjects = true)
public class UUID {

    public UUID() {
    }


    /**
     * Filled from the JSON key "sessionId"; null when the key is absent.
     */
    @JsonField(name = "sessionId")
    private String sessionId;

    /**
     * Filled from the JSON key "uuid"; null when the key is absent.
     */
    @JsonField(name = "uuid")
    private String uuid;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
