package com.quaveren.ata;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name string, matching the package-scoped permission the manifest declares.
   */
  public static final class permission {
    public static final String RECEIVE_MSG = "com.quaveren.ata.permission.RECEIVE_MSG";
  }
}
