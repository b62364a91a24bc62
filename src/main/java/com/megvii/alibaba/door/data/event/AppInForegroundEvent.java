/*
 * Empty event type with no fields; only its class carries meaning.
 */
package com.megvii.alibaba.door.data.event;

public class AppInForegroundEvent {

}
