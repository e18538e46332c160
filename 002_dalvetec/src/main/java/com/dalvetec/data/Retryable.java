package com.dalvetec.data;

/**
 * A change sent to the cloud services again on the next passes until it succeeds
 * or its retries run out. Equal changes share one counter.
 */
interface Retryable {
}
