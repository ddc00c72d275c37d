package com.quarevo.shiyan.event;

/**
 * 同意协议
 */
public class OnAgreePolicyEvent extends BaseEvent {
}
