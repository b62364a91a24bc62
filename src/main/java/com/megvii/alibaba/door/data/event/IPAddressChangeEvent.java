package com.megvii.alibaba.door.data.event;

/**
 * IP 地址改变事件类
 */
public class IPAddressChangeEvent {
}
