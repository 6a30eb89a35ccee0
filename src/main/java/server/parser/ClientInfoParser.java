/*
 * Streams a JSON response through Gson's JsonReader and records the top-level code and msg in
 * public fields. parse walks the root object. Only when code has already been read as 0 does it go
 * into data through parseDataObject, which passes the client object on to parseClientObject; every
 * other key is skipped. Each level opens its object with beginObject and closes it in its own
 * finally block, so a nested method leaves the shared reader just past its object even when
 * parsing failed part way. Errors are printed and swallowed, so the fields hold whatever was read
 * before the failure.
 */
package server.parser;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

/**
 * 客户端信息解析器
 */

public class ClientInfoParser {

    public String message;
    /**
     * Starts at -1 and is reset to -1 on each parse, so -1 means no code was read.
     */
    public int code = -1;

    public void parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return;

        code = -1;
        boolean isParseEnd = false;

        StringReader jsonReader = new StringReader(jsonStr);
        JsonReader reader = new JsonReader(jsonReader);
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = reader.nextName();
                    switch (name) {
                        case "code":
                            code = reader.nextInt();
                            break;
                        case "msg":
                            message = reader.nextString();
                            break;
                        case "data":
                            // data is parsed only if code was read as 0 earlier in the same
                            // object. If data comes before code in the response, code is still -1
                            // here and data is skipped.
                            if (code == 0) {
                                parseDataObject(reader);
                            } else
                                reader.skipValue();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else if (JsonToken.END_OBJECT.equals(token)) {
                    isParseEnd = true;
                    reader.endObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // hasNext turns false at the closing brace, so the loop ends without consuming it and
            // this endObject does so. If an exception left the reader somewhere else, the call
            // throws and the throw is ignored.
            if (!isParseEnd) {
                try {
                    reader.endObject();
                } catch (Exception e) {
                }
            }

            try {
                // The JsonReader and its StringReader are closed in separate try blocks, so a
                // failure closing one doesn't stop the other.
                reader.close();
            } catch (Exception e) {
            }

            try {
                jsonReader.close();
            } catch (Exception e) {
            }
        }
    }

    public final void parseDataObject(JsonReader jsonReader) {
        boolean isParseEnd = false;

        try {
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = jsonReader.nextName();
                    switch (name) {
                        case "client":
                            parseClientObject(jsonReader);
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                } else if (JsonToken.END_OBJECT.equals(token)) {
                    isParseEnd = true;
                    jsonReader.endObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isParseEnd) {
                try {
                    jsonReader.endObject();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void parseClientObject(JsonReader jsonReader) {
        boolean isParseEnd = false;

        try {
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = jsonReader.nextName();
                    // recharge_days is read as a string so the reader moves past it; the value of
                    // any other key is skipped whatever its type.
                    if (name.equals("recharge_days")) {
                        jsonReader.nextString();
                    } else
                        jsonReader.skipValue();
                } else if (JsonToken.END_OBJECT.equals(token)) {
                    isParseEnd = true;
                    jsonReader.endObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isParseEnd) {
                try {
                    jsonReader.endObject();
                } catch (Exception e) {
                }
            }
        }
    }
}
