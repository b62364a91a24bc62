/*
 * Has no fields, so Gson ignores every key and maps any JSON object to an empty instance.
 */
package com.megvii.alibaba.door.data.remote.response;

public class KoalaSetLockInfoResponse {
}
