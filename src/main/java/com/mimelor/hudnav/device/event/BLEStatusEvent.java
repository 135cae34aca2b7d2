package com.mimelor.hudnav.device.event;

/**
 * 蓝牙连接状态变化事件
 */
public class BLEStatusEvent {
    //蓝牙状态
    public int status;
}
