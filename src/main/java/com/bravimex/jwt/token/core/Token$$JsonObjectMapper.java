/*
 * Converts Token to and from JSON for LoganSquare, using Jackson's streaming parser and generator.
 * parse walks the fields of one JSON object and hands each one to parseField, which maps only
 * "jwt". serialize always writes that field.
 */
package com.bravimex.jwt.token.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {

    @Override
    public Token parse(JsonParser jsonParser) throws IOException {
        Token instance = new Token();
        // A fresh parser has no current token yet, so it is advanced once; a parser already on a
        // value, as in a nested call, is used where it stands.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, such as a bare string or an array, is skipped and yields
        // null instead of a Token.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // skipChildren passes over a nested object or array under an unknown field, keeping
            // the loop at this object's depth; after a scalar it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Token instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("jwt".equals(fieldName)) {
            // getValueAsString(null) gives null for a JSON null or a non-scalar value.
            instance.setJwt(jsonParser.getValueAsString((String) null));
        }
    }

    @Override
    public void serialize(Token object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // An unset jwt is still written, as an explicit "jwt": null.
        if (object.getJwt() != null) {
            jsonGenerator.writeStringField("jwt", object.getJwt());
        } else {
            jsonGenerator.writeFieldName("jwt");
            jsonGenerator.writeNull();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
