package com.tcs.djb.mr.model;

/**
 * Session of the caller, passed to request validation.
 */
public class SessionDetails {
}
