package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle: a request's answer. */
public class RequestResponse {
}
