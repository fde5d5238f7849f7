/*
 * Converts UUID to and from JSON for LoganSquare, using Jackson's streaming parser and generator.
 * parse walks the fields of one JSON object and passes each to parseField, which maps "sessionId"
 * and "uuid" and ignores the rest. serialize writes both fields every time, in the order sessionId
 * then uuid.
 */
package com.bravimex.jwt.token.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class UUID$$JsonObjectMapper extends JsonMapper<UUID> {

    @Override
    public UUID parse(JsonParser jsonParser) throws IOException {
        UUID instance = new UUID();
        // A fresh parser is advanced once to reach its first token; a parser already positioned is
        // used as is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Non-object input is skipped and produces null rather than an empty UUID.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any nested object or array under an unrecognised field, so the next nextToken
            // lands on this object's next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(UUID instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Names match exactly and case-sensitively; a JSON null or a non-scalar value is stored as
        // null.
        if ("sessionId".equals(fieldName)) {
            instance.setSessionId(jsonParser.getValueAsString((String) null));
        } else if ("uuid".equals(fieldName)) {
            instance.setUuid(jsonParser.getValueAsString((String) null));
        }
    }

    @Override
    public void serialize(UUID object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // When writeStartAndEnd is false, only the fields are written, into an object the caller
        // has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // An unset field is written as an explicit null, never left out.
        if (object.getSessionId() != null) {
            jsonGenerator.writeStringField("sessionId", object.getSessionId());
        } else {
            jsonGenerator.writeFieldName("sessionId");
            jsonGenerator.writeNull();
        }
        if (object.getUuid() != null) {
            jsonGenerator.writeStringField("uuid", object.getUuid());
        } else {
            jsonGenerator.writeFieldName("uuid");
            jsonGenerator.writeNull();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
