/*
 * Callbacks telling a client that the sync service was bound or unbound.
 */
package com.lanbera.energify.service;

public interface NASyncServiceHelperCallback {
     void onServiceBound();
     void onServiceUnBound();
}
