/*
 * Stand-in for the Umeng update SDK's update description, which no registry serves. The app only
 * passes it on, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
