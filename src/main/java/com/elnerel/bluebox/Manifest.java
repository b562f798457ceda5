package com.elnerel.bluebox;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission name scoped to this application's package id.
   */
  public static final class permission {
    /** Permission required to receive MiPush messages */
    public static final String MIPUSH_RECEIVE = "com.elnerel.bluebox.permission.MIPUSH_RECEIVE";
  }
}
