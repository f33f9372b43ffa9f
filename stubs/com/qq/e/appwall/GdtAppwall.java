/*
 * Stand-in for the GDT (Tencent) app wall SDK, which no registry serves. The app only declares a
 * field of this type and never creates one, so it has no members.
 */
package com.qq.e.appwall;

public class GdtAppwall {
}
