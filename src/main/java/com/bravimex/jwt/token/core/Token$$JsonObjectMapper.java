package com.bravimex.jwt.token.core;

import com.json.stream.d_2;
import com.json.stream.g;
import com.json.stream.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {

    @Override
    public Token parse(g jsonParser) throws IOException {
        Token instance = new Token();
        if (jsonParser.c() == null) {
            jsonParser.a();
        }
        // Returns null rather than an empty Token when the input does not begin with START_OBJECT.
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
    public void parseField(Token instance, String fieldName, g jsonParser) throws IOException {
        // Any other field name is ignored, so extra keys in the JSON do not fail parsing.
        if ("jwt".equals(fieldName)) {
            instance.setJwt(jsonParser.a((String) null));
        }
    }

    @Override
    public void serialize(Token object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c();
        }
        // A null jwt still writes the "jwt" key rather than leaving it out, in line with
        // serializeNullObjects on Token.
        if (object.getJwt() != null) {
            jsonGenerator.a("jwt", object.getJwt());
        } else {
            jsonGenerator.a("jwt");
            jsonGenerator.e();
        }
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
    }
}
