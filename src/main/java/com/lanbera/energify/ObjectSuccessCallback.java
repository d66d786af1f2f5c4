/*
 * Callback for an asynchronous result of type T; callers treat a null exception as success.
 */
package com.lanbera.energify;

import com.parse.ParseException;

public interface ObjectSuccessCallback<T> {
    void done(T object, ParseException e);
}
