package com.landicorp.mpos.reader.model;

/**
 * Named in reader method signatures only; the project passes none.
 */
public class MPosCapability {
}
