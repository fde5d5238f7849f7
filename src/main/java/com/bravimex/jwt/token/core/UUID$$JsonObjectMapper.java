package com.bravimex.jwt.token.core;

import com.json.stream.d_2;
import com.json.stream.g;
import com.json.stream.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class UUID$$JsonObjectMapper extends JsonMapper<UUID> {

    @Override
    public UUID parse(g jsonParser) throws IOException {
        UUID instance = new UUID();
        if (jsonParser.c() == null) {
            jsonParser.a();
        }
        // Returns null rather than an empty UUID when the input does not begin with START_OBJECT.
        if (jsonParser.c() != j.START_OBJECT) {
            jsonParser.b();
            return null;
        }
        while (jsonParser.a() != j.END_OBJECT) {
            String fieldName = jsonParser.d();
            jsonParser.a();
            parseField(instance, fieldName, jsonParser);
            jsonParser.b();
        }
        return instance;
    }

    @Override
    public void parseField(UUID instance, String fieldName, g jsonParser) throws IOException {
        // Unknown keys are ignored, and a repeated key calls the setter again, so the last value
        // wins.
        if ("sessionId".equals(fieldName)) {
            instance.setSessionId(jsonParser.a((String) null));
        } else if ("uuid".equals(fieldName)) {
            instance.setUuid(jsonParser.a((String) null));
        }
    }

    @Override
    public void serialize(UUID object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c();
        }
        // Both keys are always written, sessionId first and then uuid, and each null takes its own
        // branch so its key is still present.
        if (object.getSessionId() != null) {
            jsonGenerator.a("sessionId", object.getSessionId());
        } else {
            jsonGenerator.a("sessionId");
            jsonGenerator.e();
        }
        if (object.getUuid() != null) {
            jsonGenerator.a("uuid", object.getUuid());
        } else {
            jsonGenerator.a("uuid");
            jsonGenerator.e();
        }
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
    }
}
