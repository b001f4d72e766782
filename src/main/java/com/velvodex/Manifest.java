/*
 * Groups five push-related permission name strings as compile-time constants in a nested class, so
 * code can refer to them by field rather than literal.
 */
package com.velvodex;

public final class Manifest { 
  public static final class permission { 
    public static final String JPUSH_MESSAGE="com.velvodex.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.velvodex.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="com.velvodex.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.velvodex.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.velvodex.permission.PUSH_WRITE_PROVIDER";
  }
}
