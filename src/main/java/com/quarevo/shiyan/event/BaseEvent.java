/*
 * Empty abstract supertype that all the event classes here extend.
 */
package com.quarevo.shiyan.event;

public abstract class BaseEvent {
}
