/*
 * Selects how UserProcess2 checks access: by pattern roles or by named application roles.
 */
package net.sf.elvono.passport;

public enum ConnectionMode { byPattern,byRole}
