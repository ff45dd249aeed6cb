/*
 * Captures the generic type List<Keyword>, so that Gson can parse a JSON array into keyword
 * objects.
 */
package com.evtarix;

import com.google.gson.reflect.TypeToken;
import com.evtarix.models.Keyword;

import java.util.List;

class KeywordListTypeToken extends TypeToken<List<Keyword>> {
    public KeywordListTypeToken() {
    }
}
