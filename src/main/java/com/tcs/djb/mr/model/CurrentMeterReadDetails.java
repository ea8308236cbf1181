package com.tcs.djb.mr.model;

/**
 * Current meter read of a downloaded consumer. It starts empty; only the previous reading comes from the server.
 */
public class CurrentMeterReadDetails {
}
